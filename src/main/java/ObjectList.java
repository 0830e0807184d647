public class ObjectList {}
