public interface AppStateProvider {
    /**
     * Supplies the current application state as a GalleryItem.
     */
    public GalleryItem getAppState();
}
