/*
 * Overrides kXML's setInput and next so that an XmlPullParserException reaches callers as an
 * XmlParseException with the same message. IOException from next passes through unchanged.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kXML pull parser whose input and event calls report parse errors as XmlParseException.
 */
public class XmlParser extends KXmlParser {

    public void setInput(InputStream is, String encoding) throws XmlParseException {
        try {
            super.setInput(is, encoding);
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage());
        }
    }

    public int next() throws XmlParseException, IOException {
        try {
            return super.next();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage());
        }
    }
}
