/*
 * Draws a fixed 240x275 header item made of a background strip, an arrow chosen by the expanded
 * flag and the title in light bold system text. Every piece is anchored bottom-left on the shared
 * baseline y, and moveUp lowers that baseline's value so that all three move up together.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CollapsibleHeader extends FormItemBase {

	private boolean expanded;
	private int scrollOffset = 0;
	/**
	 * Starts equal to the item height, so the background's bottom edge sits on the item's lower
	 * edge.
	 */
	private int y = 275;
	private String title;

	public CollapsibleHeader(String title, boolean expanded) {
		super(null);
		this.expanded = expanded;
		this.title = title;
	}

	public int getHeaderWidth() {
		return 240;
	}

	public int getItemHeight() {
		return 275;
	}

	@Override public int getPreferredWidth(int width) {
		return getHeaderWidth();
	}

	@Override public int getPreferredHeight(int height) {
		return getItemHeight();
	}

	public void paintContent(Graphics g, int width, int height) {
		Image arrow = getArrowImage();
		g.drawImage(ResourceImageCache.loadImage("/titlebackground.png"), 0, y, Graphics.BOTTOM | Graphics.LEFT);
		// The arrow and the title share a baseline 5 pixels above the background's bottom, so they
		// line up with each other.
		g.drawImage(arrow, 6, y -5, Graphics.BOTTOM | Graphics.LEFT);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ));
		g.setColor(0xE2, 0xF0, 0xF3);
		g.drawString(title, 25,  y-5, Graphics.BOTTOM | Graphics.LEFT);


	}

	private Image getArrowImage() {
		return expanded ? ResourceImageCache.loadImage("/arrow_opened.png") : ResourceImageCache.loadImage("/arrow_closed.png");
	}

	public void moveUp() {
		// Each call lifts everything by 30 pixels, and no bound is kept: after three calls y is
		// 185.
		y-=30;
	}

	public int getY() {
		return y;
	}
}
