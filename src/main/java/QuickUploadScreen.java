/*
 * Shows a title and a collapsible Quick Upload header, and moves the header upward on a timer.
 * Each refresh moves it up while its y is 70 or more. Once it is above that line, the screen
 * dispatches event 3, cancels the timer and lengthens the delay to 500.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class QuickUploadScreen extends AbstractScreen {

    private CollapsibleHeader quickUploadItem;

    public QuickUploadScreen(AppContext context) {
        super(context);

        // A short delay makes the upward steps follow each other quickly.
        refreshDelay = 10;
    }

    public void buildLayout() {
        populate();
    }

    public void populate() {
        addTitle("My Communities", 16, false);
        addQuickUploadItem();
        scheduleRefresh();
    }

    private void addQuickUploadItem() {
        Container verticalLayout = new Container(false);      
        quickUploadItem = new CollapsibleHeader("Quick Upload", true);
        verticalLayout.add(quickUploadItem);       
        addItem(Graphics.BOTTOM, quickUploadItem);
    }

    public void buildMenu() {
    }

    public void commandAction(Command command, Displayable screen) {
    }

    public void refresh() {
        // Once the header is above 70, it stops moving and the timer is cancelled.
        if (quickUploadItem.getY() < 70) {
            dispatch(new ScreenEvent(3));
            cancelTimer();
            refreshDelay = 500;
        } else {
            quickUploadItem.moveUp();
        }
        super.refresh();
    }

}
