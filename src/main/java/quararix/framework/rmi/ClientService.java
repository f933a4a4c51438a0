/*
 * Exposes the public methods of one module so they can be called by name with JSON arguments. The
 * constructor scans the module's class once to fill the name-to-method map. execute looks the name
 * up, checks the argument count, converts each JSON value to the declared parameter type and
 * invokes the method on the module. Every failure comes back as a QuararixException, which must be
 * unchecked since execute declares no throws.
 */
package quararix.framework.rmi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import quararix.QuararixException;
import quararix.framework.IModule;
import net.sf.json.JSONArray;
import quararix.util.CommonErrorCode;
import quararix.util.JSONUtil;
import quararix.util.StringUtil;

public class ClientService {
	/**
	 * Keyed by bare method name, so overloads collapse: when several public methods share a name,
	 * only the last one the loop meets stays callable.
	 */
	private Map<String,Method> methods = new HashMap<String,Method>();
	private IModule module;
	public ClientService(IModule module){
		this.module = module;
		registerMethods();
	}
	
	private void registerMethods(){
		Class clazz = module.getClass();
		// If UserManagerModule itself cannot be loaded, the scan falls back to the runtime class.
		if(clazz.getName().startsWith("quararix.usermanager.UserManagerModule")){
			try {
				// use UserManagerModule itself instead of a generated subclass of it
				clazz = Class.forName("quararix.usermanager.UserManagerModule");
			} catch (ClassNotFoundException e) {
				//ignore
			}
		}
		// getDeclaredMethods returns only methods declared on this class, so inherited public
		// methods are never registered.
		Method[] allMethods = clazz.getDeclaredMethods();
		Method m = null;
		for(int i = 0; i < allMethods.length; i++){
			m = allMethods[i];
			// public methods only
			if((m.getModifiers() & Modifier.PUBLIC) != 0){
				methods.put(m.getName(), m);
			}
		}
	}
	public Object execute(String methodName, JSONArray args){
		try{
			Method m = methods.get(methodName);
			if(null == m) throw new QuararixException(CommonErrorCode.METHOD_NAME_ERROR)
					.setDetail(methodName);
			
			Class[] paramClasses = m.getParameterTypes();
			// Example: a method with two parameters called with three arguments fails here with
			// PARAM_COUNT_ERROR, and its detail names 2 and 3.
			if(paramClasses.length != args.size()) throw new QuararixException(CommonErrorCode.PARAM_COUNT_ERROR)
					.setDetail(StringUtil.getLanguageValue("Method2") + "\"" + methodName
							+ "\"" + StringUtil.getLanguageValue("Thenumberofparametersis") + " "
							+ paramClasses.length + " ," + StringUtil.getLanguageValue("Butthenumberofargumentspassedinis")
							+ " " + args.size() + " ." );
			
			Object[] params = new Object[args.size()];
			try{
				Type[] types = m.getGenericParameterTypes();
				for(int i = 0; i < params.length; i++){
					params[i] = JSONUtil.jsonToObject(args.get(i), paramClasses[i], types[i]);
				}
			}catch(Exception e){
				// A QuararixException raised by the converter passes through unchanged; any other
				// conversion failure becomes PARAM_TYPE_ERROR with the original as cause.
				if(e instanceof QuararixException) throw (QuararixException)e;
				throw new QuararixException(CommonErrorCode.PARAM_TYPE_ERROR, e);
			}
			return m.invoke(this.module, params);
		}catch(InvocationTargetException e){
			// Exceptions thrown by the invoked method arrive wrapped, and the cause is mapped in
			// this order. HibernateException is matched by simple class name only, so a subclass
			// with another name falls through to UNKOWN_ERROR.
			if(e.getCause() instanceof QuararixException){
				throw (QuararixException)e.getCause();
			}else if(e.getCause() instanceof NullPointerException){
				throw new QuararixException(CommonErrorCode.NULL_POINTER_ERROR, e.getCause());
			}else if(e.getCause().getClass().getSimpleName().equals("HibernateException")){
				throw new QuararixException(CommonErrorCode.HIBERNATE_EXCEPTION, e.getCause());
			}else if(e.getCause() instanceof IllegalArgumentException){
				throw new QuararixException(CommonErrorCode.PARAM_TYPE_ERROR, e.getCause());
			}
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e.getCause());
		}catch(QuararixException e){
			throw e;
		}catch(Exception e){
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}
}
