public class AnimatedItem extends BaseItem {}
