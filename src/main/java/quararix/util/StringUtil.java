/*
 * Looks up keys in the quararix.util.language bundle, which is loaded once when the class
 * initializes.
 */
package quararix.util;

import java.util.ResourceBundle;

public class StringUtil {
	private static final ResourceBundle language = ResourceBundle.getBundle("quararix.util.language");
	public static String getLanguageValue(String key){
		return language.getString(key);
	}
}
