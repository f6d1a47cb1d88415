/*
 * Orders record store entries that hold scores as decimal text, highest score first.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

public final class ScoreComparator implements RecordComparator {

    public final int compare(byte[] record1, byte[] record2) {
        int result = RecordComparator.EQUIVALENT;
        try {
            // The bytes are decoded with the platform's default encoding before parsing.
            String rec1 = new String(record1);
            String rec2 = new String(record2);
            int score1 = Integer.parseInt(rec1);
            int score2 = Integer.parseInt(rec2);
            // A lower score FOLLOWS, so the enumeration runs in descending order; for example, 90
            // comes before 40.
            if (score1 < score2) {
                result = RecordComparator.FOLLOWS;
            }
            if (score1 > score2) {
                result = RecordComparator.PRECEDES;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
