/*
 * Marker for the classes that RMIServlet registers by ID as modules.
 */
package quararix.framework;

public interface IModule {
}
