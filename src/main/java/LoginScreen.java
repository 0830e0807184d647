/*
 * Shows a waiting screen while destination logins are checked, then dispatches a screen event for
 * the outcome. buildLayout picks a loading message or a please-wait message and marks the current
 * community dirty in both cases, and onDisplayed calls scheduleRefresh. refresh checks all
 * filtered destinations in quick-upload (offline) mode, or only the current one otherwise. It
 * activates each destination that passes and stops at the first failure. Cancelling sets a flag
 * that stops any later success or failure dispatch, cancels the timer and closes the checker's
 * connection.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class LoginScreen extends AbstractScreen {


	public Command cancelCommand = new Command(Translations.getString("loading.cancel"), Command.BACK, 0);
	public LoginChecker loginChecker = new LoginChecker(new ConnectionFactory());
	private boolean cancelled = false;

	public LoginScreen(AppContext c) {
		super(c);
	}

	public synchronized void buildLayout() {
		showHeader();
		addItem(Resources.getTitleBanner(), StyleSheet.TOP_BANNER);
		// The loading text is for a destination that is already authenticated but not yet ready;
		// every other case gets the login title.
		if(!getCommunity().isReady() && getCommunity().isAuthenticated()) {
			addTitle(Translations.getString("loading.loading"), 16, true, false);
			addItem(new TextItem(null, Translations.getString("loading.loading")), StyleSheet.MESSAGE);
			getCommunity().setDirty(true);
		} else {
			addTitle(Translations.getString("communitylogin.title"), 16, true, false);
			addItem(new TextItem(null, Translations.getString("destinationauth.pleasewait")), StyleSheet.MESSAGE);
			getCommunity().setDirty(true);
		}
	}

	private CommunityEntry getCommunity() {
		return getContext().getSession().getCurrentDestination();
	}

	public void buildMenu() {
		addCommand(cancelCommand);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			cancelLogin();
			// The choice of event uses readiness as it stands after cancelLogin has run.
			if(getCommunity().isReady()) {
				dispatch(new ScreenEvent(5));
			} else {
				dispatch(new ScreenEvent(16));
			}
		}
	}

	protected void cancelLogin() {
		// The flag is set before the connection is closed, so a refresh that is still running sees
		// it and skips its dispatches.
		cancelled = true;
		cancelTimer();
		loginChecker.closeConnection();
	}

	public void onDisplayed() {
		scheduleRefresh();
	}

	/**
	 * Cancelling on hide stops a scheduled check from running after the screen has gone.
	 */
	public void onHide() {
		cancelTimer();
	}

	/**
	 * Checks the login of each destination and moves on to the next screen.
	 */
	public void refresh() {

		// Any Throwable ends the check silently, and no event is dispatched.
		try {
			MarkRequest destinations = new MarkRequest();
			// In quick-upload mode every ticked destination is checked; otherwise
			// only the current community.
			if (isQuickUpload()) {
				destinations = getContext().getSession().getFilteredDestinations();
			} else {
				destinations.addTarget(getCommunity());
			}
			for (int i = 0; i < destinations.size(); i++) {
				// A failing destination is removed from the session and the loop ends.
				// Destinations after it are not checked, and those before it stay activated.
				if (!isAccessible(destinations.getTarget(i))) {
					getContext().getSession().removeInvalid(destinations.getTarget(i));
					if (!cancelled) {
						showLoginFailed();
					}
					return;
				} else {
					// After a cancel, checks still run, but nothing is activated.
					if (!cancelled) {
						getContext().getSession().activate(destinations.getTarget(i));
					}
				}
			}
			if (!cancelled) {
				showLoginSuccess();
			}
		} catch (Throwable t) {
		}
	}

	private boolean isQuickUpload() {
		return getContext().isOffline();
	}

	private boolean isAccessible(CommunityEntry dest) {
		return loginChecker.checkLogin(dest);
	}

	protected void showLoginSuccess() {
		dispatch(new ScreenEvent(7));
	}

	protected void showLoginFailed() {
		dispatch(new ScreenEvent(33));
	}
}
