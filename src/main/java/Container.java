public class Container extends BaseItem {
}
