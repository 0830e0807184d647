/*
 * Reads a destination configuration XML stream with a pull parser in a single pass. It gathers
 * values into local variables from the attributes of country elements and from the text of the
 * urlPattern, client, version, encryptUsername and clientUrlPattern elements. The values are
 * written to the session and the context only after the whole document has been read, so a parse
 * failure leaves them untouched. Any error is rethrown as a ConfigException that carries only the
 * message.
 */
import java.io.InputStream;

/**
 * Parses the destination configuration XML and stores the settings in the context.
 */
public class ConfigParser {
	private AppContext context;
	private InputStream input;
	private String sourceName;

	public ConfigParser(AppContext context, InputStream input, String sourceName) {

		this.context = context;
		this.input = input;
		this.sourceName = sourceName;
	}

	public void parse() {
		try {
			int event;

			XmlParser parser = new XmlParser();

			XmlUtil.setInput(parser, input);

			String currentText = "";

			String baseurl = "";
			String clientver = "";
			String version = "";
			String clientUrlPattern = "";
			String baseurlpattern = "";

			String transport = "";
			// 7 * 1024 = 7168 bytes, kept unless a country element supplies a parsable
			// maxUploadSize.
			int maxUploadSize = 7 * 1024;

			boolean roamingBarred = false;
			boolean upgradeForced = true;
			boolean usernameEncrypted = false;

			// parser events: 1 end of document, 2 start tag, 3 end tag, 4 text
			while ((event = XmlUtil.nextEvent(parser)) != 1) {
				if (event == 2) {

					String tag = parser.getName();
					currentText = "";
					DestinationConfig.detectCountry();
					XmlUtil.getAttributeOrDefault(parser, "id", "");
					// If several country elements appear, each one overwrites these values and the
					// last one wins. urlPattern is required here, so a country element without it
					// ends the parse with an error.
					if (tag.equals("country")) {
						baseurlpattern = XmlUtil.getAttribute(parser, "urlPattern");
						transport = XmlUtil.getAttributeOrDefault(parser, "uploadType", "socket");
						maxUploadSize = XmlUtil.getIntAttribute(parser, "maxUploadSize",
								7 * 1024);
						roamingBarred = XmlUtil.getBooleanAttributeOrDefault(parser,
								"roamingForbidden", false);
						upgradeForced = XmlUtil.getBooleanAttributeOrDefault(parser, "forcedUpgrade", true);
						DebugLog.log("baseurlpattern:" + baseurlpattern);
					}
				}
				else if (event == 3) {
					String tag = parser.getName();

					// currentText holds the most recent text event since the last start tag, so an
					// element with no text inside gets "".
					if (tag.equals("urlPattern")) {
						baseurl = currentText;
						DebugLog.log("baseurl:" + baseurl);
					}

					if (tag.equals("client")) {
						clientver = currentText;
						DebugLog.log("clientver:" + clientver);
					}

					if (tag.equals("version")) {
						version = currentText;
						DebugLog.log("version:" + version);
					}

					if (tag.equals("encryptUsername")) {
						// Case and surrounding spaces are ignored; any text other than "true"
						// gives false.
						usernameEncrypted = currentText.trim().toLowerCase().equals("true");
						DebugLog.log("encryptUsername:" + usernameEncrypted);
					}
					if (tag.equals("clientUrlPattern")) {
						clientUrlPattern = currentText;
					}

				}
				else if (event == 4) {
					// Only the latest text event is kept, so text that is split into several
					// events keeps just its last part.
					currentText = parser.getText();

				}
			}

			context.getSession().setBaseUrl(baseurl);
			context.getSession().setClientName(clientver);
			context.getSession().setClientVersion(version);
			context.getSession().setClientUrl(clientUrlPattern);
			context.getSession().setServicePath(baseurlpattern);
			context.getSession().setTransport(transport);
			context.getSession().setUsernameEncrypted(usernameEncrypted);

			context.setMaxFileSize(maxUploadSize);
			context.setRoamingForbidden(roamingBarred);
			context.setForcedUpgrade(upgradeForced);

		} catch (Throwable ouch) {
			throw new ConfigException(ouch.getMessage());
		}
	}
}
