/*
 * Renders a fixed grid of character cells as a terminal screen inside a Swing component, and keeps
 * that grid in charMatrix, a Vector of row Vectors holding one CharStructure per cell. Writers
 * such as handleChar, deleteArea, deleteLine and scrollUp/scrollDown change cells and mark the
 * affected rows in rowsDrawHolder. paintComponent then paints runs of cells that share an
 * attribute, followed by an XOR cursor bar and the XOR mouse selection. setBounds rescales the
 * font so the grid fills the component. Mouse listeners keep a selection in cell coordinates and
 * copy dragged text to the system clipboard. While logging is on, written characters collect in
 * stringBuffer, and saveLogging appends them to a text file on every paint.
 */
package no.dravivio.client.gui.terminal;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import no.dravivio.client.gui.terminal.util.CharStructure;
import no.dravivio.client.gui.terminal.util.ColorUtil;
import no.dravivio.common.Logger;

public class Screen extends JComponent {
    private static Logger log = Logger.getLogger();

    /**
     * Bit mask for bits 3 to 6 of an attribute. Paint shifts the masked value right by 3 and
     * subtracts 1 to index ColorUtil.colors, so 0x18 gives (0x18 >> 3) - 1 = 2. A zero field
     * leaves the default foreground.
     */
    private static final int FOREGROUND_COLOR = 0x78;
    /**
     * Bit mask for bits 7 to 10. It is decoded like the foreground mask but shifted by 7, so 0x100
     * gives (0x100 >> 7) - 1 = 1 as the background color index.
     */
    private static final int BACKGROUND_COLOR = 0x780;

    /**
     * Extra pixels added to the reported minimum, preferred and visible sizes and to the
     * background fill. The text itself is drawn 8 px in from the left.
     */
    private static final int X_PAD = 16;
    private static final int Y_PAD = 16;

    /**
     * Created lazily and shared by every Screen instance.
     */
    private static Set focusForwardTraversalKeysHolder;
    private static Set focusBackwardTraversalKeysHolder;


    /**
     * Grid size in cells, where width is columns and height is rows, not pixels. getSize converts
     * it to pixels using the cell metrics.
     */
    private Dimension size;

    /**
     * Pixel extent up to and including the cursor cell, built by setDimension just before the
     * "updateScrollbar" action event fires.
     */
    private Dimension dimension;

    /**
     * Indexed as row first, then column. Every row is expected to hold at least size.width cells.
     */
    private Vector charMatrix;

    private Font font;
    private FontMetrics fontMetrics;

    // Character cell metrics of the current font.
    private int cWidth;
    private int cHeight;
    /**
     * Font descent, which paint subtracts from the row bottom to place the text baseline.
     */
    private int cHescent;
    private int cAscent;

    /**
     * Selection endpoints in cells. initialize calls clearSelection, so they start at 0 rather
     * than -1.
     */
    private int startRow = -1;
    private int startCol = -1;

    private int finalRow = -1;
    private int finalCol = -1;
    /**
     * Set while the mouse is dragged and cleared by mouseReleased, which copies to the clipboard
     * only when this is true.
     */
    private boolean dragged = false;

    /**
     * Cursor cell. updateCursor lets it reach size.width or size.height, and paintComponent pulls
     * it back to the last valid index.
     */
    private int current_cursorX;
    private int current_cursorY;

    // Marks the rows that need repainting.
    private boolean rowsDrawHolder[];
    /**
     * When true, paint draws only the rows marked in rowsDrawHolder. When false, paint draws every
     * row. paintComponent resets it at the end of each pass.
     */
    private boolean isRedraw;

    private Color foreGround;
    private Color backGround;
    private Dimension visibleSize;
    private ActionListener actionListener;

    /**
     * Logged text not yet written to the file. It is replaced with an empty buffer after each
     * successful write and when logging stops.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private String fileName = null;
    private String loggingPath = null;
    private boolean doLogging = false;

    /**
     * Opened lazily by saveLogging and closed by stopLogging.
     */
    private RandomAccessFile loggingFile;

    // Last row appended to the log buffer.
    private int prevRow = 0;

    /**
     * <P> Purpose: To specify focus forward traversal keys holder (Ctrl+Tab).
     *
     * @return    Set
     */
    private static Set getFocusForwardTraversalKeysHolder() {
        // Builds the set on first use, then returns the same set on every later call.
        if (focusForwardTraversalKeysHolder == null) {
            focusForwardTraversalKeysHolder = new HashSet();
            focusForwardTraversalKeysHolder.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK));
        }
        return focusForwardTraversalKeysHolder;
    }

    /**
     * <P> Purpose: To specify focus backward traversal keys holder (Ctrl+Shift+Tab).
     *
     * @return    Set
     */
    private static Set getFocusBackwardTraversalKeysHolder() {
        // Built lazily, like the forward set, but with Shift also held.
        if (focusBackwardTraversalKeysHolder == null) {
            focusBackwardTraversalKeysHolder = new HashSet();
            focusBackwardTraversalKeysHolder.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        }
        return focusBackwardTraversalKeysHolder;
    }

    /**
     * actualSize is the grid size in cells. visibleSize is the number of cells shown, which
     * getVisibleSize converts to pixels.
     */
    public Screen(Dimension actualSize, Dimension visibleSize) {
        foreGround = ColorUtil.SCREEN_DEFAULT_FOREGROUND_COLOR;
        backGround = ColorUtil.SCREEN_DEFAURL_BACKGROUND_COLOR;

        this.visibleSize = visibleSize;

        // Copies the values so that later changes to the caller's Dimension leave the grid alone.
        size = new Dimension(actualSize.width, actualSize.height);

        initialize();

        setBackground(backGround);
        setForeground(foreGround);

        // Replacing the default traversal keys means plain Tab no longer moves focus, and only
        // Ctrl+Tab and Ctrl+Shift+Tab do.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, getFocusForwardTraversalKeysHolder());
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, getFocusBackwardTraversalKeysHolder());

        addMouseListener(new MouseEventListeners());
        addMouseMotionListener(new MouseMotionListeners());

        addFocusListener(new FocusListeners());
    }

    /**
     * Order matters here: rowsDrawHolder must exist before setFont runs, because the overridden
     * setFont loops over it.
     */
    private void initialize() {
        charMatrix = new Vector(size.height, 1);
        initCharMatrix();
        isRedraw = true;
        rowsDrawHolder = new boolean[size.height];
        for (int i = 0; i < size.height; i++)
            rowsDrawHolder[i] = true;

        // The cell width is measured from '@'. This relies on a monospaced font, where every glyph
        // has the same advance.
        font = new Font("Monospaced", Font.PLAIN, 12);

        setFont(font);

        fontMetrics = getFontMetrics(font);

        if (fontMetrics != null) {
            /* Obtain the character cell size */
            cWidth = fontMetrics.charWidth('@');
            cHeight = fontMetrics.getHeight();
            cHescent = fontMetrics.getDescent();
            cAscent = fontMetrics.getAscent();
        }

        clearSelection();
    }

    /**
     * Appends size.height blank rows to the empty matrix.
     */
    private void initCharMatrix() {
        for (int j = 0; j < size.height; j++) {
            charMatrix.addElement(blankRow());
        }
        charMatrix.trimToSize();
    }

    /** A row of size.width blank cells. */
    private Vector blankRow() {
        // Each cell gets its own CharStructure, because handleChar and deleteArea change cells in
        // place. A shared instance would change every cell at once.
        Vector columnVector = new Vector(size.width, 1);
        for (int i = 0; i < size.width; i++) {
            columnVector.addElement(new CharStructure(' ', 0, 0));
        }
        return columnVector;
    }

    /**
     * <P> Purpose: Called when the Component's bounds are changed.
     * Fits the font size to the new bounds.
     *
     * @param    x
     * @param    y
     * @param    w
     * @param    h
     */
    public void setBounds(int x, int y, int w, int h) {
        // Zero bounds skip the font fitting, which would otherwise divide the component into
        // zero-sized cells.
        super.setBounds(x, y, w, h);

        if (x == 0 && y == 0 && w == 0 && h == 0)
            return;

        Font tmpFont = font;
        String fontName = tmpFont.getName();
        int fontStyle = tmpFont.getStyle();

        // Measures the current font. The line height from this measurement then serves as the
        // starting point size for the search below.
        fontMetrics = getFontMetrics(font);

        if (fontMetrics != null) {
            cWidth = fontMetrics.charWidth('@');
            cHeight = fontMetrics.getHeight();
        }

        // Target cell size in pixels. For example, 640x480 bounds on an 80x24 grid give 8 px per
        // column and 20 px per row.
        int height = h / size.height;
        int width = w / size.width;

        font = new Font(fontName, fontStyle, cHeight);  // Initial font
        fontMetrics = getFontMetrics(font);             // Reset fontMetrics

        // Grows the point size while both the line height and the '@' width are below the target.
        // The loop stops once the height reaches the target row height, or goes past it.
        if (fontMetrics.getHeight() < height || fontMetrics.charWidth('@') < width) {
            do {
                font = new Font(fontName, fontStyle, ++cHeight);
                fontMetrics = getFontMetrics(font);
            } while (fontMetrics.getHeight() <= height && (fontMetrics.getHeight() < height || fontMetrics.charWidth('@') < width));
        }

        // Shrinks the point size until the cell fits both targets, stopping at size 1.
        if (fontMetrics.getHeight() > height || fontMetrics.charWidth('@') > width) {
            do {
                font = new Font(fontName, fontStyle, --cHeight);
                fontMetrics = getFontMetrics(font);
            } while (cHeight > 1 && (fontMetrics.getHeight() > height || fontMetrics.charWidth('@') > width));
        }
        // Fall back to the original font when the size shrank too far.
        if (cHeight <= 1)
            font = tmpFont;

        // Applies the chosen font through the override, which also recomputes the metrics and
        // requests a redraw.
        setFont(font);
        fontMetrics = getFontMetrics(font);

        cWidth = fontMetrics.charWidth('@');
        cHeight = fontMetrics.getHeight();
        cHescent = fontMetrics.getDescent();
        cAscent = fontMetrics.getAscent();

        for (int i = 0; i < size.height; i++)
            rowsDrawHolder[i] = true;
    }

    /**
     * Overridden so the cached metrics always match the active font. It marks every row and
     * requests a full redraw.
     */
    public void setFont(Font f) {
        font = f;
        super.setFont(font);

        fontMetrics = getFontMetrics(font);
        if (fontMetrics != null) {
            cWidth = fontMetrics.charWidth('@');
            cHeight = fontMetrics.getHeight();
            cHescent = fontMetrics.getDescent();
            cAscent = fontMetrics.getAscent();
        }

        for (int i = 0; i < size.height; i++)
            rowsDrawHolder[i] = true;

        redraw();
    }

    public Font getFont() { return font; }

    /**
     * With all four values at 0, paint draws a zero-width block on the first line, so nothing
     * looks selected.
     */
    public void clearSelection() {
        startRow = startCol = finalRow = finalCol = 0;
    }

    public boolean getLocalEcho() { return false; }

    /**
     * These colors are also the default text colors used by paint, not only the cursor colors. A
     * null argument falls back to white on black.
     */
    public void setCursorColors(Color fg, Color bg) {
        foreGround = fg == null ? Color.white : fg;
        backGround = bg == null ? Color.black : bg;

        repaint();
    }

    /**
     * Resizes the grid in cells and keeps the cursor row when rows are removed. Rows are padded to
     * a larger width but are never shortened.
     */
    public void updateScreen(Dimension newDimension) {
        Dimension originalDimension = size;

        // Nothing changes when both the height and the width stay the same.
        if (size.height == newDimension.height && size.width == newDimension.width)
            return;

        size = new Dimension(newDimension.width, newDimension.height);

        // Removes rows below the cursor first, then from the top. For example, going from 24 to 20
        // rows with the cursor on row 21 gives endRows = 2, so 2 rows go from below the cursor and
        // 2 from the top.
        if (size.height < originalDimension.height) {
            int rowsToDelete = originalDimension.height - size.height;

            // When the cursor sits one past the last row, every removed row is taken from the top.
            if (current_cursorY != originalDimension.height) {
                int endRows = originalDimension.height - current_cursorY - 1;

                if (rowsToDelete <= endRows) {
                    for (int k = 0; k < rowsToDelete; ++k)
                        charMatrix.removeElementAt(current_cursorY + 1);
                } else {
                    int topRows = rowsToDelete - endRows;
                    for (int k = 0; k < endRows; ++k)
                        charMatrix.removeElementAt(current_cursorY + 1);
                    for (int k = 0; k < topRows; ++k)
                        charMatrix.removeElementAt(0);
                }
            } else {
                for (int k = 0; k < rowsToDelete; ++k)
                    charMatrix.removeElementAt(0);
            }
        } else if (size.height > originalDimension.height) {
            for (int i = originalDimension.height; i < size.height; i++) {
                charMatrix.addElement(blankRow());
            }
        }
        // Kept rows are padded with blanks up to the new width.
        for (int i = 0; i < charMatrix.size(); i++) {
            Vector columnVector = (Vector) charMatrix.elementAt(i);
            while (columnVector.size() < size.width)
                columnVector.addElement(new CharStructure(' ', 0, 0));
        }
        charMatrix.trimToSize();

        // Reallocated at the new height so that paint's row loop stays inside the array.
        rowsDrawHolder = new boolean[size.height];   // Reset rowsDrawHolder

        for (int i = 0; i < size.height; i++)
            rowsDrawHolder[i] = true;
    }

    /**
     * AWTEventMulticaster chains the listeners, so a single actionPerformed call reaches all of
     * them.
     */
    public synchronized void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Example: column 9 with cWidth 7 gives a width of 70 px, which covers cells 0 through 9.
     */
    public void setDimension(int column, int row) {
        dimension = (new Dimension((column + 1) * cWidth, (row + 1) * cHeight));
    }

    public Dimension getDimension() { return dimension; }

    /**
     * <P> Purpose: Returns maximum size of this component.
     *
     * @return    Dimension
     */
    public Dimension getMaximumSize() {
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    /**
     * Both the minimum and preferred size are the grid's pixel size plus the padding.
     */
    public Dimension getMinimumSize() {
        return new Dimension(getSize().width + Screen.X_PAD, getSize().height + Screen.Y_PAD);
    }

    public Dimension getPreferredSize() {
        return new Dimension(getSize().width + Screen.X_PAD, getSize().height + Screen.Y_PAD);
    }

    /**
     * Overrides Component.getSize to return the grid size in pixels rather than the real bounds.
     * paintComponent calls super.getSize to get the real bounds.
     */
    public Dimension getSize() { return new Dimension(size.width * cWidth, size.height * cHeight); }

    public Dimension getVisibleSize() { return new Dimension(visibleSize.width * cWidth + Screen.X_PAD, visibleSize.height * cHeight + Screen.Y_PAD); }

    public Dimension getDimensions() { return new Dimension(size.width, size.height); }

    public void scrollUp(int row) { scrollUp(row, 1); }

    /**
     * Removes n rows from the top and inserts n blank rows at row. Rows above row move up by n,
     * and the row count stays the same. Example: row 23, n 1 on 24 rows drops row 0 and puts a
     * blank row at 23. A log line break is added only when the last row scrolls.
     */
    public void scrollUp(int row, int n) {
        if (row == size.height - 1 && doLogging)                                    // Writing to buffer only if
            for (int i = 0; i < n; i++) stringBuffer.append("\r\n");            // last row scrolled up to new line.

        for (int i = 0; i < n; i++) charMatrix.removeElementAt(0);

        for (int j = row; j < row + n; ++j) {
            charMatrix.insertElementAt(blankRow(), j);
        }

        updateRedrawRow(0, row);
    }

    /**
     * <P> Purpose: Inserts n blank rows at row; the rows from there move down and the bottom n rows
     * are dropped.
     *
     * @param    row    Starting row.
     * @param    n    Number of rows to delete from the buffer.
     */
    public void scrollDown(int row, int n) {
        // Each pass drops the bottom row and inserts a blank at row, so the rows from row down
        // shift by one. The loop stops at once if row is past the grid.
        for (int i = 0; i < n && row < size.height; i++) {
            charMatrix.removeElementAt(size.height - 1);
            charMatrix.insertElementAt(blankRow(), row);
        }

        updateRedrawRow(row, size.height - 1);
    }

    /**
     * Marks the old cursor row first so paint erases the old cursor bar.
     */
    public void updateCursor(int column, int row) {
        updateRedrawRow(current_cursorY);
        current_cursorX = (column < size.width) ? column : size.width;
        current_cursorY = (row < size.height) ? row : size.height;
        updateRedrawRow(row);

        // The listener reads the new extent through getDimension when it receives the
        // "updateScrollbar" command.
        if (actionListener != null) {
            setDimension(column, row);
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "updateScrollbar"));
        }
    }

    /**
     * Repaints the cursor in place and then takes keyboard focus.
     */
    public void resetCursor() {
        updateCursor(current_cursorX, current_cursorY);
        requestFocus();
    }

    public void updateRedrawRow(int row) { updateRedrawRow(row, row); }

    /**
     * <P> Marks the rows from <B>startRow</B> to <B>finalRow</B> for repainting.
     *
     * @param    startRow    Starting row.
     * @param    finalRow    Ending row.
     */
    public void updateRedrawRow(int startRow, int finalRow) {
        // The loop stops at the last row, so a range past the grid is clipped. Example: 22 to 30
        // on 24 rows marks only rows 22 and 23.
        for (int i = 0; i < finalRow - startRow + 1 && startRow + i < size.height; ++i)
            rowsDrawHolder[startRow + i] = true;
    }

    /**
     * Forces isRedraw, so the next paint draws the marked rows.
     */
    public void redraw() {
        isRedraw = true;
        repaint();
    }

    public void refresh() { repaint(); }

    /**
     * <P> Purpose: Deletes line from buffer and shifts the lines below it up.
     *
     * @param    row    Necessary line.
     */
    public void deleteLine(int row) {
        // Row references move up by one, and the last slot gets a new blank row. Without that new
        // row, the last two slots would hold the same Vector.
        int counter = charMatrix.size() - 1;

        for (int i = row + 1; i < size.height; i++) {
            Vector tmp = (Vector) charMatrix.elementAt(i);
            charMatrix.setElementAt(tmp, i - 1);
        }
        charMatrix.setElementAt(blankRow(), size.height - 1);
        updateRedrawRow(row, counter);
    }

    /**
     * <P> Purpose: Deletes specified area described by
     * variables <B>column</B> and <B>row</B>. <BR>
     * <B>column</B> - character's column. <BR>
     * <B>row</B> - character's row, respectively.
     *
     * @param    column
     * @param    row
     * @param    width
     * @param    height
     */
    public void deleteArea(int column, int row, int width, int height) {
        // Resets the cells inside the rectangle in place, clipped to the grid.
        for (int i = 0; i < height && row + i < size.height; i++) {
            Vector tempColumns = (Vector) charMatrix.elementAt(row + i);

            for (int j = 0; j < width && column + j < size.width; j++) {
                CharStructure tmpChar = (CharStructure) tempColumns.elementAt(column + j);

                tmpChar.setCh(' ');
                tmpChar.setAttribute(0);
            }
        }
        updateRedrawRow(row, row + height - 1);
    }

    /**
     * <P> Overridden Method: Calls whenever needs repaint.
     *
     * @param    g    Graphics instance
     */
    public void paintComponent(Graphics g) {
        // Paints in order: background, attribute runs, cursor bar, selection, and finally the log
        // flush.
        super.paintComponent(g);

        // Uses super.getSize because this class's getSize returns the grid size, not the real
        // bounds.
        int w = super.getSize().width;
        int h = super.getSize().height;

        if (w > 0 && h > 0) {
            g.setColor(backGround);
            g.fillRect(0, 0, w + Screen.X_PAD, h + Screen.Y_PAD);
        }

        // Works on a copy of the Graphics so the XOR and paint-mode switches do not leak to the
        // caller. The copy is disposed in finally.
        g = g.create();
        try {
            Color fg = foreGround;
            Color bg = backGround;

            for (int row = 0; row < size.height; ++row) {
                if ((isRedraw) && (!rowsDrawHolder[row])) {
                    continue;
                }

                rowsDrawHolder[row] = false;
                int count;

                // Draws runs of characters sharing the same attribute.
                for (int column = 0; column < size.width; column += count - 1, ++column) {
                    count = 0;
                    fg = foreGround;
                    bg = backGround;

                    int style = getCharAttribute(row, column);

                    // count is always at least 1, because the cell at column matches its own
                    // attribute.
                    while ((column + count < size.width) && (getCharAttribute(row, column + count) == style))
                        ++count;

                    // Example: style 0x18 selects ColorUtil.colors[2] as the foreground.
                    if ((style & Screen.FOREGROUND_COLOR) != 0)
                        fg = ColorUtil.colors[((style & Screen.FOREGROUND_COLOR) >> 3) - 1];

                    if ((style & Screen.BACKGROUND_COLOR) != 0)
                        bg = ColorUtil.colors[((style & Screen.BACKGROUND_COLOR) >> 7) - 1];

                    // 1: intensity
                    if (style == 1)
                        fg = fg.brighter();

                    g.setColor(fg);

                    // 4: reverse
                    if (style == 4)
                        g.setColor(fg);
                    else
                        g.setColor(bg);

                    // Fills the run's background 8 px in from the left edge. The text baseline is
                    // the row bottom minus the descent.
                    g.fillRect(column * cWidth + 8, row * cHeight, count * cWidth, cHeight);

                    g.setColor(fg);

                    if (style == 4)
                        g.setColor(bg);

                    g.setFont(font);

                    g.drawChars(getChars(row), column, count, column * cWidth + 8, (row + 1) * cHeight - cHescent);

                    // 2: underline
                    if (style == 2)
                        g.drawLine(column * cWidth + 1 + 8, (row + 1) * cHeight - cHescent / 2,
                                column * cWidth + count * cWidth + 8, (row + 1) * cHeight - cHescent / 2);

                    if (style == 4)
                        g.setColor(fg);

                    g.setFont(font);
                }
            }

            // Brings a cursor that sits one past the edge back to the last row or column before
            // the bar is drawn.
            if (current_cursorY >= size.height) current_cursorY = size.height - 1;

            if (current_cursorX >= size.width) current_cursorX = size.width - 1;

            // This line draws cursor.
            g.setColor(fg.brighter());
            g.setXORMode(bg);
            g.fillRect(fontMetrics.stringWidth(String.valueOf(getChars(current_cursorY), 0, current_cursorX)) + 8,
                    current_cursorY * cHeight + (cHeight - 2), cWidth, 2);
            g.setPaintMode();

            // endLine is the number of rows after startRow, not an absolute row. Example: rows 3
            // to 5 with startCol 10 and finalCol 4 highlight columns 10 to the end of row 3, all
            // of row 4, and columns 0 to 4 of row 5.
            if ((startRow >= 0 || finalRow >= 0) && finalRow >= startRow) {       // Check for negative rows.
                int beginLine = startRow;
                int endLine = finalRow - startRow;

                if (beginLine < 0) beginLine = 0;

                if (endLine > size.height) endLine = size.height - 1;  // Check for top boundary.

                g.setXORMode(bg);

                // Selection: first line, full middle lines, last line.
                g.fillRect(startCol * cWidth + 8, beginLine * cHeight,
                        ((endLine == 0) ? (finalCol > startCol ? finalCol - startCol + 1 : 0) : size.width - startCol) * cWidth, cHeight);

                if (endLine > 1)
                    g.fillRect(8, (beginLine + 1) * cHeight, size.width * cWidth, (endLine - 1) * cHeight);

                if (endLine > 0)
                    g.fillRect(8, (beginLine + endLine) * cHeight, (finalCol + 1) * cWidth, cHeight);

                g.setPaintMode();
            }

            // Flushes the log buffer on every paint, so logged text reaches the file as the screen
            // repaints.
            isRedraw = false;
            saveLogging();
        }
        finally {
            g.dispose();
        }
    }

    /**
     * <P> Purpose: Returns character's attribute described by variables
     * <B>row</B> and <B>column</B>.
     *
     * @param    row
     * @param    column
     *
     * @return    int
     */
    public int getCharAttribute(int row, int column) {
        // Out-of-range cells read as attribute 0 and log a warning instead of throwing.
        if (row < 0 || row >= charMatrix.size()) {
            log.warn("Row " + row + " is out of range.");
            return 0;
        }


        Vector temp = (Vector) charMatrix.elementAt(row);

        if (column < 0 || column >= temp.size()) {
            log.warn("Column " + column + " is out of range.");
            return 0;
        }

        CharStructure charStructure = (CharStructure) temp.elementAt(column);

        return charStructure.getAttribute();
    }

    /**
     * No range check, so a bad index throws ArrayIndexOutOfBoundsException from Vector.elementAt.
     */
    public int getCopyAttribute(int row, int column) {
        Vector tmp = (Vector) charMatrix.elementAt(row);
        CharStructure tmpChar = (CharStructure) tmp.elementAt(column);

        return tmpChar.getCopyAttribute();
    }

    /**
     * Both bounds are inclusive, and the same column range applies to every row in the range.
     */
    public void setCopyAttribute(int startRow, int endRow, int startColumn, int endColumn, int attribute) {
        for (int i = startRow; i <= endRow; i++) {
            Vector tmp = (Vector) charMatrix.elementAt(i);
            for (int j = startColumn; j <= endColumn; j++) {
                CharStructure tmpChar = (CharStructure) tmp.elementAt(j);
                tmpChar.setCopyAttribute(attribute);
            }
        }
    }

    /**
     * Joins the rows above the cursor row with CRLF. The cursor row itself is left out, so a
     * cursor on row 0 gives an empty string.
     */
    public String getSnapShot() {
        String snapShot = "";
        for (int i = 0; i < current_cursorY; i++) {
            String row = getRowString(i);
            if (row != null) {
                snapShot += row + "\r\n";
            }
        }
        return snapShot;
    }

    public char[] getChars(int row) {
        int col = size.width;
        return getChars(row, 0, col - 1);
    }

    /**
     * Both bounds are inclusive, so the array length is endColumn - startColumn + 1.
     */
    public char[] getChars(int row, int startColumn, int endColumn) {
        char[] chars = new char[endColumn - startColumn + 1];
        int index = 0;
        Vector tmp = (Vector) charMatrix.elementAt(row);

        for (int i = startColumn; i <= endColumn; i++) {
            chars[index] = ((CharStructure) tmp.elementAt(i)).getCh();
            ++index;
        }
        return chars;
    }

    private char getChar(int row, int column) {
        char ch = ' ';

        Vector tmp = (Vector) charMatrix.elementAt(row);

        if (tmp != null)
            ch = ((CharStructure) tmp.elementAt(column)).getCh();

        return ch;
    }

    /**
     * Returns null for a row outside the grid.
     */
    public String getRowString(int row) {
        if (row < 0 || (row >= size.height))
            return null;

        char[] chars = getChars(row);

        if (chars != null)
            return new String(chars);
        else
            return null;
    }

    /**
     * Both bounds are inclusive. Any invalid or reversed range returns null instead of an empty
     * array.
     */
    public String[] getRows(int startRow, int endRow) {
        if ((startRow < 0) || (endRow < 0) || (startRow > endRow)    //Also covers startRow being more than endRow
                || (startRow >= size.height) || (endRow >= size.height))
            return null;

        String[] rows = new String[endRow - startRow + 1];

        for (int i = 0; i < endRow - startRow + 1; i++) {
            rows[i] = getRowString(startRow + i);
        }

        return rows;
    }

    /**
     * Converts a pixel y to a row, where row r covers (r*cHeight, (r+1)*cHeight]. Example: with
     * cHeight 15, y=20 gives row 1. When no row matches, the result is the last row.
     */
    private int getRowNumber(int cursor_y) {
        if (cursor_y < 0)
            return 0;

        int anchor = 0;
        int rowNumber = 0;

        while ((rowNumber < size.height) && !((cursor_y > anchor) && (cursor_y <= anchor + cHeight))) {
            rowNumber++;
            anchor += cHeight;
        }

        if (rowNumber < size.height)
            return rowNumber;
        else
            return size.height - 1;
    }

    /**
     * Column c covers the pixel range (c*cWidth, c*cWidth + cWidth + 8], and the first match wins.
     * Example: with cWidth 7, x=12 gives column 0 and x=20 gives column 1. When no column matches,
     * the result is the last column, or 0 on grids at most 8 columns wide.
     */
    private int getColumn(int cursor_x) {
        if (cursor_x < 0)
            return 0;

        int anchor = 0;
        int columnNumber = 0;

        while ((columnNumber < size.width) && !((cursor_x > anchor) && (cursor_x <= anchor + cWidth + 8))) {
            columnNumber++;
            anchor += cWidth;
        }

        if (columnNumber < size.width)
            return columnNumber;
        else
            return columnNumber > 8 ? size.width - 1 : 0;
    }

    /**
     * <P> Purpose: Handles character at specified position described
     * by variables <B>column</B> and <B>row</B> and also specifying
     * <B>character</B> itself <B>ch</B> and it's properties as integer
     * values attributes.
     *
     * @param    column      Character's column.
     * @param      row            Character's row.
     * @param      ch            Character itself.
     * @param      attributes  Character's properties.
     */
    public void handleChar(int column, int row, char ch, int attributes) {
        // Changes the existing cell in place, so anything holding that CharStructure sees the new
        // value.
        Vector rowVector = (Vector) charMatrix.elementAt(row);
        CharStructure chars = (CharStructure) rowVector.elementAt(column);

        chars.setCh(ch);
        chars.setAttribute(attributes);

        updateRedrawRow(row);

        // Writing a line break to the buffer only when the row changes.
        if (row == 0)
            prevRow = 0;

        // Example: after writing row 2, the first character on row 3 adds "\r\n" before it.
        // Writing back on row 1 adds no break.
        if (row > prevRow) {
            if (doLogging)
                stringBuffer.append("\r\n");

            prevRow = row;
        }

        if (doLogging)
            stringBuffer.append(ch);
    }

    /**
     * Stopping an earlier session first flushes its buffer and closes its file before the new name
     * takes effect.
     */
    public void startLogging(String path, String name) {
        if (doLogging)
            stopLogging();
        doLogging = true;
        fileName = name;
        loggingPath = path;
    }

    /**
     * Flushes any remaining text before the buffer is discarded.
     */
    public void stopLogging() {
        saveLogging();
        stringBuffer = new StringBuffer();
        doLogging = false;
        try {
            // loggingFile stays null when saveLogging could not open the file; the catch below also
            // covers that case and still clears the field.
            loggingFile.close();
            loggingFile = null;
        }
        catch (Exception ex) {
            loggingFile = null;
            log.warn("Error happens while closing the file " + fileName + "\n" + ex.getMessage());
        }
    }

    /**
     * Appends to loggingPath/fileName.txt. A directory with that name is rejected with a warning.
     */
    public void saveLogging() {
        if (!doLogging)
            return;

        File file = new File(loggingPath, fileName + ".txt");

        if (file.exists() && !file.isFile()) {
            log.warn("Invalid filename: " + fileName + "\n");
            return;
        }

        if (stringBuffer.toString() != null) {
            // Reuses the open handle and seeks to the end, so each flush appends after the
            // previous one.
            if (file.exists() && loggingFile != null) {
                try {
                    long pos = loggingFile.length();
                    loggingFile.seek(pos);
                }
                catch (IOException e) {
                    log.warn("Error happens while seeking the file \r\n" + e.getMessage());
                }
            }
            else {
                // Opens the file in "rw" mode and seeks to the end, so existing content is kept.
                try {
                    loggingFile = new RandomAccessFile(file, "rw");
                    loggingFile.seek(loggingFile.length());
                }
                catch (Exception ex) {
                    log.warn("Unable to open the export file: " + fileName + "\n");
                    return;
                }
            }

        }
        else {
            return;
        }

        try {
            // RandomAccessFile.writeBytes writes only the low 8 bits of each char.
            loggingFile.writeBytes(stringBuffer.toString());
        }
        catch (Exception ex) {
            log.warn("Error happens while writing the file : " + fileName + "\n" + ex.getMessage());
            return;
        }

        // The buffer is cleared only after a successful write, so text from a failed write is
        // written again on the next paint.
        stringBuffer = new StringBuffer();

    }   // End of saveLogging()

    /**
     * Handles text selection and copying to the clipboard.
     */
    private class MouseEventListeners extends MouseAdapter
    {
        /**
         * Anchors both ends of the selection on the cell that was pressed.
         */
        public void mousePressed(MouseEvent evt) {
            startCol = getColumn(evt.getX());
            startRow = getRowNumber(evt.getY());
            finalCol = startCol;
            finalRow = startRow;

            if (evt.isMetaDown()) {

            }
        }

        /**
         * Sets the selection end, brings it inside the grid, then swaps the ends if needed so that
         * start comes before finish in reading order.
         */
        public void mouseReleased(MouseEvent evt) {
            int x = getColumn(evt.getX());
            int y = getRowNumber(evt.getY());

            if ((x < startCol) && (y < startRow) && (x < finalCol) && (y < finalRow)) {
                startCol = x;
                startRow = y;
            }
            else {
                finalCol = x;
                finalRow = y;
            }

            // A release on the pressed cell only repaints, and nothing is copied.
            if ((startCol == finalCol) && (startRow == finalRow)) {
                repaint();
                return;
            }

            if (finalCol < 0) finalCol = 0;
            if (finalRow < 0) finalRow = 0;
            if (finalRow >= size.height) finalRow = size.height - 1;
            if (finalCol > size.width) finalCol = size.width - 1;

            if (finalRow < startRow || (finalRow == startRow && finalCol < startCol)) {
                int tmp = startRow;
                startRow = finalRow;
                finalRow = tmp;
                tmp = startCol;
                startCol = finalCol;
                finalCol = tmp;
            }

            // Builds the copied text from startCol to the row end on the first row, whole rows in
            // the middle, and columns 0 to finalCol on the last row. The rows are joined with
            // "\n".
            if (dragged) {
                String selected = "";

                for (int i = startRow; i <= finalRow; i++) {
                    if (i == startRow) {
                        if (finalRow != startRow)
                            selected = (new String(getChars(i))).substring(startCol);

                        else if (finalCol > startCol)
                            selected = (new String(getChars(i))).substring(startCol, finalCol + 1);
                    }
                    else if (i == finalRow) {
                        selected += "\n" + (new String(getChars(i))).substring(0, finalCol + 1);
                    }
                    else {
                        selected += "\n" + new String(getChars(i));
                    }
                }

                StringSelection stringSelection = new StringSelection(selected);
                Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // A null owner means this component receives no notice when the clipboard contents
                // change.
                clipBoard.setContents(stringSelection, null);

                dragged = false;
                repaint();
            }
        }

        /**
         * A double click selects the word under the pointer. Any other click clears the selection
         * and takes focus.
         */
        public void mouseClicked(MouseEvent evt) {
            int x = getColumn(evt.getX());
            int y = getRowNumber(evt.getY());

            if (evt.getClickCount() == 2) {
                startRow = finalRow = y;
                int column = 0;

                // Scans left to the nearest space, so startCol lands on that space. Example: in
                // "ab cd ef", clicking on 'd' (column 4) gives startCol 2 and finalCol 5.
                for (column = x; column >= 0 && ' ' != getChar(y, column); column--);

                startCol = (column >= 0) ? column : 0;
                for (column = x; column < size.width && ' ' != getChar(y, column); column++);

                if (column >= size.width)
                    finalCol = size.width - 1;
                else
                    finalCol = column;

                repaint();
            }
            else {
                clearSelection();
                repaint();
                requestFocus();
            }
        }
    }

    /**
     * Extends the selection while the mouse is dragged.
     */
    private class MouseMotionListeners extends MouseMotionAdapter
    {
        /**
         * Moves the selection end with the pointer, repaints only when the cell changes, and flags
         * the drag so the release copies the text.
         */
        public void mouseDragged(MouseEvent evt) {
            int x = getColumn(evt.getX());
            int y = getRowNumber(evt.getY());
            int oldx = finalCol;
            int oldy = finalRow;

            if ((x < startCol) && (y < startRow) && (x < finalCol) && (y < finalRow)) {
                startCol = x;
                startRow = y;
            }
            else {
                finalCol = x;
                finalRow = y;
            }

            if ((oldx != x) || (oldy != y))
                repaint();

            if (x != -1 && y != -1)
                dragged = true;
        }

    }

    /**
     * Switches the mouse cursor on focus changes.
     */
    private class FocusListeners extends FocusAdapter
    {
        /**
         * Shows the default pointer while unfocused and the text cursor while focused.
         */
        public void focusLost(FocusEvent evt) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        public void focusGained(FocusEvent evt) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

}
