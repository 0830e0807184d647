import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shown while logins are checked; refresh checks each destination and moves on to the next screen.
 */
public class LoginScreen extends AbstractScreen {


	public Command cancelCommand = new Command(Translations.getString("loading.cancel"), Command.BACK, 0);
	public LoginChecker loader = new LoginChecker(new ConnectionFactory());
	private boolean cancelled = false;

	public LoginScreen(AppContext c) {
		super(c);
	}

	public synchronized void buildLayout() {
		showHeader();
		addPanel(Resources.getPlaceholder(), Transitions.TOP_BANNER);
		if(!getCommunity().isReady() && getCommunity().isAuthenticated()) {
			addTitle(Translations.getString("loading.loading"), 16, true, false);
			addPanel(new TextItem(null, Translations.getString("loading.loading")), Transitions.MESSAGE);
			// Both branches mark the community dirty; only the title and message depend on the
			// ready and authenticated state.
			getCommunity().setDirty(true);
		} else {
			addTitle(Translations.getString("communitylogin.title"), 16, true, false);
			addPanel(new TextItem(null, Translations.getString("destinationauth.pleasewait")), Transitions.MESSAGE);
			getCommunity().setDirty(true);
		}
	}

	private CommunityEntry getCommunity() {
		return getContext().getSession().getCurrentCommunity();
	}

	public void buildMenu() {
		addCommand(cancelCommand);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			// cancelled is set before navigating, so a refresh still running does not navigate
			// too.
			cancelLogin();
			if(getCommunity().isConnected()) {
				navigateTo(new ScreenEvent(5));
			} else {
				navigateTo(new ScreenEvent(16));
			}
		}
	}

	private void cancelLogin() {
		cancelled = true;
		cancelTimer();
		loader.closeConnection();
	}

	public void onDestroy() {
		hideAll();
	}

	public void onHide() {
		cancelTimer();
	}

	/**
	 * Checks the login of each destination and moves on to the next screen.
	 */
	public void refresh() {

		try {
			DestinationList destinations = new DestinationList();
			// In connected mode every destination of the primary account is checked; otherwise
			// only the current community.
			if (isLoggedIn()) {
				destinations = getContext().getSession().getPrimary().getDestinations();
			} else {
				destinations.add(getCommunity());
			}
			for (int i = 0; i < destinations.count(); i++) {
				// The first invalid destination is removed and stops the check; those checked
				// before it stay marked valid.
				if (!isValid(destinations.get(i))) {
					getContext().getSession().removeInvalid(destinations.get(i));
					if (!cancelled) {
						navigateTo(new ScreenEvent(33));
					}
					return;
				} else {
					if (!cancelled) {
						getContext().getSession().markValid(destinations.get(i));
					}
				}
			}
			if (!cancelled) {
				showLoginSuccess();
			}
		} catch (Throwable t) {
		}
	}

	private boolean isLoggedIn() {
		return getContext().isConnectedInMode();
	}

	private boolean isValid(CommunityEntry entry) {
		return isAccessible(entry);
	}

	private boolean isAccessible(CommunityEntry dest) {
		return loader.checkLogin(dest);
	}

	private void showLoginSuccess() {
		navigateTo(new ScreenEvent(7));
	}
}
