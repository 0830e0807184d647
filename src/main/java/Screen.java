/**
 * Dispatchable screen with show, hide and displayed hooks; ScreenFactory calls onShow once after
 * creating it.
 */
public interface Screen extends Dispatchable {
    void onShow();

    void onHide();

    void onDisplayed();
}
