/*
 * Drives RMIServlet through Spring mock requests. servlet() builds one shared servlet from the
 * web.xml init parameters plus a TestModule under "test". call() posts className, methodName and
 * params and returns the JSON body. The tests check results, error codes, listener order and the
 * conversion of JSON to parameters. The class itself implements both listener interfaces and logs
 * each event into events.
 */
package quararix.framework.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import quararix.framework.IRequestListener;
import quararix.framework.ITransactionListener;

public class RMIServletTest implements IRequestListener, ITransactionListener {
	/**
	 * Static so that init runs once; it is shared by every test here and, through call, by
	 * TraceServletTest.
	 */
	private static RMIServlet servlet;
	private final List<String> events = new ArrayList<String>();

	private static RMIServlet servlet() throws Exception {
		if(servlet == null){
			MockServletConfig config = new MockServletConfig("RMIServlet");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse("src/main/webapp/WEB-INF/web.xml");
			NodeList names = doc.getElementsByTagName("param-name");
			// Pairs the i-th param-name with the i-th param-value, so web.xml must list them in
			// matching order.
			for(int i = 0; i < names.getLength(); i++){
				config.addInitParameter(names.item(i).getTextContent(),
						doc.getElementsByTagName("param-value").item(i).getTextContent());
			}
			// It is put into RMIModule's map before init, so it sits beside the web.xml modules;
			// init only adds entries.
			RMIModule.getInstance().getModules().put("test", new TestModule());
			servlet = new RMIServlet();
			servlet.init(config);
		}
		return servlet;
	}
	/**
	 * Public so that TraceServletTest can pass its own session; the three-argument overload passes
	 * no session, so nothing is traced.
	 */
	public static String call(MockHttpSession session, String className, String methodName, String params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/vision/RMIServlet");
		req.setSession(session);
		req.addParameter("className", className);
		req.addParameter("methodName", methodName);
		req.addParameter("params", params);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet().service(req, resp);
		return resp.getContentAsString();
	}
	private static String call(String className, String methodName, String params) throws Exception {
		return call(null, className, methodName, params);
	}
	@Test
	public void callsTheExampleModule() throws Exception {
		// params is a JSON array of the arguments in order; sum takes a single List, so its list
		// arrives nested as [[1,2,3]].
		assertEquals("{\"result\":5}", call("example", "add", "[2,3]"));
		assertEquals("{\"result\":6}", call("example", "sum", "[[1,2,3]]"));
	}
	@Test
	public void answersErrors() throws Exception {
		// An unknown method and an unknown module both come back as METHOD_NAME_ERROR; the second
		// case comes from the null-service check in doPost.
		assertTrue(call("example", "nothing", "[]").contains("\"errorCode\":\"METHOD_NAME_ERROR\""));
		assertTrue(call("nothing", "add", "[]").contains("\"errorCode\":\"METHOD_NAME_ERROR\""));
		assertTrue(call("example", "add", "[2]").contains("\"detail\":\"The method \\\"add\\\" has a parameter count of 2 ,"
				+ " but the number of arguments passed in is 1 .\""));
		// The string "x" and a null where add expects an int are both expected to be reported as
		// PARAM_TYPE_ERROR.
		assertTrue(call("example", "add", "[\"x\",3]").contains("\"errorCode\":\"PARAM_TYPE_ERROR\""));
		assertTrue(call("example", "add", "[null,3]").contains("\"errorCode\":\"PARAM_TYPE_ERROR\""));
		// For exceptions raised inside a module, the test expects an NPE and an
		// IllegalArgumentException to map to their own codes, a QuararixException to keep its
		// code, and any other exception to become UNKOWN_ERROR.
		assertTrue(call("test", "fail", "[\"npe\"]").contains("\"errorCode\":\"NULL_POINTER_ERROR\""));
		assertTrue(call("test", "fail", "[\"argument\"]").contains("\"errorCode\":\"PARAM_TYPE_ERROR\""));
		assertTrue(call("test", "fail", "[\"quararix\"]").contains("\"errorCode\":\"OWN_ERROR\""));
		assertTrue(call("test", "fail", "[\"other\"]").contains("\"errorCode\":\"UNKOWN_ERROR\""));
	}
	public void doStartRequest(Object arg) {
		events.add("start");
	}
	public void doEndRequest(Object arg) {
		events.add("end");
	}
	public void doCommit() {
		events.add("commit");
	}
	public void doRollback() {
		events.add("rollback");
	}
	@Test
	public void firesListeners() throws Exception {
		// The listeners are set on the shared RMIModule singleton and remain set after this test.
		RMIModule.getInstance().setRequestListeners(Collections.<IRequestListener>singletonList(this));
		RMIModule.getInstance().setTransactionListeners(Collections.<ITransactionListener>singletonList(this));
		call("example", "add", "[2,3]");
		call("example", "add", "[2]");
		// The successful call fires start, commit, end, and the one-argument call fires start,
		// rollback, end, matching the try/catch/finally order in doPost.
		assertEquals("[start, commit, end, start, rollback, end]", events.toString());
	}
	@Test
	public void convertsJsonToDeclaredTypes() throws Exception {
		// Each argument covers one case: a list into List<Integer>, an object into
		// Map<String,Set<Long>>, an object into a Date bean through time, an array into long[],
		// and null into String.
		assertEquals("{\"result\":\"1 3 4 5 null\"}", call("test", "convert", "[[1,2],{\"a\":[3]},{\"time\":4},[5],null]"));
	}
}
