public abstract class Painter {}
