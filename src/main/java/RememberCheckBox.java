import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;

// The "remember me" check box of the login screens; FIRE toggles the destination's remembered flag.
public class RememberCheckBox extends ChoiceElement {
    private CommunityEntry account;

    public RememberCheckBox(CommunityEntry account) {
        super(Translations.getString("communitylogin.remember"), null, Choice.MULTIPLE);
        this.account = account;
        // The box starts from the stored remembered flag.
        setSelected(account.isRemembered());
    }

    public boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            toggleSelected();
            // The flag is written right after toggling, so it matches the box. FIRE is consumed
            // here and not passed on.
            account.setRemembered(selected);
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }
}
