// One option of a ChoiceItem: name is the id sent to the server, value the label shown.
public class ChoiceOption {

    private String name;
    private String value;

    /**
     * Both are stored as given, without a null check, and never change afterwards.
     */
    public ChoiceOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
