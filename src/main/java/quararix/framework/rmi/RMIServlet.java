/*
 * Serves remote calls over HTTP POST. init instantiates each init-parameter class as a module
 * under its parameter name. doPost then finds the named module's service, runs the method with the
 * params JSON array, and writes {"result":...} or an errorCode/detail pair. Each call is bracketed
 * by RMIModule's start and end request hooks, with a commit or a rollback between them. While the
 * session's TraceConfig is recording, each call is also appended to its script.
 */
package quararix.framework.rmi;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import quararix.QuararixException;
import quararix.framework.IModule;
import quararix.framework.trace.RequestInfo;
import quararix.framework.trace.TraceConfig;
import quararix.util.CommonErrorCode;

public class RMIServlet extends HttpServlet {
	public void init() throws ServletException {
		RMIModule rmi = RMIModule.getInstance();
		Enumeration names = getInitParameterNames();
		try{
			while(names.hasMoreElements()){
				String moduleID = (String)names.nextElement();
				// Each parameter name is a module ID, and its value is a class name built with a
				// no-argument constructor; a missing class or one that is not an IModule fails
				// init.
				rmi.getModules().put(moduleID, (IModule)Class.forName(getInitParameter(moduleID)).newInstance());
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		rmi.activate();
	}
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		String className = req.getParameter("className");
		String methodName = req.getParameter("methodName");
		String params = req.getParameter("params");
		long start = System.currentTimeMillis();
		RMIModule rmi = RMIModule.getInstance();
		Map<String,Object> answer = new HashMap<String,Object>();
		rmi.doStartRequest(req);
		try{
			ClientService service = rmi.getService(className);
			if(service == null) throw new QuararixException(CommonErrorCode.METHOD_NAME_ERROR)
					.setDetail(className + "." + methodName);
			answer.put("result", service.execute(methodName, JSONArray.fromObject(params)));
			rmi.doCommit();
		}catch(RuntimeException e){
			// Exceptions other than QuararixException are wrapped as UNKOWN_ERROR, with the
			// exception's toString as the detail.
			QuararixException qe = e instanceof QuararixException ? (QuararixException)e
					: new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
			answer.put("errorCode", qe.getErrorCode());
			answer.put("detail", qe.getDetail());
			rmi.doRollback();
		}finally{
			// Runs after the commit or the rollback on every path out of the try.
			rmi.doEndRequest(req);
		}
		String result = JSONObject.fromObject(answer).toString();
		// Passing false keeps a call from creating a session; tracing needs an existing session
		// that holds a recording TraceConfig.
		HttpSession session = req.getSession(false);
		TraceConfig tc = session == null ? null : (TraceConfig)session.getAttribute("TraceConfig");
		if(tc != null && tc.isRecording()){
			tc.getScript().add(new RequestInfo(className, methodName, params, result, start, System.currentTimeMillis()));
		}
		resp.setContentType("application/json; charset=UTF-8");
		resp.getWriter().print(result);
	}
}
