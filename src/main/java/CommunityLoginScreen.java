// Username and password login before viewing a community's online images; a submitted login goes to the remote check.
public class CommunityLoginScreen extends LoginFormScreen {

    public CommunityLoginScreen(AppContext context) {
        super(context);
        // 17 is the same event code the local media screen sends for an authenticated, logged-in
        // community.
        successCode = 17;
        action = "COMMUNITY_REMOTE_VIEW_LOGIN";
    }
}
