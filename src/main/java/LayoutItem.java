import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem {
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int flags;
	public boolean stretchX;
	public boolean stretchY;
	public BaseItem owner;
	public boolean focused;

	public abstract void layout(BaseItem owner, int availWidth, int availHeight);

	public abstract void paint(BaseItem owner, int x, int y, int width, int height, Graphics g);

	public void applyLayout(Style properties) {

		height = properties.padding;
		width = properties.margin;
		this.flags = properties.flags;

		if ((flags & 3) == 3) {
			stretchX = true;
			stretchY = false;
		} else {
			stretchX = false;
			if ((flags & 2) == 2) {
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
