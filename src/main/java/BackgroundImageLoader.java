import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An ImageLoader which decodes images on worker threads and caches the results
 */
public class BackgroundImageLoader extends FileBrowser implements ImageLoader {

    /**
     * Both capacities are read when the instance fields are initialised. Changing them later
     * affects only loaders created afterwards.
     */
    public static int cacheCapacity = 24;
    public static int queueCapacity = 24;

    /**
     * Does the actual decoding, always on the worker threads.
     */
    public ImageLoader source;
    public BoundedCache imageCache = new BoundedCache(cacheCapacity);
    public BoundedStack loadQueue = new BoundedStack(queueCapacity, true);

    /**
     * Holds keys taken off the queue and still loading. It is read and written only under this
     * loader's lock.
     */
    public Vector pending = new Vector();

    public BackgroundImageLoader(ImageLoader source) {
        this.source = source;
    }

    /**
     * Starts six minimum-priority workers 50 ms apart, all sharing loadQueue. Each loops forever
     * and logs any Throwable instead of stopping.
     */
    public void startWorkers() {
        // Every call starts six more threads that never stop, so a loader should call this once.
        int poolSize = 6;

        for (int j = 0; j < poolSize; ++j) {
            Thread worker = new Thread() {
                public void run() {
                    while (true) {
                        try {
                            processQueue();
                        } catch (Throwable t) {
                            DebugLog.log("Error in image load :" + t.getMessage());
                        }
                    }
                }
            };

            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
            Sleeper.sleep(50);
        }
    }

    /**
     * Returns the cached image, or a placeholder while the image is queued or loading.
     */
    public synchronized Image loadImage(String fileName, final int width, final int height) {
        // A fresh key each call. Lookups match by url, width and height, so one file at two sizes
        // is cached twice.
        ImageKey key = new ImageKey(fileName, width, height);

        // Pending is checked before the cache, so a key in both states still gets the placeholder.
        if (isCached(key) || isPending(key))
        {
            if (isPending(key)) {
                return ResourceImageCache.loadImage("/image_icon.png");
            }
            return getCachedImage(key);
        }

        // A key already queued moves to the top, and the top is loaded first, so the latest
        // request wins. Past queueCapacity the oldest waiting key is dropped.
        enqueue(key);

        // go ahead with the processing of the queue based on the request
        return ResourceImageCache.loadImage("/image_icon.png");
    }

    /**
     * Matching uses ImageKey.equals, which compares url, width and height.
     */
    private boolean isPending(ImageKey key) {
        return (pending.indexOf(key) != -1);
    }


    private synchronized void enqueue(ImageKey key) {
        loadQueue.pushOrPop(key);
    }

    public synchronized Image getCachedImage(ImageKey key) {
        ImageKey result = (ImageKey) imageCache.touch(key);
        return result.image;

    }

    public boolean isCached(ImageKey key) {
        return imageCache.contains(key);
    }

    public synchronized void cacheImage(ImageKey key) {
        imageCache.put(key);

    }

    /**
     * The key moves into pending inside the lock, so loadImage never sees it as absent from both
     * queue and pending.
     */
    private synchronized ImageKey dequeue() {
        // Null asks the stack to pop instead of push.
        ImageKey key = (ImageKey) loadQueue.pushOrPop(null);
        // Another worker may have taken the last key since size() was checked.
        if (key != null)
            pending.addElement(key);
        return key;
    }

    /**
     * Loads through source outside any lock, then moves the key from pending into the cache.
     * Sleeps 50 ms per image and 200 ms once the queue is empty.
     */
    public void processQueue() {
        // size() is read without the lock, so the queue may be empty by the time dequeue runs.
        while (loadQueue.size() > 0) {
            ImageKey key = dequeue();
            try {
                // An exception here propagates to the worker loop, which logs it. A null result is
                // cached, and loadImage then returns null for this key.
                key.image = source.loadImage(key.url, key.width, key.height);

                // Cached before it leaves pending, so a paint in between does not queue it again.
                cacheImage(key);
            } finally {
                // Also after a failed load, so the next paint queues the image again.
                removePending(key);
            }
            // time for rendering, etc
            Sleeper.sleep(50);
        }
        Sleeper.sleep(200);
    }

    private synchronized void removePending(ImageKey key) {

        if (pending.indexOf(key) != -1) {
            pending.removeElementAt(pending.indexOf(key));
        }
    }

    private class ImageKey {
        public String url;
        public int width;
        public int height;
        public Image image;

        ImageKey(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
            this.image = null;
        }

        public boolean equals(Object obj) {
            // A non-ImageKey argument makes the cast throw ClassCastException.
            ImageKey other = (ImageKey) obj;
            return (other.url.equals(url) &&
                    other.width == width &&
                    other.height == height);
        }

        /**
         * Consistent with equals. For example, width 100 and height 50 add 100 + 50000 to the url
         * hash.
         */
        public int hashCode() {
            return url.hashCode() + width + height * 1000;
        }

        public String toString() {
            return "ImageItem [" + url + ":" + width + "," + height + "]";
        }
    }

}
