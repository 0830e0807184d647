// UiManager under the name some callers use.
public class LayoutConstants extends UiManager {
}
