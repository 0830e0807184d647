/**
 * Holds a width and height pair; equals is true when both numbers match, and toString gives both
 * as text.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The argument is cast without a type check, so it must be an ImageSize.
     */
    public boolean equals(final Object value) {
        final ImageSize is = (ImageSize) value;
        return is.getWidth() == getWidth() && is.getHeight() == getHeight();
    }

    public String toString() {
        return "ImageSize : " + getWidth() + "," + getHeight();
    }

}
