/*
 * Keeps high scores in the record store cynefen_scores, which is opened or created on
 * construction. saveScore adds a score only when the store is empty or the score beats the first
 * record of an enumeration ordered by ScoreComparator. close releases the store.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore {

	private RecordStore recordStore;
	private RecordEnumeration enumeration;

	public ScoreStore() {
		try {
			this.recordStore = RecordStore.openRecordStore("cynefen_scores", true);
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Scores are stored as decimal text. A score equal to the first record is not saved: with 120
	 * first, 120 returns false and 121 is added and returns true.
	 */
	public final boolean saveScore(int score) {
		boolean saved = false;
		try {
			this.enumeration = this.recordStore.enumerateRecords(null, new ScoreComparator(), false);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		byte[] bytes;
		if (this.enumeration.hasNextElement()) {
			try {
				if (Integer.parseInt(new String(this.enumeration.nextRecord())) < score) {
					bytes = String.valueOf(score).getBytes();
					this.recordStore.addRecord(bytes, 0, bytes.length);
					saved = true;
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else {
			try {
				bytes = String.valueOf(score).getBytes();
				this.recordStore.addRecord(bytes, 0, bytes.length);
				saved = true;
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}

	public final void close() {
		try {
			this.recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
