// The shared animation loop, started by the first screen shown.
public class AnimationThread extends RepaintThread {
}
