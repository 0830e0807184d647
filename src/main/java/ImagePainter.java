/*
 * Paints a background in two steps: an optional fill colour, where -1 means no fill, and then an
 * optional image that is fetched from the style sheet on the first paint. The alignment flags
 * choose the anchor point inside the given rectangle, and the offsets shift that point. recycle
 * drops the image so the next paint fetches it again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImagePainter extends Painter {
    
    private int alignment;
    private String imagePath;
    private Image image;
    private boolean loaded;
	private int offsetY;
	private int offsetX;
	private boolean centered;
	private int color;

	public ImagePainter(int color, String imagePath, int alignment, int offsetX, int offsetY) {
		this.color = color;
		this.imagePath = imagePath;
		this.alignment = alignment;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// This counts as centered only when alignment is exactly HCENTER|VCENTER; any other
		// combination goes through the per-axis branches.
		this.centered = (alignment == (Graphics.HCENTER | Graphics.VCENTER));
		// A painter without an image path counts as already loaded, so paint never tries to fetch
		// an image.
		this.loaded = (imagePath == null);
	}

    public void paint(int x, int y, int w, int h, Graphics g) {
    	    	
    	if (!this.loaded) {
    		try {
            	this.image =  StyleSheet.getImage(this.imagePath, this, false); 
            } catch (IOException e) {
            }
        	// This is set even when loading failed, so a bad path is tried once after each recycle
        	// rather than on every paint.
        	this.loaded = true;    		
    	}
    	if (this.color != -1) {
			g.setColor(this.color);
			g.fillRect(x, y, w, h);
		}
    	x += offsetX;
    	y += offsetY;
    	
    	if (image != null) {
    		if (centered) {
            	int tx = x + (w/2); 
            	int ty = y + (h/2);
            	g.drawImage(image,tx,ty, Graphics.HCENTER | Graphics.VCENTER);
            	
    		} else {
    		
    			// Moves the anchor to the matching point: with w=100, HCENTER moves x by 50, RIGHT
    			// moves it by 100, and LEFT leaves it.
    			if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
            		x += (w/2);
            	} else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
            		x += w;
            	}    			    			
            	if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
            		y += (h/2);
            	} else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
            		y += h;
            	}
        		g.drawImage(image,x,y, alignment);
    		}
        	
    	}
    	
    }

    public void recycle()
    {
    	if (this.imagePath != null) {
    		this.loaded = false;
    		this.image = null;
    	}
    }

    public ImagePainter() {
    }
}
