package esign.utils;

/**
 * 定时同步任务监听器，由调用方实现
 */
public interface EventListener {

	/**
	 * 每次同步结束后调用
	 * @param error 同步成功时为null，否则为失败原因
	 */
	void onSync(Exception error);
}
