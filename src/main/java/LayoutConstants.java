public class LayoutConstants extends UiManager {}
