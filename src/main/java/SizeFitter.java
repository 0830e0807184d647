/**
 * Simple scaling helper that fits a size within a target box.
 */
public class SizeFitter {

    /**
     * Scales a size to fit within a target size.
     *
     * It scales both dimensions proportionally.
     */
    public static Size scaleToFit(Size source, Size target) {
        // Fits the width first: a 200x100 source into a 100x100 box gives 100x50. Integer division
        // truncates, and a zero source width throws ArithmeticException.
        Size result = new Size(target.getWidth(), source.getHeight() * target.getWidth() / source.getWidth());

        // Too tall after fitting width, so refit by height; the result then fits both dimensions.
        if (result.getHeight() > target.getHeight()) {
            result = scaleToHeight(result, target);
        }

        return result;
    }

    /**
     * Keeps the aspect ratio of the width-fitted size; a zero height throws ArithmeticException.
     */
    private static Size scaleToHeight(Size source, Size target) {
        return new Size(source.getWidth() * target.getHeight() / source.getHeight(), target.getHeight());
    }
}
