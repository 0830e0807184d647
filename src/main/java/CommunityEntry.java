// One upload destination from the targets XML, with the user's credentials and login state for it.
public class CommunityEntry extends UserCredentials {

    /**
     * These are the only auth types checked. Any other value, including the 0 an entry has before
     * setAuthType, counts as anonymous.
     */
    public static final int AUTH_USER_PASSWORD = 2;
    public static final int AUTH_USERNAME = 4;

    private String id;
    private String name;
    private String iconUrlPattern;
    private int authType;
    /**
     * The descriptive strings start empty rather than null, so getters and token checks work
     * before the setters run.
     */
    private String authLabel = "";
    private String mediaSupported = "";
    private String actionsSupported = "";
    private String loginText = "";
    private String termsAndConditions = "";
    private String authErrorText = "";

    private FieldList mediaList = new FieldList();
    /**
     * Created on first call to getNavigator and then reused, so each entry keeps one
     * BrowseController.
     */
    private BrowseController navigator;

    /**
     * These state flags are independent. No setter here changes another flag.
     */
    private boolean remembered;
    private boolean authenticated;
    private boolean loggedOut;
    private boolean ready;
    private boolean published;
    private boolean dirty;
    /**
     * Stays -1 until setRecordId is called.
     */
    private int recordId = -1;

    public CommunityEntry(String id, String name, String iconUrlPattern) {
        this.id = id;
        this.name = name;
        this.iconUrlPattern = iconUrlPattern;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return name;
    }

    public String getIconUrlPattern() {
        return iconUrlPattern;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthLabel(String authLabel) {
        this.authLabel = authLabel;
    }

    public String getAuthLabel() {
        return authLabel;
    }

    public void setMediaSupported(String mediaSupported) {
        this.mediaSupported = mediaSupported;
    }

    public void setActionsSupported(String actionsSupported) {
        this.actionsSupported = actionsSupported;
    }

    public void setLoginText(String loginText) {
        this.loginText = loginText;
    }

    public String getLoginText() {
        return loginText;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public void setAuthErrorText(String authErrorText) {
        this.authErrorText = authErrorText;
    }

    public String getAuthErrorText() {
        return authErrorText;
    }

    public FieldList getMediaList() {
        return mediaList;
    }

    public BrowseController getNavigator() {
        if (navigator == null) {
            navigator = new BrowseController(this);
        }
        return navigator;
    }

    // mediaSupported tokens: "photo", "video"; actionsSupported tokens: "upload", "browse", "delete".
    private static boolean hasToken(String list, String token) {
        // Splits on commas and looks for a whole token, not a substring. For example,
        // "photo,video" makes hasPhoto and hasVideo true.
        return TemplateUtils.splitByToken(list, ",").indexOf(token) != -1;
    }

    public boolean hasPhoto() {
        return hasToken(mediaSupported, "photo");
    }

    public boolean hasVideo() {
        return hasToken(mediaSupported, "video");
    }

    public boolean supportsUpload() {
        return hasToken(actionsSupported, "upload");
    }

    public boolean supportsBrowse() {
        return hasToken(actionsSupported, "browse");
    }

    public boolean supportsDelete() {
        return hasToken(actionsSupported, "delete");
    }

    public boolean isAnonymous() {
        return authType != AUTH_USER_PASSWORD && authType != AUTH_USERNAME;
    }

    public boolean needsLogin() {
        return !isAnonymous();
    }

    /**
     * A username is always needed. A password is needed only for AUTH_USER_PASSWORD, so an
     * AUTH_USERNAME entry with user "x" and a null password is complete.
     */
    public boolean isComplete() {
        return getUsername() != null && getUsername().length() > 0
                && (authType != AUTH_USER_PASSWORD || (getPassword() != null && getPassword().length() > 0));
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }

    public boolean isRemembered() {
        return remembered;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isPublished() {
        return published;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * All three URLs come from the shared DestinationConfig instance, so they are the same for
     * every entry and do not use this entry's id.
     */
    public String getDestinationAuthUrl() {
        return DestinationConfig.getInstance().getDestinationAuthUrl();
    }

    public String getBrowseUrl() {
        return DestinationConfig.getInstance().getBrowseUrl();
    }

    public String getDeleteUrl() {
        return DestinationConfig.getInstance().getDeleteUrl();
    }
}
