/*
 * Immutable duration made of a per-unit length in milliseconds and a count. unit returns a new
 * instance and leaves this one unchanged, so SECOND.unit(30).milliTick() is 1000 * 30 = 30000.
 */
package esign.utils.timeunit;

/**
 * 时间单位：SECOND.unit(n).milliTick() 为n秒的毫秒数
 */
public final class TimeUnit {

	public static final TimeUnit SECOND = new TimeUnit(1000L, 1L);

	private final long millis;

	private final long count;

	private TimeUnit(long millis, long count) {
		this.millis = millis;
		this.count = count;
	}

	/**
	 * @return count个本单位
	 */
	public TimeUnit unit(long count) {
		return new TimeUnit(millis, count);
	}

	public long milliTick() {
		return millis * count;
	}
}
