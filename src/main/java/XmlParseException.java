import org.xmlpull.v1.XmlPullParserException;

/**
 * A parse error reported by XmlParser.
 */
public class XmlParseException extends XmlPullParserException {
    /**
     * Extends the pull-parser exception, so handlers catching that type still catch this one.
     */
    public XmlParseException(String message) {
        super(message);
    }
}
