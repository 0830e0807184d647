/*
 * String helpers built on indexOf and substring: ${key} placeholder substitution, literal
 * replace-all, splitting and joining on a token string, and decoding of a few XML entities.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateUtils {
	public static String replaceTemplates(String base, Hashtable properties) {
		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			// Each ${key} is replaced by the value's toString, so {n=5} turns "x=${n}" into "x=5".
			// Keys come in Hashtable order, which is unspecified.
			base = replaceAll(base, "${" + key + "}", properties.get(key).toString());
		}
		return base;
	}

	public static String replaceAll(String base, String target, String replacement) {
		Vector v = new Vector();
		int index = 0;
		int lastIndex = 0;

		while ((index = base.indexOf(target, lastIndex)) != -1) {
			v.addElement(base.substring(lastIndex, index));
			lastIndex = index + target.length();
		}

		v.addElement(base.substring(lastIndex));
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			// The replacement goes between pieces, never after the last. For example, "a-b-c" with
			// "-" replaced by "+" splits into a, b and c and rejoins as "a+b+c".
			b.append(v.elementAt(i).toString() + ((i == v.size() - 1) ? "" : replacement));
		}
		return b.toString();
	}

	public static Vector splitByToken(String base, String token) {
		Vector v = new Vector();
		String tmp = base;
		int index = 0;
		while ((index = tmp.indexOf(token)) != -1) {
			String part = tmp.substring(0, index);
			tmp = tmp.substring(index + token.length());
			v.addElement(part);
		}
		// The remainder is always added, so "a,,b," split on "," gives "a", "", "b", "". Text with
		// no token gives the whole string.
		v.addElement(tmp);

		return v;
	}

	public static String join(Vector v, String with) {
		String tmp = "";
		for (int i = 0; i < v.size(); i++) {
			tmp += v.elementAt(i) + ((i < v.size() - 1) ? with : "");
		}
		return tmp;

	}

	public static String decodeEntities(String _s) {

		String s = _s.toString();
		s = replaceAll(s, "&apos;", "'");
		s = replaceAll(s, "&quot;", "\"");
		s = replaceAll(s, "&lt;", "<");
		s = replaceAll(s, "&gt;", ">");
		// &amp; is decoded last so that "&amp;lt;" ends as "&lt;" instead of being decoded twice
		// to "<".
		s = replaceAll(s, "&amp;", "&");
		s = replaceAll(s, "\u00a4", "\u20ac");
		return s;
	}

}
