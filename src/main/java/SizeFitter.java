/**
 * Simple scaling helper that fits a size within a target box.
 */
public class SizeFitter {

    /**
     * Scales a size to fit within a target size.
     *
     * It scales both dimensions proportionally.
     */
    public static ImageSize scaleToFit(ImageSize source, ImageSize target) {
        // Fits the width first: a 200x100 source into a 100x100 box gives 100x50. Integer division
        // truncates, and a zero source width throws ArithmeticException.
        ImageSize result = new ImageSize(target.getWidth(), source.getHeight() * target.getWidth() / source.getWidth());

        // Too tall after fitting width, so refit by height; the result then fits both dimensions.
        if (result.getHeight() > target.getHeight()) {
            result = scaleToHeight(result, target);
        }

        return result;
    }

    /**
     * Keeps the aspect ratio of the width-fitted size; a zero height throws ArithmeticException.
     */
    private static ImageSize scaleToHeight(ImageSize source, ImageSize target) {
        return new ImageSize(source.getWidth() * target.getHeight() / source.getHeight(), target.getHeight());
    }
}
