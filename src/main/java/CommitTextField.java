/*
 * Edits one field as free text of up to 500 characters, starting from the field's default; commit
 * writes the text back as the new default.
 */
import javax.microedition.lcdui.TextField;

// Text editor for one metadata field.
public class CommitTextField extends TextInput implements FieldEditor {
    private ChoiceItem field;

    public CommitTextField(ChoiceItem field) {
        super(null, field.getDefaultValue(), 500, TextField.ANY);
        this.field = field;
    }

    public void commit() {
        field.setDefaultValue(getText());
    }
}
