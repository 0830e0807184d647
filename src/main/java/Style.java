/*
 * Layout style holding margins, paddings, spacing, flags, font, background painter, border and a
 * value source. It also keeps an optional table of extra settings, with keys and values in
 * parallel arrays. The typed getters scan that table in order and return the value for the first
 * matching key. They return null when the table is absent or the key is not found. The static
 * presets share the default numbers, and the grid presets store their column count under key 4.
 */
import javax.microedition.lcdui.Font;

public class Style {
    /**
     * Shared boxed constants, so getBoolean can read them from a value table.
     */
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
	public static final Boolean FALSE_VALUE = Boolean.FALSE;
	/**
	 * The communities grid uses two columns, and MEDIA_GRID further down uses three.
	 */
	public static final Style COMMUNITY_GRID = grid(2);
	public static final Style CARD = new Style();
	public static final Style MESSAGE = new Style();
	public static final Style PAGE_LABEL = new Style();
	public static final Style MEDIA_GRID = grid(3);
	public static final Style MEDIA_ITEM = new Style();
	// The paging arrows take no padding of their own (their side slot has one), so that the two
	// 100-pixel columns of the communities list fit between them on a 240-pixel screen.
	public static final Style RIGHT_BUTTON = new Style(0,0,0,0,0,0,0,0,1,1,20,0,null,null,null,null,null,null);
	public static final Style LEFT_BUTTON = new Style(0,0,0,0,0,0,0,0,1,1,20,0,null,null,null,null,null,null);
	public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int innerSpacing;
    public int padding;
    public int flags;
    public String title;
    public int defaultValue;
    public IntValueSource valueSource;
    public RenderHook border;
    public Font font;
    public Painter backgroundPainter;
    /**
     * Entry i of keys pairs with entry i of values, so values must be at least as long as keys.
     */
    private short[] keys;
    private Object[] values;
    
    public Style() {
        // Defaults: zero margins, 1 for the paddings, inner spacing and padding, flags 20, and no key
        // table, so every lookup returns null.
        this(0,0,0,0,1,1,1,1,1,1,20,0,null,null,null,null,null,null);
    }
    
    public Style(int marginLeft, int marginTop, int marginRight, int marginBottom, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int innerSpacing, int padding, int flags,
            int defaultValue,IntValueSource valueSource,Font font,Painter backgroundPainter,RenderHook border,short[] keys,Object [] values) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.innerSpacing = innerSpacing;
        this.padding = padding;
        this.flags = flags;
        this.defaultValue = defaultValue;
        this.valueSource = valueSource;
        this.font = font;
        this.backgroundPainter = backgroundPainter;
        this.border = border;
        this.values = values;
        this.keys = keys;
    }
    
	/**
	 * The matching value is returned through toString, and a stored null gives null.
	 */
	public String getString(int key) {
		if(keys==null) return null;
		for(int i=0;i<keys.length;i++) {
			if(keys[i]==key) {
				Object o = values[i];
				return o==null ? null : o.toString();
			}
		}
		return null;
	}
	
	public Object getObject(int key) {
		if(keys==null) return null;
		for(int i=0;i<keys.length;i++) {
			// If a key appears twice, the earlier entry wins.
			if(keys[i]==key) 
				return values[i];
		}
		return null;
	}
	
	/**
	 * An IntValueSource value is resolved through getBoxed on every call; any other value is cast
	 * to Integer, so a value of another type throws ClassCastException.
	 */
	public Integer getInteger(int key) {
		if(keys==null) return null;
		for(int i=0;i<keys.length;i++) {
			if(keys[i]==key) {
				Object o = values[i];
				if(o instanceof IntValueSource) {
					return ((IntValueSource)o).getBoxed();
				}
				else {
					return (Integer)o;
				}
			}
		}
		return null;
	}
	
	public Boolean getBoolean(int key) {
		if(keys==null) return null;
		for(int i=0;i<keys.length;i++) {
			if(keys[i]==key) {
				// The stored value must be a Boolean or null, or the cast throws.
				return (Boolean)values[i];
			}
		}
		return null;
	}
	
	public void recycleBackground() {
		if(backgroundPainter!=null) backgroundPainter.recycle();
	}

	/**
	 * Without a value source this returns defaultValue, which is 0 for every preset; otherwise
	 * resolveColor is asked each time.
	 */
	public int getValue() {
		return valueSource==null ? defaultValue : valueSource.resolveColor();
	}

	/**
	 * A default style whose key 4 asks a container to lay its items out in that many columns.
	 */
	static Style grid(int columns) {
		// The numbers match the no-argument constructor; only the key table differs. For example,
		// grid(3).getInteger(4) returns 3.
		return new Style(0,0,0,0,1,1,1,1,1,1,20,0,null,null,null,null,new short[]{4},new Object[]{new Integer(columns)});
	}
}
