/*
 * Paints the startup loading bar at a fixed 208 by 16 size by stacking three resource images. The
 * background goes first, then the bar shifted left according to the startup loader's worker
 * progress, then the foreground over both.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingBarPainter extends FormItemBase {
	public AppContext context;

	public LoadingBarPainter(AppContext context) {
		super(null);
		this.context = context;
	}

	public int getBarWidth() {
		return 208;
	}

	public int getBarHeight() {
		return 16;
	}

	public int getPreferredWidth(int availableWidth) {
		return getBarWidth();
	}

	public int getPreferredHeight(int maxHeight) {
		return getBarHeight();
	}

	public void paintContent(Graphics g, int x, int y) {
		// The clip is moved 40 pixels right here and moved back by the matching subtraction after
		// drawing, so the two shifts must stay paired.
		g.setClip(g.getClipX() + 40, g.getClipY(), g.getClipWidth(), g.getClipHeight());

		g.drawImage(ResourceImageCache.loadImage("/init_loadingbar_background.png"), 0, 0, Graphics.TOP
				| Graphics.LEFT);

		// With progress 30 the bar is drawn at x = -70, offset 70 pixels to the left; at 100 it
		// sits at x = 0.
		g.drawImage(ResourceImageCache.loadImage("/init_loadingbar_bar.png"), -(100 - getProgress()), 0,
				Graphics.TOP | Graphics.LEFT);

		g.drawImage(ResourceImageCache.loadImage("/init_loadingbar_foreground.png"), 0, 0, Graphics.TOP
				| Graphics.LEFT);

		g.setClip(g.getClipX() - 40, g.getClipY(), g.getClipWidth(), g.getClipHeight());

	}

	private int getProgress() {
		return context.getStartupLoader().getWorkerProgress();
	}
}
