// Message shown when the login to view online images is rejected; OK reopens that login.
public class MessageScreen extends CommunityLoginScreen2 {
    public static String SCREEN_KEY = "COMMUNITY_REMOTE_VIEW_AUTH_FAILED";

    public MessageScreen(AppContext appContext) {
        super(appContext);
        okCode = 16;
    }

    protected CommunityEntry getDestination() {
        return getContext().getSession().getCurrentDestination();
    }
}
