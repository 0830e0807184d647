public class ScreenRegion extends UiManager {}
