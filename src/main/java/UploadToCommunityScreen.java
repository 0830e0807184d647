// The online images of the current community, opened from the upload form; up at the top edge returns to the form.
public class UploadToCommunityScreen extends OnlineMediaScreen {
    public static String UPLOAD_TARGET_KEY = "UPLOAD_TARGET_ONLINE_IMAGES";

    public UploadToCommunityScreen(AppContext context) {
        super(context);
    }

    /**
     * Reaching the top edge does the same as the back action.
     */
    public void onTopEdge() {
        navigateBack();
    }
}
