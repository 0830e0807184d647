import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

// Loads settings, destinations, saved credentials and marks on a background thread while the loading
// screen shows; stop() saves what it loaded.
public class StartupLoader implements Runnable {

    /**
     * Record holding the last ugc-config that was downloaded and parsed. It is also the third
     * argument ConfigParser gets for that copy.
     */
    private static final String CONFIG_STORE = "lastKnownGoodDestinationConfig";

    private AppContext ctx;
    private ProgressSimulator progress = new ProgressSimulator();
    private String version;
    private boolean updateAvailable;
    private boolean loaded;
    private boolean done;

    public StartupLoader(AppContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Takes the running MIDlet version and starts loading.
     */
    public void startLoading(String version) {
        this.version = version;
        new Thread(this).start();
    }

    /**
     * A failure is logged and ends loading early, so the loading screen still moves on. The roaming
     * check, the one network step with no fallback, runs after everything stop() saves is loaded.
     */
    public void run() {
        try {
            // The simulated progress runs on its own thread. getWorkerProgress reports 100 once
            // done is set, whatever the simulator shows.
            new Thread(progress).start();
            DestinationConfig session = ctx.getSession();
            // The bundled config is parsed first, before loadTargets asks the session for the
            // ugc-config URL.
            new ConfigParser(ctx, DestinationConfig.openConfigStream(), "destinationConfig").parse();
            session.setDestinations(loadTargets(session));
            updateAvailable = new VersionChecker(session).isUpdateAvailable(version);
            new CredentialStore().loadCredentials(session);
            new LocalImageCache(ctx.getLocalMedia(), ctx.getMediaScanner()).loadLocalImages();
            // Set before the roaming check, so a failure there still lets stop() save.
            loaded = true;
            if (ctx.isRoamingForbidden()) {
                ctx.setRoamingStatus(new RoamingStatusRequest(new ConnectionFactory()).parseRoamingValue(session));
            }
        } catch (Throwable t) {
            DebugLog.log("Startup failed: " + t);
        }
        // Reached after success and failure alike. A failure before the version check leaves
        // updateAvailable false, so the loader then reports ready to start.
        done = true;
    }

    /**
     * The server's ugc-config document, kept in CONFIG_STORE once it parses; when it cannot be had,
     * the last good copy, and else the bundled one.
     */
    private MarkRequest loadTargets(DestinationConfig session) {
        try {
            HttpConnection c = new RetryingConnector(new ConnectionFactory()).sendRequest(session.getUgcConfigUrl(), new Hashtable());
            byte[] xml = HttpUtils.readAllBytes(c);
            HttpUtils.closeConnection(c);
            // Parsed before it is stored, so a document that fails to parse never replaces the
            // last good copy.
            MarkRequest targets = parseConfig(xml);
            Cache.putBytes(CONFIG_STORE, xml);
            return targets;
        } catch (Throwable t) {
            DebugLog.log("ugc-config not loaded: " + t);
        }
        byte[] saved = Cache.getBytes(CONFIG_STORE);
        if (saved != null) {
            try {
                return parseConfig(saved);
            } catch (Throwable t) {
                DebugLog.log("saved config not usable: " + t);
            }
        }
        // Last resort, the bundled config. An exception here is not caught in this method and ends
        // up in run().
        return new TargetParser().parseTargets(DestinationConfig.openConfigStream(), DestinationConfig.getDefaultLocale(), ctx);
    }

    /**
     * Parses the same bytes twice, once for settings and once for destinations, each from its own
     * stream.
     */
    private MarkRequest parseConfig(byte[] xml) {
        new ConfigParser(ctx, new ByteArrayInputStream(xml), CONFIG_STORE).parse();
        return new TargetParser().parseTargets(new ByteArrayInputStream(xml), DestinationConfig.getDefaultLocale(), ctx);
    }

    /**
     * Saves the credentials, the marks and the recent tags. Until they are loaded there is nothing
     * to save, and saving would empty the stores.
     */
    public void stop() {
        if (!loaded) {
            return;
        }
        new CredentialStore().writeCredentials(ctx.getSession());
        new LocalImageCache(ctx.getLocalMedia(), ctx.getMediaScanner()).saveLocalImages();
        TagHistory.getInstance().saveTags();
    }

    /**
     * Loaded, and a newer client is available (the update prompt comes next).
     */
    public boolean isUpdateDue() {
        return done && updateAvailable;
    }

    /**
     * Together with isUpdateDue: once done is set, exactly one of the two is true.
     */
    public boolean isReadyToStart() {
        return done && !updateAvailable;
    }

    public int getWorkerProgress() {
        return done ? 100 : progress.getProgress();
    }

    public void dispatch(ScreenEvent e) {
        ctx.getCommunities().dispatch(e);
    }
}
