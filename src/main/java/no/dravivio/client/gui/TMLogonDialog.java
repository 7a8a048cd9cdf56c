/*
 * Shows a Swing logon dialog that lays out one labelled row per entry of an ordered component map,
 * keeps the Logon button in step with ILogonCallback.canLogon, and runs callback.logon when the
 * user confirms. A caller thread can block in waitOnAction until signalAction reports LOGON or
 * CANCEL. The static editableStatus map records which prompts already carry a value. When every
 * prompt has one and autoLogon is set, reinit locks the inputs for a direct logon; logonFailed
 * reopens them. The Import button opens an ImportDialog whose callback reloads the NE combo box
 * and rewrites the "CRAFT.*" lists in the user Preferences node "Login". setConfig must run before
 * use, because it builds the input rows (through addInput and reinit) and then the buttons.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import no.dravivio.client.startup.AXXClientStartup;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.OSUtil;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.common.IPv6Address;
import no.dravivio.mgt.security.AxxLoginMismatchException;
import no.dravivio.mgt.security.NameChoiceCallback;

/**
 * Logon window built on BrandDialog; one instance serves one logon attempt at a time, with state
 * shared between the Swing thread and a thread waiting in waitOnAction.
 */
public class TMLogonDialog extends BrandDialog {
	/**
	 * Values of state: WAITING is the initial value, LOGON is set by reinit and after a successful
	 * callback.logon, and CANCEL is set by the Exit button and dispose.
	 */
	public static final int WAITING = 0;
	public static final int LOGON = 1;
	public static final int CANCEL = 2;

	/**
	 * Target of the deferred focus request in setFocus and setVisible; chosen by setFocusComp or
	 * setComponentsEnable(map), and reset to null when the input panel is torn down.
	 */
	private JComponent focusComp;
	private AxxButton logonButton = new AxxButton();
	private AxxButton importButton = new AxxButton();
	private AxxButton exitButton = new AxxButton();
	/**
	 * Set by createInput to the FilteredAutoComboBox found in the map; if the map holds several
	 * combo boxes, the last one iterated wins.
	 */
	private FilteredAutoComboBox comboBoxNE;
    /**
     * Current model of comboBoxNE, replaced after an import; getAllModelItemsList and
     * getNESelectedItem read from it.
     */
    private FilteredAutoComboBox.FilteredComboBoxModel neModel;
    private FilteredAutoComboBox.FilteredComboBoxModel neOriginalModel;
    /**
     * Written only by recordOldSelectedItem, which stores the selection before the NE list is
     * refreshed.
     */
    private String lastNESelected = null;
    private int lastNESelectedIndex;
	/**
	 * Maps a row id (a translation key or a callback prompt) to its input component; iteration
	 * order gives the row order and the focus chain.
	 */
	private Map compMap = null;
	private ILogonCallback callback = null;
	private Font inputFont = defaultFont;
	private Font compFont = defaultFont;
	private boolean autoLogon = false;
	
	public boolean isAutoLogon() {
		return autoLogon;
	}
	/**
	 * True from the moment Logon is pressed; logonFailed clears it unless the user accepts a
	 * mismatch warning. While it is true, combo box actions leave the Logon button alone.
	 */
	private boolean loggingOn = false;
	private JPanel inputPanel;
	private Rectangle inputBounds;
	/**
	 * Read by waitOnAction after it wakes, so it must be written before notifyAll in signalAction.
	 */
	private int state = WAITING;
	//for component enable usage
	private String ipAddressKey = TranslationManager.getInstance().getString("$LogonDialog.IP");
	private String hostKey = TranslationManager.getInstance().getString("$LogonDialog.IP_VAL");
	private String userKey = TranslationManager.getInstance().getString("$LogonDialog.USER");
	private String passwordKey = TranslationManager.getInstance().getString("$LogonDialog.PASSWORD");
	private boolean logonDirectly = false;
	/**
	 * Static and replaced by a new ImportDialog on each Import click.
	 */
	private static ImportDialog importDialog = new ImportDialog(null);
	/**
	 * Shared by all dialog instances and kept across reinit calls. It maps a prompt to true when
	 * that input already has a value (default name, password or command-line user);
	 * setComponentsEnable(map) disables such inputs. The linked map keeps insertion order for
	 * iteration.
	 */
	private static HashMap<String, Boolean> editableStatus = new LinkedHashMap<String, Boolean>();

	/**
	 * TMLogonDialog is a constructor to create a popup dialog to input logon
	 * info.
	 * @param logonComponents logon components
	 * @param logonCallback The interface when user select logon
	 * @param autoLogon boolean true mean if all parameters valid, it will logon directlly
	 */
	public TMLogonDialog(OrderedMap logonComponents, ILogonCallback logonCallback, boolean autoLogon) {
		this.autoLogon = autoLogon;
		MgtUtil.setName(logonButton, "Logon");
		MgtUtil.setName(exitButton, "Exit");
		MgtUtil.setName(importButton, "Import");
		compMap = logonComponents;
		callback = logonCallback;
		setIgnoreSizeConfig(true);
		setConfigMode(6, 4);
	}

	/**
	 * Creates a TMLogonApplicationContext only when none was set, then points the System
	 * application context's dialog parent at this dialog's content pane. A missing manager or
	 * context is logged as fatal, but setup still continues.
	 */
	public void initUI() {
		if (appContext == null) {
			appContext = new TMLogonApplicationContext();
			appContext.setDialogParent(getContentPane());
		}
		super.initUI();
		ApplicationManager am = ApplicationManager.getInstance();
		if (am != null) {
			ApplicationContext ac = am.getApplicationContext("System");
			if (ac != null) {
				ac.setDialogParent(getContentPane());
			} else {
				log.fatal("System ApplicationContext could not be found!");
			}
		} else {
			log.fatal("Application Manager is not running");
		}
	}

	/**
	 * Input rows are built before the buttons, so addInput's call to reinit already sets button
	 * states; they are set again here and given one shared button UI.
	 */
	public void setConfig(Env e) {
		super.setConfig(e);
		addInput(e.getEnv("input"));
		addButtons(e.getEnv("buttons"));
		logonButton.setAutoRaise(false);
		importButton.setAutoRaise(false);
		exitButton.setAutoRaise(false);
		logonButton.setEnabled(logonDirectly ? false : callback.canLogon(compMap));
		// One UI instance is created and shared by all three buttons.
		AxxWindowButtonUI buttonUI = AxxWindowButtonUI.createUI();
		logonButton.setUI(buttonUI);
		importButton.setUI(buttonUI);
		exitButton.setUI(buttonUI);
		if (flat) {
			makeFlat(logonButton, true);
			makeFlat(importButton, true);
			makeFlat(exitButton, true);
		}
	}

	/**
	 * Derives inputBounds from the "dim" and "pos" settings. The align setting picks which point
	 * of the box's top edge sits at pos: for dim 200x80 and pos (400,100), center gives x 300,
	 * left gives 400 and right gives 200, with y 100 in each case. An unknown align leaves the box
	 * at the origin.
	 */
	private void addInput(Env e) {
		try {
			compFont = e.getFont("cfont", defaultFont);
			inputFont = e.getFont("font", defaultFont);
			Dimension dim = e.getDimension("dim", null);
			Point p = e.getPoint("pos", null);
			inputBounds = new Rectangle(0, 0, dim.width, dim.height);
			String align = e.getString("align", "center").toLowerCase();
			if ("center".equals(align))
				inputBounds.translate(p.x - inputBounds.width / 2, p.y);
			else if ("left".equals(align))
				inputBounds.translate(p.x, p.y);
			else if ("right".equals(align))
				inputBounds.translate(p.x - inputBounds.width, p.y);
		} catch (Exception ex) {
			// A null dim leaves inputBounds unset and a null pos leaves it at the origin; either
			// case is only logged.
			log.error("Failed creating login dialog", ex);
		}
		// Runs even when reading the settings failed, so the rows still get built, just without
		// fixed bounds.
		reinit(compMap);
	}

	/**
	 * Builds a GridBagLayout panel with one row per map entry, starting at row 1: a right-aligned
	 * label in column 0 and the component in column 1. A null map is replaced locally by a default
	 * pair of login and password fields; the field compMap is not changed. Listeners attached here
	 * are removed again by cleanInputPanel.
	 */
	private JPanel createInput(Map compMap) {
		if (compMap == null) {
			OrderedMap c = new OrderedMap();
			c.put("$LogonDialog.LOGON", new JTextField());
			c.put("$LogonDialog.PASSWORD", new JPasswordField());
			compMap = c;
		}
		JPanel inputPanel = new JPanel();
		inputPanel.setOpaque(false);
		inputPanel.setLayout(new GridBagLayout());
		String currentFocusCompId = "";
		JComponent lastComp = null;
		JComponent firstComp = null;
		int pos = 1;
		JComponent c = null;
		Iterator i = compMap.keySet().iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			c = (JComponent) compMap.get(id);
			if (firstComp == null)
				firstComp = c;

			String labelText = "";

            // Only non-empty ids get a translated, capitalized label
            if (id.length() > 0) {

                labelText = TranslationManager.getInstance().getString(id);
                // The label is the translated id with its first letter upper-cased and a colon
                // appended, e.g. "user" becomes "User:".
                labelText = Character.toUpperCase(labelText.charAt(0)) + labelText.substring(1) + ":";

            }

			JLabel label = new AliasedLabel();
            if (!labelText.equals("")) {
                // Only labelled rows get a component name, taken from the translated id.
                MgtUtil.setName(label, TranslationManager.getInstance().getString(id));
            }
            label.setText(labelText);
			label.setFont(inputFont);
			label.setForeground(fgColor);
			label.setHorizontalAlignment(JLabel.RIGHT);
			c.setFont(compFont);

			// Any JComboBox in the map must be a FilteredAutoComboBox. Its editor gets the key
			// listener, because typed keys go to the editor rather than to the combo box itself.
			if (c instanceof JComboBox) {
                // This section is for JComboBox
				JComboBox combo = (JComboBox) c;
				combo.getEditor().getEditorComponent().addKeyListener(keyModifyListener);
				combo.addActionListener(actionListener);
                comboBoxNE = (FilteredAutoComboBox) combo;
				neOriginalModel = neModel = (FilteredAutoComboBox.FilteredComboBoxModel) comboBoxNE.getModel();
                lastNESelectedIndex = -1;
            } else if (c instanceof JLabel) {
				c.setForeground(fgColor);
            } else if (c instanceof JTextComponent) {
				c.addFocusListener(selectAllTextListener);
			}
			// Every input gets the key listener, so each key release re-runs canLogon and Enter
			// can start the logon.
			c.addKeyListener(keyModifyListener);

			inputPanel.add(label, new GridBagConstraints(0, pos, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 10, 5, 0), 0, 0));
			inputPanel.add(c, new GridBagConstraints(1, pos, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 5, 5, 0), 0, 0));
			pos++;
		}

		// Focus is chosen only after every row exists, since the choice depends on which host,
		// user and password fields are empty.
		setFocusComp(compMap);
		// lastComp is the last component iterated. It starts the keyboard focus chain that runs
		// through Import, Logon and Exit.
		if (lastComp == null)
			lastComp = c;
		lastComp.setNextFocusableComponent(importButton);
		importButton.setNextFocusableComponent(logonButton);
		logonButton.setNextFocusableComponent(exitButton);
		return inputPanel;
	}

	/**
	 * Saves the current NE selection, then hands the full model contents to the editor's
	 * auto-completion list while the combo box is flagged as system input. Called after an import
	 * has replaced the combo box data.
	 */
	public void updateNE() {
		recordOldSelectedItem();
		comboBoxNE.setSystemInput(true);
		updateDataList();	
	}
	
	/**
	 * Reloads the dialog with new parameters.
	 * @param compMap The parameters for the new layout
	 */
	public void reinit(Map compMap) {
		// Runs first because it fills editableStatus, which the enable logic below reads.
		logonDirectly = initInputsEnable(editableStatus, compMap);

		try {
			this.compMap = compMap;
			// The old panel's listeners are detached before the new panel is built. If the new map
			// reuses the same components, they would otherwise receive each listener twice.
			cleanInputPanel();
			inputPanel = createInput(compMap);
			if (inputBounds != null) {
				inputPanel.setBounds(inputBounds);
			}
			centerPanel.add(inputPanel);
			centerPanel.validate();
			centerPanel.repaint();

			// With autoLogon and every prompt already filled, all inputs are locked and a logon
			// status is shown. With autoLogon alone, only the prefilled inputs are disabled.
			// Without autoLogon, everything is enabled.
			if (autoLogon) {
				if (logonDirectly) {
					setCursor(Cursor.WAIT_CURSOR);
					setStatusProgress(-2);
					setStatusText("$LogonDialog.STATUS_TEXT_LOGON");
					setComponentsEnable(false);
				} else {
					setComponentsEnable(editableStatus);
					setStatusText("$LogonDialog.STATUS_TEXT_INPUT");
				}
			} else {
				// enable all components because this will have to be a manual login
				setComponentsEnable(true);
				setStatusText("$LogonDialog.STATUS_TEXT_INPUT");
			}
			// Overrides the button states set above. Logon is enabled only when no direct logon is
			// pending and canLogon accepts the map; Import, Exit and the close button take the
			// opposite state. For example, canLogon true leaves only Logon usable.
			Boolean buttonStatus = logonDirectly ? false : callback.canLogon(compMap);
			logonButton.setEnabled(buttonStatus);
			importButton.setEnabled(!buttonStatus);
			exitButton.setEnabled(!buttonStatus);
			setCloseButtonEnabled(!buttonStatus);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Failed updating logon dialog", e);
		}
		// Set even when rebuilding failed, because it sits outside the try block.
		state = LOGON;
	}

	/**
	 * Each input is enabled only when its id maps to false, i.e. it has no preset value. An empty
	 * user field takes focus; otherwise the password field does. If any entry is true, Import,
	 * Exit and close are enabled and Logon is disabled; if all are false, the reverse holds. For
	 * example, {User:true, Password:false} gives Import and Exit on and Logon off.
	 */
	private void setComponentsEnable(HashMap<String, Boolean> editableStatus) {
		JComponent focusComp = null;
		Boolean buttonEnable = false;
		Iterator i = compMap.keySet().iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			JComponent c = (JComponent) compMap.get(id);
			c.setEnabled(!editableStatus.get(id));
			// The user component is cast to JTextField, so that row must hold a text field.
			if (userKey.equals(id) && ((JTextField) c).getText().trim().length() == 0) {
				focusComp = c;
			}
			if (passwordKey.equals(id) && focusComp == null) {
				focusComp = c;
			}
		}

		if (focusComp != null) {
			this.focusComp = focusComp;
		}

		setFocus();

		i = editableStatus.keySet().iterator();
		while (i.hasNext()) {
			if (editableStatus.get(i.next())) {
				buttonEnable = true;
			}
		}
		importButton.setEnabled(buttonEnable);
		logonButton.setEnabled(!buttonEnable);
		exitButton.setEnabled(buttonEnable);
		setCloseButtonEnabled(buttonEnable);
	}

	/**
	 * Fills editableStatus only when it is empty or on Linux, where it is rebuilt on every call.
	 * For each callback-backed component it stores prompt to "value present". Returns true only if
	 * every entry is true, so an empty map gives true; {IP:true, User:true, Password:false} gives
	 * false.
	 */
	private Boolean initInputsEnable(HashMap<String, Boolean> editableStatus, Map compsMap) {
		if (editableStatus.isEmpty() || OSUtil.isLinux()) {
            for (java.util.Iterator i = compsMap.keySet()
                    .iterator(); i.hasNext();) {
                String id = (String) i.next();
                Object comp = compsMap.get(id);
                if ( ( comp instanceof AXXClientStartup.JComboBoxCallback )) {
                    NameChoiceCallback ncc = ((AXXClientStartup.JComboBoxCallback) comp).getDufaultCallback();
                    editableStatus.put(ncc.getPrompt(), ncc.getDefaultName() != null);
                } else if ( ( comp instanceof AXXClientStartup.JTextFieldCallback )) {
                    NameCallback nc = ((AXXClientStartup.JTextFieldCallback) comp)
                            .getDefaultCallback();
                    editableStatus.put(nc.getPrompt(), nc.getDefaultName() != null);
                    // On Linux the "User" prompt counts as filled when the callback already has a
                    // name or a "user" command-line property was given.
                    if (nc.getPrompt().equals("User") && OSUtil.isLinux()) {
                        boolean hasCmdUser = ApplicationRunner
                                .getCommandLineProperties().getProperty(
                                        "user") != null;
                        editableStatus.put(nc.getPrompt(), nc.getName() != null
                                || hasCmdUser);
                    }
                } else if ((comp instanceof AXXClientStartup.JPasswordFieldCallback)) {
                    PasswordCallback jpc = ((AXXClientStartup.JPasswordFieldCallback) comp)
                            .getDefaultCallback();
                    editableStatus.put(jpc.getPrompt(), jpc.getPassword() != null);
                }
            }
		}
		
		for (java.util.Iterator i = editableStatus.keySet()
				.iterator(); i.hasNext();) {
			String id = (String) i.next();
			if (!editableStatus.get(id)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Detaches the key, focus and action listeners from the panel's direct children and from combo
	 * box editors, then removes the panel and forgets the focus target.
	 */
	private void cleanInputPanel() {
		if (inputPanel != null) {
			Component[] comps = inputPanel.getComponents();
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				comp.removeKeyListener(keyModifyListener);
				comp.removeFocusListener(selectAllTextListener);
				if (comp instanceof JComboBox) {
					JComboBox combo = (JComboBox) comp;
					combo.getEditor().getEditorComponent().removeKeyListener(keyModifyListener);
					combo.removeActionListener(actionListener);
				}
			}
			inputPanel.removeAll();
			centerPanel.remove(inputPanel);
			focusComp = null;
		}
	}

	/**
	 * Selects all text if the component isa JTextComponent
	 */
	private FocusListener selectAllTextListener = new java.awt.event.FocusListener() {
		public void focusGained(FocusEvent e) {
			// The text, but for a password, is trimmed on every focus gain before everything is
			// selected.
			JTextComponent c = (JTextComponent) e.getComponent();
			// Passwords are left untrimmed so leading or trailing spaces stay part of them; other
			// text is trimmed before being selected.
			if (!(c instanceof JPasswordField)) {
				String t = c.getText().trim();
				if (t != null)
					c.setText(t);
			}
			c.setSelectionStart(0);
			c.setSelectionEnd(c.getText().length());
		}

		public void focusLost(FocusEvent e) {

		}
	};

	/**
	 * Updates the logon button after edits and handles ENTER on the inputs
	 * and the exit button
	 */
	private KeyListener keyModifyListener = new KeyAdapter() {
		// Ignores action keys such as arrows and function keys. A combo box whose editor text is
		// empty gets its selection cleared first, so canLogon sees no choice rather than a stale
		// one.
		public void keyReleased(KeyEvent e) {
			if (!e.isActionKey()) {
				JComponent c = null;
				Iterator i = compMap.keySet().iterator();
				while (i.hasNext()) {
					String id = (String) i.next();
					c = (JComponent) compMap.get(id);
					if ((c instanceof JComboBox) && "".equals(((JComboBox) c).getEditor().getItem())){
						((JComboBox) c).setSelectedItem(null);
					}
				}
				logonButton.setEnabled(callback.canLogon(compMap));
			}
		}

		// Enter on the Exit button cancels. Enter anywhere else starts the logon, but only when
		// canLogon accepts the map.
		public void keyPressed(KeyEvent e) {

			if (e.getKeyCode() == KeyEvent.VK_ENTER &&
					e.getComponent().equals(exitButton)) {
				exitButton_actionPerformed(null);
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER && callback.canLogon(compMap)) {
				logonButton_actionPerformed(null);
			}
		}
	};

	/**
	 * Re-checks canLogon when the combo box selection changes, except while a logon is running.
	 */
	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (!loggingOn) {
				logonButton.setEnabled(callback.canLogon(compMap));
			}
		}
	};

	/**
	 * Lays out Import, Logon and Exit left to right, separated by "space" pixels (default 10), and
	 * places the panel according to the button settings.
	 */
	private void addButtons(Env e) {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		importButton.setFocusPainted(false);
		importButton.setPreferredSize(new Dimension(60, 22));
		importButton.setText("$LogonDialog.IMPORT");
		importButton.setToolTipText(getString("$LogonDialog.IMPORT_TOOLTIP"));
		importButton.setDefaultCapable(true);
		importButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importButton_actionPerformed(e);
			}
		});

		logonButton.setFocusPainted(false);
		logonButton.setPreferredSize(new Dimension(60, 22));
		logonButton.setText("$LogonDialog.LOGON");
		logonButton.setToolTipText(getString("$LogonDialog.LOGON_TOOLTIP"));
		logonButton.setDefaultCapable(true);
		logonButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logonButton_actionPerformed(null);
			}
		});
		// Both Logon and Exit carry the key listener so that Enter on them is handled as well.
		logonButton.addKeyListener(keyModifyListener);

		exitButton.setDefaultCapable(false);
		exitButton.setFocusPainted(false);
		exitButton.setPreferredSize(new Dimension(60, 22));
		exitButton.setText("$EXIT");
		exitButton.setToolTipText(getString("$EXIT_TOOLTIP"));
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton_actionPerformed(e);
			}
		});

		exitButton.addKeyListener(keyModifyListener);

		int space = e.getInt("space", 10);

		buttonPanel.add(importButton);
		buttonPanel.add(new AxxSpace(space, 0));
		buttonPanel.add(logonButton);
		buttonPanel.add(new AxxSpace(space, 0));
		buttonPanel.add(exitButton);
		add(buttonPanel, e);
	}

	/**
	 * Applies one state to every input, to all three buttons and to the close button, then asks
	 * for focus on the Logon button.
	 */
	public void setComponentsEnable(boolean enable) {
		Iterator i = compMap.keySet().iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			JComponent c = (JComponent) compMap.get(id);
			c.setEnabled(enable);
		}
		importButton.setEnabled(enable);
		logonButton.setEnabled(enable);
		exitButton.setEnabled(enable);
		setCloseButtonEnabled(enable);
		logonButton.requestFocus();
	}

	/**
	 * The focus request is queued with invokeLater so it runs after the window has been shown.
	 */
	public void setVisible(boolean vis) {
		super.setVisible(vis);
		setDefaultButton(logonButton);
		if (vis) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (focusComp != null)
						focusComp.requestFocus();
				}
			});
		}
	}

	/**
	 * Defers the focus request to the event queue so it runs after the current layout or enable
	 * changes are done.
	 */
	private void setFocus() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (focusComp != null)
					focusComp.requestFocus();
			}
		});
	}

	/**
	 * Priority is an empty host field, then an empty user field, then the password field. For
	 * example, a filled host and an empty user give focus to the user field. The result also
	 * depends on map order, since later rows are checked against earlier choices. If no rule
	 * matches, focusComp keeps its previous value.
	 */
	private void setFocusComp(Map compMap) {
		String currentFocusCompId = "";
		String id = "";
		JComponent c = null;
		Iterator i = compMap.keySet().iterator();
		while (i.hasNext()) {
			id = (String) i.next();
			c = (JComponent) compMap.get(id);
			//if $LogonDialog.IP_VAL is empty, focus is on $LogonDialog.IP_VAL
			if (hostKey.equals(id) && ((JTextField) c).getText().trim().length() == 0) {
				focusComp = c;
				currentFocusCompId = hostKey;
			}

			//if $LogonDialog.IP_VAL is saved and $LogonDialog.USER is empty, focus is on $LogonDialog.USER
			if (userKey.equals(id) && ((JTextField) c).getText().trim().length() == 0 && !currentFocusCompId.equals(hostKey)) {
				focusComp = c;
				currentFocusCompId = userKey;
			}

			//if $LogonDialog.IP_VAL and $LogonDialog.USER are saved, focus is on $LogonDialog.PASSWORD
			if (passwordKey.equals(id) && !currentFocusCompId.equals(userKey) && !currentFocusCompId.equals(hostKey)) {
				focusComp = c;
				currentFocusCompId = passwordKey;
			}
		}
	}
	
	/**
	 * Signals CANCEL and then disposes; dispose signals CANCEL again.
	 */
	void exitButton_actionPerformed(ActionEvent e) {
		signalAction(CANCEL);
		dispose();
	}
	
	/**
	 * Marks every prompt as filled, queues disabling of the inputs, then calls callback.logon on
	 * the current thread. On an exception, logonFailed reports it, the inputs are re-enabled and
	 * no action is signalled, so waitOnAction keeps waiting. On success, LOGON wakes the waiting
	 * caller.
	 */
	void logonButton_actionPerformed(ActionEvent e) {
		loggingOn = true;
		setStatusText("$LogonDialog.STATUS_TEXT_LOGON");
		// While every entry is true, a later setComponentsEnable(editableStatus) would disable all
		// inputs until logonFailed resets the user and password entries.
		setStatusFalse(editableStatus);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setComponentsEnable(false);
			}
		});

		try {
			setCursor(Cursor.WAIT_CURSOR);
			if (callback != null) {
				setStatusProgress(-2);
				callback.logon(compMap, this);
			}
		} catch (Exception ex) {
			logonFailed(ex.getMessage(), ex);
			setStatusText("$LogonDialog.STATUS_TEXT_LOGON_FAILED");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setComponentsEnable(true);
				}
			});
			setStatusText("$LogonDialog.STATUS_TEXT_INPUT");
			return;
		}
		signalAction(LOGON);
	}

	/**
	 * Sets every existing entry to true, i.e. marks all prompts as already filled.
	 */
	private void setStatusFalse(HashMap<String, Boolean> editableStatus) {
		Iterator i = editableStatus.keySet().iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			editableStatus.put(id, true);
		}
	}

	/**
	 * Opens a fresh ImportDialog whose refreshList callback rebuilds the NE choices from the
	 * imported entries, then chooses a default, updates the inputs and rewrites the stored lists.
	 * A failing initConfig is logged, but the dialog is still shown.
	 */
	void importButton_actionPerformed(ActionEvent e) {
		try{
			importDialog = new ImportDialog(
					new IImportCallback() {
						public void refreshList(Set<String> list) {
							Collection<String> ipList = new LinkedList<String>();
							Collection<String> neList = new LinkedList<String>();
							Collection<String> neNameList = new LinkedList<String>();
							Collection<String> duplicatedNames = new HashSet<String>();
							Map<String, Integer> nameCounters = new HashMap<String, Integer>();
							int counter = 0;
							int instantFlag = 0;
							if (list != null){
								// Each entry must contain " - " with the NE name before it and the
								// IP after it. Repeated names get a running suffix, e.g. A, A, B,
								// B, A becomes A, A(1), B, B(1), A(2). Each name keeps its own
								// counter.
								for (String l : list){
									// Each entry must have the form "name - ip"; the text before
									// the separator is the NE name and the text after it is the
									// address.
									String[] parts = l.split(" - ");
									String ip = parts[1];
									String ne = parts[0];
									String neName = ne;
									//check if any duplicated value in the ne name
									if (neList.contains(ne)){
										duplicatedNames.add(ne);
										counter = nameCounters.containsKey(ne) ? nameCounters.get(ne) : 0;
										counter++;
										nameCounters.put(ne, counter);
										ne = ne + "(" + counter + ")";
									}
									neList.add(ne);
									ipList.add(ip);	
									neNameList.add(neName);
								}
							}
							// Both lists grow together, so their sizes match and labels becomes a
							// copy of the suffixed names.
							List neNames = Arrays.asList(neList.toArray());
							List ipAddresses = Arrays.asList(ipList.toArray());
							List<String> labels = new LinkedList<String>();
							if (ipAddresses.size() == neNames.size()) {
								for (int i = 0; i < neNames.size(); i++) {
									String neName = (String) neNames.get(i);
									String label = neName;
									labels.add(label);
								}
							}
							String defIpStr = "";
							String defip = "";
							String defneName = "";
							// The stored default is either a plain IPv4 or IPv6 address or a full
							// "name - ip" entry; defIpStr keeps the address part only.
							String defVal = getDefaultValue("CRAFT.IP");
							if (defVal != null) {
								if (IPAddress.validate(defVal) || IPv6Address.validate(defVal)) {
									defIpStr = defVal;
								} else {
									String[] parts = defVal.split(" - ");
									defIpStr = parts[1];
								}
							} else {
								defVal = "";
							}

							//If the IP was in cache, set default label to ip, else set the first one to label
							for (String l : list){
								String[] parts = l.split(" - ");
								String ip = null;
								String neName = null;
								if (parts.length > 1) {
									ip = parts[1];
									neName = parts[0];
								}
								if (ip.equals(defVal) && (IPAddress.validate(defVal) || IPv6Address.validate(defVal))) {
									defip = ip;
									defneName = neName;
									defVal = defneName + " - " + defip;
									break;
								} else if (!ipAddresses.contains(defIpStr)){
									String obj = list.iterator().next();
									defVal = obj;
									String[] sections = defVal.split(" - ");
									defip = sections[1];
									defneName = sections[0];
									break;
								} else if (ip.equals(defIpStr)){
									defip = ip;
									defneName = neName;
									defVal = defneName + " - " + defip;
									break;
								}
							}

							// Each combo box gets the new labels while popups are suppressed and
							// input is flagged as system input. The default name is selected, the
							// filter is cleared, and the new model is captured before the flags
							// are restored. The IP text field receives the default address, or is
							// cleared when the import is empty.
							for (Object c : compMap.values()) {

								if (c instanceof JComboBox) {
									FilteredAutoComboBox filterCB = (FilteredAutoComboBox)c;
									neOriginalModel = (FilteredAutoComboBox.
											FilteredComboBoxModel)filterCB.getModel();
									filterCB.setSystemInput(true);
									filterCB.setPopupCouldVisible(false);
									filterCB.setData(labels.toArray()); //labels
									if ((defneName != null) && (labels.contains(defneName))) {
										filterCB.setSelectedItem(defneName);
									}
									filterCB.setFilter(null, true);
									neModel = (FilteredAutoComboBox.FilteredComboBoxModel) filterCB.getModel();
									updateNE();
									filterCB.setPopupCouldVisible(true);
									filterCB.setSystemInput(false);

								} else if (c instanceof AXXClientStartup.JTextFieldCallback) {
									AXXClientStartup.JTextFieldCallback jTextFieldCallback = (
											AXXClientStartup.JTextFieldCallback) c;
									NameCallback nc = jTextFieldCallback.getDefaultCallback();
									if (TranslationManager.getInstance().getString("$LogonDialog.IP_VAL").equals(nc.getPrompt())) {  //IP
										if ((defneName != null) && (labels.contains(defneName))) {
											jTextFieldCallback.setText(defip);
											continue;
										}
										if (labels.isEmpty()) {
											jTextFieldCallback.setText(null);
										}
									}
								}
							}
							// Focus is chosen again because the import may have filled or cleared
							// the host field.
							setFocusComp(compMap);
							setFocus();
							try {
								// The old lists are cleared before writing. CRAFT.IP stores full
								// entries, IPSECTION stores addresses and NESECTION stores the
								// unsuffixed names, each with its own default.
								removePrefsList("CRAFT.IP");
								removePrefsList("CRAFT.IPSECTION");
								removePrefsList("CRAFT.NESECTION");
								setPrefsList("CRAFT.IP", list, defVal);
								setPrefsList("CRAFT.IPSECTION", ipList, defip);
								setPrefsList("CRAFT.NESECTION", neNameList, defneName);
							} catch(BackingStoreException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			JDialogWrapper.setParent(this, true);
			importDialog.setFrameType("dialog");
			JDialogWrapper.setParent(null, false);
			importDialog.getFrame();
			importDialog.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
			importDialog.initUI();
			try {
				importDialog.initConfig();
			} catch (Exception ee) {
				log.error("failed initConfig on logon", ee);
			}
			importDialog.setVisible(true);

		}catch (Exception ee) {
			log.error("Logon dialog creation failed!", ee);
		}
	}


	/**
	 * Receives the imported entries; refreshList above expects each one as a name, " - ", and an
	 * address.
	 */
	interface IImportCallback{
		void refreshList(Set<String> list);
	}

	/**
	 * Paints its icon centred. setImage must run before painting and sets the preferred size to
	 * the icon size; for a 200x100 panel and a 50x20 icon, the image is drawn at (75, 40).
	 */
	class ImagePanel extends JPanel{
		ImageIcon image;
		public void setImage(ImageIcon image){
			this.image = image;
			setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			Image img = image.getImage();
			Dimension d = getSize();
			int x = ((d.width) / 2) - (image.getIconWidth() / 2);
			int y = ((d.height) / 2) - (image.getIconHeight() / 2);

			// Draw the image
			g.drawImage(img, x, y, null);
		}
	}

	/*
	 * @param id
	 * @param vals
	 * @param defVal
	 * @return the default value that was stored
	 * @throws BackingStoreException
	 */
	protected String setPrefsList(String id, Collection<String> vals, String defVal)
	throws BackingStoreException {
		//Check out parameters
		if (id == null || "".equals(id)){
			// An empty or null id is rejected because it would form bare keys such as ".0" and
			// ".DEFAULT".
			throw new IllegalArgumentException("The parameter 'id' is mandatory");
		}
		Preferences prefs = getLoginPrefs(); 

		//Set the custom values
		if (vals != null){
			// The default counts as present when its text occurs anywhere in the collection's
			// string form, so an address matches inside "A - ip1". Without a match, the default
			// becomes the address part of the first stored value, or the whole value if it has no
			// separator.
			boolean hasDefault = (defVal != null && defVal.trim().length() > 0) ? vals.toString().contains(defVal) : false;
			int idx = 0;
			for (Iterator<String> iter = vals.iterator(); iter.hasNext();) {
				String val = iter.next();
				if (val == null || "".equals(val)){
					continue;
				}
				if (!hasDefault && idx == 0) {
					String[] parts = val.split(" - ");
					if (parts.length > 1) {
						defVal = parts[1];

					} else {
						defVal = parts[0];
					}
				}
				// Values go under id.0, id.1 and so on; null or empty values are skipped without
				// using up an index.
				prefs.put(id + "." + idx, val);
				idx++;
			}
		}
		//Set the default
		if (!(defVal == null || "".equals(defVal))) {
			prefs.put(id + ".DEFAULT", defVal);
		}

		//Flush the preferences
		prefs.flush();
		return defVal;
	}

	/**
	 * Resets the progress bar on the event thread and reopens the user and password prompts, plus
	 * the IP and host prompts on Windows. A login mismatch asks the user whether to continue; any
	 * other error shows an error dialog and stops. When stopping, stored passwords are cleared and
	 * direct logon is turned off. The returned flag tells the caller whether to go on.
	 */
	public boolean logonFailed(String error, Exception ex) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setStatusProgress(0);
			}
		});
		if (error == null || error.length() == 0) {
			// Replaces a missing message so the dialog never shows an empty error text.
			error = "Unknown reason";
			ex.printStackTrace();
		}
		setCursor(Cursor.DEFAULT_CURSOR);
		editableStatus.put(userKey, false);
		editableStatus.put(passwordKey, false);
		if (OSUtil.isWindows()) {
			editableStatus.put(ipAddressKey, false);
			editableStatus.put(hostKey, false);
		}
		if (ex instanceof AxxLoginMismatchException) {
			if (showBooleanWarningDialog(error)) {
				loggingOn = true;
			} else {
				loggingOn = false;
			}
			log.warn(error, ex);
		} else {
			setStatusText("$LogonDialog.STATUS_TEXT_LOGON_FAILED");
			JOptionPane.showMessageDialog(getUI(), error, TranslationManager.getInstance().getString("$LogonDialog.STATUS_TEXT_LOGON_FAILED"),
					JOptionPane.ERROR_MESSAGE);
			log.error(error, ex);
			loggingOn = false;
		}

		if (!loggingOn) {
			cleanPwd();
			logonDirectly = false;
			setStatusText("$LogonDialog.STATUS_TEXT_LOGON_FAILED");
		}
		
		return loggingOn;
	}

	public void displayWarning(String header, String msg) {
		setCursor(Cursor.DEFAULT_CURSOR);
		JOptionPane.showMessageDialog(getUI(), msg,
				header,
				JOptionPane.WARNING_MESSAGE);
		log.warn(msg);
	}

	// signals that the user has done some action (e.g. logon or cancel)
	private void signalAction(int state) {
		synchronized (this) {
			this.state = state;
			this.notifyAll();
		}
	}

	/**
	 * Blocks until the next signalAction; a signal raised before this thread starts waiting does
	 * not wake it. An interrupt ends the wait early and returns whatever state holds.
	 */
	public int waitOnAction() {
		synchronized (this) {
			try {
				this.wait();
			} catch (InterruptedException e) {
			}
		}

		return state;
	}

	public void logonFailed() {
		JOptionPane.showMessageDialog(getUI(), "Unknown system error, program exit!", "System Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Runs the base cleanup first, then detaches the input panel and its listeners.
	 */
	public void cleanUp() {
		super.cleanUp();
		cleanInputPanel();
	}

	/**
	 * Clears the password held by each password callback so a failed attempt does not keep it for
	 * the next one.
	 */
	private void cleanPwd() {
		Iterator i = compMap.keySet().iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			Object comp = compMap.get(id);
			if ((comp instanceof AXXClientStartup.JPasswordFieldCallback)) {
				PasswordCallback jpc = ((AXXClientStartup.JPasswordFieldCallback) comp).getDefaultCallback();
				jpc.setPassword(null);
			}
		}
	}

	/**
	 * Drops the address and name lists but keeps CRAFT.IP, then signals CANCEL so any waiting
	 * caller wakes up.
	 */
	public void dispose() {
		removePrefsList("CRAFT.IPSECTION");
		removePrefsList("CRAFT.NESECTION");
		super.dispose();
		signalAction(CANCEL);
	}
	
    /**
     * Returns null when no NE combo box or model exists.
     */
    private String getNESelectedItem() {
        return isEmptyNE() ? null : (String) neModel.getSelectedItem();
    }

	/**
	 * Reads "<id>.DEFAULT" from the Login node, or null when it is unset.
	 */
	protected String getDefaultValue(String id) {
		Preferences prefs = getLoginPrefs(); 
		return prefs.get(id + ".DEFAULT", null);
	}
	
    /**
     * Matches by prefix, so "CRAFT.IP" also removes the CRAFT.IPSECTION keys. Returns the removed
     * values. A storage failure is logged and returns whatever was collected up to that point.
     */
    protected Set<String> removePrefsList(String id){
		Set<String> result = new HashSet<String>();
    	Preferences prefs = getLoginPrefs();

    	try {
    		String[] keys = prefs.keys();
    		for(String k : keys){
    			if (k.startsWith(id)){
    				result.add(prefs.get(k, null));
    				prefs.remove(k);
    			}
    		}
    		prefs.flush();
    	} catch (BackingStoreException e) {
    		e.printStackTrace();
    		log.warn("Clear " + id + " failed.", e);
    	}
		return result;
    }
    
	/**
	 * A per-OS-user preferences node shared by every method that reads or writes the stored lists.
	 */
	private Preferences getLoginPrefs(){
		Preferences userRoot = Preferences.userRoot();
		return userRoot.node("Login");
	}
	
	/**
	 * The editor component must be a FilteredAutoComboBox.AutoTextField; it receives every item of
	 * neModel as its source data.
	 */
	private void updateDataList() {
		FilteredAutoComboBox.AutoTextField autoField = (FilteredAutoComboBox.AutoTextField) comboBoxNE.getEditor().
				getEditorComponent();
		autoField.updateDataList(getAllModelItemsList()); //init original data
	}

	/**
	 * Stores the index and text of the current NE selection, only when a combo box with a model
	 * exists.
	 */
	private void recordOldSelectedItem() {
		if (!isEmptyNE()) {
			lastNESelectedIndex = neModel.getIndexOf(getNESelectedItem());
			lastNESelected = getNESelectedItem();
		}
	}
	/**
	 * Reads indices up to getTotalSize through getElementAtTotal instead of the visible size, and
	 * throws if no combo box model has been captured yet.
	 */
	private List<String> getAllModelItemsList() {
		if (neModel == null) {
			throw new RuntimeException(
					"neOriginalModel object never finished initializtion");
		}
		List<String> list = new ArrayList();
		int size = neModel.getTotalSize();
		for (int i = 0; i < size; i++) {
			String fullTmp = (String) neModel.getElementAtTotal(i);
			list.add(fullTmp);
		}
		return list;
	}
	private boolean isEmptyNE() {
		return comboBoxNE == null || comboBoxNE.getModel() == null;
	}

	/**
	 * Static shortcut for a translation lookup, used for the button tooltips.
	 */
	private static String getString(String propKey) {
		return TranslationManager.getInstance().getString(propKey);
	}

}
