/**
 * Creates a new screen for a string key, passing the shared context, and calls onShow on it before
 * returning. Keys are matched with equals in a fixed chain, so the first equal key wins. Some keys
 * are literals and others come from static fields of screen classes, whose values at call time
 * decide the match. An unknown key throws a RuntimeException naming it, and a null key throws
 * NullPointerException at the first comparison.
 */
public class ScreenFactory {
    public Screen createScreen(String key, AppContext context){
        Screen s = createScreenByName(key, context);
        s.onShow();
        return s;
    }

    private Screen createScreenByName(String key, AppContext context) {
        if (key.equals("LOADING_SCREEN")) {
            return new LoadingScreen(context);
        } else if (key.equals("SCREEN_GETTING_STARTED")) {
            return new TermsScreen(context);
        } else if (key.equals("COMMUNITIES_SCREEN")) {
            return new CommunitiesScreen(context);
        } else if (key.equals("LOCALMEDIA_SCREEN")) {
            return new LocalMediaScreen(context);
        } else if (key.equals("ANIMATION")) {
            return new QuickUploadScreen(context);
        } else if (key.equals("UPLOAD_SCREEN")) {
            return new CommunityUploadScreen(context);
        } else if (key.equals("COMMUNITY_LOCAL_MEDIA")) {
            return new CommunityLocalMediaScreen(context);
        } else if (key.equals(OnlineMediaScreen.screenId)) {
            return new OnlineMediaScreen(context);
        } else if (key.equals("ADD_COMMUNITY")) {
            return new AddCommunityScreen(context);
        } else if (key.equals("QUICK_UPLOAD_METADATA_ENTRY")) {
            return new UploadMetadataScreen(context);
        } else if (key.equals("SELECT_COMMUNITIES_ALERT")) {
            return new SelectCommunitiesAlertScreen(context);
        } else if (key.equals("FULLSCREENIMAGE")) {
            return new FullscreenImageScreen(context);
        } else if (key.equals("FULL_SCREEN_MOVIE")) {
            return new VideoPlayerScreen(context);
        } else if (key.equals("COMMUNITY_LOGIN")) {
            return new LoginFormScreen(context);
        } else if (key.equals("DESTINATION_CHECK")) {
            return new LoginWaitScreen(context);
        } else if (key.equals(DestinationAuthFailedScreen.authFailedKey)) {
            return new DestinationAuthFailedScreen(context);
        } else if (key.equals(RemoteViewAuthFailedScreen.SCREEN_KEY)) {
            return new RemoteViewAuthFailedScreen(context);
        } else if (key.equals("COMMUNITY_REMOTE_VIEW_LOGIN")) {
            return new CommunityLoginScreen(context);
        } else if (key.equals("COMMUNITY_REMOTE_VIEW_USERNAME_ONLY_LOGIN")) {
            return new UsernameLoginScreen(context);
        } else if (key.equals("COMMUNITY_USERNAME_ONLY_LOGIN")) {
            return new UploadUsernameLoginScreen(context);
        } else if (key.equals("COMMUNITY_REMOTE_VIEW_DESTINATION_CHECK")) {
            return new LoginScreen(context);
        } else if (key.equals("VIEW_REMOTE_IMAGE")) {
            return new CommunityOnlineScreen(context);
        } else if (key.equals("VIEW_REMOTE_IMAGE_FULLSCREEN")) {
            return new ImageViewScreen(context);
        } else if (key.equals(UploadToCommunityScreen.UPLOAD_TARGET_KEY)) {
            return new UploadToCommunityScreen(context);
        } else if (key.equals("SETTINGS")) {
            return new SettingsScreen(context);
        } else if (key.equals("SETTINGS_MANAGE_TAGS")) {
            return new TagManagerScreen(context);
        } else if (key.equals("USAGE_MANAGE_TAGS")) {
            return new UseMarkedTagsScreen(context);
        } else if (key.equals("SETTINGS_DEFAULT_COMMUNITY")) {
            return new DefaultCommunityScreen(context);
        } else if (key.equals("SETTINGS_SOFTWAREUPDATES")) {
            return new SoftwareUpdatesScreen(context);
        } else if (key.equals(UpdatePromptScreen.updateAvailableKey)) {
            return new UpdatePromptScreen(context);
        } else if (key.equals("DELETE_REMOTE_MEDIA_CONFIRMATION")) {
            return new DeleteMediaScreen(context);
        } else if (key.equals("PERFORM_REMOTE_MEDIA_DELETE")) {
            return new DeleteMediaProgressScreen(context);
        } else if (key.equals(MarkedMediaUnsupportedScreen.allMarkedUnsupported)) {
            return new MarkedMediaUnsupportedScreen(context);
        } else if (key.equals(SomeMarkedUnsupportedScreen.someMarkedUnsupported)) {
            return new SomeMarkedUnsupportedScreen(context);
        } else if (key.equals(RemoteMovieScreen.screenName)) {
            return new RemoteMovieScreen(context);
        } else if (key.equals("ROAMING_WARNING_SCREEN")) {
            return new RoamingScreen(context);
        } else if (key.equals("ROAMING_ON_DEST_AUTH_WARNING_SCREEN")) {
            return new RoamingAuthWarningScreen(context);
        } else if (key.equals("LOG")) {
            return new ScrollTextCanvas(context);
        } else if (key.equals(AboutScreen.SCREEN_KEY)) {
            return new AboutScreen(context);
        } else if (key.equals(HelpScreen.screenKey)) {
            return new HelpScreen(context);
        } else {
            throw new RuntimeException("Screen " + key + " not found");
        }
    }

}
