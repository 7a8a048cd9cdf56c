/*
 * Runs a multi-step form wizard in a desktop window, with a sidebar of step links on the left and
 * the current step's form plus Refresh, Previous, Next, Finish and Cancel buttons on the right.
 * setParams clears all per-document state and schedules handleAddress, which loads a
 * FormWizardModel on the application thread. The model listener adds or removes sidebar links and
 * switches steps through handleCurrentChanged, which builds each step's page once, then fetches
 * its values on the application thread. The pages and links maps, keyed by step model, together
 * with current, currentForm and prev, are the state these paths share. Saves run with a
 * translucent glass pane blocking input.
 */
package no.dravivio.client.appl.formwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.appl.formwizard.cmd.CancelAction;
import no.dravivio.client.appl.formwizard.cmd.FinishAction;
import no.dravivio.client.appl.formwizard.cmd.NextAction;
import no.dravivio.client.appl.formwizard.cmd.PreviousAction;
import no.dravivio.client.appl.formwizard.cmd.RefreshAction;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxContextBar;
import no.dravivio.client.gui.AxxContextList;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.EntryBorder;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.JFrameWrapper;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.plaf.form.AxxFormWizardUI;
import no.dravivio.client.gui.wfwizard.ActivityHyperlink;
import no.dravivio.client.gui.wfwizard.VerticalViewport;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.OSUtil;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

public class FormWizard extends DesktopWindow implements IEnvParam {

	/**
	 * Key in the window config Env that holds the split divider location; setConfig falls back to
	 * 210 when it is absent.
	 */
	private static final String DIVIDER = "FormWizard.Divider";
	private static final int MARGIN = 10;

  /**
   * One form container per step, built on the first visit in createPage and reused on later
   * visits; emptied by setParams.
   */
  private Map<AxxFormModel, AxxFormContainer> pages = new HashMap<AxxFormModel, AxxFormContainer>();
	private SplitPane splitPane;
  private JButton next;
  private JButton previous;
  private JButton refresh;
  private JButton finish;
  private JButton cancel;
  private FormWizardModel model;
	private AxxContextBar sidebar;
	/**
	 * Step currently shown; null until the first step change and again after setParams.
	 */
	private AxxFormModel current;
	private AxxContextList list;
  /**
   * Empty adapter attached to the glass pane while input is blocked. It also serves as the flag:
   * while it is null, setEnabled installs a fresh translucent glass pane.
   */
  private MouseListener glassPaneMouseListener;
  private JScrollPane scrollPane;
  private VerticalViewport viewport;
  /**
   * Link currently marked as current; a click on this same link is ignored, and it is unmarked at
   * the start of every step change.
   */
  private ActivityHyperlink prev;
	private Map<AxxFormModel, ActivityHyperlink> links = new HashMap<AxxFormModel, ActivityHyperlink>();
  /**
   * Container of the current step, read by next for the step action and by askSaveChanges; set in
   * createPage or when a built page is revisited.
   */
  private AxxFormContainer currentForm;

	@Override
	public void initUI() {
		JPanel right = new JPanel(new BorderLayout());
		list = new AxxContextList(null, 0);
		list.setSimple();
		sidebar = new AxxContextBar();
		sidebar.addContext(list);
		JScrollPane sideBarScroll = new JScrollPane();
		// The field is reassigned below to the form scroll pane's viewport, so after initUI it
		// refers to that one, not the sidebar's.
		this.viewport = new VerticalViewport();
		sideBarScroll.setViewport(viewport);
		sideBarScroll.setViewportView(sidebar);
		sideBarScroll.setBorder(null);

		splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT, sideBarScroll, right);
		// the steps load after the window is packed, so it is given room for them
		splitPane.setPreferredSize(new Dimension(760, 440));

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		JPanel panel = new JPanel(new GridBagLayout());

		next = new JButton(appContext.getAction(NextAction.class));
		previous = new JButton(appContext.getAction(PreviousAction.class));
		refresh = new JButton(appContext.getAction(RefreshAction.class));
		finish = new JButton(appContext.getAction(FinishAction.class));
		cancel = new JButton(appContext.getAction(CancelAction.class));
		
		
		// Refresh sits alone on the left; the spacer in column 1 is the only cell with horizontal
		// weight, so it takes the spare width and pushes the other buttons to the right edge.
		panel.add(refresh, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(MARGIN, MARGIN, MARGIN, MARGIN), 0, 0));
		panel.add(new AxxSpace(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(previous, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(MARGIN, MARGIN, MARGIN, 0), 0, 0));
		panel.add(next, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(MARGIN, 0, MARGIN, 0), 0, 0));
		panel.add(finish, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(MARGIN, 0, MARGIN, MARGIN), 0, 0));
		panel.add(cancel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(MARGIN, 0, MARGIN, MARGIN), 0, 0));
		
		Color bg = UIManager.getColor("Table.background");
		panel.setBackground(bg);
		splitPane.setBackground(bg);

		this.scrollPane = new JScrollPane();
		// On Linux, HP-UX, or Windows under the Metal look and feel, the split pane gets an
		// EntryBorder; otherwise it borrows a plain JScrollPane's default border. The scroll
		// pane's own border is emptied next so two borders are never drawn.
		if (OSUtil.isLinux() || OSUtil.isHPUX() || (OSUtil.isWindows() && UIManager.getLookAndFeel().getClass().getName().equals("javax.swing.plaf.metal.MetalLookAndFeel"))){
			splitPane.setBorder(new EntryBorder());
		} else {
			splitPane.setBorder(scrollPane.getBorder());
		}
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.viewport = new VerticalViewport();
		scrollPane.setViewport(viewport);

		viewport.setBackground(bg);
		scrollPane.setBackground(bg);
		right.add(scrollPane, BorderLayout.CENTER);
		right.add(panel, BorderLayout.SOUTH);

		GUIUtil.adjustWidest(new JComponent[]{next, previous, refresh, finish, cancel}, SwingConstants.CENTER);
		// Navigation starts disabled; updateGUI, load and handleCurrentChanged enable the actions
		// once steps exist.
		appContext.setActionEnabled(new Class[] { NextAction.class, PreviousAction.class, FinishAction.class,
				RefreshAction.class }, false);

		appContext.addContextChangeListener(contextListener, new Object[]{MOID.class});

	}

	private IContextChangeListener contextListener = new IContextChangeListener() {

		public void contextChanged(ContextChangeEvent e) {
		}
		
	};

	@Override
	public Address handleAddress(final Address newAddress) {
		// The wait cursor set here is cleared inside the queued operation on both success and
		// failure, since the model loads off the event thread.
		super.handleAddress(newAddress);
		
		setCursor(Cursor.WAIT_CURSOR);
		appContext.addOp(new AppOperation(){
			
			public Object execute() {
				try {
					// The MOID is made active before loading so createPage can later read it from
					// the context and give it to each step.
					appContext.setActive(MOID.class, newAddress.getMOID());

					// A new model for each address; the listener is attached before load so steps
					// added during loading already get sidebar links.
					model = new FormWizardModel();
					model.addModelListener(modelListener);
					model.load(newAddress);

					// Model properties are applied on the event thread; a missing "cancel"
					// property leaves the Cancel button as it was.
					SwingUtilities.invokeLater(new Runnable(){
            public void run() {
							String icon = (String) model.getProperty("icon");

							if (icon != null) {
								getFrame().setIcon(ResourceService.getInstance().getImage(icon));
							}

							String tmp = (String) model.getProperty("cancel");
							if (tmp != null) {
								cancel.setVisible(FormUtil.getBoolean(tmp));
							}
            }
					});
					
					setCursor(null);
					return null;
				} catch (Exception e) {
					setCursor(null);
					// The failure reaches the caller as an ApplicationException whose message
					// includes the address.
					throw new ApplicationException("Unable to load document\n'" + newAddress.toString() + "'", e);
				}
			}});

		return newAddress;
	}

	@Override
	public Env getConfig() {
		Env env = super.getConfig(); // Keep window config.
		env.set(DIVIDER, new Integer(splitPane.getDividerLocation()));
		return env;
	}

	@Override
	public void setConfig(Env env) {
		super.setConfig(env);
		splitPane.setDividerLocation(env.getInt(DIVIDER, 210));
	}

	private WizardModelListener modelListener = new WizardModelListener(){

		// Listener calls can arrive off the event thread, so all sidebar changes are posted with
		// invokeLater. Each link's click handler makes its own step current in the model.
		public void stepAdded(final Object step) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					AxxFormModel addedStep = (AxxFormModel) step;
					FormActivityItem activity = new FormActivityItem(addedStep, model.getIcon(addedStep));
					ActivityHyperlink link = new ActivityHyperlink(activity);
					links.put(addedStep, link);
					list.add(link);

					link.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							ActivityHyperlink hyperLink = (ActivityHyperlink) e.getSource();
							// Clicking the link that is already current does nothing, so the
							// current step is not reloaded.
							if (hyperLink != prev) {
								model.setCurrent(addedStep);
								prev = hyperLink;
							}
						}
					});
					updateGUI();
				}
			});
		}

		public void stepRemoved(final Object step) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// The link is found by its step in the links map, which stepAdded filled.
					ActivityHyperlink link = links.get(step);
					list.remove(link);
					updateGUI();
				}
			});
		}

		public void currentChanged(final Object step) {
			// Called on the AppThread, for example while the model loads, the switch runs on the
			// event thread through invokeAndWait, so the caller continues only after the page is
			// in place; errors are logged, not rethrown. On any other thread it runs directly.
			if(Thread.currentThread() instanceof AppThread) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {

						public void run() {
	  					handleCurrentChanged(step);
						}
					});
				} catch (Throwable t) {
					Logger.getLogger().error("Unable to set current step", t);
				}
			}
			else {
				handleCurrentChanged(step);
			}
		}
	};

	/**
	 * Get the parameters as a Env object.
	 *
	 * @see no.dravivio.common.IEnvParam#getParams(Env)
	 */
	public Env getParams(Env env) {
		return null;
	}

	/**
	 * Set the parameters.<br>
	 * 
	 * @see no.dravivio.common.IEnvParam#setParams(Env)
	 */
	public void setParams(Env env) {
		// All per-document state is cleared before the new address is handled, so no page or link
		// from an earlier document survives.
		String addressValue = env.getString("address");
		current = null;
		prev = null;
		pages.clear();
		links.clear();
		list.removeAll();
		Component center = scrollPane.getViewport().getView();
		if (center != null) {
			scrollPane.getViewport().remove(center);
		}
		
		final Address addressFromEnv;
		if (addressValue != null && !addressValue.contains("://")) {
			// make the address a file address
			addressFromEnv = new Address("file://" + addressValue);
		} else {
			addressFromEnv = new Address(addressValue);
		}
		
		// Handle the address later on the event thread.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				handleAddress(addressFromEnv);
			} 
		});
	}

	public void next() {
		// The current step's action runs with the current form before the model advances, so it
		// sees the values of the page being left.
		FormWizardStepAction action = model.getStepAction(model.getCurrentStep());
		if (action != null) {
			action.onNext(currentForm, appContext);
		}
		model.next();
	}

	public void previous() {
		model.previous();
	}

	public void finish() {
		// Commits run as an application operation, off the event thread.
		appContext.addOp(new AppOperation(){
			public Object execute() {
				// In always-save mode, earlier steps were already saved on page change, so only the
				// current step is committed here. If any commit fails, the window stays open.
				boolean closeWindow = model.isAlwaysSave() ? save() : saveAll();
				// The window is disposed only when every commit succeeded.
				if(closeWindow){
					dispose();
				}
				return null;
			}
		});
	}

	/**
	 * Fetches the current step's values on the application thread. Next is disabled during the
	 * fetch and re-enabled afterwards only if a next step exists; fetch errors are logged and
	 * shown, and the page stays open.
	 */
	private void load() {
		setCursor(Cursor.WAIT_CURSOR );
		appContext.addOp(new AppOperation(){
			
			public Object execute() {
				try {
					SwingUtilities.invokeLater(new Runnable(){
            public void run() {
  						appContext.getAction(NextAction.class).setEnabled(false);
            }
					});
					// current is read when the operation runs, not when it was queued, so a step
					// change in between fetches the newer step.
					current.fetch(appContext);
				} catch (Exception e) {
					String msg = "Unable to load form values";
					Logger.getLogger().error(msg, e);
					appContext.showExceptionDialog(msg, e);
				}
				
				SwingUtilities.invokeLater(new Runnable(){
          public void run() {
    				if(model.hasNext()){
    					appContext.getAction(NextAction.class).setEnabled(true);
    				}
    				setCursor(null);
          }});

				return null;
			}});
	}
	
	/**
	 * Save changes.<br>
	 * 
	 * @return false if saving failed
	 */
	public boolean save() {
	  
		// Commits only the current step and only when it is edited; with nothing to commit the
		// result is true. Input is blocked with the glass pane during the commit.
		boolean ok = true;
	  try {
	  	setEnabled(false);
			if(current != null) {
				if(current.isEdited()){
					current.commit(appContext);
				}
			}
		} catch (Exception e) {
			ok = false;
			Logger.getLogger().error("Unable to save changes", e);
			appContext.showExceptionDialog(null, e);
		}
	  // Reached after both success and failure, so the overlay is always taken down.
	  setEnabled(true);
	  return ok;
	}

	/**
	 * Commits every edited step, with input blocked during the commits. Steps committed before a
	 * failure stay committed.
	 */
	private boolean saveAll() {
		boolean ok = true;
		// A snapshot of all steps in model order; every edited step is committed in that order.
		AxxFormModel[] models = model.toArray(new AxxFormModel[0]);
		try {
			setEnabled(false);
			for (int i = 0; i < models.length; i++) {
				if (models[i].isEdited()) {
					models[i].commit(appContext);
				}
			}
		} catch (Exception e) {
			ok = false;
			Logger.getLogger().error("Unable to save changes", e);
			appContext.showExceptionDialog(null, e);
		}
		setEnabled(true);
		return ok;
	}

	
	public void refresh() {
		// Cancel in the save prompt aborts the refresh. Otherwise user changes are discarded and
		// the current step is shown again through handleCurrentChanged, which fetches again only
		// in always-load mode, since the page already exists.
		if(askSaveChanges()){
  		model.clearUserChanges();
  		handleCurrentChanged(current);
		}
	}

	private void updateGUI() {
		// Finish is enabled exactly when there is no next step. The title counts from one: the
		// step at index 1 of 5 gives "Step 2 of 5".
		boolean hasNext = model.hasNext();

		appContext.setActionEnabled(PreviousAction.class, model.hasPrevious());
		appContext.setActionEnabled(NextAction.class, hasNext);
		appContext.setActionEnabled(FinishAction.class, !hasNext);

		setTitle("Step " + (model.indexOf(current) + 1) + " of " + model.size(),
				(String) model.getProperty("title"));
	}

	/**
	 * cleanUp.<br>
	 * 
	 * @see no.dravivio.client.gui.DesktopWindow#cleanUp()
	 */
	@Override
	public void cleanUp() {
		super.cleanUp();
		model.cleanUp();
	}
	
	private boolean askSaveChanges(){
		// No form is shown yet, so there is nothing to save and the caller may go on.
		if (this.currentForm == null) {
			return true;
		}
		
		// Table cells still being edited are ended so typed values reach the model before the
		// edited state is checked.
		Collection<JComponent> comps = currentForm.getFormComponents();
		for (Iterator<JComponent> iter = comps.iterator(); iter.hasNext();) {
			Object comp = (Object) iter.next();
			if (comp instanceof Table) {
				Table tab = (Table) comp;
				if (tab.getTable().isEditing()) {
					tab.getTable().editingStopped(null);
				}
			}
		}
		// Yes saves and returns true, and a prompt closed without an answer (Cancel) returns
		// false. No returns true without saving.
		should: if(model.isEdited() && current != null && current.isEdited()){
			String msg = "The document has changed.\nDo you want to save the changes?";
			// In always-save mode earlier steps were saved on page change, so the prompt refers to
			// one document; otherwise it offers to save every step.
			if (!model.isAlwaysSave()){
				msg = "One of the documents have changed.\nDo you want to save all the changes you have done up until now?";
			}
			int result = appContext.showWarningDialog(msg, JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				if (model.isAlwaysSave()) {
					save();
				} else {
					saveAll();
				}
				break should;
			}else if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Order matters: the old link is unmarked first, then in always-save mode the outgoing step is
	 * saved before current is replaced. A failed save keeps the old step and page shown.
	 */
	private void handleCurrentChanged(final Object step){
		boolean doit = true;
		boolean loaded = false;

		if(prev != null) {
			prev.setCurrent(false);
		}
		
		if(model.isAlwaysSave()){
			doit = save();
		}
		
		if (doit){
			current = (AxxFormModel) step;
			AxxFormContainer form = pages.get(current);
			// First visit: the page is built and its values fetched; later visits reuse the page
			// and only update the model's current step.
			if (form == null){
				createPage(current);
				load();
				loaded = true;
			} else {
				currentForm = form;
				model.setCurrent(current, false);
			}
			
			form = pages.get(current);
			scrollPane.setViewportView(form);
			ActivityHyperlink link = links.get(step);
			// Expects the link that stepAdded created for this step.
			link.setCurrent(true);
			link.setState("OK");
			prev = link;

			updateGUI();
			// New pages were fetched above, so the loaded flag prevents a second fetch; revisited
			// pages are fetched again only in always-load mode.
			if (!loaded){
				if(model.isAlwaysLoad()){
					load();
				}
			}
			
		}
		// Refresh depends only on a step being current, so it is updated even when the save
		// failed.
		appContext.getAction(RefreshAction.class).setEnabled(current != null);
	}
	
	/**
	 * The page is registered and made currentForm before it is built, so load and askSaveChanges
	 * see it. The form component is built on the calling thread, but on the AppThread it is
	 * installed on the event thread through invokeAndWait.
	 */
	private void createPage(AxxFormModel step){
		final AxxFormContainer form = new AxxFormContainer();
		currentForm = form;
		form.setApplicationContext(appContext);
		pages.put(step, form);
		form.setUI(new AxxFormWizardUI());
		step.setMOID((MOID)appContext.get(MOID.class));
		form.setModel(step, false);
  	final JComponent comp = form.createForm();

		if(Thread.currentThread() instanceof AppThread) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						form.setFormComponent(comp);
					}
				});
			} catch (Throwable t) {
				Logger.getLogger().error("Unable to create GUI", t);
			}
		}else{
			form.setFormComponent(comp);
		}
	}
	
	/**
	 * windowClosing.<br>
	 * 
	 * @see no.dravivio.client.gui.DesktopWindow#windowClosing()
	 */
	@Override
	public void windowClosing() {
		// Pending table edits are stopped and the user may save before the forms are removed; a
		// cancelled prompt keeps the window open.
		if (!askSaveChanges())
			return;
		// Each page's form is removed, and currentForm is cleared so a later askSaveChanges
		// returns true at once.
		Iterator<AxxFormContainer> iter = pages.values().iterator();
		for (; iter.hasNext();){
			AxxFormContainer form = iter.next();
			form.removeForm();
			currentForm = null;
		}
		super.windowClosing();
	}
	
	/**
	 * Runs on the event thread. false shows a white glass pane at alpha 100 of 255 with a wait
	 * cursor; true hides it and restores the default cursor. The mouse listener is removed before
	 * it is added, so it is attached at most once; a pane with a mouse listener takes the clicks
	 * meant for the form.
	 */
	private void setEnabled(final boolean enabled){
		SwingUtilities.invokeLater(new Runnable(){
      public void run() {
      	if(glassPaneMouseListener == null){
      		((JFrameWrapper)getFrame()).setGlassPane(new JComponent(){
						protected void paintComponent(Graphics g) {
							Graphics2D g2 = (Graphics2D) g;
							g2.setColor(new Color(255, 255, 255, 100));
							g2.fillRect(0, 0, getWidth(), getHeight());
						}
      			
      		});
      	}
  			IFrame frame = getFrame();
  			Component glassPane = ((JFrameWrapper)frame).getGlassPane();
  			glassPane.setVisible(!enabled);
  			glassPane.setCursor(!enabled ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
  			if(!enabled){
  				if(glassPaneMouseListener == null){
  					glassPaneMouseListener = new MouseAdapter(){};
  				}
  				((JFrameWrapper)frame).getGlassPane().removeMouseListener(glassPaneMouseListener);
  				((JFrameWrapper)frame).getGlassPane().addMouseListener(glassPaneMouseListener);
  			}
      }
		});
	}
	
	/**
	 * Null before the first step is shown and after setParams.
	 */
	public AxxFormModel getCurrent(){
		return current;
	}
	
	
}
