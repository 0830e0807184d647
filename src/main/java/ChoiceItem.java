/*
 * Holds a titled choice: an ordered vector of ChoiceOption entries plus a default label, a default
 * value and a multi-select flag. The option, name and value arrays are built fresh from the vector
 * on each call, so an array fetched earlier does not show options added after it.
 */
import java.util.Vector;

public class ChoiceItem
{
    public String title = "";
    public String defaultLabel = "";
    public String defaultValue = "";
    public Vector options = new Vector();
    public boolean multiSelect;

    public ChoiceItem(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDefaultLabel()
    {
        return defaultLabel;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultLabel(String s)
    {
        defaultLabel = s;
    }

    public void setDefaultValue(String s)
    {
        defaultValue = s;
    }

    public ChoiceItem copy()
    {
        // The copy gets its own options vector, but that vector holds the same ChoiceOption
        // objects as this one, so a change to an option shows in both.
        ChoiceItem choiceitem = new ChoiceItem(getTitle());
        choiceitem.setDefaultLabel(getDefaultLabel());
        choiceitem.setDefaultValue(getDefaultValue());
        choiceitem.setMultiSelect(isMultiSelect());
        for(int i = 0; i < getOptions().size(); i++)
            choiceitem.addOption((ChoiceOption)getOptions().elementAt(i));

        return choiceitem;
    }

    public boolean isMultiSelect()
    {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public void addOption(String s, String s1)
    {
        addOption(new ChoiceOption(s, s1));
    }

    public void addOption(ChoiceOption optionData)
    {
        options.addElement(optionData);
    }

    /**
     * Returns the live vector, so adding to it changes this item.
     */
    public Vector getOptions()
    {
        return options;
    }

    public ChoiceOption[] getOptionArray()
    {
        ChoiceOption[] optionData = new ChoiceOption[getOptions().size()];
        getOptions().copyInto(optionData);
        return optionData;
    }

    public String[] getOptionNames()
    {
        ChoiceOption[] optionData = getOptionArray();
        String[] names = new String[optionData.length];
        for(int i = 0; i < optionData.length; i++)
            names[i] = optionData[i].getName();

        return names;
    }

    public String[] getOptionValues()
    {
        ChoiceOption[] optionData = getOptionArray();
        String[] values = new String[optionData.length];
        for(int i = 0; i < optionData.length; i++)
            values[i] = optionData[i].getValue();

        return values;
    }

    /**
     * Returns the option name, not its value, at the index. An out-of-range index falls back to
     * the first name: index 5 with three options gives the first. With no options the result is an
     * empty string.
     */
    public String getValueAt(int selectedIndex)
    {
        DebugLog.log(new StringBuffer().append("selectedIndex = ").append(selectedIndex).toString());
        String options[] = getOptionNames();
        if(selectedIndex < options.length && selectedIndex > -1)
            return options[selectedIndex];
        if(options.length > 0)
            return options[0];
        else
            return "";
    }

    public boolean hasContent()
    {
        // True when a non-empty default value is set or at least one option exists.
        return !defaultValue.equals("") || options.size() > 0;
    }
}
