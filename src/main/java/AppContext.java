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

	public TaskQueue taskQueue = new TaskQueue(this);
	public UploadBatch currentTask = new EmptyUploadBatch();
	public StartupLoader startupLoader = new StartupLoader(this);

	public String helpCommandId = "localmedia.helpcommand";
	public int entryIndex;

	private static String appVersion;
	private SelectionModel navigationStack = new SelectionModel();
	private boolean paused;
	public int maxFileSize = 7 * 1024;
	public int mode = -1;
	public boolean connected;
	public MyCommunities communities;
	private String selectedCommunity;
	private boolean debugMode;
	private String statusText = "";

	public MyCommunities getCommunities() {
		return communities;
	}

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

	private MarkRequest buildRequestParams() {
		MarkRequest params = new MarkRequest();
		if (isOffline()) {
			return session.getFilteredDestinations();
		} else {
			params.add(session.getCurrentDestination());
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

	public boolean isConnectedInMode() {
		return mode == 1 && connected;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isModeUnset() {
		return mode == -1 && connected;
	}

	public void setConnected(boolean b) {
		this.connected = b;
	}

	public boolean isConnected() {
		return connected;
	}

	public void removeInvalidTasks() {
		MarkRequest rules = session.getDestinations().filterEnabled();

		for (int i = currentTask.size() - 1; i >= 0; i--) {
			if (currentTask.get(i).getMedia().isVideo() && !rules.anyTakesVideo()) {
				currentTask.remove(i);
			} else if (!currentTask.get(i).getMedia().isVideo() && !rules.anyTakesPhoto()) {
				currentTask.remove(i);
			}
		}

	}

	public String getSelectedCommunity() {
		return selectedCommunity;
	}

	public void setSelectedCommunity(String community) {
		this.selectedCommunity = community;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;

	}

	public String getStatusText() {
		return statusText;
	}
}
