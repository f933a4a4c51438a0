/*
 * Holds a static trace flag and trace ID, which are set together through setTrace.
 */
package quararix.util;

public class UUIDGenerator {
	private static boolean trace;
	private static long traceID;
	public static void setTrace(boolean trace, long traceID){
		UUIDGenerator.trace = trace;
		UUIDGenerator.traceID = traceID;
	}
}
