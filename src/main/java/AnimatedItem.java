// An item whose only job is to animate.
public class AnimatedItem extends BaseItem {
}
