/*
 * Serves a page for recording a per-session trace of requests and exporting it as XML. Each
 * handler finds or creates the session's TraceConfig. GET renders trace.jsp with the recording
 * flag and script size. POST clears the script, toggles recording or downloads it through
 * writeScriptXml, which streams the recorded RequestInfo items as SAX events.
 */
package quararix.framework.trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.xml.sax.helpers.AttributesImpl;

import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

public class TraceServlet extends HttpServlet{
	private static final Logger log = Logger.getLogger(TraceServlet.class);
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		TraceConfig tc  = (TraceConfig)req.getSession().getAttribute("TraceConfig");
		if(tc == null)
		{
			tc = new TraceConfig();
			req.getSession().setAttribute("TraceConfig", tc);
		}
		req.setAttribute("TraceConfigIsRecording",Boolean.valueOf(tc.isRecording()));
		req.setAttribute("TraceConfigScriptSize",Integer.valueOf(tc.getScript().size()));
		resp.setContentType("text/html; charset=UTF-8");
		req.getRequestDispatcher("/vision/trace.jsp").include(req,resp);
		// With reload=true the page reloads itself after five seconds, and the reloaded URL keeps
		// the parameter, so polling continues until the user opens plain trace.
		if("true".equals(req.getParameter("reload"))){
			PrintWriter pw = resp.getWriter();
			pw.println("<script>");
			pw.println("setTimeout('location.reload()', 5000);");
			pw.println("</script>");
		}
	}
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		TraceConfig tc  = (TraceConfig)req.getSession().getAttribute("TraceConfig");
		if(tc == null)
		{
			tc = new TraceConfig();
			req.getSession().setAttribute("TraceConfig", tc);
		}
		// These attributes are captured before any toggle below, so the included page shows the
		// state from before this request.
		req.setAttribute("TraceConfigIsRecording",Boolean.valueOf(tc.isRecording()));
		req.setAttribute("TraceConfigScriptSize",Integer.valueOf(tc.getScript().size()));
		// The clear, record and download checks are independent, so a request carrying several of
		// these parameters runs every matching branch in this order.
		if(req.getParameter("clear") != null)
		{
			tc.getScript().clear();
			resp.sendRedirect("trace");
		}
		if(req.getParameter("record") != null)
		{
			tc.setRecording(!tc.isRecording());
			if(tc.isRecording()){
				// The current time in milliseconds becomes the trace ID. It is stored in the
				// session config and handed to the static UUIDGenerator.setTrace, while stopping
				// passes false and 0.
				long traceId = System.currentTimeMillis();
				tc.setTraceID(traceId);
				UUIDGenerator.setTrace(true, traceId);
			}else{
				UUIDGenerator.setTrace(false, 0L);
			}
			resp.setContentType("text/html; charset=UTF-8");
			req.getRequestDispatcher("/vision/trace.jsp").include(req,resp);
			// After the page is included, a script navigates to trace?reload=true while recording,
			// so polling starts, or to plain trace once stopped.
			if(tc.isRecording()){
				PrintWriter pw = resp.getWriter();
				pw.print("<script>");
				pw.print("location.href = 'trace?reload=true';");
				pw.print("</script>");
			}
			else{
				PrintWriter pw = resp.getWriter();
				pw.print("<script>");
				pw.print("location.href = 'trace';");
				pw.print("</script>");
			}
		}
		if(req.getParameter("download") != null)
		{
			resp.setContentType("application/xml");
			resp.setHeader("Content-Disposition", "attachment;filename=" + "trace.xml");
			writeScriptXml(req,tc,resp.getOutputStream());
		}
			
	}
	public void writeRequestList(HttpServletRequest req,OutputStream out)
	{
		// Unlike the handlers, this reads the session config without creating one.
		TraceConfig tc  = (TraceConfig)req.getSession().getAttribute("TraceConfig");
		writeScriptXml(req,tc,out);
	}
	private void writeScriptXml(HttpServletRequest req,TraceConfig tc,OutputStream out)
	{
		// Any failure is only logged, so the caller sees no error and the stream may hold a
		// partial document.
		try {
			TransformerHandler th = XmlUtility.newTransformerHandler(out);
			th.startDocument();
    		
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "", "Version", "", "2.0");
			attrs.addAttribute("", "", "TraceID", "", Long.toString(tc.getTraceID()));
			attrs.addAttribute("", "", "Host", "", req.getServerName());
			attrs.addAttribute("", "", "Port", "", Integer.toString(req.getServerPort()));
			// Example: with context path /app the Servlet attribute becomes
			// /app/vision/RMIServlet.
			attrs.addAttribute("", "", "Servlet", "", req.getContextPath() + "/vision/RMIServlet");
			th.startElement("", "", "Script", attrs);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			for(RequestInfo ri : tc.getScript()){
				AttributesImpl attrs1 = new AttributesImpl();
				// Entries lacking a class or method name are skipped. Start and end are epoch
				// milliseconds formatted in the default time zone to millisecond precision.
				if(ri.getClassName() == null || ri.getMethodName() == null)
					continue;
				attrs1.addAttribute("", "", "className", "", ri.getClassName());
				attrs1.addAttribute("", "", "methodName", "", ri.getMethodName());
				attrs1.addAttribute("", "", "start", "", sdf.format(new Date(ri.getStart())));
				attrs1.addAttribute("", "", "end", "", sdf.format(new Date(ri.getEnd())));
				th.startElement("", "", "Item", attrs1);
				th.startElement("", "", "Params", new AttributesImpl());
				// Params and Result go into CDATA sections, so their text is written without
				// escaping markup characters.
				th.startCDATA();
				th.characters(ri.getParams().toCharArray(), 0, ri.getParams().length());
				th.endCDATA();
				th.endElement("", "", "Params");
				th.startElement("", "", "Result", new AttributesImpl());
				th.startCDATA();
				th.characters(ri.getResultString().toCharArray(), 0, ri.getResultString().length());
				th.endCDATA();
				th.endElement("", "", "Result");
				th.endElement("", "", "Item");
			}
			th.endElement("", "", "Script");
			th.endDocument();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
	}
}
