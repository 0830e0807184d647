/*
 * Screen whose show, layout, menu, command and dispatcher hooks all do nothing; it passes null to
 * the base constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class EmptyScreen extends AbstractScreen {

	public EmptyScreen() {
		super(null);
	}
	
	public void onShow() {
		
	}

	public void onDisplayed() {
	}

	public synchronized void buildLayout() {
	}

	public void buildMenu() {
	}


	public void commandAction(Command c, Displayable d) {
	}
	public void setDispatcher(ActionDispatcher d){
	}
	
	public void removeDispatcher(ActionDispatcher d){
	}
}
