/*
 * Builds a logon dialog whose input rows come from a map of translation keys to Swing components,
 * placed at bounds read from the "input" configuration. An ILogonCallback decides through canLogon
 * whether the logon button is enabled and performs the logon itself. Key, focus and action
 * listeners on the inputs keep the button state current and let Enter trigger logon or exit.
 * Another thread calls waitOnAction, which blocks on this dialog's monitor until the logon button,
 * the exit button or dispose calls signalAction. reinit resets the state to WAITING, after
 * cleanInputPanel has detached the old listeners and the new panel has been built.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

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

import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.security.AxxLoginMismatchException;

/**
 * Dialog for user logon.
 */
public class LogonDialog extends BrandDialog {
    /**
     * Values of state: WAITING until a button or dispose calls signalAction with LOGON or CANCEL,
     * which also wakes the threads in waitOnAction.
     */
    public static final int WAITING = 0;
    public static final int LOGON = 1;
    public static final int CANCEL = 2;

    /**
     * Input that receives focus after showing or rebuilding; cleanInputPanel resets it to null so
     * that createInput picks it again.
     */
    private JComponent focusComp;
    
    private AxxButton logonButton = new AxxButton();
    private AxxButton exitButton = new AxxButton();

    /**
     * Shared by createInput, the listeners, setComponentsEnable and every canLogon call;
     * createInput swaps in a default user and password map when this is null.
     */
    private Map compMap = null;
    private ILogonCallback callback = null;
    
    private Font inputFont = defaultFont;
    private Font compFont = defaultFont;

    /**
     * autoLogon hides the statusbar buttons and skips creating the button panel; loggingOn, while
     * true, stops actionListener from re-enabling the logon button.
     */
    private boolean autoLogon = false;
    private boolean loggingOn = false;

    private JPanel inputPanel;
    /**
     * Stays null if reading the input configuration fails before it is created; the panel then
     * keeps its default bounds.
     */
    private Rectangle inputBounds;

    /**
     * Read and written only under this dialog's monitor, except the final read in waitOnAction.
     */
    private int state = WAITING;

    /**
     * Only stores the map, the callback and some flags; the components are built later, when
     * setConfig calls addInput.
     */
    public LogonDialog(LinkedHashMap logonComponents, ILogonCallback logonCallback, boolean autoLogon) {
        this.autoLogon = autoLogon;
        
        MgtUtil.setName(logonButton, "Logon");
        MgtUtil.setName(exitButton, "Exit");

        if (autoLogon) {
            hideStatusbarButtons = true;
        }
        
        compMap = logonComponents;
        callback = logonCallback;

        setIgnoreSizeConfig(true);
        setConfigMode(6, 4);
    }

    public boolean isAutoLogon() {
        return autoLogon;
    }

    public void initUI() {
        // A logon context is created only when none is set, and its dialog parent becomes this
        // content pane.
        if (appContext == null) {
            appContext = new LogonApplicationContext();
            appContext.setDialogParent(getContentPane());
        }

        super.initUI();

        // The System context's dialog parent is also redirected here; a missing manager or context
        // is only logged, and initialisation goes on.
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

    public void setConfig(Env env) {
        super.setConfig(env);

        // addInput ends by calling reinit, so the input panel exists before the buttons are
        // configured.
        addInput(env.getEnv("input"));

        if (!autoLogon) {
            addButtons(env.getEnv("buttons"));
        }

        logonButton.setAutoRaise(false);
        exitButton.setAutoRaise(false);

        // Enable the logon button only if the callback allows logon
        logonButton.setEnabled(callback.canLogon(compMap));

        AxxWindowButtonUI buttonUI = AxxWindowButtonUI.createUI();
        logonButton.setUI(buttonUI);
        exitButton.setUI(buttonUI);

        if (flat) {
            makeFlat(logonButton, true);
            makeFlat(exitButton, true);
        }
    }

    private void addInput(Env env) {
        try {
            // A missing dim throws a NullPointerException that the catch logs, leaving inputBounds
            // null; reinit still builds the panel.
            compFont = env.getFont("cfont", defaultFont);
            inputFont = env.getFont("font", defaultFont);
            Dimension dim = env.getDimension("dim", null);
            Point p = env.getPoint("pos", null);

            inputBounds = new Rectangle(0, 0, dim.width, dim.height);
            
            // pos is the anchor point. Example: pos (300, 120) and dim (200, 60) with center gives
            // x 300 - 100 = 200; with right it gives x 100, so pos.x is the right edge. An unknown
            // align leaves the bounds at 0, 0.
            String align = env.getString("align", "center").toLowerCase();
            if ("center".equals(align)) {
                inputBounds.translate(p.x - inputBounds.width / 2, p.y);
            } else if ("left".equals(align)) {
                inputBounds.translate(p.x, p.y);
            } else if ("right".equals(align)) {
                inputBounds.translate(p.x - inputBounds.width, p.y);
            }
        } catch (Exception ex) {
            log.error("Failed creating login dialog", ex);
        }

        reinit(compMap);
    }

    /**
     * The parameter shadows the field, which is assigned separately below when the default map is
     * used.
     */
    private JPanel createInput(Map compMap) {
        if (!autoLogon) {
            setStatusText("$LogonDialog.STATUS_TEXT_INPUT");
        } else {
            setStatusText("$LogonDialog.STATUS_TEXT_LOGON");
        }

        // The default user and password fields replace a null map, both for this panel and in the
        // field compMap.
        if (compMap == null) {
            OrderedMap c = new OrderedMap();
            c.put("$LogonDialog.LOGON", new JTextField());
            c.put("$LogonDialog.PASSWORD", new JPasswordField());

            compMap = c;
            this.compMap = c;
        }

        JPanel inputPanel = new JPanel();
        inputPanel.setOpaque(false);
        inputPanel.setLayout(new GridBagLayout());

        JComponent lastComp = null;
        JComponent firstComp = null;

        int pos = 0;
        JComponent c = null;
        // Each map entry becomes grid row pos. The label goes in column 0 with no weight, the
        // component in column 1 with weightx 1.0 so it takes the extra width, and both get a 5
        // pixel bottom gap.
        for (Iterator i = compMap.keySet().iterator(); i.hasNext();) {
            String id = (String) i.next();
            c = (JComponent) compMap.get(id);

            if (firstComp == null)
                firstComp = c;

            String labelText = "";
            // An empty id gives an unnamed blank label. Otherwise the translation gets its first
            // letter upper-cased and a colon added, e.g. "password" becomes "Password:".
            if (id.length() > 0) {
                labelText = TranslationManager.getInstance().getString(id);
                labelText = Character.toUpperCase(labelText.charAt(0)) + labelText.substring(1) + ":";
            }

            JLabel label = new AliasedLabel();

            if (!labelText.equals(""))
                   MgtUtil.setName(label, TranslationManager.getInstance().getString(id));
            
            label.setText(labelText);
            label.setFont(inputFont);
            label.setForeground(fgColor);
            label.setHorizontalAlignment(JLabel.RIGHT);

            Dimension d = label.getPreferredSize();
            // Pads the label's preferred width by one pixel per character.
            label.setPreferredSize(new Dimension(d.width + labelText.length(), d.height));

            c.setFont(compFont);

            // Force the height to be at least preferred,
            // in case it is reused. x will then be locked by grid layout
            d = c.getPreferredSize();
            // Width 10 is a placeholder; the grid layout's weightx decides the real width, and
            // only the preferred height is kept.
            c.setPreferredSize(new Dimension(10, d.height));

            // Add Key listener to JComboBox's
            if (c instanceof JComboBox) {
                JComboBox combo = (JComboBox) c;
                Component comboEditor = combo.getEditor().getEditorComponent();
                comboEditor.addKeyListener(keyModifyListener);
                combo.addActionListener(actionListener);
            } else {
                if (c instanceof JLabel) {
                    c.setForeground(fgColor);
                } else if (c instanceof JTextComponent) {
                    c.addFocusListener(selectAllTextListener);
                }
            }

            // Every input gets the key listener, so Enter in any field can trigger logon.
            c.addKeyListener(keyModifyListener);

            // Add component to panel
            inputPanel.add(label,
                new GridBagConstraints(0, pos, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 0), 0, 0));

            inputPanel.add(c,
                new GridBagConstraints(1, pos, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 0), 0, 0));

            // The first component wins unless a later one is a password field. Example: USER,
            // COMMUNITY, IP text fields focus USER; the default map focuses the password field.
            if (focusComp == null)
                focusComp = c;
            else if (c instanceof JPasswordField)
                focusComp = c;

            pos++;
        }

        // lastComp is still null here, so it becomes the last row's component, giving the Tab
        // cycle last input → logon → exit → first input.
        if (lastComp == null)
            lastComp = c;

        lastComp.setNextFocusableComponent(logonButton);
        exitButton.setNextFocusableComponent(firstComp);
        logonButton.setNextFocusableComponent(exitButton);

        return inputPanel;
    }

    /**
     * Resets state to WAITING even when rebuilding fails, so a later waitOnAction waits for the
     * user. No waiter is notified here.
     */
    public void reinit(Map compMap) {
        try {
            // Assigned first so that the listeners and canLogon see the new map.
            this.compMap = compMap;

            // Without this, the old panel would stay inside centerPanel, and components reused
            // from the old map would gain a second set of listeners.
            cleanInputPanel();

            inputPanel = createInput(compMap);
            if (inputBounds != null) {
                inputPanel.setBounds(inputBounds);
            }

            centerPanel.add(inputPanel);
            
            centerPanel.validate();
            centerPanel.repaint();
            
            // Undoes the disabling done at logon start; the logon button is then recomputed from
            // canLogon and so may end up disabled.
            setComponentsEnable(true);
            
            // Enables login button
            logonButton.setEnabled(callback.canLogon(this.compMap));

            // Deferred to the event queue so that the focus request runs after the events already
            // queued by the rebuild.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (focusComp != null) {
                        focusComp.requestFocus();
                    }
                }
            });
        } catch (Exception e) {
        	e.printStackTrace();
            log.error("Failed updating logon dialog", e);
        }
        // Outside the try, so the reset happens even when the rebuild throws.
        synchronized (this) {
            state = WAITING;
        }
    }

    private void cleanInputPanel() {
        if (inputPanel != null) {
            // Only direct children are visited, i.e. the labels and input components added by
            // createInput.
            Component[] comps = inputPanel.getComponents();
            for (int i = 0; i < comps.length; i++) {
                Component comp = comps[i];
                comp.removeKeyListener(keyModifyListener);
                comp.removeFocusListener(selectAllTextListener);
                if (comp instanceof JComboBox) {
                    JComboBox combo = (JComboBox) comp;
                    Component editor = combo.getEditor().getEditorComponent();
                    editor.removeKeyListener(keyModifyListener);
                    combo.removeActionListener(actionListener);
                }
            }

            inputPanel.removeAll();
            centerPanel.remove(inputPanel);
            
            focusComp = null;
        }
    }

    /**
     * Trims the text, except in password fields, and selects all of it on focus, so typing
     * replaces the old value.
     */
    private FocusListener selectAllTextListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            JTextComponent c = (JTextComponent) e.getComponent();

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
     * On release of a non-action key, any combo whose editor text is empty has its selection
     * cleared, so canLogon sees no value; then the logon button is recomputed.
     */
    private KeyListener keyModifyListener = new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
            if (!e.isActionKey()) {
                JComponent c = null;
                for (Iterator i = compMap.keySet().iterator(); i.hasNext();) {
                    String id = (String) i.next();
                    c = (JComponent) compMap.get(id);
                    if (c instanceof JComboBox) {
                        if ("".equals(((JComboBox) c).getEditor().getItem())) {
                            ((JComboBox) c).setSelectedItem(null);
                        }
                    }
                }

                logonButton.setEnabled(callback.canLogon(compMap));
            }
        }

        // Enter on the exit button cancels; Enter elsewhere logs on only when canLogon allows it,
        // even if the logon button is disabled for another reason.
        @Override
        public void keyPressed(KeyEvent e) {
        	if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getComponent().equals(exitButton)) {
                exitButton_actionPerformed(null);
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER && callback.canLogon(compMap)) {
                logonButton_actionPerformed(null);            	
            }
        }
    };

    // If a combo box edit field is changed then
    // the actionListener will be notified
    private ActionListener actionListener = new ActionListener() {
        // Skipped while loggingOn, so that a combo event during a logon attempt cannot re-enable
        // the button.
        public void actionPerformed(ActionEvent e) {
            if (!loggingOn)
                logonButton.setEnabled(callback.canLogon(compMap));
        }
    };

    private void addButtons(Env env) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        logonButton.setFocusPainted(false);
        // Both buttons are fixed at 70 by 22 and separated by the configured "space", 10 pixels by
        // default.
        logonButton.setPreferredSize(new Dimension(70, 22));
        logonButton.setText("$LogonDialog.LOGON");
        logonButton.setDefaultCapable(true);
        logonButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logonButton_actionPerformed(e);
            }
        });

        exitButton.setDefaultCapable(false);
        exitButton.setFocusPainted(false);
        exitButton.setPreferredSize(new Dimension(70, 22));
        exitButton.setText("$EXIT");
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitButton_actionPerformed(e);
            }
        });
        // Lets Enter on the focused exit button reach keyPressed.
        exitButton.addKeyListener(keyModifyListener);
        
        int space = env.getInt("space", 10);
        buttonPanel.add(logonButton);
        buttonPanel.add(new AxxSpace(space, 0));
        buttonPanel.add(exitButton);

        add(buttonPanel, env);
    }

    /**
     * Used with false at logon start and with true by reinit; focus moves to the logon button
     * either way.
     */
    public void setComponentsEnable(boolean enable) {
        for (Iterator i = compMap.keySet().iterator(); i.hasNext();) {
            String id = (String) i.next();
            JComponent c = (JComponent) compMap.get(id);
            c.setEnabled(enable);
        }

        logonButton.setEnabled(enable);
        exitButton.setEnabled(enable);

        setCloseButtonEnabled(enable);
        logonButton.requestFocus();
    }

    public void setVisible(boolean vis) {
        super.setVisible(vis);
        // Set on each call so that Enter in the window activates logon.
        setDefaultButton(logonButton);
        if (vis) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (focusComp != null) {
                        focusComp.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * dispose also signals CANCEL, so waiters see CANCEL either way.
     */
    void exitButton_actionPerformed(ActionEvent e) {
        signalAction(CANCEL);
        dispose();
    }

    /**
     * Runs callback.logon on the calling thread, usually the event thread, with this dialog as the
     * status. An exception is routed to logonFailed, and LOGON is signalled afterwards even when
     * the attempt failed.
     */
    void logonButton_actionPerformed(ActionEvent e) {
        loggingOn = true;
        setStatusText("$LogonDialog.STATUS_TEXT_LOGON");
        setComponentsEnable(false);

        try {
            setCursor(Cursor.WAIT_CURSOR);
            if (callback != null) {
                setStatusProgress(-2);
                callback.logon(compMap, this);
            }
        } catch (Exception ex) {
            logonFailed(ex.getMessage(), ex);
        }

        // Signal ok
        signalAction(LOGON);
    }

    /**
     * Returns the final loggingOn. For a login mismatch it follows the user's answer in the yes/no
     * warning; for any other error it shows an error dialog and returns false. An empty message
     * becomes "Unknown reason".
     */
    public boolean logonFailed(String error, Exception ex) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The progress reset is queued on the event thread, so it runs after this method
                // has returned.
                setStatusProgress(0);
            }
        });

        if (error == null || error.length() == 0) {
            error = "Unknown reason";
            ex.printStackTrace();
        }

        setCursor(Cursor.DEFAULT_CURSOR);
        setStatusText("$LogonDialog.STATUS_TEXT_LOGON_FAILED");
        if ((Object) ex instanceof AxxLoginMismatchException) {
            if (showBooleanWarningDialog(error)) {
                loggingOn = true;
            } else {
                loggingOn = false;
            }
            log.warn(error, ex);
        } else {
            JOptionPane.showMessageDialog(getUI(), error, TranslationManager.getInstance().getString(
                    "$LogonDialog.STATUS_TEXT_LOGON_FAILED"), JOptionPane.ERROR_MESSAGE);
            log.error(error, ex);
            loggingOn = false;
        }

        return loggingOn;
    }

    public void displayWarning(String header, String msg) {
        setCursor(Cursor.DEFAULT_CURSOR);
        JOptionPane.showMessageDialog(getUI(), msg, header, JOptionPane.WARNING_MESSAGE);
        log.warn(msg);
    }

    /**
     * notifyAll wakes every thread blocked in waitOnAction, not just one.
     */
    private void signalAction(int state) {
        synchronized (this) {
            this.state = state;
            notifyAll();
        }
    }

    /**
     * Waits only while the state is WAITING, so a signal sent earlier is not lost. There is a
     * single wait, so an interrupt returns the current state, which may still be WAITING.
     */
    public int waitOnAction() {
        synchronized (this) {
            if (state == WAITING) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                }
            }
        }
        return state;
    }

    /**
     * Also detaches the input listeners, which the superclass does not know about.
     */
    public void cleanUp() {
        super.cleanUp();
        cleanInputPanel();
    }

    /**
     * Draws the icon centred, e.g. a 50x40 icon in a 200x100 panel at (75, 30). setImage must be
     * called before the first paint.
     */
    class ImagePanel extends JPanel {
        ImageIcon image;

        public void setImage(ImageIcon image) {
            this.image = image;
            setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            Image img = image.getImage();
            Dimension d = getSize();
            int x = (d.width / 2) - (image.getIconWidth() / 2);
            int y = (d.height / 2) - (image.getIconHeight() / 2);

            g.drawImage(img, x, y, null);
        }
    }
    
    /**
     * Closing the window by any route releases threads in waitOnAction with CANCEL.
     */
    public void dispose() {
    	super.dispose();
    	signalAction(CANCEL);
    }

    /**
     * Runs the dialog standalone with user, community and IP fields and a callback that logs on no one.
     */
    public static void main(String[] args) {
        // the layout is in the AXXTMN configuration; the dialog logs on no one, so it starts the
        // framework without the services of a profile (preInit's last step finds no such profile)
        Client.startupId = "AXXTMN";
        // The environment exception is ignored so that the dialog still opens for layout checks.
        try {
            Client.preInit(null, null, "LogonDialog");
        } catch (EnvironmentException e) {
        }
        OrderedMap comps = new OrderedMap();
        comps.put("$LogonDialog.USER", new JTextField());
        comps.put("$LogonDialog.COMMUNITY", new JTextField("public"));
        comps.put("$LogonDialog.IP", new JTextField());

        // This callback always allows logon and does nothing, so pressing logon only signals
        // LOGON.
        LogonDialog logonDialog = new LogonDialog(comps, new ILogonCallback() {
            public void cancelLogon() {
            }

            public boolean canLogon(Map logonComponents) {
                return true;
            }

            public void logon(Map logonComponents, IStatus status) {
            }
        }, false);
        logonDialog.setFrameType(JFrameWrapper.class);
        logonDialog.initUI();
        logonDialog.initConfig();
        // Closing the standalone dialog ends the program through the close operation set here.
        logonDialog.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);
        logonDialog.setVisible(true);
    }
}
