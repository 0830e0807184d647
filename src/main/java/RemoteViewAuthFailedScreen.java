// Message shown when the login to view online images is rejected; OK reopens that login.
public class RemoteViewAuthFailedScreen extends DestinationAuthFailedScreen {
    public static String SCREEN_KEY = "COMMUNITY_REMOTE_VIEW_AUTH_FAILED";

    public RemoteViewAuthFailedScreen(AppContext appContext) {
        super(appContext);
        // Set after the superclass constructor, so it replaces the base screen's OK code.
        okCode = 16;
    }

    protected CommunityEntry getDestination() {
        return getContext().getSession().getCurrentDestination();
    }
}
