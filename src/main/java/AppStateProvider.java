public interface AppStateProvider {
    /**
     * Supplies the GalleryItem it shows.
     */
    public GalleryItem getGalleryItem();
}
