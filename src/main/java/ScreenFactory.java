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
            return new LocalMediaScreen2(context);
        } else if (key.equals("ANIMATION")) {
            return new AnimationScreen(context);
        } else if (key.equals("UPLOAD_SCREEN")) {
            return new UploadScreen(context);
        } else if (key.equals("COMMUNITY_LOCAL_MEDIA")) {
            return new LocalMediaScreen(context);
        } else if (key.equals(BaseScreen.SCREEN_KEY)) {
            return new BaseScreen(context);
        } else if (key.equals("ADD_COMMUNITY")) {
            return new AddCommunityScreen(context);
        } else if (key.equals("QUICK_UPLOAD_METADATA_ENTRY")) {
            return new UploadMetadataScreen(context);
        } else if (key.equals("SELECT_COMMUNITIES_ALERT")) {
            return new CommunitiesScreen2(context);
        } else if (key.equals("FULLSCREENIMAGE")) {
            return new FullScreenImageScreen(context);
        } else if (key.equals("FULL_SCREEN_MOVIE")) {
            return new MovieScreen(context);
        } else if (key.equals("COMMUNITY_LOGIN")) {
            return new LoginFormScreen(context);
        } else if (key.equals("DESTINATION_CHECK")) {
            return new LoginWaitScreen(context);
        } else if (key.equals(CommunityLoginScreen2.authFailedKey)) {
            return new CommunityLoginScreen2(context);
        } else if (key.equals(MessageScreen.SCREEN_KEY)) {
            return new MessageScreen(context);
        } else if (key.equals("COMMUNITY_REMOTE_VIEW_LOGIN")) {
            return new CommunityLoginScreen(context);
        } else if (key.equals("COMMUNITY_REMOTE_VIEW_USERNAME_ONLY_LOGIN")) {
            return new RemoteViewUsernameLoginScreen(context);
        } else if (key.equals("COMMUNITY_USERNAME_ONLY_LOGIN")) {
            return new LoginScreen2(context);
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
            return new UsageTagsScreen(context);
        } else if (key.equals("SETTINGS_DEFAULT_COMMUNITY")) {
            return new BlankScreen(context);
        } else if (key.equals("SETTINGS_SOFTWAREUPDATES")) {
            return new SoftwareUpdatesScreen(context);
        } else if (key.equals(NoticeScreen.SCREEN_KEY)) {
            return new NoticeScreen(context);
        } else if (key.equals("DELETE_REMOTE_MEDIA_CONFIRMATION")) {
            return new DeleteMediaScreen(context);
        } else if (key.equals("PERFORM_REMOTE_MEDIA_DELETE")) {
            return new DeleteMediaProgressScreen(context);
        } else if (key.equals(InfoScreen.SCREEN_KEY)) {
            return new InfoScreen(context);
        } else if (key.equals(StatusScreen.SCREEN_KEY)) {
            return new StatusScreen(context);
        } else if (key.equals(RemoteMovieScreen.screenName)) {
            return new RemoteMovieScreen(context);
        } else if (key.equals("ROAMING_WARNING_SCREEN")) {
            return new RoamingWarningScreen(context);
        } else if (key.equals("ROAMING_ON_DEST_AUTH_WARNING_SCREEN")) {
            return new RoamingAuthWarningScreen(context);
        } else if (key.equals("LOG")) {
            return new ScrollTextCanvas(context);
        } else if (key.equals(PromptScreen.SCREEN_KEY)) {
            return new PromptScreen(context);
        } else if (key.equals(HelpScreen.screenKey)) {
            return new HelpScreen(context);
        } else if (key.equals(ExitConfirmScreen.choiceKey)) {
            return new ExitConfirmScreen(context);
        } else {
            throw new RuntimeException("Screen " + key + " not found");
        }
    }

}
