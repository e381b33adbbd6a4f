/*
 * Wall-clock timer: elapsedMillis measures from the public startTime, and a startTime of zero
 * marks the reset state.
 */
package unnamed;

public final class Stopwatch {
	public long startTime;

	private long savedTime;

	public final boolean isReset() {
		return this.startTime == 0L ? true : false;
	}

	public final void reset() {
		this.startTime = 0L;

		this.savedTime = 0L;
	}

	public final int elapsedMillis() {
		return (int)(System.currentTimeMillis() - this.startTime);
	}
}
