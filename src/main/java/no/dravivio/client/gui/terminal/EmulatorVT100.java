/*
 * Turns host output into drawing calls on a Screen, and turns local key presses into VT100 byte
 * sequences for a Connection. Text or bytes enter through displayString or displayBytes and go one
 * character at a time into decodeChar. decodeChar is a state machine that hands each character to
 * the handler for plain characters, ESC, CSI, ESC # or CSI ?, and those handlers move the cursor,
 * change style bits and ask the Screen to draw, scroll or erase. Parser state, escape parameters,
 * cursor, saved cursor, style and tab stops are fields, so they persist from one display call to
 * the next. keyPressed works the other way: it picks a key sequence from the tables built by
 * initKeys and writes it to the Connection given to setConnection.
 */
package no.dravivio.client.gui.terminal;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import no.dravivio.common.Logger;

/**
 * VT100 terminal emulator.
 *
 */
public class EmulatorVT100 {

    private static Logger log = Logger.getLogger();
    private Screen screen = null;
    private Connection connection = null;
    // ESC sequence states
    private int state = 0;
    /**
     * Holds the numeric CSI parameters, up to ten of them; index is the slot that incoming digits
     * are currently added to.
     */
    private int[] escapeCodeArray = new int[10];
    private int index;
    /**
     * A nonzero entry marks a tab stop at that column. init sets every column to 1, ESC H sets the
     * current column and CSI g clears stops.
     */
    private byte[] tabsCount;
    /**
     * Cursor row, 0-based. decodeChar clamps it to 0..rows-1 after every character.
     */
    private int current_row;
    /**
     * Cursor column, 0-based. After clamping it may equal the width, which handleASCII treats as a
     * pending wrap before the next printable character.
     */
    private int current_column;
    /**
     * cursor_x, cursor_y and cursor_s are the column, row and style saved by ESC 7 and restored by
     * ESC 8.
     */
    private int cursor_x;
    private int cursor_y;
    private int cursor_s;
    /**
     * Style bits passed to Screen.handleChar: bits 0 to 2 come from SGR 1, 4 and 7, bits 3 to 6
     * hold the foreground colour number plus one, and bits 7 and up hold the background colour
     * number plus one.
     */
    private int fontStyle = 0;
    /**
     * Width and height read at init; tab-stop sizing and getSize use this cached copy, while
     * decodeChar asks the screen again for each character.
     */
    private Dimension size;
    /**
     * Sequences sent for the arrow keys. CSI ? 1 h and CSI ? 1 l swap them between the ESC [ and
     * ESC O forms.
     */
    private String KeyUp;
    private String KeyDown;
    private String KeyRight;
    private String KeyLeft;
    /**
     * These four tables are indexed by function-key number; keyPressed only reads indices 1 to 12.
     */
    private String[] FunctionKey;
    private String[] FunctionKeyShift;
    private String[] FunctionKeyCtrl;
    private String[] FunctionKeyAlt;
    private boolean capsLock = false, numLock = false;

    /**
     * init runs at once, so the screen must already report its dimensions when it is passed in.
     */
    public EmulatorVT100(Screen screen) {
        this.screen = screen;
        init();
    }

    /**
     * Rebuilds tab stops for the current screen width and pulls the cursor back inside the screen
     * if it would now fall outside. It also calls initKeys, so calling init again puts the arrow
     * keys back to their ESC [ form.
     */
    public void init() {
        size = screen.getDimensions();
        tabsCount = new byte[size.width];
        for (int i = 0; i < size.width; i++) {
            tabsCount[i] = 1;
        }
        // Only the upper bounds are checked here, because row and column are never negative after
        // decodeChar has run.
        if (current_row >= size.height) {
            current_row = size.height - 1;
        }
        if (current_column >= size.width) {
            current_column = size.width - 1;
        }
        initKeys();
    }

    private void initKeys() {
        KeyUp = "\033[A";
        KeyDown = "\033[B";
        KeyRight = "\033[C";
        KeyLeft = "\033[D";


        FunctionKey = new String[21];
        FunctionKeyShift = new String[21];
        FunctionKeyAlt = new String[21];
        FunctionKeyCtrl = new String[21];

        // Slot 0 is empty so that F1 is at index 1 and the index equals the key number.
        FunctionKey[0] = "";
        FunctionKey[1] = "\033OP";
        FunctionKey[2] = "\033OQ";
        FunctionKey[3] = "\033OR";
        FunctionKey[4] = "\033OS";

        FunctionKey[5] = "\033[15~";
        FunctionKey[6] = "\033[17~";
        FunctionKey[7] = "\033[18~";
        FunctionKey[8] = "\033[19~";
        FunctionKey[9] = "\033[20~";
        FunctionKey[10] = "\033[21~";
        FunctionKey[11] = "\033[23~";
        FunctionKey[12] = "\033[24~";

        FunctionKey[13] = "\033[25~";
        FunctionKey[14] = "\033[26~";
        FunctionKey[15] = "\033[28~";
        FunctionKey[16] = "\033[29~";
        FunctionKey[17] = "\033[31~";
        FunctionKey[18] = "\033[32~";
        FunctionKey[19] = "\033[33~";
        FunctionKey[20] = "\033[34~";

        // Fills slots 0 to 19 of the modifier tables with empty strings; among them only Shift at
        // 15 and 16 gets a real sequence. Shift, Alt or Ctrl with F1 to F12 therefore sends
        // nothing.
        for (int i = 0; i < 20; i++) {
            FunctionKeyShift[i] = "";
            FunctionKeyAlt[i] = "";
            FunctionKeyCtrl[i] = "";
        }
        FunctionKeyShift[15] = "\033[1~";
        FunctionKeyShift[16] = "\033[4~";
    }

    public void setConnection(Connection conn) {
        this.connection = conn;
    }

    public Connection getConnection() {
        return this.connection;
    }

    public Dimension getSize() {
        // Returns a new Dimension so that a caller changing it cannot alter the emulator's cached
        // size.
        return new Dimension(this.size.width, this.size.height);
    }

    public int getWidth() {
        return this.size.width;
    }

    public int getHeight() {
        return this.size.height;
    }

    /**
     * Decodes each character with showCursor false, so the cursor is moved and the screen
     * refreshed only once, after the whole string has been handled.
     */
    public void displayString(String text) {
        int length = text.length();
        screen.updateRedrawRow(current_row);
        for (int i = 0; i < length; i++) {
            decodeChar(text.charAt(i), false);
        }
        screen.updateCursor(current_column, current_row);
        screen.refresh();
    }

    /**
     * Works like displayString but filters Telnet commands out of the byte stream before decoding;
     * only the first length bytes of data are read.
     */
    public void displayBytes(byte[] data, int length) {
        int i = 0;
        screen.updateRedrawRow(current_row);
        while (i < length) {
            if (data[i] == -1) { // TELNET DO/DONT/WILL/WONT FF PREFIX
                // After the FF byte, an FA byte starts a subnegotiation; everything up to and
                // including the F0 byte is skipped.
                if (++i < length && data[i] == -6) { // TELNET SUBNEGOTIATION FA PREFIX
                    while (i < length && data[i] != -16) { // Skip to SUBNEGOTIATION END F0 PREFIX
                        i++;
                    }
                    i++; // Skip past the -16
                } else {
                    // i already points past FF, so adding 2 also skips the command byte and the
                    // option byte. For FF FB 01 the three bytes are consumed and decoding resumes
                    // at the fourth.
                    i += 2;
                }
            } else { // Simple CHARS
                // A negative byte widens through sign extension to a char above 255, for example
                // -56 becomes 0xFFC8, so decodeChar drops bytes 128 to 255.
                decodeChar((char) data[i], false);
                i++;
            }
        }
        screen.updateCursor(current_column, current_row);
        screen.refresh();
    }

    /**
     * Only action keys and Delete produce output here; other keys write nothing from this method.
     * The connection must be set before any key that produces output arrives.
     */
    public void keyPressed(KeyEvent evt) {
        String inputChar = "";
        boolean ctrl = true;
        String[] functionMap = FunctionKey;
        // Each later modifier check overwrites functionMap, so Shift wins over Alt and Alt wins
        // over Ctrl. With Ctrl and Shift held, for example, the Shift table is used.
        if ((evt.CTRL_MASK & evt.getModifiers()) == 0) {
            ctrl = false;
        } else {
            functionMap = FunctionKeyCtrl;
        }
        if ((evt.ALT_MASK & evt.getModifiers()) != 0) {
            functionMap = FunctionKeyAlt;
        }
        if ((evt.SHIFT_MASK & evt.getModifiers()) != 0) {
            functionMap = FunctionKeyShift;
        }
        if (evt.isActionKey()) {
            switch (evt.getKeyCode()) {
                case KeyEvent.VK_F1:
                    inputChar = functionMap[1];
                    break;
                case KeyEvent.VK_F2:
                    inputChar = functionMap[2];
                    break;
                case KeyEvent.VK_F3:
                    inputChar = functionMap[3];
                    break;
                case KeyEvent.VK_F4:
                    inputChar = functionMap[4];
                    break;
                case KeyEvent.VK_F5:
                    inputChar = functionMap[5];
                    break;
                case KeyEvent.VK_F6:
                    inputChar = functionMap[6];
                    break;
                case KeyEvent.VK_F7:
                    inputChar = functionMap[7];
                    break;
                case KeyEvent.VK_F8:
                    inputChar = functionMap[8];
                    break;
                case KeyEvent.VK_F9:
                    inputChar = functionMap[9];
                    break;
                case KeyEvent.VK_F10:
                    inputChar = functionMap[10];
                    break;
                case KeyEvent.VK_F11:
                    inputChar = functionMap[11];
                    break;
                case KeyEvent.VK_F12:
                    inputChar = functionMap[12];
                    break;
                // Caps Lock only flips the flag and sends nothing, because inputChar stays empty.
                case KeyEvent.VK_CAPS_LOCK:
                    capsLock = !capsLock;
                    break;
                case KeyEvent.VK_UP:
                    inputChar = KeyUp;
                    break;
                case KeyEvent.VK_DOWN:
                    inputChar = KeyDown;
                    break;
                case KeyEvent.VK_RIGHT:
                    inputChar = KeyRight;
                    break;
                case KeyEvent.VK_LEFT:
                    inputChar = KeyLeft;
                    break;
                case KeyEvent.VK_NUM_LOCK:
                    // Ctrl with Num Lock does not change the numLock flag.
                    if (!ctrl) {
                        numLock = !numLock;
                    }
                    break;
                default:
                    log.warn("unknown event for the VT100 emulator:" + evt.getKeyCode());
                    break;
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            inputChar = "" + evt.getKeyChar();
        }
        // Empty results, such as unmapped modifier combinations or lock keys, are not written.
        if (inputChar != null && inputChar.length() > 0) {
            connection.write(inputChar);
        }
    }

    /**
     * Runs one character through the escape-sequence state machine and then clamps the cursor.
     * showCursor decides whether the screen cursor follows at once; both display methods pass
     * false and update the cursor themselves afterwards.
     */
    private void decodeChar(char ch, boolean showCursor) {
        int rows = screen.getDimensions().height;
        int columns = screen.getDimensions().width;
        // The row is marked for redraw both before and after the character, so when the cursor
        // moves, the old row and the new row are both redrawn.
        screen.updateRedrawRow(current_row);
        // Characters above 255 are dropped before the state is looked at, so they neither print
        // nor advance an escape sequence.
        if (ch > 255) {
            return;
        }
        // state 0 is plain text, 1 follows ESC, 2 is collecting CSI parameters, 3 follows ESC #
        // and 4 is collecting CSI ? parameters.
        switch (state) {
            case 0:
                handleASCII(ch, columns, rows);
                break;
            case 1:
                handleESCAPE(ch, rows, columns);
                break;
            case 2:
                handleCSI(ch, rows, columns);
                break;
            case 3:
                switch (ch) {
                    case 56: // '8'
                        // ESC # 8 fills every cell with 'E' in style 0.
                        for (int i = 0; i < columns; i++) {
                            for (int j = 0; j < rows; j++) {
                                screen.handleChar(i, j, 'E', 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                log.warn("VT100 Emulator: not supported Escape # char" + (int) ch);
                state = 0;
                break;
            case 4: // '?'
                handleQUESTION(ch);
                break;
            default:
                log.warn("VT100 Emulator: not supported state");
                state = 0;
                break;
        }
        // The column is capped at columns rather than columns-1, which leaves room for the pending
        // wrap that handleASCII resolves on the next printable character.
        if (current_column > columns) {
            current_column = columns;
        }
        if (current_row > rows - 1) {
            current_row = rows - 1;
        }
        if (current_column < 0) {
            current_column = 0;
        }
        if (current_row < 0) {
            current_row = 0;
        }
        if (showCursor) {
            screen.updateCursor(current_column, current_row);
        }
        screen.updateRedrawRow(current_row);
    }

    /**
     * Printable characters are drawn at the cursor in the current fontStyle. Control characters
     * move the cursor or begin an escape, and other control codes below 32 are logged, except NUL.
     */
    private void handleASCII(char ch, int columns, int rows) {
        switch (ch) {
            case 27: // '\033'
                state = 1;
                break;
            // Backspace and DEL move left one column and stop at column 0. The cell is erased only
            // when the screen reports local echo.
            case 8: // '\b' // backspace
            case 127:
                current_column--;
                if (current_column < 0) {
                    current_column = 0;
                }
                if (screen.getLocalEcho()) {
                    screen.handleChar(current_column, current_row, ' ', fontStyle);
                }
                break;
            case 13: // '\r'
                current_column = 0;
                break;
            // Line feed moves down one row and scrolls the screen up instead when the cursor is on
            // the last row; the column is left as it is.
            case 10: // '\n'
                if (current_row == rows - 1)
                {
                    screen.scrollUp(current_row, 1);
                } else {
                    current_row++;
                }
                break;
            case 9: // '\t'
                // Writes a space and advances at least once, then continues until a tab stop or
                // the second-to-last column. With stops only at 0 and 8, a tab from column 0
                // writes spaces in 0 to 7 and stops at 8. With the default of every column set, it
                // advances one column.
                do {
                    screen.handleChar(current_column++, current_row, ' ', fontStyle);
                } while (current_column < columns - 1 && tabsCount[current_column] == 0);
                break;
            default:
                if (ch < 32) {
                    if (ch != 0) {
                        log.warn("VT100 Emulator: No supported ASCII char." + (int) ch);
                    }
                } else {
                    // The wrap is done only when the next printable character arrives. On an
                    // 80-column screen the 80th character leaves the column at 80, and the 81st
                    // moves to the next row, or scrolls on the last row, before it is drawn at
                    // column 0.
                    if (current_column >= columns) {
                        if (current_row < rows - 1) {
                            current_row++;
                        } else {
                            screen.scrollUp(current_row);
                        }
                        current_column = 0;
                    }
                    screen.handleChar(current_column, current_row, ch, fontStyle);
                    current_column++;
                }
                break;
        }
    }

    /**
     * Handles the character after ESC. Every branch returns to state 0, except [ and #, which open
     * longer sequences.
     */
    private void handleESCAPE(char ch, int rows, int columns) {
        switch (ch) {
            // Slots 0 to 3 are zeroed because the CSI handlers read slot 0, and the H and f
            // handlers also read slot 1, even when no digits were sent.
            case 91: // '['
                state = 2;
                index = 0;
                escapeCodeArray[0] = 0;
                escapeCodeArray[1] = 0;
                escapeCodeArray[2] = 0;
                escapeCodeArray[3] = 0;
                break;
            // These ESC sequences are accepted and ignored.
            case 40: // '('
            case 41: // ')'
            case 42: // '*'
            case 43: // '+'
            case 60: // '<'
            case 61: // '='
            case 62: // '>'
            case 99: // 'c'
            case 90: // 'Z'
                state = 0;
                break;
            // ESC M moves up one row; on the top row it scrolls the screen down instead.
            case 77: // 'M'
                if (current_row > 0) {
                    current_row--;
                } else {
                    screen.scrollDown(current_row, 1);
                }
                state = 0;
                break;
            case 72: // 'H'
                // The column is pulled back from the pending-wrap value so that the tab-stop index
                // stays inside the array.
                if (current_column >= columns) {
                    current_column = columns - 1;
                }
                tabsCount[current_column] = 1;
                state = 0;
                break;
            case 68: // 'D'
                if (current_row == rows - 1) {
                    screen.scrollUp(current_row, 1);
                } else {
                    current_row++;
                }
                state = 0;
                break;
            // ESC E is like ESC D, moving down or scrolling on the last row, and also returns to
            // column 0.
            case 69: // 'E'
                if (current_row == rows - 1) {
                    screen.scrollUp(current_row, 1);
                } else {
                    current_row++;
                }
                current_column = 0;
                state = 0;
                break;
            case 35: // '#'
                state = 3;
                break;
            // ESC 8 restores what ESC 7 saved; before any ESC 7 the saved values are the field
            // defaults of 0.
            case 56: // '8'
                current_column = cursor_x;
                current_row = cursor_y;
                fontStyle = cursor_s;
                state = 0;
                break;
            case 55: // '7'
                cursor_x = current_column;
                cursor_y = current_row;
                cursor_s = fontStyle;
                state = 0;
                break;
            default:
                log.warn("VT100 Emulation: Escape char not supported " + (int) (ch));
                state = 0;
                break;
        }
    }

    /**
     * Collects decimal parameters until a final character arrives, then acts on the parameters and
     * returns to state 0. Final characters that are not handled end the sequence without any
     * effect.
     */
    private void handleCSI(char ch, int rows, int columns) {
        switch (ch) {
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                // For ESC [ 1 2 ; 5 H, slot 0 becomes 1 and then 12, the ; moves to slot 1, and
                // slot 1 becomes 5.
                escapeCodeArray[index] = escapeCodeArray[index] * 10 + (ch - 48);
                break;
            case 59: // ';'
                // The index stops at the last slot, so any parameters past the tenth overwrite
                // slot 9.
                if (index < escapeCodeArray.length - 1) {
                    index++;
                }
                escapeCodeArray[index] = 0;
                break;
            // CSI ? restarts parameter collection and passes the rest of the sequence to
            // handleQUESTION.
            case 63: // '?'
                index = 0;
                escapeCodeArray[0] = 0;
                state = 4;
                break;
            case 65: // 'A'
                // A missing or zero count means 1, so ESC [ A and ESC [ 1 A both move up one row.
                if (escapeCodeArray[0] == 0) {
                    current_row--;
                } else {
                    current_row -= escapeCodeArray[0];
                }
                if (current_row < 0) {
                    current_row = 0;
                }
                state = 0;
                break;
            case 66: // 'B'
                if (escapeCodeArray[0] == 0)
                {
                    current_row++;
                } else {
                    current_row += escapeCodeArray[0];
                }
                // The screen scrolls once for each row the move goes past the bottom. On 24 rows
                // at row 22, ESC [ 3 B gives row 25, scrolls twice and ends at row 23.
                for (; current_row > rows - 1; current_row--) {
                    screen.scrollUp(rows - 1);
                }
                state = 0;
                break;
            case 67: // 'C'
                if (escapeCodeArray[0] == 0) {
                    current_column++;
                } else {
                    current_column += escapeCodeArray[0];
                }
                if (current_column > columns - 1) {
                    current_column = columns - 1;
                }
                state = 0;
                break;
            case 68: // 'D'
                if (escapeCodeArray[0] == 0)
                {
                    current_column--;
                } else {
                    current_column -= escapeCodeArray[0];
                }
                if (current_column < 0) {
                    current_column = 0;
                }
                state = 0;
                break;
            case 72: // 'H'
                // Parameters are 1-based. ESC [ 5 ; 10 H puts the cursor at row 4, column 9, and
                // ESC [ H goes to 0,0. Values past the screen are clamped by decodeChar
                // afterwards.
                current_row = escapeCodeArray[0] - 1;
                current_column = escapeCodeArray[1] - 1;
                if (current_column < 0) {
                    current_column = 0;
                }
                if (current_row < 0) {
                    current_row = 0;
                }
                state = 0;
                break;
            case 102: // 'f'
                // f positions the cursor exactly as H does.
                current_row = escapeCodeArray[0] - 1;
                current_column = escapeCodeArray[1] - 1;
                if (current_column < 0) {
                    current_column = 0;
                }
                if (current_row < 0) {
                    current_row = 0;
                }
                state = 0;
                break;
            case 109: // 'm'
                // ESC [ m and ESC [ 0 m clear all style bits. When there are several parameters, a
                // 0 among them resets at its place in the list, so ESC [ 0 ; 1 m ends with only
                // bit 0 set.
                if (index == 0 && escapeCodeArray[0] == 0) {
                    fontStyle = 0;
                }
                for (int i = 0; i <= index; i++) {
                    switch (escapeCodeArray[i]) {
                        case 0:
                            if (index > 0) {
                                fontStyle = 0;
                            }
                            break;
                        case 1:
                            fontStyle |= 1;
                            break;
                        case 22:
                            // -2, -3 and -5 are the complements of 1, 2 and 4, so SGR 22, 24 and
                            // 27 clear just the bit that 1, 4 and 7 set.
                            fontStyle &= -2;
                            break;
                        case 4:
                            fontStyle |= 2;
                            break;
                        case 24:
                            fontStyle &= -3;
                            break;
                        case 7:
                            fontStyle |= 4;
                            break;
                        case 27:
                            fontStyle &= -5;
                            break;
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            // foreground color in bits 3..6
                            fontStyle &= -121;
                            // SGR 31 stores (31-30+1) << 3, which is 16.
                            fontStyle |= (escapeCodeArray[i] - 30 + 1) << 3;
                            break;
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                            // background color from bit 7
                            fontStyle &= -16257;
                            // SGR 44 stores (44-40+1) << 7, which is 640.
                            fontStyle |= (escapeCodeArray[i] - 40 + 1) << 7;
                            break;
                        default:
                            break;
                    }
                }
                state = 0;
                break;
            case 76: // 'L'
                // Inserts lines by scrolling down from the cursor row; a count of 0 means 1.
                if (escapeCodeArray[0] == 0) {
                    screen.scrollDown(current_row, 1);
                } else {
                    screen.scrollDown(current_row, escapeCodeArray[0]);
                }
                state = 0;
                break;
            case 77: // 'M'
                // Deletes the cursor row the number of times given; a count of 0 means once.
                if (escapeCodeArray[0] == 0)
                {
                    screen.deleteLine(current_row);
                } else {
                    for (int i = 0; i < escapeCodeArray[0]; i++) {
                        screen.deleteLine(current_row);
                    }
                }
                state = 0;
                break;
            case 74: // 'J'
                // Erase in display: 2 clears everything, 1 clears from the top up to and including
                // the cursor cell, and 0 clears from the cursor to the end. The redraw calls cover
                // the rows each case touches, and other values do nothing.
                switch (escapeCodeArray[0]) {
                    case 2:
                        screen.deleteArea(0, 0, columns, rows);
                        screen.updateRedrawRow(0, rows - 1);
                        break;
                    case 1:
                        screen.deleteArea(0, 0, columns, current_row);
                        screen.deleteArea(0, current_row, Math.min(current_column + 1, columns), 1);
                        screen.updateRedrawRow(0, current_row);
                        break;
                    case 0:
                        screen.deleteArea(current_column, current_row, columns - current_column, 1);
                        screen.deleteArea(0, current_row + 1, columns, rows - current_row - 1);
                        screen.updateRedrawRow(current_row, rows - 1);
                        break;
                    default:
                        break;
                }
                state = 0;
                break;
            case 75: // 'K'
                // Erase in line on the cursor row: 2 clears the whole row, 1 clears from the start
                // through the cursor, and 0 clears from the cursor to the end when the cursor is
                // before the last column.
                switch (escapeCodeArray[0]) {
                    case 2:
                        screen.deleteArea(0, current_row, columns, 1);
                        break;
                    case 1:
                        screen.deleteArea(0, current_row, Math.min(current_column + 1, columns), 1);
                        break;
                    case 0:
                        if (current_column < columns - 1) {
                            screen.deleteArea(current_column, current_row, columns - current_column, 1);
                        }
                        break;
                }
                state = 0;
                break;
            case 103: // 'g'
                // CSI 3 g clears every tab stop by allocating a zeroed array of the cached width.
                // Any other value clears the stop at the cursor column, with the column capped to
                // the array's last index.
                switch (escapeCodeArray[0]) {
                    case 3:
                        int w = size.width;
                        tabsCount = new byte[w];
                        break;
                    default:
                        tabsCount[Math.min(current_column, tabsCount.length - 1)] = 0;
                        break;
                    case 0:
                        tabsCount[Math.min(current_column, tabsCount.length - 1)] = 0;
                        break;
                }
                state = 0;
                break;
            // These final characters end the sequence without any effect.
            case 104: // 'h'
                state = 0;
                break;
            case 108: // 'l'
                state = 0;
                break;
            case 99: // 'c'
                state = 0;
                break;
            case 110: // 'n'
                state = 0;
                break;
            case 121: // 'y'
                state = 0;
                break;
            case 113: // 'q'
                state = 0;
                break;
            case 114: // 'r'
                state = 0;
                break;
            default:
                state = 0;
                break;
        }
    }

    /**
     * Collects parameters after CSI ? the same way handleCSI does. Only mode 1 has an effect: h
     * switches the arrow keys to the ESC O form and l switches them back to ESC [; other modes and
     * n and r just end the sequence.
     */
    private void handleQUESTION(char ch) {
        switch (ch) {
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                escapeCodeArray[index] = escapeCodeArray[index] * 10 + (ch - 48);
                break;
            case 59: // ';'
                if (index < escapeCodeArray.length - 1) {
                    index++;
                }
                escapeCodeArray[index] = 0;
                break;
            case 108: // 'l'
                switch (escapeCodeArray[0]) {
                    case 1:
                        KeyUp = "\033[A";
                        KeyDown = "\033[B";
                        KeyRight = "\033[C";
                        KeyLeft = "\033[D";
                        break;
                }
                state = 0;
                break;
            case 104: // 'h'
                switch (escapeCodeArray[0]) {
                    case 1:
                        KeyUp = "\033OA";
                        KeyDown = "\033OB";
                        KeyRight = "\033OC";
                        KeyLeft = "\033OD";
                        break;
                }
                state = 0;
                break;
            case 110: // 'n'
                state = 0;
                break;
            case 114: // 'r'
                state = 0;
                break;
            default:
                log.warn("VT100 Emulator: not supported char in the state CSI_QUESTION" + (int) ch);
                state = 0;
                break;
        }
    }
}
