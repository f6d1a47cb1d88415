/*
 * Background writer that sends queued value lists on the thread running run. Producers call
 * enqueue and then wakeUp, and lists are taken in queue order. Each list is written to its own
 * output stream as ints, booleans and length-prefixed UTF-8 strings.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MessageSender implements Runnable {

	private Vector queue = new Vector();
	private boolean stopped;

	public final void run() {
		ValueList message;
		message = null;
		this.stopped = false;

		// enqueue does not notify, so an idle loop stays asleep until wakeUp.
		while (!this.stopped) {
			synchronized(this.queue) {
				if (!this.queue.isEmpty()) {
					message = (ValueList)this.queue.elementAt(0);
					this.queue.removeElementAt(0);
				} else {
					try {
						this.queue.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			if (message != null) {
				writeMessage(message);
			}
		}
	}

	/**
	 * Consumes buf.values from the front, and values of other types are dropped without output. On
	 * a write failure it only prints, leaving the remaining values.
	 */
	private static void writeMessage(ValueList buf) {
		Vector values;
		DataOutputStream out = buf.output;
		values = buf.values;
		try {

			while (!values.isEmpty()) {
				if (values.firstElement() instanceof Integer) {
					out.writeInt(((Integer) values.firstElement()).intValue());
				} else if (values.firstElement() instanceof Boolean) {
					out.writeBoolean(((Boolean)values.firstElement()).booleanValue());
				} else if (values.firstElement() instanceof String) {
					String text = (String) values.firstElement();
					// The prefix is the count of the UTF-8 bytes that follow.
					byte[] buffer = text.getBytes("UTF-8");
					out.writeInt(buffer.length);
					for (int i = 0; i < buffer.length; i++) {
						out.writeByte(buffer[i]);
					}
				}

				values.removeElementAt(0);
			}

			out.flush();

		} catch (IOException e) {
			System.out.println("processMessage: disconnected from server");
		}
	}

	public final void enqueue(ValueList d) {
		synchronized(this.queue) {
			this.queue.addElement(d);
		}
	}

	public final void wakeUp() {
		synchronized(this.queue) {
			this.queue.notify();
		}
	}
}
