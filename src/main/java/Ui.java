// UiManager under the name some callers use.
public class Ui extends UiManager {
}
