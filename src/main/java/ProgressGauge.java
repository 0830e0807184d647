import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In indefinite mode, value is a state code: 0 and 1 reset the offset, 2 runs the animation and 3
 * advances one step. Otherwise value is a level clamped to 0..maxValue.
 */
public class ProgressGauge extends BaseItem {
	private static int instanceCounter = 1;
	
	private int value;

	private String valueText;

	private int maxValue;

	private boolean interactive;

	private int fillColor;

	private int fillStyle;

	private int stripeSpacing;

	private int stripeWidth;

	private int stripeColor;

	private Image fillImage;

	private int imageY;

	private Image buffer;

	private boolean indefinite;

	private int animationOffset;

	private boolean showLabel;

	private int labelColor;

	private Font labelFont;

	private int labelWidth;

	private int labelPosition;

	public void setValue(int newValue) {
		if (this.indefinite) {
			// state 2 is the running animation
			if (this.value == 2 && newValue != 2) {
				// Leaving state 2 stops the repaint schedule. This checks the old value, which is
				// overwritten below.
				RepaintThread.cancel(this);
			}
			if (newValue == 0) {
				this.animationOffset = 0;
			} else if (newValue == 2) {
				
				// Schedules only while shown and not already running, so repeated setValue(2) does
				// not schedule twice.
				if (this.shown && this.value != 2){
					RepaintThread.schedule(this);
				}
				// the animation is advanced in refreshDecorations(),
				// started in onShow() and stopped in onHide()
				// via the RepaintThread
			} else if (newValue == 1) {
				this.animationOffset = 0;
			} else if (newValue == 3) {
				// Each call in state 3 advances one step and wraps to 0 after passing maxValue.
				this.animationOffset++;
				if (this.animationOffset > this.maxValue) {
					this.animationOffset = 0;
				}
			} else {
				// Any other code in indefinite mode throws, and value stays unchanged.
				throw new IllegalArgumentException();
			}
		} else {
			// With maxValue 10: -3 becomes 0 and 15 becomes 10.
			if (newValue < 0) {
				newValue = 0;
			} else if (newValue > this.maxValue) {
				newValue = this.maxValue;
			}
		}
		this.value = newValue;
		this.valueText = Integer.toString( newValue );

		// rebuild-image for new state only when there is no decorator:
		if (this.overlay == null && this.layoutValid) {
			if (this.indefinite) {
				buildIndefiniteImage();
			} else if ( this.fillImage == null && this.fillStyle != 0) {
				buildFillImage();
			}
		}
		if (this.layoutValid) {
			relayout();
		}
	}
	private void buildFillImage() {
		// Integer math, percent first. Example: value 3, max 7, bar 80 px gives 3*100/7 = 42, then
		// 42*80/100 = 33 px. maxValue 0 throws ArithmeticException.
		int filledWidth = this.value * 100 / this.maxValue *   (this.extraWidth - this.labelWidth) / 100 ;
		// At least 1 pixel, because Image.createImage rejects a zero width.
		if (filledWidth == 0) {
			filledWidth = 1;
		}
		this.buffer = Image.createImage(filledWidth, this.extraHeight);
		Graphics g = this.buffer.getGraphics();
		if (this.fillImage != null) {
			int imageWidth = this.fillImage.getWidth();
			// The fill image is tiled, and the last tile is cut by the buffer width.
			for (int i=0; i<filledWidth; i += imageWidth) {
				g.drawImage(this.fillImage, i, 0, Graphics.LEFT | Graphics.TOP );
			}
		} else if (this.fillStyle == 1 ) {
			g.setColor( this.fillColor );
			g.fillRect(0, 0, filledWidth, this.extraHeight );
			g.setColor( this.stripeColor );
			// The first stripe starts after one spacing. The stripes repeat every stripeWidth +
			// stripeSpacing pixels.
			for (int pos = this.stripeSpacing; pos < filledWidth; pos += (this.stripeWidth + this.stripeSpacing) ) {
				g.fillRect( pos, 0, this.stripeWidth, this.extraHeight );
			}
		} else {
			g.setColor( this.fillColor );
			g.fillRect(0, 0, filledWidth, this.extraHeight );
		}
		
	}
	private void buildIndefiniteImage() {
		// Draws into the buffer allocated in layoutBody. States 0 and 1 give a solid stripe
		// colour, 2 gives moving stripes and 3 gives a partial fill.
		Graphics g = this.buffer.getGraphics();
		if (this.value == 0 || this.value == 1 ) {
			g.setColor( this.stripeColor );
			g.fillRect(0, 0, extraWidth, this.extraHeight );
		} else if (this.value == 2) {
			g.setColor( this.fillColor );
			g.fillRect(0, 0, extraWidth, this.extraHeight );
			g.setColor( this.stripeColor );
			int spacing = this.stripeSpacing + this.stripeWidth;
			// Starting one period to the left lets a stripe enter at the left edge. Spacing 8 with
			// offset 3 gives stripes at -5, 3 and 11.
			for (int pos = this.animationOffset - spacing; pos < extraWidth; pos += spacing  ) {
				g.fillRect( pos, 0, this.stripeWidth, this.extraHeight );
			}
		} else {
			// Example: offset 5, max 20, width 100 gives 5*100/20 = 25, then 25*100/100 = 25 px
			// filled.
			int filledWidth = this.animationOffset * 100 / this.maxValue *  this.extraWidth / 100 ;
			g.setColor( this.stripeColor );
			g.fillRect(0, 0, extraWidth, this.extraHeight);
			g.setColor( this.fillColor );
			int spacing = this.stripeSpacing + this.stripeWidth;
			for (int pos = 0; pos < filledWidth; pos += spacing  ) {
				g.fillRect( pos, 0, this.stripeSpacing, this.extraHeight );
			}
		}

	}

	/**
	 * Paints the content of this item on the given graphics context.
	 * 
	 * @param x
	 *            the horizontal left coordinate of where this item should draw
	 *            its content to - note that this might be different from
	 *            relativeX when the content should be centered or positioned on
	 *            the right side
	 * @param y
	 *            the vertical top coordinate of where this item should draw its
	 *            content to - note that this might be different from relativeY
	 *            when the content should not be positioned at the top
	 * @param leftBorder
	 *            the left border, items should not paint further to the left.
	 * @param rightBorder
	 *            the right border, items should not paint further to the right.
	 * @param g
	 *            the graphics context on which the content should be drawn
	 */
	public void paintBody(int x, int y, int leftBorder, int rightBorder,
			Graphics g) {
		// label position: 0 = left, 1 = right, 2 = center
		if (this.showLabel && this.labelPosition == 0) {
			g.setFont( this.labelFont );
			g.setColor( this.labelColor );
			g.drawString(this.valueText, x, y, Graphics.LEFT | Graphics.TOP );
			// A left label shifts the bar right by the label width.
			x += this.labelWidth;
		}
		if (this.indefinite) {
			if (this.fillImage != null) {
				// The fill image slides by animationOffset. The offset can be negative after the
				// wrap in refreshDecorations().
				g.drawImage(this.fillImage, x + this.animationOffset, y + this.imageY, Graphics.LEFT | Graphics.TOP );
			} else if (this.buffer != null) {
				g.drawImage(this.buffer, x, y + this.imageY, Graphics.LEFT | Graphics.TOP );
			}
		} else {
			if (this.fillImage != null) {
				if (this.value != 0) {
					// The visible part is proportional: a 60-px image at value 5 of 20 shows 15
					// px. The previous clip is restored afterwards.
					int displayedWidth = fillImage.getWidth() * this.value / this.maxValue;
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipWidth = g.getClipWidth();
					int clipHeight = g.getClipHeight();
					g.clipRect(x, clipY, displayedWidth, clipHeight );
					g.drawImage(fillImage, x, y + this.imageY, Graphics.LEFT | Graphics.TOP );
					g.setClip(clipX, clipY, clipWidth, clipHeight );
				}
			} else if (this.fillStyle == 0) {
				g.setColor( this.fillColor );
				// The +1 keeps a 1-pixel bar visible at value 0.
				g.fillRect(x, y, (this.maxValue == 0 ? 0 : this.extraWidth * this.value / this.maxValue) + 1, this.extraHeight + 1 );
			} else {
				g.drawImage(this.buffer, x, y, Graphics.LEFT | Graphics.TOP );
			}
		}
		if (this.showLabel) {

			if (this.labelPosition == 1) {
				g.setFont( this.labelFont );
				g.setColor( this.labelColor );
				g.drawString(this.valueText, rightBorder, y,  Graphics.RIGHT  | Graphics.TOP );			
			} else if (this.labelPosition == 2) {
				g.setFont( this.labelFont );
				g.setColor( this.labelColor );
				// The label is centred between the borders: 10 and 110 give 60.
				g.drawString(this.valueText, leftBorder + ((rightBorder - leftBorder) >> 1),  y,  Graphics.HCENTER | Graphics.TOP );			
			}
		}

	}

	/**
	 * Calculates the size and height of this item.
	 * 
	 * @param firstLineWidth
	 *            the remaining width in the current line
	 * @param lineWidth
	 *            the maximum width of a line
	 */
	public void layoutBody(int firstLineWidth, int lineWidth) {
		this.labelWidth = 0;
		int labelHeight = 0;	
		if (this.indefinite) {
			// An indefinite gauge never shows a label.
			this.showLabel = false;
		}
		if (this.showLabel) {
			if ( this.labelFont == null ) {
				this.labelFont = Font.getDefaultFont();
			}
			labelHeight = this.labelFont.getHeight();
			// The width is sized for maxValue's digits, so the bar does not move as the value
			// changes.
			int numberLength = this.labelFont.stringWidth(this.maxValue + "");
			this.labelWidth = numberLength + this.innerSpacing; // use innerSpacing as a space between label and bar
		}
		// A positive preferredHeight is used as the bar height. The layout bits place the fill image
		// inside it.
		if (this.preferredHeight > 0) {
			this.extraHeight = this.preferredHeight;
			if (this.fillImage != null) {
				int imageHeight = this.fillImage.getHeight();
				// 0x20 = bottom, 0x30 = vertical center
				if ((this.layout & 0x30) == 0x20) {
					this.imageY = this.preferredHeight - imageHeight;
				} else if ((this.layout & 0x30) == 0x30) {
					this.imageY = ( this.preferredHeight - imageHeight ) / 2;
					
				}
			}			
		} else if (this.fillImage != null) {
			this.extraHeight = this.fillImage.getHeight();
		} else {
			this.extraHeight = 10; // default height = 10;
		}
		if ( this.extraHeight < labelHeight ) {
			this.extraHeight = labelHeight;
		}
		// Width precedence: fill image width, then minWidth, then the full line when reversed,
		// then a third of the line when shrinking, then the remaining first-line width.
		if (this.fillImage != null && ! this.indefinite && this.minWidth == 0) {
			this.extraWidth = this.fillImage.getWidth() + this.labelWidth;
		} else if (this.minWidth > 0) {
			this.extraWidth = this.minWidth + this.labelWidth;
		} else if (this.reversed) {
			this.extraWidth = lineWidth;
		} else {
			// 0x400 = shrink
			if ((this.layout & 0x400) == 0x400) {
				// lineWidth 240 gives 80. lineWidth 24 gives the minimum of 10.
				this.extraWidth = Math.max( lineWidth / 3, 10 );
			} else {
				this.extraWidth = firstLineWidth;
			}
		}
		if (this.indefinite) {
			if (this.fillImage != null) {
				if (this.value != 0 && this.value != 2) {
					// Indefinite mode recomputes maxValue on every layout. It becomes whole image
					// widths (200/30 = 6), or pixels, or 20 without an image.
					this.maxValue = this.extraWidth  /  this.fillImage.getWidth();
				} else {
					this.maxValue = this.extraWidth;
				}
			} else {
				this.maxValue = 20;
			}
			int imageWidth = this.extraWidth - this.labelWidth;
			int imageHeight = this.extraHeight;
			// Throws rather than create an empty or negative-size buffer.
			if (imageWidth <= 0 || imageHeight <= 0) {
				throw new IllegalArgumentException();
			}
			this.buffer = Image.createImage(imageWidth, imageHeight); 

			buildIndefiniteImage();
		} else if (this.fillImage == null && this.fillStyle != 0) {
			buildFillImage();
		}		
	}

	public String getDefaultLabel() {
	
		return "gauge";
	}
	public void applyStyle(Style style) {
		super.applyStyle(style);
		// Label font and colour are taken from the style only when maxValue is not -1.
		if (this.maxValue != -1) {
			Font f = style.font;
			if (f != null) {
				this.labelFont = f;
			}
			this.labelColor = style.getValue();
		}
	}

	public boolean handleKey(int key, int gameAction) {
		if (! this.interactive) {
			return false;
		}
		if (gameAction == Canvas.RIGHT) {
			if (this.value < this.maxValue) {
				// The field is changed before setValue() runs, so setValue sees the new value as
				// the old one.
				setValue(++this.value);
				notifyStateChanged();
			}
			// LEFT and RIGHT are consumed even at the limits.
			return true;
		} else if (gameAction == Canvas.LEFT) {
			if (this.value > 0) {
				setValue(--this.value);
				notifyStateChanged();
			}
			return true;		
		}
		return false;
	}
	public boolean refreshDecorations() {
		boolean refreshed = super.refreshDecorations();
		// With a decorator, the gauge does not advance its own animation.
		if (this.overlay != null) {
			return refreshed;
		}
		if (this.indefinite && this.value == 2 && this.layoutValid) {
			this.animationOffset++;
			if (this.fillImage == null) {
				// Without an image, the offset wraps after one stripe period and the buffer is
				// redrawn on every tick.
				if (this.animationOffset > this.stripeSpacing + this.stripeWidth) {
					this.animationOffset = 0;
				}
				buildIndefiniteImage();
			} else if (this.animationOffset > this.maxValue  ) {
				// With an image, it restarts fully left of the bar so it slides in again.
				this.animationOffset = - fillImage.getWidth();
			}
			return true;
		} else {
			return refreshed;
		}
	}

	public void onHide() {
		super.onHide();
		// onShow and onHide start and stop the schedule; setValue() reads the inherited shown flag.
		if (this.indefinite && this.value == 2) {
			RepaintThread.cancel(this);
		}
	}

	public void onShow() {
		super.onShow();
		if (this.indefinite 
				&& this.value == 2) {
			RepaintThread.schedule(this);
		}
	}

	
	
}
