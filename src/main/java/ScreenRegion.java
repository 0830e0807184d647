// UiManager under the name some callers use.
public class ScreenRegion extends UiManager {
}
