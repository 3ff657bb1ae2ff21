/*
 * Marks a LogRingBuffer position as a slot index plus the buffer's lap count at that time.
 */
package unnamed;

import com.dortavan.common.Preconditions;

public class LogCursor {
	int wraps;
	int index;
	final LogRingBuffer buffer;
	public LogCursor(final LogRingBuffer buffer, final int index, final int wraps) {
		this.buffer = buffer;
		this.index = index;
		this.wraps = wraps;
	}

	/**
	 * Valid on the same lap, or one lap behind while index is at or past head. For example, index
	 * 900 on lap 3 is still valid when the buffer is on lap 4 with head 200.
	 */
	public boolean isValid() {
		final int bufferWraps = buffer.wraps;
		Preconditions.checkTrue(wraps <= bufferWraps);
		if (wraps == bufferWraps) {
			Preconditions.checkTrue(index <= buffer.head);
			return true;
		}
		if (bufferWraps - wraps > 1) return false;
		return index >= buffer.head;
	}
	public boolean isAtHead() {
		return buffer.wraps == wraps && buffer.head == index;
	}
}
