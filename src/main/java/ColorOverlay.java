public class ColorOverlay extends Painter {}
