public class AnimationThread extends RepaintThread {}
