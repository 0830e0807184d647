/**
 * Background loop that keeps the current canvas screen refreshed. Each pass sleeps 100 ms; after a
 * pass with no screen it sleeps 300 ms, until a full update resets the delay. When the screen goes
 * away, onScreenReleased is called once. A screen with input in the last 180000 ms is updated. A
 * true result refreshes every queued item's decorations and repaints the whole screen. Otherwise,
 * only the box around items whose refresh returned true is repainted. schedule and cancel keep the
 * shared queue free of duplicates, and a null entry ends a pass. If the display no longer shows
 * the screen, currentScreen is cleared. Errors are printed and the loop goes on.
 */
public class RepaintThread extends Thread {

    public static boolean running = false;

    private static ObjectList itemQueue;

    public void run() {

        long sleep = 100;

        while (true) {
            try {
                Thread.sleep(sleep);

                CanvasScreen screen = StyleSheet.currentScreen;
                if (screen == null) {
                    if (running) {
                        StyleSheet.onScreenReleased();
                        running = false;
                    }
                    sleep = 300;
                    continue;
                }
                running = true;

                // only refresh screens that had input in the last three minutes
                if (System.currentTimeMillis() - screen.lastInputTime < 180000) {
                    boolean full = screen.update();

                    if (itemQueue != null) {
                        Object[] items = itemQueue.toArray();

                        if (full) {
                            for (int i = 0; i < items.length; ++i) {
                                BaseItem item = (BaseItem) items[i];

                                if (item == null) {
                                    break;
                                }
                                item.refreshDecorations();
                            }
                        } else {
                            int rMinX = Integer.MAX_VALUE;
                            int rMinY = Integer.MAX_VALUE;
                            int rMaxX = 0;
                            int rMaxY = 0;

                            for (int i = 0; i < items.length; ++i) {
                                BaseItem item = (BaseItem) items[i];

                                if (item == null) {
                                    break;
                                }
                                if (item.refreshDecorations()) {
                                    int ax = item.getAbsoluteX();
                                    if (ax < rMinX) {
                                        rMinX = ax;
                                    }
                                    if (ax + item.contentWidth > rMaxX) {
                                        rMaxX = ax + item.contentWidth;
                                    }
                                    ax = item.getAbsoluteY();
                                    if (ax < rMinY) {
                                        rMinY = ax;
                                    }
                                    if (ax + item.contentHeight > rMaxY) {
                                        rMaxY = ax + item.contentHeight;
                                    }
                                }
                            }

                            if (rMaxX > 0) {
                                screen.repaint(rMinX, rMinY, rMaxX - rMinX, rMaxY - rMinY);
                            }
                        }
                    }

                    if (full) {
                        screen.repaint();
                        sleep = 100;
                    }
                }

                if (running && StyleSheet.display.getCurrent() != screen) {
                    StyleSheet.currentScreen = null;
                }
            } catch (InterruptedException ie) {
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    public static void schedule(BaseItem item) {
        if (itemQueue == null) {
            itemQueue = new ObjectList();
        }

        if (!itemQueue.contains(item)) {
            itemQueue.add(item);
        }
    }

    public static void cancel(BaseItem item) {
        if (itemQueue != null) {
            itemQueue.remove(item);
        }
    }
}
