/*
 * Holds shared client settings reached through getInstance. These cover the destination list and
 * the current, default and pending destinations, service URLs, client identity, transport and
 * paging state. Destination reads go through getDestinations, which copies the list through
 * isIncluded; isIncluded accepts every entry. Static helpers pick the config resource by country
 * and the UI language from the platform locale. Service URLs are built by joinPath from baseUrl,
 * servicePath and a fixed endpoint name. Paging splits the list into pages of three, and offset
 * moves in steps of two.
 */
import java.io.InputStream;
import java.util.Vector;

public class DestinationConfig implements FileSystem {

    /**
     * Supported language codes; the first is the fallback in getDefaultLocale.
     */
    public static String[] locales = new String[]{"en", "de", "fr", "es", "it"};

    public DefaultFileSystem rules = new DefaultFileSystem();

    public MarkRequest destinationList = new MarkRequest();

    /**
     * Starts as a NullDestination, so the getter returns an object rather than null before any
     * destination is chosen.
     */
    public CommunityEntry currentDestination = new NullDestination();

    public CommunityEntry defaultDestination = new NullDestination();

    public String baseUrl = "";

    public String clientName = "";

    public String clientVersion = "";

    public String clientUrl = "";

    public String appId = "";

    public String servicePath = "";

    public String transport = "socket";

    public Vector extraEntries = new Vector();
    public static String configOverride = null;

    public String bearerTypes = "BB,FB";
    public boolean usernameEncrypted;

    /**
     * Page index used by advancePage and retreatPage; it only changes by two, starting at 0.
     */
    private int offset = 0;

    private boolean ready;

    private static DestinationConfig instance;

    private CommunityEntry pendingDestination;
    /**
     * Focus cell stored as {column, row}.
     */
    private int[] focusCell = new int[]{0, 0};
    private CommunityEntry activeProfile;
    private NoOpListener pickerListener;

    /**
     * Each call builds a new list; getDestination and getDestinationCount call it too, so loops
     * bounded by the count rebuild it on every step.
     */
    public MarkRequest getDestinations() {
        return filterAllowed(destinationList);
    }

    private MarkRequest filterAllowed(MarkRequest source) {
        MarkRequest filtered = new MarkRequest();
        for (int i = 0; i < source.size(); i++) {
            if (isIncluded(source.getTarget(i))) {
                filtered.addTarget(source.getTarget(i));
            }

        }
        return filtered;
    }

    public void setPendingDestination(CommunityEntry entry) {
        this.pendingDestination = entry;
    }

    public CommunityEntry getPendingDestination() {
        return pendingDestination;
    }

    public CommunityEntry getDestination(int i) {
        return getDestinations().getTarget(i);
    }

    public int getDestinationCount() {
        return getDestinations().size();
    }

    /**
     * For example, "UK" gives "/destinationConfig_UK.xml"; getResourceAsStream returns null when
     * no such resource exists.
     */
    public static InputStream openConfigStream() {
        return DestinationConfig.class.getResourceAsStream("/destinationConfig_" + detectCountry() + ".xml");
    }

    /**
     * For example, "de-DE" becomes "de", which is listed and returned; "pt-BR" becomes "pt", which
     * is not listed, so "en" is returned. A missing locale property throws.
     */
    public static String getDefaultLocale() {
        String locale = getLanguage(getSystemProperty("microedition.locale"));
        for (int i = 0; i < locales.length; i++) {
            if (locales[i].equals(locale)) {
                return locale;
            }
        }

        return locales[0];
    }

    /**
     * Cuts at the first hyphen; a locale without one, such as "fr", is returned unchanged.
     */
    public static String getLanguage(String locale) {
        return locale.indexOf("-") != -1 ? locale.substring(0, locale.indexOf("-")) : locale;
    }

    private static String getSystemProperty(String property) {
        String value = System.getProperty(property);
        if (value == null) {
            throw new RuntimeException("Cannot get required system property : " + property);
        }
        return value;
    }

    /**
     * With test headers, "US" maps to US and every other country maps to UK.
     */
    public static String detectCountry() {
        if (HttpUtils.useTestHeaders) {
            if (!CarrierHeaders.country.equals("US")) {
                return "UK";
            } else {
                return "US";
            }
        }

        return countryFromSmsc(System.getProperty("wireless.messaging.sms.smsc"));
    }

    /**
     * Both the +CC and 00CC forms are checked; "+4917..." gives DE, while null or any other prefix
     * gives UK.
     */
    public static String countryFromSmsc(String smsc) {
        if (smsc == null) {
            return "UK";
        } else if (smsc.startsWith("+44") || smsc.startsWith("0044")) {
            return "UK";
        } else if (smsc.startsWith("+33") || smsc.startsWith("0033")) {
            return "FR";
        } else if (smsc.startsWith("+49") || smsc.startsWith("0049")) {
            return "DE";
        } else if (smsc.startsWith("+39") || smsc.startsWith("0039")) {
            return "IT";
        } else if (smsc.startsWith("+34") || smsc.startsWith("0034")) {
            return "ES";
        } else {
            return "UK";
        }
    }

    public CommunityEntry getCurrentDestination() {
        return currentDestination;
    }

    /**
     * The current destination also becomes the default, and every listed destination's published
     * flag is cleared.
     */
    public void setCurrentDestination(CommunityEntry dest) {
        setDefaultDestination(dest);
        currentDestination = dest;
        for (int i = 0; i < getDestinationCount(); i++) {
            getDestination(i).setPublished(false);
        }
    }

    public MarkRequest getFilteredDestinations() {
        return getDestinations().filterEnabled();
    }

    public void resetAll() {
        for (int i = 0; i < getDestinationCount(); i++) {
            getDestination(i).setPublished(false);
        }
    }

    public void activate(CommunityEntry dest) {
        dest.setReady(true);
    }

    public void setDefaultDestination(CommunityEntry defaultDestination) {
        this.defaultDestination = defaultDestination;
    }

    public CommunityEntry getDefaultDestination() {
        return defaultDestination;
    }

    /**
     * Searches the raw destinationList by id; a miss returns the shared NullDestination instance,
     * never null.
     */
    public CommunityEntry findDestination(String name) {
        for (int i = 0; i < destinationList.size(); i++) {
            if (destinationList.getTarget(i).getId().equals(name)) {
                return destinationList.getTarget(i);
            }
        }

        return NullDestination.getInstance();
    }

    public String getUgcConfigUrl() {
        return joinPath(getServiceRoot(), "ugc-config");
    }

    public String getServiceRoot() {
        return joinPath(getBaseUrl(), getServicePath());
    }

    public String getServicePath() {
        return servicePath;
    }

    public static String joinPath(String base, String path) {
        base = base.trim();
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        path = path.trim();
        if (path.startsWith("/"))
            path = path.substring(1);
        return base + "/" + path;
    }

    public String getDeleteUrl() {
        return joinPath(getServiceRoot(), "ugc-delete");
    }

    public String getUserStatusUrl() {
        return joinPath(getServiceRoot(), "ugc-user-status");
    }

    public String getUploadUrl() {
        return joinPath(getServiceRoot(), "ugc-upload");
    }

    public String getDestinationAuthUrl() {
        return joinPath(getServiceRoot(), "ugc-destination-auth");
    }

    public String getBrowseUrl() {
        return joinPath(getServiceRoot(), "ugc-browse");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDestinations(MarkRequest destinationList) {
        this.destinationList = destinationList;
    }

    public static DestinationConfig getInstance() {
        if (instance == null) {
            instance = new DestinationConfig();
        }

        return instance;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getLatestVersion() {
        // Expects clientName to start with that prefix and returns the rest; a shorter name
        // throws.
        return getClientName().substring("Operator_UGC_JC_".length());
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    /**
     * A file passes only when the rules classify it as JPEG and the current destination takes
     * photos, or as video and the destination takes video.
     */
    public boolean accepts(String mediaName) {
        if ((rules.isJpeg(mediaName)) && getCurrentDestination().hasPhoto()) {
            return true;
        }

        if (rules.isVideo(mediaName) && getCurrentDestination().hasVideo()) {
            return true;
        }

        return false;
    }

    public boolean matchesRule(String mediaName) {
        return rules.isJpeg(mediaName);
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    /**
     * Since isIncluded returns true for every entry, this list is always empty.
     */
    public MarkRequest getExcludedDestinations() {
        MarkRequest excludedDestinations = new MarkRequest();
        for (int i = 0; i < destinationList.size(); i++) {
            if (!isIncluded(destinationList.getTarget(i))) {
                excludedDestinations.addTarget(destinationList.getTarget(i));
            }
        }
        return excludedDestinations;
    }

    private boolean isIncluded(CommunityEntry entry) {
        return true;
    }

    public void addExtraEntry(String key) {
        extraEntries.addElement(key);
    }

    public boolean isUsernameEncrypted() {
        return usernameEncrypted;
    }

    public void setUsernameEncrypted(boolean usernameEncrypted) {
        this.usernameEncrypted = usernameEncrypted;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Page p covers indexes 3p up to 3p plus the page size; with 7 destinations, page 2 holds
     * index 6 only.
     */
    public Vector getPage(int page) {
        Vector result = new Vector();

        int start = getPageStart(page);
        int size = getPageSize(page);
        MarkRequest array = getDestinations();

        for (int i = start; i < start + size; i++) {
            result.addElement(array.getTarget(i));
        }

        return result;
    }

    /**
     * On the last page the remainder is used, except that a remainder of 0 means a full page: 9
     * destinations give 3 on page 2, and 7 give 1.
     */
    public int getPageSize(int page) {
        if (isLastPage(page)) {
            return getLastPageSize() == 0 ? 3 : getLastPageSize();
        } else {
            return 3;
        }
    }

    private int getLastPageSize() {
        return getDestinations().size() % 3;
    }

    private int getPageStart(int page) {
        return 3 * page;
    }

    public boolean isLastPage(int page) {
        int size = getDestinations().size();

        if (size == 0) {
            return true;
        } else {
            // (size - 1) / 3 is the last page index: 7 destinations give 2, and 6 give 1.
            return page == (size - 1) / 3;
        }
    }

    public boolean isAtStart() {
        return offset == 0;
    }

    public boolean advancePage() {
        // Refuses when the current page or the next one is the last. With 10 destinations (last
        // page 3), offset 0 moves to 2, and offset 2 stays because page 3 is last.
        if (isLastPage(getOffset()) || (isLastPage(getOffset() + 1))) {
            return false;
        }
        offset += 2;
        return true;
    }

    public boolean retreatPage() {
        // The offset goes back by two until it reaches 0, so it never becomes negative.
        if (offset > 0) {
            offset -= 2;
            return true;
        }
        return false;
    }

    public int getFocusColumn() {
        return focusCell[0];
    }

    public int getFocusRow() {
        return focusCell[1];
    }

    public void setFocusCell(int focusedColumn, int focusedRow) {
        focusCell[0] = focusedColumn;
        focusCell[1] = focusedRow;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isNullDestination() {
        return getCurrentDestination() instanceof NullDestination;
    }

    public boolean isEmpty() {
        return getDestinationCount() == 0;
    }

    /**
     * The login was refused: the entry is neither verified nor authenticated any more.
     */
    public void removeInvalid(CommunityEntry entry) {
        entry.setReady(false);
        entry.setAuthenticated(false);
    }

    /**
     * Forgets the pending destination and what was chosen (published) before.
     */
    public void clearSelection() {
        pendingDestination = null;
        resetAll();
    }

    public void setActiveProfile(CommunityEntry activeProfile) {
        this.activeProfile = activeProfile;
    }

    public void setPickerListener(NoOpListener pickerListener) {
        this.pickerListener = pickerListener;
    }
}
