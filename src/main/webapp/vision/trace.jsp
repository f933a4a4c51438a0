<%@ page contentType="text/html; charset=UTF-8" %>
<p>Recording: ${TraceConfigIsRecording ? "on" : "off"}</p>
<p>Recorded calls: ${TraceConfigScriptSize}</p>
<form method="post" action="trace">
	<input type="submit" name="record" value="${TraceConfigIsRecording ? "Stop" : "Start"} recording">
	<input type="submit" name="clear" value="Clear">
	<input type="submit" name="download" value="Download">
</form>
