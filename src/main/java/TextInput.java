/*
 * A text field on a canvas that hands real editing to a full-screen TextBox: a digit, key code -8
 * or FIRE opens the box, OK copies its contents back and Back drops them. Numeric fields instead
 * take digits and deletion in place without leaving the screen. Password fields keep the real
 * value in passwordText and display as many asterisks as it has characters. Delete and Clear are
 * attached while the field is editable, and a blinking cursor is drawn after the text while the
 * item holds its commands.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInput extends TextItem implements CommandListener, CommandHandler {
    /**
     * Static, so every instance shares these two commands; setConstraints swaps in a new one when
     * the looked-up label is not the same object as the current label.
     */
    public static Command deleteCommand = new Command(Localizer.lookup(8), Command.CANCEL, 1);
    public static Command clearCommand = new Command(Localizer.lookup(2), Command.ITEM, 2);
    private int maxLength;
    private int constraints;
    private char unusedChar = '|';
    public char cursorChar = '|';
    /**
     * Flipped by refreshDecorations at most every 500 milliseconds.
     */
    public boolean cursorVisible;
    private long lastBlinkTime;
    /**
     * Size of the text alone from the last layout, before padding to the minimum size; used to
     * place the cursor.
     */
    private int savedWidth;
    private int savedHeight;

    public char delimiter = ';';
    public boolean cursorEnabled = true;
    public boolean uneditable;
    private boolean cursorBlink = true;

    public String label;
    private String passwordText;
    private boolean passwordMode;
    private boolean numericOnly;

    private CommandHandler listener;
    private TextBox textBox;

    public TextInput(final String label, final String text, final int maxLength, final int constraints) {
        this(label, text, maxLength, constraints, null);
    }

    public TextInput(final String label, final String text, final int maxLength, final int constraints, final Style styles) {
        // The superclass stores the text as given; for a password field setInputText then replaces
        // it with asterisks.
        super(label, text, 3, styles);
        this.constraints = constraints;
        this.maxLength = maxLength;

        if (label != null) {
            this.label = label;
        } else {
            // The label is also the TextBox title, hence the fallback.
            this.label = "Input";
        }

        // password input
        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            passwordMode = true;
            setInputText(text);
        }

        // numeric input, not phone number or decimal (the constraint type is the low 16 bits)
        if ((constraints & TextField.CONSTRAINT_MASK) == TextField.NUMERIC) {
            numericOnly = true;
        }

        // Called last so that the Delete and Clear commands and the uneditable flag follow the
        // final constraints.
        setConstraints(constraints);
    }

    /**
     * Built on the first opening; a password box starts with the real value, not the asterisks,
     * and gets Back only when editable.
     */
    private void createTextBox() {
        final String value = passwordMode ? passwordText : text;
        textBox = new TextBox(label, value, maxLength, constraints);
        textBox.addCommand(StyleSheet.okCommand);
        if (!uneditable) {
            textBox.addCommand(StyleSheet.backCommand);
        }
        textBox.setCommandListener(this);
    }

    /**
     * The real value, not the asterisks shown in password mode.
     */
    public String getText() {
        if (passwordMode) {
            if (passwordText == null) {
                return "";
            }
            return passwordText;
        }
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * The box receives the real string; in password mode the displayed text becomes one asterisk
     * per character, so "abc" shows as "***", while null stays null.
     */
    public void setInputText(String string) {
        if (textBox != null) {
            // The phone's text box is emptied with "": MicroEmulator's throws on null.
            textBox.setString(string == null ? "" : string);
        }
        if (passwordMode) {
            passwordText = string;
            if (string != null) {
                final int len = string.length();
                final StringBuffer ps = new StringBuffer(len);
                for (int i = 0; i < len; i++) {
                    ps.append('*');
                }
                string = ps.toString();
            }
        }
        // Runs before setText because updateDeleteCommand compares the new value with the old
        // text.
        updateDeleteCommand(string);
        setText(string);
    }

    /**
     * Delete is removed when the new value is empty and added only when an empty field gets a
     * value: text "" with new "a" adds it, text "ab" with new "abc" changes nothing.
     */
    private void updateDeleteCommand(final String string) {
        final CanvasScreen screen = getOwnerScreen();
        if (screen == null || uneditable) {
            return;
        }

        if (string == null || string.length() == 0) {
            screen.removeCommand(deleteCommand);
        } else if (text == null || text.length() == 0) {
            screen.addCommand(deleteCommand);
        }
    }

    public int getLength() {
        if (text == null) {
            return 0;
        }
        return text.length();
    }

    public void onCaretMoved(final int oldCaretPos) {
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;

        final int fieldType = constraints & 0x0000FFFF;
        // 0x20000 is TextField.UNEDITABLE, which also keeps Delete, Clear and Back off this field.
        uneditable = ((constraints & 0x20000) == 0x20000);
        if (textBox != null) {
            textBox.setConstraints(constraints);
        }

        // While the item holds its commands it is released here and set current again at the end,
        // so the screen picks up the changed commands.
        if (commandsRegistered) {
            getOwnerScreen().releaseCurrentItem(this);
        }

        removeCommand(deleteCommand);
        if (!uneditable) {
            final String value = Localizer.lookup(8);
            if (value != deleteCommand.getLabel()) {
                deleteCommand = new Command(value, Command.CANCEL, 1);
            }
            addCommand(deleteCommand);
        }

        removeCommand(clearCommand);
        if (!uneditable) {
            final String value = Localizer.lookup(2);
            if (value != clearCommand.getLabel()) {
                clearCommand = new Command(value, Command.ITEM, 2);
            }
            addCommand(clearCommand);
        }

        // The item handles its own commands; setCommandHandler only adds a handler for other
        // commands.
        commandListener = this;

        if (commandsRegistered) {
            getOwnerScreen().setCurrentItem(this);
        }

    }

    public void paintBody(final int position, final int y, final int x_min, final int x_max, final Graphics g) {
        // Without focus, or when uneditable, only the text is drawn.
        if (!commandsRegistered || uneditable) {
            super.paintBody(position, y, x_min, x_max, g);
            return;
        }

        super.paintBody(position, y, x_min, x_max, g);
        if (cursorVisible && commandsRegistered) {
            // With no text, font and color are set here so the cursor still uses the item's style.
            if (text == null) {
                g.setFont(font);
                g.setColor(color);
            }
            int sy = y;
            if (savedHeight > 0) {
                // Moves the cursor down to the last line: savedHeight 40 and a 15-pixel font give
                // sy = y + 25.
                sy += savedHeight - font.getHeight();
            }
            if (centered) {
                // Centered text ends half its width right of the middle, so the cursor goes 2
                // pixels past that.
                final int sx = x_min + (x_max - x_min) / 2 + savedWidth / 2 + 2;
                g.drawChar(cursorChar, sx, sy, Graphics.TOP | Graphics.LEFT);
            } else if (rightAligned) {
                g.drawChar(cursorChar, x_max, sy, Graphics.TOP | Graphics.RIGHT);
            } else {
                final int sx = (position + (savedWidth + 2));
                g.drawChar(cursorChar, sx, sy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void layoutBody(final int availableWidth, final int availableHeight) {
        super.layoutBody(availableWidth, availableHeight);

        // A default font is needed here because the cursor height and minimum height are taken
        // from the font.
        if (font == null) {
            font = Font.getDefaultFont();
        }

        savedWidth = extraWidth;
        savedHeight = extraHeight;

        if (extraWidth < minWidth) {
            extraWidth = minWidth;
        }

        // Below minHeight the box is padded but savedHeight keeps the text height; otherwise a box
        // shorter than the font, say 10 against 14, grows to 14 and savedHeight follows.
        if (extraHeight < minHeight) {
            extraHeight = minHeight;
        } else if (extraHeight < font.getHeight()) {
            extraHeight = font.getHeight();
            savedHeight = extraHeight;
        }
    }

    public String getDefaultLabel() {
        return "textfield";
    }

    public void applyStyle(final Style styles) {
        super.applyStyle(styles);
        if (font == null) {
            font = Font.getDefaultFont();
        }
    }

    /**
     * Returns true only on the call that toggles the cursor, and false when the item lacks focus,
     * is uneditable or has the cursor turned off.
     */
    public boolean refreshDecorations() {
        if (!commandsRegistered) {
            return false;
        }
        final long time = System.currentTimeMillis();
        if (cursorEnabled && !uneditable) {
            if (time - lastBlinkTime > 500) {
                lastBlinkTime = time;
                cursorVisible = !cursorVisible;
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean handleKey(final int keyCode, final int gameAction) {
        // Arrow moves that did not come from number keys, and key codes -6 and -7, are handed back
        // to the screen for navigation.
        if ((gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
                || (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)
                || (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
                || (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)
                || (keyCode == -6) || (keyCode == -7)) {
            return false;
        }
        final String value = passwordMode ? passwordText : text;
        if (numericOnly) {
            final int length = (text == null) ? 0 : text.length();
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                // A full field still consumes the digit: with maxLength 4 and text "123", pressing
                // 5 gives "1235" and a further digit is ignored.
                if (length >= maxLength) {
                    return true;
                }
                setInputText(((value == null) ? "" : value) + (keyCode - Canvas.KEY_NUM0));
                notifyStateChanged();
                return true;
            } else if (length > 0 && (keyCode == -8 || gameAction == Canvas.LEFT)) {
                setInputText(value.substring(0, length - 1));
                notifyStateChanged();
                return true;
            }
            return false;
        }

        // Other fields never edit in place; a digit, key code -8 or FIRE opens the full-screen
        // box.
        if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == -8 || gameAction == Canvas.FIRE) {
            openTextBox();
            return true;
        }
        return false;
    }

    private void openTextBox() {
        if (textBox == null) {
            createTextBox();
        }
        // The screen to return to is remembered here, preferring the stylesheet's current screen.
        if (StyleSheet.currentScreen != null) {
            ownerScreen = StyleSheet.currentScreen;
        } else if (ownerScreen == null) {
            ownerScreen = getOwnerScreen();
        }
        StyleSheet.show(StyleSheet.display, textBox);
    }


    public void commandAction(final Command c, final Displayable displayable) {
        // Back leaves the stored value alone; any other command copies the box text back unless
        // the field is uneditable.
        if (c == StyleSheet.backCommand) {
            // Back discards the edits and resets the box to the stored value ("" for none).
            textBox.setString(getText());
        } else if (!uneditable) {
            setInputText(textBox.getString());
            onCaretMoved(getLength());
            notifyStateChanged();
        }
        // Every command ends by showing the owner screen again.
        StyleSheet.show(StyleSheet.display, ownerScreen);
    }

    /**
     * The item's own handler stays this field, so Delete and Clear keep working; other commands
     * go to the given handler.
     */
    public void setCommandHandler(final CommandHandler listener) {
        this.listener = listener;
    }

    public void onCommand(final Command c, final BaseItem target) {
        if (c == deleteCommand) {
            // Deletion is skipped for an empty field, so substring never gets -1.
            if (text != null && text.length() > 0) {
                // getText is used so that in password mode the real value is trimmed, not the
                // asterisks.
                final String value = getText();
                setInputText(value.substring(0, value.length() - 1));
                notifyStateChanged();
            }
        } else if (c == clearCommand) {
            // Clearing stores null; getText then returns "" and Delete is removed from the screen.
            setInputText(null);
            notifyStateChanged();
        } else if (listener != null) {
            // Other commands reach the handler given to setCommandHandler, if any.
            listener.onCommand(c, target);
        }
    }

    public Style onFocusGained(final Style styles, final int state) {
        final Style cache = super.onFocusGained(styles, state);
        // With the current text passed in, an empty field has Delete removed and a nonempty one
        // leaves the screen's commands as they are.
        updateDeleteCommand(text);
        return cache;
    }

}
