package acme;

import org.json.XMLParserConfiguration;

/** AppContext under the names one set of server files uses (AppConstants.a, b()). */
public class AppConstants extends AppContext {

	public static XMLParserConfiguration b() {
		return getJsonConversionOptions();
	}
}
