public interface Screen extends Lifecycle2 {
    void onShow();

    void onHide();

    void onDestroy();
}
