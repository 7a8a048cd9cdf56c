/*
 * Shows a dialog where the user picks a Java properties file of host and IP entries and imports
 * them into a list of choices. The constructor fills an ordered map with the path field and the
 * mode panel, and setConfig builds the input panel from it and adds the Import and Cancel buttons.
 * Typing or browsing enables Import only while the path is not blank. Import runs ImportRunnable,
 * which reads the file into "host - ip" strings, merges them with the stored "CRAFT.IP" list in
 * append mode and hands the result to the callback. The dialog disposes itself afterwards, which
 * also restores the tooltip delay that initUI raised.
 */
package no.dravivio.client.gui;

import static no.dravivio.client.gui.ImportDialogConstants.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.file.filters.GenericFileFilter;
import no.dravivio.common.Env;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.lang.TranslationManager;

/**
 * Import dialog, lets the user pick a properties file and import its entries.
 */
public class ImportDialog extends BrandDialog
{
  private JComponent focusComp;
  private AxxButton browseButton = new AxxButton();
  private AxxButton loadButton = new AxxButton();
  private AxxButton exitButton = new AxxButton();
  private Map compMap = null;
  private Font inputFont = defaultFont;
  private Font compFont = defaultFont;
  private JPanel inputPanel;
  private Rectangle inputBounds;
  private JTextField path  = new JTextField();
  private ImportDialogModePanel mode = new ImportDialogModePanel();
  /**
   * Receives the merged set of choices once an import has read its file.
   */
  private TMLogonDialog.IImportCallback callback;

  /**
   * Applied to the trimmed path text; the file is loaded only when the path ends in ".properties".
   */
  private Pattern fileSuffixPattern = Pattern.compile("\\.properties$");

  /**
   * Joins host and IP when building each imported choice, and matches the " - " that setPrefsList
   * splits on.
   */
  private static String hostAndIpSeparator = " - ";

  /**
   * Static, so one chooser serves every dialog instance and keeps its current directory between
   * them.
   */
  private static JFileChooser chooser = new PropertyFileChooser();
  /**
   * Holds the global tooltip dismiss delay saved by initUI, so dispose can put it back.
   */
  private int tooltipdismissdelay= 4000;
  
  /**
   * Shown as the tooltip of both the path field and the browse button; its length is why initUI
   * lengthens the dismiss delay.
   */
  private String tooltiptext = "<html>The import file must be the Java properties format." + "<br>" + "The input could for example be in the following format:" + "<br>" +
    		"10.20.30.40" + "<br>" + "10.20.30.40 - TN" + "<br>" + "TN - 10.20.30.40" + "<br>" + "Please be aware of duplicated NE Filter will be overwritten" +
    		"<br>" + "if use the dash separator ( - ) when importing finished.</html>";
  
  /**
   * Creates a new import dialog.
   * 
   * @param callback
   */
  public ImportDialog(TMLogonDialog.IImportCallback callback)
  {
    super();
    this.callback = callback;
    // Insertion order fixes the rows of the input panel, so the path goes on row 0, beside the
    // browse button, and the mode panel goes on row 1.
    compMap = new OrderedMap();
    
    path.setToolTipText(tooltiptext);
    compMap.put(TranslationManager.getInstance().getString(STR_PATH), path);
    compMap.put(TranslationManager.getInstance().getString(STR_MODE), mode);
    setIgnoreSizeConfig(true);
    setConfigMode(6, 4);
  }

  /**
   * initUI sets the application context and tooltip dismiss tactic. Extension
   * to super.
   */
  public void initUI()
  {
    //only create app. context once in this class
    if (appContext == null)
    {
       // Created only while no context is set, so calling initUI again keeps the same context.
       appContext = new ImportDialogApplicationContext();
      // as default add this dialog as the dialog parent
      appContext.setDialogParent(getContentPane());
    }

    super.initUI();

    // discover main IDAL application contexts for processing
    ApplicationManager am = ApplicationManager.getInstance();
    if (am != null)
    {
      ApplicationContext ac = am.getApplicationContext("System");
      if (ac != null)
      {
        ac.setDialogParent(getContentPane());
        // The current delay is saved before it is raised to 20000 ms, and dispose restores it;
        // this happens only when the System context exists, otherwise dispose restores the 4000 ms
        // default.
        tooltipdismissdelay = ToolTipManager.sharedInstance().getDismissDelay();
        ToolTipManager.sharedInstance().setDismissDelay(20000);
      }
      else
      {
        log.fatal("System ApplicationContext could not be found!");
      }
    }
    else
    {
      log.fatal("Application Manager is not running");
    }

  }

  /**
   * Internal setup.
   * 
   * @param e
   */
  public void setConfig(Env e)
  {
    super.setConfig(e);

    // The "input" settings must be applied before the buttons, since addInput builds the panel
    // that the focus order of the buttons is chained into.
    addInput(e.getEnv("input"));
    addButtons(e.getEnv("buttons"));

    browseButton.setAutoRaise(false);
    loadButton.setAutoRaise(false);
    exitButton.setAutoRaise(false);

    // One UI instance is shared by all three buttons.
    AxxWindowButtonUI buttonUI = AxxWindowButtonUI.createUI();
    browseButton.setUI(buttonUI);
    loadButton.setUI(buttonUI);
    exitButton.setUI(buttonUI);

    if (flat)
    {
      makeFlat(browseButton, true);
      makeFlat(loadButton, true);
      makeFlat(exitButton, true);
    }
  }

  /**
   * Reads fonts and bounds of the input area and builds the input panel.
   * 
   * @param e
   */
  private void addInput(Env e)
  {
    try
    {
      // create base input components and add to map
      compFont = e.getFont("cfont", defaultFont); // component font
      inputFont = e.getFont("font", defaultFont);

      // A missing "dim" or "pos" throws inside the try; the error is logged, inputBounds may stay
      // null, and the panel is still built by reinit below without explicit bounds.
      Dimension dim = e.getDimension("dim", null);
      Point p = e.getPoint("pos", null);
      inputBounds = new Rectangle(0, 0, dim.width, dim.height);

      // "pos" is read as the anchor: for center the box starts half its width to the left, for
      // right a full width to the left. With dim 300x60 and pos (200,50), center gives x=50 and
      // right gives x=-100, with y=50 in both. Any other value leaves the box at (0,0).
      String align = e.getString("align", "center").toLowerCase();
      if ("center".equals(align))
      {
        inputBounds.translate(p.x - inputBounds.width / 2, p.y);
      }
      else if ("left".equals(align))
      {
        inputBounds.translate(p.x, p.y);
      }
      else if ("right".equals(align))
      {
        inputBounds.translate(p.x - inputBounds.width, p.y);
      }

    }
    catch (Exception ex)
    {
      log.error("Failed creating login dialog", ex);
    }

    reinit(compMap);
  }

  /**
   * Create input panel with the path and mode components.
   * 
   * @return the input panel
   */
  private JPanel createInput(Map compMap)
  {
    // Resets the status to the prompt for a path whenever the panel is rebuilt.
    setStatusText(STR_STATUS_TEXT_INPUT);

    if (compMap == null)
    {
      OrderedMap c = new OrderedMap();

      compMap = c;
    }

    JPanel inputPanel = new JPanel();
    inputPanel.setOpaque(false);
    inputPanel.setLayout(new GridBagLayout());

    JComponent lastComp = null;
    JComponent firstComp = null;
    int pos = 0;

    JComponent c = null;
    for (Iterator i = compMap.keySet().iterator(); i.hasNext();)
    {
      String id = (String) i.next();
      c = (JComponent) compMap.get(id);
      if (firstComp == null)
      {
        firstComp = c;
      }

      String labelText = "";
      if (id.length() > 0)
      {
        labelText = TranslationManager.getInstance().getString(id);
        // Capitalizes the first letter and adds a colon, so a translated "path" becomes "Path:";
        // an empty id gives an unlabeled row.
        labelText = Character.toUpperCase(labelText.charAt(0)) + labelText.substring(1) + ":";
      }

      JLabel label = new AliasedLabel();
      label.setText(labelText);
      label.setFont(inputFont);
      label.setForeground(fgColor);
      label.setHorizontalAlignment(SwingConstants.RIGHT);

      Dimension d = label.getPreferredSize();
      // Widens the label by one pixel per character of its text.
      label.setPreferredSize(new Dimension(d.width + labelText.length(), d.height));

      c.setFont(compFont);
      
      d = c.getPreferredSize();
      // A preferred width of 10 lets the GridBag weight of 1.0 size the field by the space left
      // over, not by its content.
      c.setPreferredSize(new Dimension(10, d.height));

      if (c instanceof JComboBox)
      {
        JComboBox combo = (JComboBox) c;
        // An editable combo box gets key events in its editor component, so the listener goes
        // there as well as on the box.
        combo.getEditor().getEditorComponent().addKeyListener(keyModifyListener);
      }
      else
      {
        if (c instanceof JTextComponent)
          c.addFocusListener(selectAllTextListener);
        else
          c.setForeground(fgColor);
      }

      c.addKeyListener(keyModifyListener);

      inputPanel.add(label, new GridBagConstraints(0, pos, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

      inputPanel.add(c, new GridBagConstraints(1, pos, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

      // The first component gets focus unless a later one is a password field, which then takes
      // over.
      if (focusComp == null || c instanceof JPasswordField)
      {
        focusComp = c;
      }

      pos++;
    }

    browseButton.setFocusPainted(false);
    browseButton.setPreferredSize(new Dimension(60, 22));
    browseButton.setText(STR_BROWSE);
    browseButton.setDefaultCapable(true);
    browseButton.setToolTipText(tooltiptext);
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        browseButton_actionPerformed(e);
      }
    });
    // Sits in column 2 of row 0, to the right of the first input component.
    inputPanel.add(browseButton,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 0, 0));

    if (lastComp == null)
    {
      lastComp = c;
    }

    // setup focus traversal order
    lastComp.setNextFocusableComponent(firstComp);
    // Cycles focus load, browse, exit, load, with the last input row pointing back to the first.
    loadButton.setNextFocusableComponent(browseButton);
    browseButton.setNextFocusableComponent(exitButton);
    exitButton.setNextFocusableComponent(loadButton);

    return inputPanel;
  }

  /**
   * Reinitializes the input panel of the dialog.
   * 
   * @param compMap
   */
  public void reinit(Map compMap)
  {
    try
    {
      cleanInputPanel();

      // Built from the compMap field filled in the constructor.
      inputPanel = createInput(this.compMap);
      if (inputBounds != null)
      {
        inputPanel.setBounds(inputBounds);
      }
      centerPanel.add(inputPanel);

      centerPanel.validate();
      centerPanel.repaint();
      setComponentsEnable(true);

      // Deferred to the event queue so focus is requested after the new panel has been laid out.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (focusComp != null)
          {
            focusComp.requestFocus();
          }
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.error("Failed updating logon dialog", e);
    }
  }

  /**
   * Procedure to close down all components added to a panel by a constructor.
   */
  private void cleanInputPanel()
  {
    if (inputPanel != null)
    {
      Component[] comps = inputPanel.getComponents();
      for (int i = 0; i < comps.length; i++)
      {
        Component comp = comps[i];
        // Detaches the shared key listener from each old component, including a combo box editor,
        // so that rebuilding the panel does not leave the listener on components that are dropped.
        comp.removeKeyListener(keyModifyListener);
        if(comp instanceof JComboBox)
        {
          JComboBox combo = (JComboBox) comp;
          combo.getEditor().getEditorComponent().removeKeyListener(keyModifyListener);
        }
      }
      inputPanel.removeAll();
      centerPanel.remove(inputPanel);
      // Cleared so createInput picks the focus target again from the new components.
      focusComp = null;
    }
  }

  
  private FocusListener selectAllTextListener = new FocusListener()
  {
    public void focusGained(FocusEvent e)
    {
      JTextComponent c = ((JTextComponent) e.getComponent());
      // The text is trimmed on focus and then fully selected, so typing replaces the whole path.
      String t = c.getText().trim();
      
      if(t != null)
        c.setText(t);

      c.setSelectionStart(0);
      c.setSelectionEnd(c.getText().length());
    }

    public void focusLost(FocusEvent e)
    {
    }
  };

  private KeyListener keyModifyListener = new KeyAdapter()
  {
    @Override
    public void keyReleased(KeyEvent e)
    {
      if (!e.isActionKey())
      {
        // The load button follows the path text after each non-action key, such as letters or
        // backspace but not arrows or function keys.
        loadButton.setEnabled(!isEmptyPath());
        
        if(!isEmptyPath())
          setStatusText(STR_STATUS_TEXT_LOAD);
        else
          setStatusText(STR_STATUS_TEXT_INPUT);
          
      }
    }
    

    @Override
    public void keyPressed(KeyEvent e)
    {
      // Attached to the exit button in addButtons, so Enter on a focused Cancel closes the dialog
      // like a click.
      if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getComponent().equals(exitButton))
      {
        // makes the cancel button as a default button
        exitButton_actionPerformed(null);
      }
      else if (KeyEvent.getKeyText(e.getKeyCode()).equals("Enter")) {

      }
    }
  };
  
  private boolean isEmptyPath()
  {
    // Blank means empty or only whitespace, matching the trimming done elsewhere.
    return path.getText().trim().equals("");
  }
  
  /**
   * Add import and cancel buttons.
   * 
   * @param e
   */
  private void addButtons(Env e)
  {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

    loadButton.setFocusPainted(false);
    loadButton.setPreferredSize(new Dimension(60, 22));
    loadButton.setText(STR_IMPORT);
    loadButton.setDefaultCapable(true);
    // Starts disabled; the key listener and the browse handler enable it once the path is
    // non-blank.
    loadButton.setEnabled(false);
    loadButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loadButton_actionPerformed(e);
      }
    });

    exitButton.setDefaultCapable(false);
    exitButton.setFocusPainted(false);
    exitButton.setPreferredSize(new Dimension(60, 22));
    exitButton.setText("$CANCEL");
    exitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        exitButton_actionPerformed(e);
      }
    });

    exitButton.addKeyListener(keyModifyListener);
    
    // Gap in pixels between Import and Cancel, 10 when the config gives none.
    int space = e.getInt("space", 10);
    buttonPanel.add(loadButton);
    buttonPanel.add(new AxxSpace(space, 0));
    buttonPanel.add(exitButton);

      add(buttonPanel, e);
  }

  /**
   * The load button is left alone here, since its state follows the path text.
   */
  public void setComponentsEnable(boolean enable)
  {
    browseButton.setEnabled(enable);
    exitButton.setEnabled(enable);
    setCloseButtonEnabled(enable);

    browseButton.requestFocus();
  }

  /**
   * Extension of JDialog.
   * 
   * @param vis
   * 
   */
  public void setVisible(boolean vis)
  {
    // Browse is the default button, so Enter in the dialog opens the file chooser rather than
    // starting an import.
    setDefaultButton(browseButton);
    if (vis)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (focusComp != null)
          {
            focusComp.requestFocus();
          }
        }
      });
    }

    super.setVisible(vis);
  }

  /**
   * Handle cancel button.
   * 
   * @param e
   */
  void exitButton_actionPerformed(ActionEvent e)
  {
    synchronized (this)
    {
      // Wakes any thread waiting on this dialog's monitor; dispose below does the same, so waiters
      // are woken on every close.
      notifyAll();
    }
    dispose();
  }

  /**
   * Handle browse button.
   * 
   * @param e
   */
  void browseButton_actionPerformed(ActionEvent e)
  {
    setStatusText(STR_OPEN_DIALOG);
    int option = chooser.showOpenDialog(getUI());
    
    // Any result other than cancel copies the chosen file's absolute path into the field.
    if(option != JFileChooser.CANCEL_OPTION){
          path.setText(chooser.getSelectedFile().getAbsolutePath());
    }
    
    if (!isEmptyPath()){
      loadButton.setEnabled(true);
      setStatusText(STR_STATUS_TEXT_LOAD);
    }
    else {
      loadButton.setEnabled(false);
      setStatusText(STR_STATUS_TEXT_INPUT);
    }

  }

  /**
   * Import button action method
   * 
   * @param e
   */
  void loadButton_actionPerformed(ActionEvent e)
  {
    if (!isEmptyPath()) {
      setStatusText(STR_STARTING);
      // Queued on the event thread, so the import starts after this handler returns, and the
      // status text and the disabled controls are set first.
      SwingUtilities.invokeLater(new ImportRunnable());
      setComponentsEnable(false);
    }
  }

  public void cleanUp()
  {
    super.cleanUp();
    cleanInputPanel();
  }

  public void dispose()
  {
    synchronized (this)
    {
      notifyAll();
    }
    ToolTipManager.sharedInstance().setDismissDelay(tooltipdismissdelay);
    super.dispose();
  }
  
  /**
   * All lists and defaults live under the user preferences node "Login".
   */
  private Preferences getLoginPrefs()
  {
    Preferences userRoot = Preferences.userRoot();
    return userRoot.node("Login");
  }
  
  /**
   * @param id
   *          the prefix of the preferences key for this set
   * @param vals
   *          the values that is valid for the given id
   * @param defVal
   *          the default value
   * @return the default value
   * 
   * @throws BackingStoreException
   */
  protected String setPrefsList(String id, Collection<String> vals, String defVal) throws BackingStoreException
  {
    if (id != null && !"".equals(id))
    {
      Preferences prefs = getLoginPrefs();
      if (vals != null)
      {
        // The default is present when it is an entry or one part of a "name - ip" entry.
        boolean hasDefault = false;
        for (String v : vals)
        {
          if (v != null && (defVal != null) && (defVal.trim().length() > 0)
              && (v.equals(defVal) || Arrays.asList(v.split(" - ")).contains(defVal)))
          {
            hasDefault = true;
          }
        }
        int idx = 0;
        // store all vals
        for (Iterator<String> iter = vals.iterator(); iter.hasNext();)
        {
          final String val = iter.next();
          if (val != null && !"".equals(val))
          {
            if (!hasDefault && idx == 0)
            {
              String[] parts = val.split(" - ");
              if (parts.length > 1) // if the value has hostName - ipAdr or
                // ipAdr - hostName
              {
                // In a two-part value the part after the separator becomes the default.
                defVal = parts[1];
              }
              else
              // or just hostName or ipAdr
              {
                defVal = parts[0];
              }
            }
            // idx advances only for stored values, which keeps the indices contiguous as
            // getPrefsList needs.
            prefs.put(id + "." + idx, val);
            idx++;
          }
        }
      }
      // check that default val is a value
      if (defVal != null && !"".equals(defVal))
      {
        prefs.put(id + ".DEFAULT", defVal);
      }
      // Flushed so the values reach the backing store before returning; failure surfaces as
      // BackingStoreException.
      prefs.flush();
      return defVal;
    }
    else
    {
      throw new IllegalArgumentException("The parameter 'id' is mandatory");
    }
  }
  
  /**
   * Retrieves the currently stored strings for a particular id.
   * 
   * @param id
   *          the prefix of the preferences key for this set
   * @return the set populated with the values retrived.
   */
  protected Set<String> getPrefsList(String id)
  {
    // resulting set
    Set<String> result = new HashSet<String>();
    // retrive node for preferences
    Preferences prefs = getLoginPrefs();
    // Reads id.0, id.1 and so on until the first missing index. The result is a HashSet, so stored
    // order is lost and duplicate values collapse.
    int idx = 0;
    // run until there are no more values
    while (idx >= 0)
    {
      // get value for index
      String val = prefs.get(id + "." + idx, null);
      if (val != null)
      {
        idx++;
        // add value to result
        result.add(val);
      }
      else
      {
        // as soon as an index don't have a value, this is the end
        idx = -1;
      }
    }
    return result;
  }
  
  /**
   * Removes all stored valued with the specified key prefix. 
   *  
   * @param id the prefix of the preferences key for this set
   * @return the values removed
   */
  protected Set<String> removePrefsList(String id) 
  {
    Set<String> result = new HashSet<String>();
    Preferences prefs = getLoginPrefs();
    try
    {
      String[] keys = prefs.keys();
      for (String k : keys)
      {
        // A plain prefix match, so id.DEFAULT and any other key beginning with id is removed too.
        if (k.startsWith(id))
        {
          result.add(prefs.get(k, null));
          prefs.remove(k);
        }
      }
    }
    catch (BackingStoreException e)
    {
      e.printStackTrace();
      log.warn("Clear "+id+" failed.", e);
    }
    return result;
  }
  
  /**
   * Returns the default stored value for a particular id. 
   * 
   * @param id
   *          the prefix of the preferences key for this set
   *          
   * @return default value
   */
  protected String getDefaultValue(String id)
  {
    Preferences prefs = getLoginPrefs();
    return prefs.get(id + ".DEFAULT", null);
  }

  static class PropertyFileChooser extends JFileChooser
  {
    public PropertyFileChooser(){
      setAcceptAllFileFilterUsed(true);
      // Adds a ".properties" filter while keeping the accept-all filter selectable.
      setFileFilter(new GenericFileFilter("properties".split(","), "Java properties file"));
    }
  }
  
  /**
   * Performs the import on the event thread and always disposes the dialog when it ends, whether
   * it succeeds or fails.
   */
  class ImportRunnable implements Runnable
  {
    ImportDialogReader reader = null;

    public void run()
    {
      boolean isFatalError = false;
      
      try
      {
        // Previously stored choices, which are kept only in append mode.
        Set<String> choices = getPrefsList("CRAFT.IP");
        // indeterminate progress
        setStatusProgress(-2);
        setStatusText(STR_LOADING_FILE);
        
        Matcher fileSuffixMatcher = fileSuffixPattern.matcher(path.getText().trim());
        if (fileSuffixMatcher.find())
        {
          File file = new File(path.getText().trim());
          reader = new ImportDialogReader();
          // reader.load reads the file; the catch blocks below map FileNotFoundException and
          // IOException to their own error dialogs.
          reader.load(file);
          HashSet<String> updatedChioces = new HashSet<String>();
          
          for(Object k : reader.keySet()){
            String host = k.toString();
            String ip = (String)reader.get(host);
            updatedChioces.add(host+hostAndIpSeparator+ip);
          }
          
          // Overwrite mode refuses a file with invalid entries; the BackingStoreException thrown
          // here routes to the handler that shows the fatal message list.
          if(!mode.isAppend() && reader.containInvaildSource())
            throw new BackingStoreException("overwrite with errors");
          
            // Append mode unions the old choices with the new ones; being a set, identical "host -
            // ip" strings appear once.
            if (mode.isAppend() && !choices.isEmpty()) { // Append
              for (String c : choices)
                updatedChioces.add(c);
            }
          
          setStatusText(STR_LOADING_COMPLETE);
          callback.refreshList(updatedChioces);
          setStatusText(STR_REFRESHING_COMPLETE);
        }
        
        // Invalid entries that did not stop the import are reported as a warning.
        if(reader.containInvaildSource())
          showImportMessages(isFatalError);
        
        setStatusText(STR_IMPORTING_OK);
        setStatusProgress(100);

      }
      catch (java.io.FileNotFoundException e)
      {
        showErrorDialog("Source file doesn't exist.");
        setStatusText(ERROR_IMPORTING);
        e.printStackTrace();
      }
      catch (java.io.IOException e)
      {
        showErrorDialog("Read source file failed.");
        setStatusText(ERROR_IMPORTING);
        e.printStackTrace(); 
      }
      catch(BackingStoreException e)
      {
        // Only the overwrite refusal reports reader errors here, with isFatalError set so the
        // error wording is used.
        if (reader.containInvaildSource())
        {
          isFatalError = true;
          showImportMessages(isFatalError);
        }
        setStatusText(ERROR_IMPORTING);
        e.printStackTrace();
      }
      catch (Exception e)
      {
        showErrorDialog("Importing is aborted and may cause by following reasons:\r\n"+
            "The system cannot find the path specified.\r\n"+
            "Source file contains invalid data.");
        setStatusText(ERROR_IMPORTING);
        e.printStackTrace();
      }
      finally{
        
        // Runs whatever the outcome, then dispose closes the dialog and wakes waiters.
        if(reader != null)
          reader.readerCleanUp();
        
        dispose();
      }
    }
    
    private void showImportMessages(boolean isFatalError)
    {
      String msgHeader = "";
      String unknowError = "";
      String separatorError = "";
      String ipError = "";

      // Fatal and warning messages differ only in their header and IP text; the unknown and
      // separator texts are shared.
      if (isFatalError)
      {
        msgHeader = TranslationManager.getInstance().getString(ERROR_OVERWRITE_HEADER);
        unknowError = TranslationManager.getInstance().getString(ERROR_UNKNOWN);
        separatorError = TranslationManager.getInstance().getString(ERROR_SEPARATOR);
        ipError = TranslationManager.getInstance().getString(ERROR_IP_OVERWRITE);
      } else
      {
        msgHeader = TranslationManager.getInstance().getString(ERROR_APPEND_HEADER);
        unknowError = TranslationManager.getInstance().getString(ERROR_UNKNOWN);
        separatorError = TranslationManager.getInstance().getString(ERROR_SEPARATOR);
        ipError = TranslationManager.getInstance().getString(ERROR_IP_APPEND);
      }

      StringBuffer sb = new StringBuffer();
      sb.append(msgHeader).append("\r\n");

      // error codes reported by the reader: 0 unknown, 1 separator, 2 ip
      Set errors = reader.getInvaildSource();
      // The codes are compared as boxed Integers.
      if (errors.contains(0))
        sb.append(unknowError).append("\n");
      if (errors.contains(1))
        sb.append(separatorError).append("\n");
      if (errors.contains(2))
        sb.append(ipError).append("\n");

      String errorMsg = sb.toString();
      // A fatal message uses the error icon and the title "Import Error", a warning uses the
      // information icon.
      if (isFatalError)
        JOptionPane.showMessageDialog(null, errorMsg, "Import Error", JOptionPane.ERROR_MESSAGE);
      else
        JOptionPane.showMessageDialog(null, errorMsg, "Import Warning", JOptionPane.INFORMATION_MESSAGE);

    }

  }

}
