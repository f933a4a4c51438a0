/*
 * Callbacks fired at the start and end of each RMI request, as RMIServletTest observes.
 */
package quararix.framework;

public interface IRequestListener {
	public void doStartRequest(Object arg);
	public void doEndRequest(Object arg);
}
