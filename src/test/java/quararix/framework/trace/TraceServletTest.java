/*
 * Exercises TraceServlet against one mock session. Button parameters (record, reload, download,
 * clear) are sent to it, and RMIServletTest.call routes RMI calls through the same session so that
 * they land in its trace.
 */
package quararix.framework.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.framework.rmi.RMIServletTest;

public class TraceServletTest {
	private final MockHttpSession session = new MockHttpSession();
	private final TraceServlet servlet = new TraceServlet();

	/**
	 * The button is sent as a parameter name with an empty value, since only its presence is
	 * checked.
	 */
	private MockHttpServletResponse trace(MockHttpServletRequest req, String button) throws Exception {
		req.setSession(session);
		req.addParameter(button, "");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(req, resp);
		return resp;
	}
	private MockHttpServletResponse post(String button) throws Exception {
		return trace(new MockHttpServletRequest("POST", "/vision/trace"), button);
	}
	private Object pageSize() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/vision/trace");
		// A GET with reload is expected to include trace.jsp and to leave the script size as a
		// request attribute.
		assertEquals("/vision/trace.jsp", trace(req, "reload").getIncludedUrl());
		return req.getAttribute("TraceConfigScriptSize");
	}
	@Test
	public void recordsDownloadsAndClearsCalls() throws Exception {
		// The first record press starts recording; its answer must link back to trace?reload=true.
		assertTrue(post("record").getContentAsString().contains("trace?reload=true"));
		RMIServletTest.call(session, "example", "add", "[2,3]");
		RMIServletTest.call(session, "example", "sum", "[[4]]");
		assertEquals(2, pageSize());
		// The download is expected to be XML with one Item per recorded call, carrying className
		// and methodName attributes and Params and Result children.
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				post("download").getContentAsByteArray())).getElementsByTagName("Item");
		assertEquals(2, items.getLength());
		Element item = (Element)items.item(1);
		assertEquals("example.sum", item.getAttribute("className") + "." + item.getAttribute("methodName"));
		assertEquals("[[4]]", item.getElementsByTagName("Params").item(0).getTextContent());
		assertEquals("{\"result\":4}", item.getElementsByTagName("Result").item(0).getTextContent());
		// The second record press is expected to stop recording, so the following call leaves the
		// count at 2.
		post("record");
		RMIServletTest.call(session, "example", "add", "[2,3]");
		assertEquals(2, pageSize());
		// clear is expected to redirect to trace and to empty the script, so the size drops to 0.
		assertEquals("trace", post("clear").getRedirectedUrl());
		assertEquals(0, pageSize());
	}
}
