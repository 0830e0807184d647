import javax.microedition.lcdui.Choice;

// Check box for one destination in the quick-upload list; its setting is that destination.
public class CheckBoxItem extends ChoiceElement {
    private CommunityEntry setting;

    public CheckBoxItem(DestinationConfig session, CommunityEntry setting) {
        // With no image and the MULTIPLE type, a square check box is drawn before the caption
        // unless icons are set.
        super(setting.getCaption(), null, Choice.MULTIPLE);
        this.setting = setting;
    }

    public CommunityEntry getSetting() {
        return setting;
    }
}
