/*
 * Trace state for one session: while recording is true, RMIServlet appends a RequestInfo per call
 * to script, which getScript returns as the live list.
 */
package quararix.framework.trace;

import java.util.ArrayList;
import java.util.List;

public class TraceConfig {
	private boolean recording;
	private long traceID;
	private List<RequestInfo> script = new ArrayList<RequestInfo>();
	public boolean isRecording() {
		return recording;
	}
	public void setRecording(boolean recording) {
		this.recording = recording;
	}
	public long getTraceID() {
		return traceID;
	}
	public void setTraceID(long traceID) {
		this.traceID = traceID;
	}
	public List<RequestInfo> getScript() {
		return script;
	}
}
