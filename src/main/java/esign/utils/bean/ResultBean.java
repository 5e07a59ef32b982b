/*
 * Mutable holder of an error code and a message. Until a setter is called, the code is 0 and the
 * message null.
 */
package esign.utils.bean;

/**
 * 处理结果，errCode为0表示成功
 */
public class ResultBean {

	private int errCode;

	private String msg;

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
