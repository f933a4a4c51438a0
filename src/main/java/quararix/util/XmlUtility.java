/*
 * Builds a SAX TransformerHandler that serializes the events it receives to out; the default
 * TransformerFactory must be a SAXTransformerFactory, or the cast throws.
 */
package quararix.util;

import java.io.OutputStream;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

public class XmlUtility {
	public static TransformerHandler newTransformerHandler(OutputStream out) throws TransformerConfigurationException{
		TransformerHandler th = ((SAXTransformerFactory)TransformerFactory.newInstance()).newTransformerHandler();
		th.setResult(new StreamResult(out));
		return th;
	}
}
