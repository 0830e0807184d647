// UiManager under the name some callers use.
public class Styles extends UiManager {
}
