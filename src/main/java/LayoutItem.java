/*
 * Abstract base for strategies that lay out and paint a BaseItem, with subclasses supplying layout
 * and paint. applyLayout copies padding into verticalGap, innerSpacing into horizontalGap and the
 * style flags into styleFlag, then derives the two stretch flags. By default every call asks for a
 * repaint and the item cannot take focus.
 */
import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem {
	public int posX;
	public int posY;
	public int horizontalGap;
	public int verticalGap;
	public int styleFlag;
	public boolean stretchX;
	public boolean stretchY;
	public BaseItem owner;
	public boolean focused;

	public abstract void layout(BaseItem owner, int availWidth, int availHeight);

	public abstract void paint(BaseItem owner, int x, int y, int width, int height, Graphics g);

	public void applyLayout(Style properties) {

		verticalGap = properties.padding;
		horizontalGap = properties.innerSpacing;
		this.styleFlag = properties.flags;

		// Flags with both low bits set (3) stretch horizontally only. Bit 2 without bit 1 (value
		// 2) stretches vertically. A value of 1 or 0 stretches neither.
		if ((styleFlag & 3) == 3) {
			stretchX = true;
			stretchY = false;
		} else {
			stretchX = false;
			if ((styleFlag & 2) == 2) {
				stretchY = true;
			} else {
				stretchY = false;
			}
		}
	}

	public boolean shouldRepaint(BaseItem button, Style mergedProps) {
		return true;
	}

	public boolean canFocus() {
		return false;
	}
}
