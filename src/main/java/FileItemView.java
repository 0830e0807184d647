/*
 * Draws one media item as a 65x70 grid cell, and the fire key toggles the item's selection. The
 * cell shows the thumbnail centred when it fits and a title laid out in a bitmap font. It also
 * shows a check box while the item is idle, a progress bar while uploads or pending ids exist, a
 * file-type icon and a mark on videos. Positions depend on x2, the thumbnail offset; x2 stays -1
 * when the thumbnail does not fit the cell width, and then the overlays move to the right edge.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FileItemView extends FormItemBase implements UploadOptions, ItemProvider {

	public MediaItem item;
	private BitmapFont font = BitmapFont.forPath("/Arial.bmf");
	private ImageStrip titleText;

	public FileItemView(MediaItem item) {
		super(null);
		this.item = item;
		// If the bitmap font gives no layout, a plain strip built from the file name is used
		// instead, so titleText is never null after construction.
		this.titleText = font.layout(this.item.getFileName());
		if (titleText == null) titleText = new ImageStrip(this.item.getFileName());
	}

	public int getItemWidth() {
		return 65;
	}

	public int getItemHeight() {
		return 70;
	}

	@Override public int getPreferredWidth(int width) {
		return getItemWidth();
	}

	@Override public int getPreferredHeight(int height) {
		return getItemHeight();
	}

	public void paintContent(Graphics g, int width, int height) {
		Vector children = item.getPendingIds();
		// Clipping to 61 pixels leaves the last 4 columns of the cell unpainted.
		g.setClip(0, 0, getItemWidth() - 4, getItemHeight());
		// Example: a cell 65 wide with a 55-pixel icon gives x2 = 5; an icon 65 or wider leaves x2
		// at -1.
		int x2 = -1;
		if(getIconImage().getWidth()<width) {
			x2=(width-getIconImage().getWidth())/2;
		}
		g.drawImage(getIconImage(), x2, 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x68, 0x68, 0x68);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		int x3=1;
		// Titles under 60 pixels are centred: a 41-pixel line in a 65-wide cell starts at x 12.
		// Wider titles start at x 1.
		if(titleText.getMaxLineWidth()<60) {
			x3=(width-titleText.getMaxLineWidth())/2;
		}

		titleText.draw(x3, height-12, g);
		// The check box appears only when the item has neither pending uploads nor pending ids,
		// which is the opposite of the progress-bar condition below.
		if(!isUploading() && children.size() == 0) {
			if(item.isSelected()) {
				g.drawImage(ResourceImageCache.loadImage("/checked_black.png"), 5+x2, 2, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(ResourceImageCache.loadImage("/unchecked_black.png"), 5+x2, 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (isUploading() || children.size() > 0) {
			int barOffsetY = 24;
			// The bar sits 24 pixels above the bottom, or 29 when the thumbnail fills the width.
			if(x2 == -1) barOffsetY = 29;
			g.drawImage(ResourceImageCache.loadImage("/uploadbackground.png"), 0, height-barOffsetY, Graphics.TOP | Graphics.LEFT);
			// The bar image starts 50 pixels to the left and slides right with progress: 40
			// percent gives (int)(0.4 * 50) - 50 = -30, and 100 percent brings it to x 0.
			g.drawImage(ResourceImageCache.loadImage("/uploadbar.png"), (int) (item.getProgress() / 100.0 * 50.0) -50, height-barOffsetY + 4, Graphics.TOP | Graphics.LEFT);
			g.drawImage(ResourceImageCache.loadImage("/uploadborder.png"), 0, height-barOffsetY, Graphics.TOP | Graphics.LEFT);
		}

		int typeIconX;

		// The type icon goes to the right edge when the thumbnail fills the cell or a bar is
		// showing; otherwise it sits 16 pixels in from the thumbnail's right edge.
		if(x2 == -1) {
			typeIconX = width-16;
		} else {
			if(!isUploading() && children.size() <= 0) {
				typeIconX = getIconImage().getWidth()+x2-16;
			} else {
				typeIconX = width-16;
			}
		}

		// Only videos move their icon down to height - 24 during an upload; the image icon keeps
		// the same spot in every state.
		if (item.isVideo()) {
			if (!isUploading()) {
				g.drawImage(ResourceImageCache.loadImage("/filetype_movie.png"), typeIconX, getIconImage().getHeight()-8, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(ResourceImageCache.loadImage("/filetype_movie.png"), typeIconX, height - 24, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawImage(ResourceImageCache.loadImage("/filetype_image.png"), typeIconX, getIconImage().getHeight()-8, Graphics.TOP | Graphics.LEFT);
		}

		int markX;

		// The mark follows the same rule as the type icon but is placed one pixel further right.
		if(x2 == -1) {
			markX = width-15;
		} else {
			markX = getIconImage().getWidth()+x2-15;
		}
		if (isMarked()) {
			g.drawImage(ResourceImageCache.loadImage("/marked.png"), markX, 2, Graphics.TOP | Graphics.LEFT);
		}

	}

	public boolean isUploading() {
		// hasPendingUploads on the item is used as the uploading flag.
		return item.hasPendingUploads();
	}

	/**
	 * Any thumbnail other than the generic image icon is returned unchanged.
	 */
	private Image getIconImage() {
		Image thumbnail = item.getThumbnail();
		 // Compares by reference, so it works only while ResourceImageCache returns the same cached
		 // instance for a path.
		 if (thumbnail == ResourceImageCache.loadImage("/image_icon.png"))
			thumbnail = Resources.getDefaultThumbnail();
		return thumbnail;
	}

	public boolean isMarked() {
		return item.isVideo();
	}

	/**
	 * Only the FIRE game action changes anything here.
	 */
	public void onKeyPressed(int key) {
		if (gameAction(key)==Canvas.FIRE) {
			toggleSelection();
		}
	}

	private void toggleSelection() {
		item.toggleSelection();
	}

	public boolean isChecked() {
		// isSelected and setSelected are the item's one selection flag, which the checkbox shows.
		return (item.isSelected());
	}



	public void setChecked(boolean b) {
		item.setSelected(b);
	}

	public MediaItem getItem(){
		return item;
	}
}
