/**
 * Holds the application's shared state and services.
 */
public class AppContext {
	public DestinationConfig session = DestinationConfig.getInstance();

	public FileBrowser network = new FileBrowser(session);
	public ImageLoader storage = new FallbackImageFactory(network);
	public BackgroundImageLoader loader = new BackgroundImageLoader(storage);

	public LocalImageLoader mediaScanner = new LocalImageLoader(network, loader, session);
	public ValueStore localMedia = new ValueStore(mediaScanner);

	/**
	 * Both receive this while it is still being built, so fields declared further down, such as
	 * navigationStack and maxFileSize, still hold their defaults when these constructors run.
	 */
	public TaskQueue taskQueue = new TaskQueue(this);
	/**
	 * Starts as an empty batch rather than null, so size() and submitCurrentTask work before
	 * refreshTask first runs.
	 */
	public UploadBatch currentTask = new EmptyUploadBatch();
	public StartupLoader startupLoader = new StartupLoader(this);

	public String helpCommandId = "localmedia.helpcommand";
	public int entryIndex;

	private static String appVersion;
	private SelectionModel navigationStack = new SelectionModel();
	private boolean paused;
	public int maxFileSize = 7 * 1024;
	/**
	 * isRoamingStatusUnknown tests for -1 and isRoamingBarred tests for 1, so any other value
	 * makes both false.
	 */
	public int roamingStatus = -1;
	public boolean roamingForbidden;
	public MyCommunities communities;
	private String termsText;
	private boolean forcedUpgrade;
	private String termsTitle = "";

	public MyCommunities getCommunities() {
		return communities;
	}

	/**
	 * Field initializers run top to bottom, and each service here is built from the ones above it:
	 * the browser from this session, the fallback factory from the browser, the loader from that
	 * factory, the scanner from all three, and the store from the scanner. Moving a line above
	 * something it uses would hand it null.
	 */
	public AppContext(MyCommunities communities) {
		loader.startWorkers();
		this.communities = communities;
	}

	public LocalImageLoader getMediaScanner() {
		return mediaScanner;
	}

	public AppContext() {
		loader.startWorkers();
	}

	public DestinationConfig getSession() {
		return session;
	}

	public ValueStore getLocalMedia() {
		return localMedia;
	}

	/**
	 * Queues the batch object itself, and currentTask keeps pointing at that same object until
	 * refreshTask assigns a new one.
	 */
	public void submitCurrentTask() {
		taskQueue.enqueue(currentTask);
	}

	public CommunityEntry getUserProfile() {
		return session.getCurrentDestination();
	}

	public void setUserProfile(CommunityEntry userProfile) {
		session.setCurrentDestination(userProfile);
	}

	public BrowseController getBrowseController() {
		return getUserProfile().getNavigator();
	}

	public void refreshTask(boolean getItems) {
		currentTask = createTask(getItems);
	}

	public UploadBatch getCurrentTask() {
		return currentTask;
	}

	public UploadBatch createTask(boolean showRemoteIfPossible) {
		return getLocalMedia().buildCollection(buildRequestParams(), showRemoteIfPossible);
	}

	/**
	 * When offline, the session's filtered destination set is returned as it is. When online, a
	 * fresh request names the current destination alone.
	 */
	private MarkRequest buildRequestParams() {
		MarkRequest params = new MarkRequest();
		if (isOffline()) {
			return session.getFilteredDestinations();
		} else {
			params.addTarget(session.getCurrentDestination());
			return params;
		}
	}

	public boolean isOffline() {
		return session.isNullDestination();
	}

	public ImageLoader getStorage() {
		return storage;
	}

	public MarkRequest getExcludedDestinations() {
		return session.getExcludedDestinations();
	}

	public StartupLoader getStartupLoader() {
		return startupLoader;
	}

	public TaskQueue getTaskQueue() {
		return taskQueue;
	}

	public String getHelpCommandId() {
		return helpCommandId;
	}

	public void setHelpCommandId(String helpCommandId) {
		this.helpCommandId = helpCommandId;
	}

	public int getEntryIndex() {
		return entryIndex;
	}

	public void setEntryIndex(int entryIndex) {
		this.entryIndex = entryIndex;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		AppContext.appVersion = appVersion;
	}

	public SelectionModel getNavigationStack() {
		return navigationStack;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * The caption follows isOffline: the default destination's caption when offline, and the
	 * current destination's otherwise.
	 */
	public String getDisplayName() {
		if (isOffline()) {
			return getSession().getDefaultDestination().getCaption();
		} else {
			return getUserProfile().getCaption();
		}
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * Needs both the status value 1 and the forbidden flag. For example, status 1 with the flag
	 * false is not barred.
	 */
	public boolean isRoamingBarred() {
		return roamingStatus == 1 && roamingForbidden;
	}

	public void setRoamingStatus(int roamingStatus) {
		this.roamingStatus = roamingStatus;
	}

	public boolean isRoamingStatusUnknown() {
		return roamingStatus == -1 && roamingForbidden;
	}

	public void setRoamingForbidden(boolean b) {
		this.roamingForbidden = b;
	}

	public boolean isRoamingForbidden() {
		return roamingForbidden;
	}

	/**
	 * Drops each entry the enabled destinations cannot take: videos when none accepts video, and
	 * everything else when none accepts photos.
	 */
	public void removeInvalidTasks() {
		MarkRequest rules = session.getDestinations().filterEnabled();

		// Walks from the end so that removing index i does not shift entries not yet visited. With
		// size 3, removing index 2 leaves entries 0 and 1 where they were.
		for (int i = currentTask.size() - 1; i >= 0; i--) {
			if (currentTask.get(i).getMedia().isVideo() && !rules.anyTakesVideo()) {
				currentTask.remove(i);
			} else if (!currentTask.get(i).getMedia().isVideo() && !rules.anyTakesPhoto()) {
				currentTask.remove(i);
			}
		}

	}

	public String getTermsText() {
		return termsText;
	}

	public void setTermsText(String text) {
		this.termsText = text;
	}

	public void setForcedUpgrade(boolean forcedUpgrade) {
		this.forcedUpgrade = forcedUpgrade;
	}

	public boolean isForcedUpgrade() {
		return forcedUpgrade;
	}

	public void setTermsTitle(String termsTitle) {
		this.termsTitle = termsTitle;

	}

	public String getTermsTitle() {
		return termsTitle;
	}
}
