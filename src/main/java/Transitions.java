// UiManager under the name some callers use.
public class Transitions extends UiManager {
}
