/*
 * Holds one process-wide registry that maps module IDs to modules and, after activation, to
 * ClientService wrappers, and passes transaction and request events on to listener lists. Callers
 * set the modules map, call activate, then fetch a service by ID. The listener methods forward
 * each event to every listener in list order.
 */
package quararix.framework.rmi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import quararix.framework.IModule;
import quararix.framework.IRequestListener;
import quararix.framework.ITransactionListener;

public class RMIModule implements IModule {
	
	/**
	 * Created eagerly when the class loads; the protected constructor still lets subclasses be
	 * instantiated.
	 */
	private static RMIModule instance = new RMIModule();
	
	public static RMIModule getInstance(){
		return instance;
	}
	protected RMIModule(){
	}
	private List<IRequestListener> requestListeners = new ArrayList<IRequestListener>();

	private List<ITransactionListener> transactionListeners = new ArrayList<ITransactionListener>();
	
	private Map<String,IModule> modules = new HashMap<String,IModule>();
	private Map<String,ClientService> services = new HashMap<String,ClientService>();
	
	/**
	 * Builds a fresh ClientService per module, rescanning its methods each time. The services map
	 * is not cleared, so an ID dropped from modules keeps its earlier service.
	 */
	public void activate() {
		Iterator<Map.Entry<String,IModule>> it = modules.entrySet().iterator();
		Map.Entry<String,IModule> entry = null;
		while(it.hasNext()){
			entry = it.next();
			services.put(entry.getKey(), new ClientService(entry.getValue()));
		}
	}
	/**
	 * Returns null for an unknown ID or before activate has run.
	 */
	public ClientService getService(String moduleID){
		return services.get(moduleID);
	}
	public Map<String,IModule> getModules(){
		return modules;
	}
	public void setModules(Map<String,IModule> modules){
		this.modules = modules;
	}
	public List<ITransactionListener> getTransactionListeners() {
		return transactionListeners;
	}
	public void setTransactionListeners(
			List<ITransactionListener> transactionListeners) {
		this.transactionListeners = transactionListeners;
	}
	
	public void doCommit() {
		// A listener that throws ends the loop, so listeners after it are not notified.
		Iterator<ITransactionListener> it = this.transactionListeners.iterator();
		while(it.hasNext()){
			it.next().doCommit();
		}
	}
	public void doRollback() {
		Iterator<ITransactionListener> it = this.transactionListeners.iterator();
		while(it.hasNext()){
			it.next().doRollback();
		}
	}
	public void doStartRequest(Object arg) {
		Iterator<IRequestListener> it = this.requestListeners.iterator();
		while(it.hasNext()){
			it.next().doStartRequest(arg);
		}
	}
	public void doEndRequest(Object arg) {
		Iterator<IRequestListener> it = this.requestListeners.iterator();
		while(it.hasNext()){
			it.next().doEndRequest(arg);
		}
	}
	
	public List<IRequestListener> getRequestListeners() {
		return requestListeners;
	}
	public void setRequestListeners(List<IRequestListener> requestListeners) {
		this.requestListeners = requestListeners;
	}
}
