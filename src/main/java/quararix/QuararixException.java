/*
 * Unchecked error carrying a code, which is also the message, and a detail string; the cause
 * constructor fills detail from the cause's toString, and setDetail returns this for chaining.
 */
package quararix;

public class QuararixException extends RuntimeException {
	private String errorCode;
	private String detail;
	public QuararixException(String errorCode){
		super(errorCode);
		this.errorCode = errorCode;
	}
	public QuararixException(String errorCode, Throwable cause){
		super(errorCode, cause);
		this.errorCode = errorCode;
		this.detail = String.valueOf(cause);
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getDetail() {
		return detail;
	}
	public QuararixException setDetail(String detail) {
		this.detail = detail;
		return this;
	}
}
