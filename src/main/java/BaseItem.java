public class BaseItem {
}
