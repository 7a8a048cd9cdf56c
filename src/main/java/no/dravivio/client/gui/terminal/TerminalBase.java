/*
 * Provides a terminal window: a Screen shown in a JScrollPane with both scrollbars always on, an
 * EmulatorVT100 that draws onto that screen, and menus for logging, scrollback size, font size and
 * colors. Key presses go to the emulator, while typed characters are written to the Connection in
 * conn when one is set. Menu items, events fired by the screen and the internal resize request all
 * arrive in actionPerformed, which dispatches by action command or by source. A resized flag links
 * doLayout and the resize command, so the frame is refit once after each font or scrollback change
 * rather than on every layout pass. Subclasses supply quit, which runs when the window is closing.
 */
package no.dravivio.client.gui.terminal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import no.dravivio.client.gui.terminal.util.ColorUtil;
import no.dravivio.common.Logger;

public class TerminalBase extends JFrame implements ActionListener,
		KeyListener {
	protected String title = null;

	protected EmulatorVT100 emulator = null;

	protected Screen screen = null;

	protected Connection conn = null;

	protected boolean connected = false;

	protected Frame frame = null;

	/**
	 * Set on every key typed while typing is enabled; nothing in this class clears it, so callers
	 * reset it through setKeyTyped.
	 */
	protected boolean keyTyped = false;

	/**
	 * When false, keyTyped drops all input and nothing is written to the connection.
	 */
	protected boolean enableTyping = true;

	/**
	 * False means the next doLayout must refit the frame; the resize command sets it to true so
	 * that nested layout passes do not fire it again.
	 */
	private boolean resized = false;

	private JScrollPane scrollPane;

	private JMenuBar menuHolder;

	private JMenuItem startLogging;

	private JMenuItem stopLogging;

	private JMenu scrollbackLineMenu;

	private JMenu backGroundMenu;

	private JMenu foreGroundMenu;

	private ButtonGroup bgColorGroup;

	private ButtonGroup fgColorGroup;

	private FileDialog exportMsgDialog;

	/**
	 * Pixels subtracted from the computed frame height in getVisibleSize.
	 */
	private static final int heightAdjustion = 16;

	/**
	 * Both sizes start at 80 columns by 25 rows and are passed to the Screen constructor; the
	 * scrollback menu later replaces the row count.
	 */
	private static final Dimension actualSize = new Dimension(80, 25);

	private static final Dimension visibleSize = new Dimension(80, 25);

	/**
	 * Labels for the scrollback menu, parsed as row counts; the order matters because
	 * initScrollbackLineMenu selects the entry at index 3.
	 */
	private static Vector<String> sizes = new Vector<String>();

	static {
		sizes.addElement("24");
		sizes.addElement("48");
		sizes.addElement("100");
		sizes.addElement("200");
		sizes.addElement("400");
	}

	private static final String COMMAND_GROW_FONT = "growFont";

	private static final String COMMAND_SHRINK_FONT = "shrinkFont";

	private static final String COMMAND_RESIZE_FRAME = "resizeFrame";

	public static final String COMMAND_UPDATE_SCROLLBAR = "updateScrollbar";

	public TerminalBase() {
		super();
		// Creates the frame's native peer before the Screen is built and measured.
		addNotify();
		screen = new Screen(actualSize, visibleSize);
		// Pixel height of one text row, used as the scroll step. For example, a 400 pixel high
		// screen of 25 rows gives 16, so one step moves exactly one line.
		final int cHeight = screen.getSize().height
				/ screen.getDimensions().height;
		final int cWidth = screen.getSize().width / screen.getDimensions().width;

		scrollPane = new JScrollPane(screen,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().putClientProperty("EnableWindowBlit", "true");
		scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
		scrollPane.getVerticalScrollBar().setUnitIncrement(cHeight);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		screen.addKeyListener(this);
		screen.addActionListener(this);
		// The emulator must exist before createMenuBar, because building the scrollback menu calls
		// updateTerminalSize, which calls emulator.init.
		emulator = new EmulatorVT100(screen);

		addWindowListener(new WindowEventHandler());

		createMenuBar();
		setJMenuBar(menuHolder);

		requestScreenFocus();
		scrollPane.getViewport().setExtentSize(screen.getPreferredSize());

		// validateTree has to be called while holding the AWT tree lock.
		synchronized (getTreeLock()) {
			validateTree();
		}
		// resized is still false here, so this first layout pass fires the resize command, which
		// sizes and centers the frame.
		doLayout();
		pack();
	}

	@Override
	public void show() {
		// Raises the frame and gives the screen keyboard focus each time the window is shown.
		super.show();
		toFront();
		requestScreenFocus();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	public void connectionEstablished() {
		connected = true;
	}

	public void connectionLost() {
		connected = false;
	}

	@Override
	public Dimension getMinimumSize() {
		// The frame cannot be made smaller than the screen's visible area.
		return screen.getVisibleSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
	}

	@Override
	public Dimension getPreferredSize() {
		return getVisibleSize();
	}

	/**
	 * Adds to the current frame size the gap between the screen's visible size and the viewport
	 * extent, plus room for both scrollbars. For example, with a 700x500 frame, a 640x400 screen,
	 * a 600x380 extent and 17 pixel scrollbars: w = 700+40+17 = 757 and h = 500+20+17-16 = 521.
	 */
	public Dimension getVisibleSize() {
		Dimension visibled = screen.getVisibleSize();
		Dimension viewportd = scrollPane.getViewport().getExtentSize();
		Dimension size = this.getSize();
		int dW = visibled.width - viewportd.width;
		int dH = visibled.height - viewportd.height;

		int w = size.width + dW + scrollPane.getVerticalScrollBar().getWidth();
		int h = size.height + dH
				+ scrollPane.getHorizontalScrollBar().getHeight()
				- heightAdjustion;
		size = new Dimension(w, h);
		return size;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// Guards against recursion: the resize command calls setSize and validateTree, which can
		// lay out again, but by then resized is true.
		if (!resized) {
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					COMMAND_RESIZE_FRAME));
		}
	}

	/**
	 * Builds a Logging menu and a Window menu; every item reports to this frame's actionPerformed.
	 */
	private void createMenuBar() {
		menuHolder = new JMenuBar();

		JMenu toolsMenu = new JMenu("Logging");

		startLogging = new JMenuItem("Start");
		stopLogging = new JMenuItem("Stop");

		toolsMenu.add(startLogging);
		startLogging.addActionListener(this);
		startLogging.setEnabled(true);
		toolsMenu.add(stopLogging);
		stopLogging.addActionListener(this);
		// Stop stays disabled until a log file has been chosen through Start.
		stopLogging.setEnabled(false);

		JMenu windowMenu = new JMenu("Window");
		scrollbackLineMenu = new JMenu("Scrollback Lines");
		initScrollbackLineMenu();

		foreGroundMenu = new JMenu("Font Color");
		fgColorGroup = new ButtonGroup();
		for (String colorTmp : ColorUtil.colorsName) {
			JRadioButtonMenuItem color = new JRadioButtonMenuItem(colorTmp);
			color.addActionListener(this);
			foreGroundMenu.add(color);
			fgColorGroup.add(color);
			// This only marks black as the selected item; no color is applied to the screen here.
			if ("black".equals(colorTmp)) {
				color.setSelected(true);
			}
		}

		backGroundMenu = new JMenu("BackGround Color");
		bgColorGroup = new ButtonGroup();
		for (String tmp : ColorUtil.colorsName) {
			JRadioButtonMenuItem color = new JRadioButtonMenuItem(tmp);
			color.addActionListener(this);
			backGroundMenu.add(color);
			bgColorGroup.add(color);
			if ("white".equals(tmp)) {
				color.setSelected(true);
			}
		}

		JMenuItem smallFont = new JMenuItem("Shrink Font");
		smallFont.setActionCommand(COMMAND_SHRINK_FONT);
		smallFont.addActionListener(this);

		JMenuItem largeFont = new JMenuItem("Grow Font");
		largeFont.setActionCommand(COMMAND_GROW_FONT);
		largeFont.addActionListener(this);

		windowMenu.add(largeFont);
		windowMenu.add(smallFont);
		windowMenu.add(scrollbackLineMenu);
		windowMenu.add(foreGroundMenu);
		windowMenu.add(backGroundMenu);

		menuHolder.add(toolsMenu);
		menuHolder.add(windowMenu);
	}

	/**
	 * Adds one radio item per entry in sizes, in list order, and applies the default row count
	 * right away.
	 */
	private void initScrollbackLineMenu() {
		ButtonGroup buttonGroup = new ButtonGroup();
		for (Enumeration e = sizes.elements(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
			JRadioButtonMenuItem mi = new JRadioButtonMenuItem(s);
			scrollbackLineMenu.add(mi);
			buttonGroup.add(mi);
			mi.addActionListener(this);
		}
		// Index 3 is "200", so a new terminal starts with 200 rows.
		updateTerminalSize((JRadioButtonMenuItem) scrollbackLineMenu.getItem(3));
	}

	private void updateTerminalSize(JRadioButtonMenuItem cmi) {
		String label = cmi.getText();
		// Fallback row count, kept and logged when a label does not parse as an integer.
		int height = 25;
		try {
			height = Integer.parseInt(label);
		} catch (NumberFormatException e) {
			Logger.getLogger().warn(e.getMessage());
		}
		cmi.setSelected(true);
		// The width stays fixed at 80 columns; only the row count follows the chosen label.
		screen.updateScreen(new Dimension(80, height));
		// The emulator is re-initialised against the resized screen before the screen is redrawn.
		emulator.init();
		screen.redraw();
	}

	/**
	 * Called when the window is closing; it does nothing here.
	 */
	public void quit() {
		// override by sub-class
	}

	public Screen getScreen() {
		return screen;
	}

	protected JFrame getFrame() {
		return this;
	}

	public void displayString(String text) {
		emulator.displayString(text);
		requestScreenFocus();
	}

	public void requestScreenFocus() {
		if (screen != null)
			screen.requestFocus();
	}

	public void actionPerformed(ActionEvent evt) {
		// Scrolls to the bottom of the screen. For example, a 3200 pixel screen in a 400 pixel
		// viewport sets the scrollbar to 2800; a screen no taller than the viewport sets it to 0.
		if (evt.getActionCommand().equals(COMMAND_UPDATE_SCROLLBAR)) {
			if (screen != null) {
				Dimension screenDimension = screen.getDimension();
				Dimension viewDimension = scrollPane.getViewport().getSize();
				if (screenDimension.height > viewDimension.height)
					scrollPane.getVerticalScrollBar().setValue(
							(screenDimension.height - viewDimension.height));
				else
					scrollPane.getVerticalScrollBar().setValue(0);
			}
		} else if (evt.getActionCommand().equals(COMMAND_SHRINK_FONT)) {
			Font font = screen.getFont();
			screen.setFont(new Font(font.getName(), font.getStyle(), font
					.getSize() - 1));
			// Clearing the flag makes the following doLayout refit the frame to the new character
			// size.
			resized = false;
			doLayout();
			validate();
			screen.resetCursor();
		} else if (evt.getActionCommand().equals(COMMAND_GROW_FONT)) {
			Font font = screen.getFont();
			screen.setFont(new Font(font.getName(), font.getStyle(), font
					.getSize() + 1));
			resized = false;
			doLayout();
			validate();
			screen.resetCursor();
		} else if (evt.getActionCommand().equals(COMMAND_RESIZE_FRAME)) {
			// Set before setSize so that any layout pass it triggers skips this command.
			resized = true;
			setSize(getVisibleSize());
			// The frame is recentered after every refit.
			setWindowsLocation();
			synchronized (getTreeLock()) {
				validateTree();
			}
		} else if (evt.getSource() instanceof JRadioButtonMenuItem) {
			JRadioButtonMenuItem eventSource = (JRadioButtonMenuItem) evt
					.getSource();
			// The popup menu that holds the clicked item tells which of the three radio menus it
			// belongs to.
			JPopupMenu parent = (JPopupMenu) eventSource.getParent();
			JPopupMenu fgParent = null;
			JPopupMenu bgParent = null;
			if (parent == scrollbackLineMenu.getPopupMenu()) {
				updateTerminalSize(eventSource);
				setSize(screen.getVisibleSize());
				synchronized (getTreeLock()) {
					validateTree();
				}
				// Forces one more refit after the frame has been set to the screen's new visible
				// size.
				resized = false;
				doLayout();
			} else if (parent == foreGroundMenu.getPopupMenu()) {
				JRadioButtonMenuItem bgSelected = getSelectedRadioButton(bgColorGroup);
				fgParent = (JPopupMenu) eventSource.getParent();
				bgParent = (JPopupMenu) bgSelected.getParent();
				// The item's position within its popup is used as the index into ColorUtil.colors,
				// so the menu order must match the order of ColorUtil.colorsName. The other color
				// is read from the selection in the other group.
				int fgItemNo = fgParent.getComponentIndex(eventSource);
				int bgItemNo = bgParent.getComponentIndex(bgSelected);
				screen.setCursorColors(ColorUtil.colors[fgItemNo],
						ColorUtil.colors[bgItemNo]);
			} else if (parent == backGroundMenu.getPopupMenu()) {
				JRadioButtonMenuItem fgSelected = getSelectedRadioButton(fgColorGroup);
				fgParent = (JPopupMenu) fgSelected.getParent();
				bgParent = (JPopupMenu) eventSource.getParent();
				int fgItemNo = fgParent.getComponentIndex(fgSelected);
				int bgItemNo = bgParent.getComponentIndex(eventSource);
				screen.setCursorColors(ColorUtil.colors[fgItemNo],
						ColorUtil.colors[bgItemNo]);
			}
		} else if (evt.getSource() == startLogging) {
			startLogging();
		} else if (evt.getSource() == stopLogging) {
			stopLogging();
		}
	}

	/**
	 * Returns the selected item. If none is selected it returns the last item, and if the group is
	 * empty it returns null.
	 */
	private JRadioButtonMenuItem getSelectedRadioButton(ButtonGroup buttonGroup) {
		Enumeration e = buttonGroup.getElements();
		JRadioButtonMenuItem button = null;
		while (e.hasMoreElements()) {
			button = (JRadioButtonMenuItem) e.nextElement();
			if (button.isSelected())
				break;
		}
		return button;
	}

	private void startLogging() {
		// A fresh dialog is created for each request, because it is disposed and cleared at the
		// end of this method.
		if (exportMsgDialog == null) {
			exportMsgDialog = new FileDialog(this, "Record Messages",
					FileDialog.SAVE);
		}
		exportMsgDialog.setTitle("Record Messages");
		exportMsgDialog.setDirectory("C:\\temp");
		exportMsgDialog.setFile("log");
		exportMsgDialog.setFilenameFilter(null);
		// An AWT FileDialog is modal, so this call blocks until the user picks a file or cancels.
		exportMsgDialog.setVisible(true);
		String logFile = exportMsgDialog.getFile();
		// A null file name means the dialog was cancelled; the logging menu states then stay as
		// they were.
		if (logFile != null) {
			String path = exportMsgDialog.getDirectory();
			// Strips a trailing "*.*" pattern, so "log*.*" becomes "log"; a name that starts with
			// the pattern is left unchanged.
			int index = logFile.indexOf("*.*");
			if (index > 0) {
				logFile = logFile.substring(0, index);
			}
			screen.startLogging(path, logFile);
			startLogging.setEnabled(false);
			stopLogging.setEnabled(true);
		}
		exportMsgDialog.dispose();
		exportMsgDialog = null;
		requestScreenFocus();
	}

	private void stopLogging() {
		screen.stopLogging();
		startLogging.setEnabled(true);
		stopLogging.setEnabled(false);
	}

	/**
	 * Key presses go to the emulator, which handles keys that produce no typed character.
	 */
	public void keyPressed(KeyEvent evt) {
		emulator.keyPressed(evt);
	}

	public void keyReleased(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent e) {
		if (!enableTyping)
			return;
		setKeyTyped(true);
		screen.clearSelection();
		// Enter, as either CR or LF, is sent as "\r\n"; any other character is sent as typed.
		// Nothing is sent while conn is null.
		if (e.getKeyChar() != '\r' && e.getKeyChar() != '\n') {
			if (conn != null)
				conn.write("" + e.getKeyChar());
		} else if (conn != null) {
			conn.write("\r\n");
		}
	}

	public void setKeyTyped(boolean flag) {
		keyTyped = flag;
	}

	public boolean getKeyTyped() {
		return keyTyped;
	}

	@Override
	public void toFront() {
		// Restores the frame from the iconified state before raising it.
		setState(Frame.NORMAL);
		super.toFront();
		requestScreenFocus();
	}

	/* Centers the window on the screen */
	private void setWindowsLocation() {
		// For example, on a 1920x1080 display a 800x600 visible screen is placed at (560, 240).
		// The Screen's visible size is used, not the frame's size.
		Dimension scrn = getToolkit().getScreenSize();
		Dimension window = screen.getVisibleSize();
		int location_x = (scrn.width - window.width) / 2;
		int location_y = (scrn.height - window.height) / 2;
		setLocation(location_x, location_y);
	}

	private class WindowEventHandler extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent evt) {
			quit();
		}
	}
}
