import javax.microedition.lcdui.Choice;

// Choice editor for one metadata field with options: it shows the option labels and stores the
// chosen option's name (its id), the current value or else the first option being preselected.
public class ChoiceField extends ChoiceGroup implements FieldEditor {
    private ChoiceItem field;

    public ChoiceField(ChoiceItem field) {
        super(null, Choice.EXCLUSIVE, field.getOptionValues(), null, null, false);
        this.field = field;
        String[] names = field.getOptionNames();
        int index = 0;
        // There is no break, so if several names match, the last one wins. If none match, the
        // first option stays preselected.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(field.getDefaultValue())) {
                index = i;
            }
        }
        // An empty option list leaves nothing selected.
        if (names.length > 0) {
            setItemSelected(index, true);
        }
    }

    public void commit() {
        // Changing the selection alone changes nothing; the field is only written here.
        field.setDefaultValue(field.getValueAt(getSelectedIndex()));
    }
}
