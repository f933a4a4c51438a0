/*
 * Snapshot of one traced RMI call: module ID and method name, the raw params string, the JSON
 * answer as sent, and start and end times in epoch milliseconds, so end minus start is the call's
 * duration.
 */
package quararix.framework.trace;

public class RequestInfo {
	private String className;
	private String methodName;
	private String params;
	private String resultString;
	private long start;
	private long end;
	public RequestInfo(String className, String methodName, String params, String resultString, long start, long end){
		this.className = className;
		this.methodName = methodName;
		this.params = params;
		this.resultString = resultString;
		this.start = start;
		this.end = end;
	}
	public String getClassName() {
		return className;
	}
	public String getMethodName() {
		return methodName;
	}
	public String getParams() {
		return params;
	}
	public String getResultString() {
		return resultString;
	}
	public long getStart() {
		return start;
	}
	public long getEnd() {
		return end;
	}
}
