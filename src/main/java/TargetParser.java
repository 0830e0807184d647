/*
 * Reads an XML targets document as a stream of parser events and builds a MarkRequest of
 * CommunityEntry targets for one language. On start tags, tc sets the terms title, targets sets
 * the current language, and inside a matching language target creates a new entry. Also inside a
 * matching language, title, description, tags and visibilities add choice items. On end tags,
 * target adds the entry to the request, visibilities attaches the collected options, and tc stores
 * the terms text. Text events keep only the latest text.
 */
import java.io.InputStream;

/**
 * Parses the targets response into a MarkRequest
 */
public class TargetParser {


    /**
     * Only elements under a targets element whose lang attribute equals lang are used. The tc
     * title and text are read whatever the language.
     */
    public MarkRequest parseTargets(InputStream stream, String lang, AppContext ctx) {
        MarkRequest request = new MarkRequest();
        try {
            XmlParser parser = new XmlParser();
            XmlUtil.setInput(parser, stream);

            int event;
            // Elements that come before the first targets element are compared against this
            // initial value.
            String targetLang = "";
            // Starts as a placeholder, so title, description or tags elements met before any
            // target element go into this placeholder's media list.
            CommunityEntry target = new EmptyTarget();

            String text = "";
            String name = "";

            // Stays null until a visibilities element opens. A visibility element before that
            // throws NullPointerException, which the catch turns into TargetParseException.
            ChoiceItem visibilities = null;

            // events: 1 end of document, 2 start element, 3 end element, 4 text
            while ((event = XmlUtil.nextEvent(parser)) != 1) {

                if (event == 2) {
                    name = parser.getName();
                    text = "";

                    if (name.equals("tc")) {
                        String title = XmlUtil.getAttributeOrDefault(parser, "title", "Terms and Conditions");
                        ctx.setTermsTitle(title);
                    }

                    if (name.equals("targets")) {
                        targetLang = XmlUtil.getAttribute(parser, "lang");
                    }

                    // targetLang is updated just above, so the targets start tag itself is already
                    // judged by its own lang attribute.
                    if (targetLang.equals(lang)) {
                        if (name.equals("target")) {
                            target = new CommunityEntry(
                                    XmlUtil.getAttribute(parser, "id"),
                                    XmlUtil.getAttribute(parser, "name"),
                                    XmlUtil.getAttribute(parser, "iconUrlPattern")
                            );
                            // A missing authType defaults to "", which parseInt rejects with
                            // NumberFormatException. That ends the whole parse.
                            target.setAuthType(Integer.parseInt(XmlUtil.getAttributeOrDefault(parser, "authType", "")));
                            target.setAuthLabel(XmlUtil.getAttributeOrDefault(parser, "authLabel", ""));
                            target.setMediaSupported(XmlUtil.getAttributeOrDefault(parser, "mediaSupported", ""));
                            target.setActionsSupported(XmlUtil.getAttributeOrDefault(parser, "actionsSupported", ""));
                            target.setLoginText(XmlUtil.getAttributeOrDefault(parser, "loginText", ""));
                            target.setTermsAndConditions(XmlUtil.getAttributeOrDefault(parser, "termsAndConditions", ""));
                            target.setAuthErrorText(XmlUtil.getAttributeOrDefault(parser, "authErrorText", ""));
                        }
                        // Each of title, description and tags adds a ChoiceItem, named after the
                        // element and labelled from its label attribute, to the current target's
                        // media list, in document order.
                        if (name.equals("title")) {
                            ChoiceItem mediaList = new ChoiceItem("title");
                            mediaList.setDefaultLabel(XmlUtil.getAttribute(parser, "label"));
                            target.getMediaList().addItem(mediaList);
                        }

                        if (name.equals("description")) {
                            ChoiceItem mediaList = new ChoiceItem("description");
                            mediaList.setDefaultLabel(XmlUtil.getAttribute(parser, "label"));
                            target.getMediaList().addItem(mediaList);
                        }

                        if (name.equals("visibilities")) {
                            visibilities = new ChoiceItem("visibilities");
                            visibilities.setDefaultLabel(XmlUtil.getAttribute(parser, "label"));
                            visibilities.setMultiSelect(true);
                        }

                        // Each visibility adds its id and label as an option of the open
                        // multi-select visibilities item.
                        if (name.equals("visibility")) {
                            visibilities.addOption(XmlUtil.getAttribute(parser, "id"),
                                    XmlUtil.getAttribute(parser, "label"));

                        }
                        if (name.equals("tags")) {
                            ChoiceItem mediaList = new ChoiceItem("tags");
                            mediaList.setDefaultLabel(XmlUtil.getAttribute(parser, "label"));
                            target.getMediaList().addItem(mediaList);
                        }
                    }
                } else if (event == 3) {
                    name = parser.getName();

                    if (targetLang.equals(lang)) {

                        // An entry joins the request only at its end tag, so an element that never
                        // closes is not added.
                        if (name.equals("target")) {
                            request.addTarget(target);
                        }

                        // Visibilities reach the media list at their end tag, after all their
                        // options, so they follow any title, description or tags items added
                        // before that end tag.
                        if (name.equals("visibilities")) {
                            target.getMediaList().addItem(visibilities);
                        }

                    }

                    if (name.equals("tc")) {
                        // Uses the most recent text event, trimmed. text is reset at each start
                        // tag, so an empty element gives "".
                        ctx.setTermsText(text.trim());
                    }

                } else if (event == 4) {
                    // Only the latest text is kept.
                    text = parser.getText();
                }
            }
        } catch (Throwable t) {
            // report/convert to runtime
            throw new TargetParseException(t.getMessage());
        }
        // Any failure, including a bad number, becomes TargetParseException and the partial request is
        // discarded.
        return request;
    }
}
