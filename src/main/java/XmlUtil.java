/*
 * Wraps pull-parser calls so their checked exceptions surface as RuntimeException, and adds
 * attribute lookups by name. Lookups scan the attributes of the current start tag one by one.
 * getAttribute throws when the name is absent and turns each literal backslash-n into a newline,
 * while getAttributeOrDefault returns the raw value or the default.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper methods around the XML pull parser
 */
public class XmlUtil {

	public static void setInput(XmlParser parser, InputStream input) {
		try {
			parser.setInput(input, "UTF-8");
		} catch (XmlParseException ouch) {
			throw new RuntimeException("Error setting input for xml parsing : " + ouch.getMessage());
		}
	}

	public static int nextEvent(XmlParser parser) {
		try {
			return parser.next();
		} catch (XmlParseException ouch) {
			throw new RuntimeException("Error parsing destination xml " + ouch.getMessage());
		} catch (IOException ouchIO) {
			throw new RuntimeException("Error parsing destination xml " + ouchIO.getMessage());
		}
	}

	public static String getAttributeOrDefault(XmlParser parser, String name, String deflt) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(name)) {
				return parser.getAttributeValue(i);
			}
		}
		return deflt;
	}

	public static String getAttribute(XmlParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(name)) {
				return unescape(parser.getAttributeValue(i));
			}
		}
		throw new RuntimeException("Missing attribute in xml : " + name + " at " + parser.getPositionDescription());
	}

	private static String unescape(String s) {
		return TemplateUtils.replaceAll(s, "\\n", "\n");
	}

	public static boolean getBooleanAttribute(XmlParser parser, String name) {
		return getAttribute(parser, name).trim().toLowerCase().equals("true");
	}

	public static int getIntAttribute(XmlParser parser, String name, int deflt) {
		try {
			// A missing attribute and a non-numeric value both fall back to the default, because
			// the exception from either one is caught.
			return Integer.parseInt(getAttribute(parser, name));
		}
		catch (Throwable ouch) {
			return deflt;
		}
	}

	public static boolean getBooleanAttributeOrDefault(XmlParser parser, String name, boolean deflt) {
		// The default is turned into "true" or "false" so that one comparison covers both cases. A
		// value that is present counts as true only if it reads "true", ignoring case and
		// surrounding spaces.
		return getAttributeOrDefault(parser, name, deflt ? "true" : "false").trim().toLowerCase().equals("true");
	}

}
