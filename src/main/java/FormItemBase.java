/*
 * Fits a custom-drawn item into the BaseItem framework. Subclasses report a preferred size and
 * paint in local coordinates, while this class sizes the item in layoutBody, clips and translates
 * the graphics in paintBody, and routes keys. Directional keys go first to handleNavigation, but
 * only when that method accepted navigation on focus. Otherwise the key hooks run and the key
 * passes on to BaseItem. paintBody records the screen clip size that later focus and key
 * navigation receive.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class FormItemBase extends BaseItem
{
    private static final Font defaultFont = Font.getDefaultFont();
    private int keyCoords[] = new int[4];
    private int clipWidth;
    private int clipHeight;
    private boolean keyHandled;

    public FormItemBase(String text)
    {
        this(text, null);
    }

    public FormItemBase(String text, Style style)
    {
        super(text, 0, 3, style);
        keyCoords = new int[4];
    }

    public abstract int getPreferredWidth(int i);

    public abstract int getPreferredHeight(int i);

    public int gameAction(int keyCode)
    {
        if(ownerScreen == null)
        {
            ownerScreen = getOwnerScreen();
            if(ownerScreen == null)
                return 0;
        }
        return ownerScreen.getGameAction(keyCode);
    }

    public boolean handleNavigation(int game, int width, int height, int coords[])
    {
        return false;
    }

    public void onResize(int newWidth, int newHeight) { }

    public void onKeyPressed(int keyCode) { }

    public void onKeyReleased(int keyCode) { }

    public void onKeyHeld(int keyCode) { }

    public abstract void paintContent(Graphics g, int width, int height);

    public String getDefaultLabel()
    {
        return "customitem";
    }

    /**
     * The unclamped preferred width becomes minWidth. A width over maxWidth is clamped and
     * reported through onResize: 260 against 240 calls onResize(240, h), with h asked for at width
     * 240.
     */
    public void layoutBody(int containerWidth, int maxWidth)
    {
        int prefW = getPreferredWidth(-1);
        minWidth = prefW;
        boolean resized = false;
        if(prefW > maxWidth)
        {
            prefW = maxWidth;
            resized = true;
        }
        int prefH = getPreferredHeight(prefW);
        preferredHeight = prefH;
        if(resized)
            onResize(prefW, prefH);
        // If the item has shrunk in height, the parent Container must lay out again to close the
        // gap.
        if(extraHeight > prefH)
            if(parent instanceof Container)
                ((Container)parent).invalidateLayout();
        // extraWidth and extraHeight are the box that paintBody clips to and that handleKey offers
        // as the navigation area.
        extraWidth = prefW;
        extraHeight = prefH;
    }

    public void paintBody(int left, int top, int containerWidth, int containerHeight, Graphics g)
    {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        // Clipping and translating make (0, 0) the item's top-left corner for paintContent, which
        // also starts from black, a solid stroke and the default font.
        g.clipRect(left, top, extraWidth, extraHeight);
        g.translate(left, top);
        g.setColor(0);
        g.setStrokeStyle(0);
        g.setFont(defaultFont);
        paintContent(g, extraWidth, extraHeight);
        g.translate(-left, -top);
        g.setClip(prevClipX, prevClipY, clipWidth, clipHeight);
    }

    public void setStyle(Style style)
    {
        super.setStyle(style);
        onEditorChanged();
    }

    public void onEditorChanged() { }

    public Style onFocusGained(Style pt, int command)
    {
        // keyHandled records whether the item accepts internal navigation. The default
        // handleNavigation returns false, so only subclasses that override it ever get the arrow
        // keys.
        keyHandled = handleNavigation(command, clipWidth, clipHeight, keyCoords);
        return super.onFocusGained(pt, command);
    }

    public boolean handleKey(int keyCode, int game)
    {
        // Directional game actions not sent through the digit keys 2, 4, 6, 8 may be consumed for internal navigation
        if(keyHandled && (game == Canvas.UP && keyCode != Canvas.KEY_NUM2 || game == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || game == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 || game == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6))
        {
            // The coordinates are reset to the whole item box before each call, and an accepted
            // result is copied to the target fields.
            keyCoords[0] = 0;
            keyCoords[1] = 0;
            keyCoords[2] = extraWidth;
            keyCoords[3] = extraHeight;
            if(handleNavigation(game, clipWidth, clipHeight, keyCoords))
            {
                targetX = keyCoords[0];
                targetY = keyCoords[1];
                targetWidth = keyCoords[2];
                targetHeight = keyCoords[3];
                return true;
            }
        }
        onKeyPressed(keyCode);
        // When layoutValid is false the key counts as handled and BaseItem never sees it.
        if(!layoutValid)
            return true;
        return super.handleKey(keyCode, game);
    }

    public boolean dispatchKey(int game, int count)
    {
        onKeyHeld(game);
        // Same rule as handleKey: while layoutValid is false, BaseItem never sees the key.
        if(!layoutValid)
            return true;
        return super.dispatchKey(game, count);
    }

    public boolean handlePointer(int x, int y)
    {
        onKeyReleased(x);
        if(!layoutValid)
            return true;
        return super.handlePointer(x, y);
    }
}
