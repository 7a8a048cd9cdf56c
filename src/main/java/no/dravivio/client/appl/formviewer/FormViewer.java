/*
 * Shows a form loaded from an address in a scrollable window, keeps its values current from server
 * notifications, and saves the user's edits back. handleAddress first asks about unsaved changes
 * and then queues a background operation on the application thread. That operation clears the old
 * form, builds a new AxxFormModel, runs the onLoad macro, builds the component, shows a progress
 * panel while fetching values, runs postFetch and finally calls resetGUI, addAVCListeners and
 * clears isChanging. Attribute change notifications reach refreshData through AVCListener, and
 * saving goes through saveInCurrentThread, which may trigger a reload or a macro named by onSave.
 * The flags inProgress, isSaving and isChanging are read and written both from background
 * operations and from Swing runnables, and they decide whether loads are cancelled, prompts shown
 * or notifications ignored.
 */
package no.dravivio.client.appl.formviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.PanelUI;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxProgressBar;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ICustomUI;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.MouseGestureListener;
import no.dravivio.client.gui.action.CommandID;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormModelAdapter;
import no.dravivio.client.gui.forms.AxxFormModelListener;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.elements.Label;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.plaf.basic.BasicFormUI;
import no.dravivio.client.gui.plaf.form.AxxFormUI;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.CellSelectionAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.gui.wfwizard.VerticalViewport;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.AVCFilter;

/**
 * Window for showing common forms towards the user. Supports scrolling.
 */
public class FormViewer extends CommonWindow 
    implements 
        IRefreshOperations, IFileOperations, ICustomUI, FormViewerConstants, IOpenLinks
{
	/**
	 * Container that renders the current model; initUI replaces this initial instance with a new
	 * one.
	 */
	private AxxFormContainer form = new AxxFormContainer();
	/**
	 * Panel with a label and progress bar that takes the form's place in the viewport while values
	 * are fetched.
	 */
	private JPanel progressPanel;
	private AxxProgressBar progressBar;
	private JScrollPane scrollPane;
	/**
	 * True from the moment handleAddress queues a load until that operation ends; a new address
	 * cancels the running operation only while this is set.
	 */
	private boolean inProgress = false;
	/**
	 * One listener per distinct MOID shown in the form; stays null until addAVCListeners first
	 * runs.
	 */
	private Map<MOID, AVCListener> avcListeners;
	/**
	 * While true, askSaveChanges returns true without prompting and stop() leaves the GUI as the
	 * save set it.
	 */
	private boolean isSaving = false;
	/**
	 * Also checked by the onSave "refresh" branch, which does not reload while a different form is
	 * being loaded.
	 */
	private boolean isChanging = false;
	/**
	 * Last address given to handleAddress; only its label is compared to tell a reload from a
	 * change of form.
	 */
	private Address oldAddress = null;
	/**
	 * Focus owner captured before a save so it can get focus back once the form is re-enabled.
	 */
	private Component lastFocusComp = null;
	
	/**
	 * Registered once per MOID with an AVCFilter; both callbacks end in refreshData.
	 */
	private class AVCListener implements NotificationListener
	{
		/**
		 * Receiving attribute value change notifications.
		 * 
		 * @param notification from Axess server
		 */
		public void handleNotification(Notification notification, Object handback)
		{
			// Only an MoAttributeList carries the MOID needed to find nodes, so other lists are
			// ignored, and only the first attribute of the list is passed on.
			if ((((AVCNotification)notification).getAttributeList() instanceof MoAttributeList))
			{
				refreshData(
					((MoAttributeList)(((AVCNotification)notification).getAttributeList())).getMOID(),
					((AVCNotification)notification).getAttributeList().get(0));
			}
		}

		/**
		 * Receiving attribute value change notifications in bulk.
		 * 
		 * @param notifications list of notification in bulk from Axess server
		 */
		public void handleNotifications(List<Notification> notifications, Object handback)
		{
			// Each notification of the bulk is handled in order, with the same handback.
			for (int i=0; i<notifications.size(); i++)
			{
				handleNotification(notifications.get(i), handback);
			}
		}
	}
	
	/**
	 * Attached to every model that handleAddress creates.
	 */
	private AxxFormModelListener modelListener = new AxxFormModelAdapter()
	{
		public void nodePropertyChanged(java.beans.PropertyChangeEvent e)
		{
			// update save action if nodes are modified..
			if (e.getPropertyName().equals("value") || e.getPropertyName().equals("edited"))
			{
				// isEdited covers the whole model, so Save stays enabled while any node is still
				// edited, not only the one that changed.
				boolean edited = form.getModel().isEdited();
				appContext.setActionEnabled(SaveAction.class, edited);
			}
		}
		
		public void notificationReceived(String name)
		{
			// A "refresh" notification from the model reloads the whole form; any other name is
			// ignored.
			if (name.equals("refresh"))
			{
				refresh();
			}
		}
	};

	/**
	 * Installed recursively on the form and on each built component, so a gesture anywhere in the
	 * form navigates back or forward through the INavigationOperations held by the context.
	 */
	private MouseGestureListener gestureListener = new MouseGestureListener()
	{
		public void back()
		{
			((INavigationOperations)appContext.get(INavigationOperations.class)).back();
		}

		public void forward()
		{
			((INavigationOperations)appContext.get(INavigationOperations.class)).forward();
		}
	};
	
	private static final long STOP_TIMEOUT = 5000; 
	
	/**
	 * Registers one AVCListener per distinct MOID among the nodes tagged "attribute" (case
	 * ignored); listeners from an earlier call are unregistered first. Called at the end of each
	 * load, cancelled or not.
	 */
	private void addAVCListeners()
	{
		AxxFormModel model = form.getModel();
		// Used as a set: for example three attribute nodes of one MOID give one key and so one
		// listener.
		Map<MOID, MOID> moids = new HashMap<MOID, MOID>();
		
		if (avcListeners == null)
			avcListeners = new HashMap<MOID, AVCListener>();
		else
			removeAVCListeners();
		
		AxxFormNode[] nodes = model.getAllNodes();
		for (int i=0; i<nodes.length; i++)
		{
			if (nodes[i].getTag().equalsIgnoreCase("attribute"))
				moids.put(nodes[i].getMOID(), nodes[i].getMOID());
		}

		Iterator<MOID> iter = moids.keySet().iterator();
		while (iter.hasNext())
		{
			MOID moid = iter.next();
			AVCFilter filter = new AVCFilter(moid);
			AVCListener listener = new AVCListener();
			avcListeners.put(moid, listener);
			// No handback is given, so the listener's handback argument is null.
			MgtUtil.getInstance().getNotificationHandler().addNotificationListener(listener, filter, null);
		}
	}
	
	/**
	 * Unregisters every listener in the map; the map itself is kept and its entries stay.
	 */
	private void removeAVCListeners()
	{
		if (avcListeners != null)
		{
			Iterator<MOID> iter = avcListeners.keySet().iterator();
			while (iter.hasNext())
			{
				MOID moid = iter.next();
				MgtUtil.getInstance().getNotificationHandler().removeNotificationListener(avcListeners.get(moid));
			}
		}
	}
	
	/**
	 * Builds the window: scroll pane around the form, actions disabled until a form is loaded, the
	 * "loading" progress panel, and a hidden close button when the frame uses a ClosePane.
	 */
	public void initUI()
	{
		initUI(FormViewerApplicationContext.ACTIONS);
        setTitle("$FormViewer.TITLE");
        setLocation(100, 100);
        setSize(400, 500);
        // The new container replaces the one created by the field initializer, so everything below
        // is attached to this instance.
        form = new AxxFormContainer();
        setMainFocus(form);
        setLayout(new BorderLayout());
        // On a repeated call the earlier scroll pane is removed before a new one is built.
        if (getContentPane().getComponentCount() > 0)
        	remove(scrollPane);
        	
    	scrollPane = new JScrollPane();
        VerticalViewport view = new VerticalViewport();
        scrollPane.setViewport(view);
        scrollPane.setViewportView(form);
        // Each scroll bar the pane holds as a child scrolls 4 pixels per unit step.
        Component[] children = scrollPane.getComponents();
        for (int i=0; i<children.length; i++)
        {
        	if (children[i] instanceof JScrollBar)
            	((JScrollBar)children[i]).setUnitIncrement(4);
        }
        toolbar.remove(0);
        add(scrollPane, BorderLayout.CENTER);
        form.setUI(new AxxFormUI());
        // Fire up the gesture based navigation
        MouseGestureListener.installMouseGesturesRecursively(form, gestureListener);
        getViewMenu(viewMenu);
        
		// Stop, Save, Add and Delete stay disabled until a load or an edit enables them.
		appContext.setActionEnabled(
			new Class[] 
			{
				StopAction.class,
				SaveAction.class,
        		AddAction.class, 
        		DeleteAction.class
			}, 
			false);
		// The "filename" context entry starts as "nofile" until a form sets its title.
		appContext.add("filename", "nofile");
		// Registers this form as the active AxxFormContainer in the context and gives the form the
		// same context.
		appContext.setActive(AxxFormContainer.class, form);
		form.setApplicationContext(appContext);

        progressPanel = new JPanel();
        progressPanel.setLayout(new GridBagLayout());
        // Default GridBagConstraints put the label and the bar side by side, centered in one row.
        progressPanel.add(
        	new JLabel(
        		TranslationManager.getInstance().getString("$FormViewer.LOADING_FORM")+"     "), 
        	new GridBagConstraints());
        progressBar = new AxxProgressBar(0,100);
        progressPanel.add(progressBar, new GridBagConstraints());
        progressPanel.setBackground(Color.WHITE);
        appContext.setMaximumOperations(2);
        
        // When the frame's content pane is a ClosePane, its close button is hidden.
        Container container = getFrame().getContentPane();
        if (container instanceof ClosePane)
        {
        	ClosePane closePane = (ClosePane)container;
        	closePane.getCloseButton().setVisible(false);
        }
	}

	/**
	 * Loads the form at addr: it prompts for unsaved changes, disables actions and queues the
	 * load; the address is returned unchanged whether the load is queued or the form is cleared.
	 */
	public Address handleAddress(Address addr)
	{
		super.handleAddress(addr);
		
		/*
		 * isChanging stays true while a different form is being loaded;
		 * refreshData ignores notifications until loading has finished.
		 */
		if (oldAddress != null && oldAddress.getLabel().equalsIgnoreCase(addr.getLabel()))
			isChanging = false;
		else
			isChanging = true;

		// Stored before the save prompt, so the next call compares against this address even if
		// the form gets cleared instead of loaded.
		oldAddress = addr;
                
                //Ask for save changes
                if(this.askSaveChanges()) {
				// Workaround if form-title is resolved from attribute which is missing
				BasicFormUI ui = (BasicFormUI)form.getUI();
				ui.setTitle("");
				ui.setDescription("");
				//~workaround
                    appContext.setActionEnabled(
                        new Class[]
                        {
                                CopyAction.class, 
                                PasteAction.class, 
                                CellSelectionAction.class,
                                SelectAllAction.class,
                                ClearSelectionAction.class,
                                InvertSelectionAction.class,
                                AddAction.class, 
                                DeleteAction.class
                        }, 
                        false); 

                    // A running load is cancelled so two loads do not write into the same form and
                    // scroll pane.
                    if (inProgress)
                    {
                        // terminate current operation
                        AppOperation current = appContext.getAppThread().getCurrentOperation();
                        if (current != null)
                                current.cancel();
                    }
                    
                    // Set before queuing, so a second call that arrives before this operation runs
                    // also cancels it.
                    inProgress = true;
                    appContext.setActionEnabled(SaveAction.class, false);
                    addRecent(addr.toString());
                    setCursor(Cursor.WAIT_CURSOR);
                    appContext.setActionEnabled(StopAction.class, true);
                    // Refresh is disabled for the whole load; resetGUI enables it again at the
                    // end.
                    appContext.setActionEnabled(
                        new Class[] {SaveAction.class, RefreshAction.class}, 
                        false);
                
                // If queuing the operation throws, status, Stop and cursor are reset here, since
                // resetGUI in the operation's finally never runs.
                try
                {
                    // Runs off the Swing thread; each step checks isCancelled, so Stop ends the
                    // load after the step in progress, and Swing changes go through invokeAndWait
                    // so this thread waits for them.
                    appContext.addOp(new AppOperation() 
                    {
                            public Object execute() 
                            {
                                try
                                {
                                    if (!isCancelled())
                                    {
                                            // clearForm on the Swing thread removes the listeners,
                                            // the old content and the old model before anything
                                            // new is built.
                                            SwingUtilities.invokeAndWait(
                                                    new Runnable()
                                                    {
                                                            public void run()
                                                            {
                                                                    clearForm();
                                                            }
                                                    });
                                    }
                                    // model stays null when the load is cancelled before it is
                                    // created; later steps check for that.
                                    AxxFormModel model = null;
                                    String helpCmd = null;
                                    if (!isCancelled())
                                    {
                                            // Create a new model
                                            model = new AxxFormModel(addr);
                                            // Registered as active before the onLoad macro runs,
                                            // so the macro and the actions see the new model.
                                            appContext.setActive(AxxFormModel.class, model);
                                            // Add local listener
                                            model.addModelListener(modelListener);
                                            // install the model in the form
                                            form.setModel(model, false);
                                            
                                            //create context menu for help action 
                                            String help = (String)model.getRoot().getProperty("help");
                                            // The help command string is kept and later handed to
                                            // the form UI.
                                            helpCmd = appContext.setContextSensitiveHelp(addr, help, model.getRoot().getMOID(), appContext.getBaseContextId());
                                            
                                            // onLoad runs after the model is installed but before
                                            // the component is built and before values are
                                            // fetched; getModel now returns the new model, so its
                                            // script is used when present, otherwise a fresh
                                            // AxxMacro.
                                            String onLoad = (String)model.getRoot().getProperty("onLoad");
                                            if (onLoad != null)
                                            {
                                                    AxxMacro macro = getModel().getScript();
                                                    if (macro == null)
                                                            macro = new AxxMacro();
                                                    macro.setApplicationContext(appContext);
                                                    Object result = macro.call(onLoad);
                                                    // A macro returns its error as a Throwable instead
                                                    // of throwing; it is logged and shown, and the load
                                                    // goes on.
                                                    if (result instanceof Throwable)
                                                    {
                                                            log.error("FormViewer, macro call returned error: "+result, (Throwable)result);
                                                            appContext.showErrorDialog(result.toString());
                                                    }
                                            }
                                    }
                                    // The component is built on this background thread and only
                                    // installed later on the Swing thread; it is null when
                                    // cancelled.
                                    final JComponent center = !isCancelled() ? form.createForm() : null;
                                    if (!isCancelled())
                                    {
                                            SwingUtilities.invokeAndWait(
                                                new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                                progressBar.setValue(0);
                                                                progressBar.setValue(-2);
                                                                // The progress panel replaces the form in the
                                                                // viewport for the duration of the fetch.
                                                                scrollPane.setViewportView(progressPanel);
                                                    }
                                                });
                                    }
                                    appContext.setActionEnabled(StopAction.class, true);
                                    if (!isCancelled())
                                    {
                                        // Gestures are installed on the newly built component,
                                        // which did not exist when initUI installed them on the
                                        // form.
                                        MouseGestureListener.installMouseGesturesRecursively(center, gestureListener);
                                        // helpCmd is assigned twice, so a final copy is needed for
                                        // the runnable below.
                                        final String tmpHelp = helpCmd;
                                        
                                        if (!isCancelled())
                                            SwingUtilities.invokeAndWait(new Runnable() 
                                            { 
                                                public void run() 
                                                { 
                                                        scrollPane.setBackground(form.getBackground());
                                                        // The form stays disabled while its values are
                                                        // fetched and until the last step enables it.
                                                        form.setEnabled(false);
                                                        form.setFormComponent(center);
                                                        PanelUI ui = form.getUI();
                                                
                                                        if (ui instanceof BasicFormUI) {
                                                                ((AxxFormUI)ui).setHelp(tmpHelp);
                                                        }
                                                }                            
                                            });
                                        // Fetch runs on this background thread while the progress
                                        // panel is shown.
                                        if (!isCancelled() && model != null)
                                            model.fetch(appContext);

                                        if (!isCancelled())
                                            SwingUtilities.invokeAndWait(
                                                new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                            // The form, now holding its values, goes back into
                                                            // the viewport.
                                                            scrollPane.setViewportView(form);
                                                            progressBar.setValue(0);
                                                    }
                                                });
                                        // postFetch runs after the values are loaded, with the
                                        // same macro choice and error handling as onLoad.
                                        String postFetch = null; 
                                        if (model != null)
                                            postFetch = (String)model.getRoot().getProperty("postFetch");
                                        if (postFetch != null && !isCancelled())
                                        {
                                                AxxMacro macro = getModel().getScript();
                                                if (macro == null)
                                                        macro = new AxxMacro();
                                                macro.setApplicationContext(appContext);
                                                Object result = macro.call(postFetch);
                                                if (result instanceof Throwable)
                                                {
                                                        log.error("FormViewer, macro call returned error: "+result, (Throwable)result);
                                                        appContext.showErrorDialog(result.toString());
                                                }
                                        }
                                        
                                        if (!isCancelled())
                                            SwingUtilities.invokeAndWait(new Runnable() 
                                            { 
                                                public void run() 
                                                { 
                                                    // Only a load that runs to the end enables the form
                                                    // and moves application focus to the new component.
                                                    form.setEnabled(true);
                                                    addAppFocus(center, true);
                                                }
                                            });
                                    }
                                }
                                catch (final Throwable t)
                                {
                                        // Errors of a cancelled load are dropped; other errors
                                        // replace the view with the Error form through
                                        // showErrorMessage.
                                        if (!isCancelled())
                                                showErrorMessage(t);
                                }
                                finally
                                {
                                    // resetGUI always runs on the Swing thread, whether the load
                                    // finished, failed or was cancelled; a failure to run it is
                                    // only logged.
                                    try
                                    {
                                        SwingUtilities.invokeAndWait(
                                            new Runnable()
                                            {
                                                public void run()
                                                {
                                                    resetGUI();
                                                }
                                            });
                                    }
                                    catch (Exception e)
                                    {
                                        Logger.getLogger().error("Unable to enable form", e);
                                    }
                                }
                                // Cleared only after resetGUI has finished on the Swing thread.
                                inProgress = false;
                                // After a cancel, the ready status and default cursor are set once
                                // more on the Swing thread.
                                if (isCancelled())
                                {
                                    SwingUtilities.invokeLater(
                                        new Runnable() 
                                        { 
                                                public void run() 
                                                { 
                                                        appContext.setStatusText("$READY", 2);
                                                        setCursor(null);
                                                 } 
                                        });
                                }

                                // Runs for completed, failed and cancelled loads alike, for
                                // whatever nodes the current model holds.
                                addAVCListeners();

                                // Notify about refreshData actions. At this point the form is loaded and calls
                                // to refreshData will be handled.
                                isChanging = false;
                                return null;
                            }
                    });
            }
            catch (final Throwable t)
            {
                    // The operation was never queued, so the status, Stop action and cursor are
                    // reset here.
                    appContext.setStatusText("$READY", 2);
                    appContext.setActionEnabled(StopAction.class, false);
                    setCursor(null);
                    showErrorMessage(t);
            }
        }
        else
            clearForm();

		return addr;
	}

	/**
	 * Read by other classes of this package.
	 */
	boolean isChanging()
	{
		return isChanging;
	}
        
	/**
	 * Returns false only when the save prompt is closed; Yes saves on the calling thread before
	 * returning true, and No returns true without saving. Table editors are stopped first so that
	 * a cell still being edited counts when isEdited is read.
	 */
	public boolean askSaveChanges() {
            // A save is already in progress
        if (isSaving)
			return true;

		AxxFormModel model = form.getModel();
		
		Collection<JComponent> comps = form.getFormComponents();
		Iterator<JComponent> iter = comps.iterator();
		while (iter.hasNext())
		{
			Object comp = iter.next();
			// Only Table elements hold cell editors that need ending here.
			if (comp instanceof Table)
			{
				Table tab = (Table)comp;
				if (tab.getTable().isEditing())
				{
					// Ends the cell edit in progress before the model's edited flag is read.
					tab.getTable().editingStopped(null);
				}
			}
		}
		if(model != null && model.isEdited())
		{
			int result = appContext.showWarningDialog("$DO_YOU_WANT_TO_SAVE_CHANGES", JOptionPane.YES_NO_OPTION);
			
			// The dialog result is compared with JOptionPane constants; CANCEL_OPTION is handled
			// too though a Yes/No dialog is asked for.
			if(result == JOptionPane.YES_OPTION) {
				saveInCurrentThread();
				return true;
			}
			else if (result == JOptionPane.CLOSED_OPTION || result == JOptionPane.CANCEL_OPTION)
				return false;
		}
		return true;
	}
	
	/**
	 * Shows t in the Error form: logs the failed address without its query, loads the Error form
	 * through handleAddress, queues a second operation that fills its "Error" label, then puts the
	 * failed address back in address.
	 */
	private void showErrorMessage(final Throwable t)
	{
		final Address oldAddr = address;
		
		// strip the query part from the address for logging
		String tmp = address.toString();
		int pos = tmp.indexOf('?');
		// Cleared before the nested handleAddress, which would otherwise cancel the current
		// operation, that is the one reporting this error.
		inProgress = false;
		if(pos!= -1)
		{
			tmp = tmp.substring(0,pos);
		}
		final String file = tmp;
		// This nested load also goes through askSaveChanges and the save prompt.
		handleAddress(new Address("form://../res/forms/Error.form"));
		appContext.addOp(new AppOperation()
		{
			public Object execute()
			{
				try 
				{
					AxxFormModel model = getModel();
					// The Error form must contain a node named "Error" whose element is a Label,
					// or the cast fails and the error is dropped by the catch below.
					final Label label = (Label)form.getElement(model.getNode("Error"));
					if (!isCancelled())
					{
						SwingUtilities.invokeAndWait(
							new Runnable()
							{
								public void run()
								{
									String msg = t.toString();
									// File not found gets a translated message with the address;
									// AxxRuntimeException and RemoteException show their own
									// message; anything else shows toString.
									if (t instanceof FileNotFoundException)
									{
										msg = TranslationManager.getInstance().getFormattedString("$FILE_NOT_FOUND", new Object[]{address.toString()});
									}
									else if (t instanceof AxxRuntimeException)
									{
										msg = ((AxxRuntimeException)t).getMessage();
									}
									else if (t instanceof RemoteException)
									{
										msg = ((RemoteException)t).getMessage();
									}
									Logger.getLogger().error(TranslationManager.getInstance().getString("$THE_PAGE_CANNOT_BE_DISPLAYED")+": "+file, t);
									label.setText(msg);
									label.setVisible(true);
								}
							});
					}
				} catch (Throwable error) {
					
				} 
				return null;
			}
		});
		// Restored so that address names the failed form again rather than the Error form.
		address = oldAddr;
	}
	
	/**
	 * Update form view by reloading the data or replace current form with empty form.
	 */
	public void refresh()
	{
		// Reloads the current address: address is set to null and the saved value passed back to
		// handleAddress, whose same-label check keeps isChanging false. A parent Viewer first gets
		// the focus.
		Address tmp = address;
		DesktopWindow parentWindow = getDesktopParent();
		if (parentWindow instanceof Viewer)
		{
			Viewer viewer = (Viewer)parentWindow;
			viewer.setFocusToContainer();
		}
		address = null;
		handleAddress(tmp);
	}

	/**
	 * Called when form request is cancelled
	 */
	public void stop()
	{
		// Cancels the current operation; the GUI is reset only when no save is running, since a
		// save restores the form itself when it ends.
		super.stop();
		AppThread thread = appContext.getAppThread();
		if (thread != null)
		{
			thread.cancelCurrent(false);
		}
		if (!isSaving)
			resetGUI();
	}

	/**
	 * Return the current environment settings (recent menu)
	 * @return Current configuration
	 */
	public Env getConfig()
	{
		// The recent menu is saved before the superclass collects the config.
		if (getRecentMenu() != null)
			getRecentMenu().saveMenu();
		return super.getConfig();
	}

	/**
	 * Set the current configuration for this window such as recent menu.
	 * @param env Configuration
	 */
	public void setConfig(Env env)
	{
		super.setConfig(env);

		// The recent menu is loaded only after the superclass has applied env.
		if (getRecentMenu() != null)
			getRecentMenu().loadMenu();
	}

	/**
	 * Open an address reference (ex: from menu window)
	 * @param location Address as String.
	 */
	public void open(String location)
	{
		// The string is turned into an Address and loaded as usual, with the save prompt.
		handleAddress(new Address(location));
	}
	
	/**
	 * Fetches fresh values for the first node matching the MOID and attribute name, in a
	 * background operation, and then re-resolves the title, which may use that value. Returns at
	 * once when no node matches or while a different form is loading.
	 */
	public void refreshData(final MOID attMoid, final Attribute toUpdate)
	{
		if (form.getModel().getNodes(attMoid, toUpdate.getName()).length == 0 || isChanging)
			return;
		// Only the first node found is fetched, even when several nodes show the same attribute.
		final AxxFormNode node = form.getModel().getNodes(attMoid, toUpdate.getName())[0];
		appContext.addOp(new AppOperation()
		{
			public Object execute()
			{
				try 
				{
					if (!isCancelled())
					{
						SwingUtilities.invokeAndWait(
							new Runnable()
							{
								public void run()
								{
									form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									appContext.setStatusText("$FormViewer.LOADING_FORM", 1);
									form.setEnabled(false);
								}
							});
					}
					if (!isCancelled())
					{
						// Only this node's values are fetched, not the whole model.
						form.getModel().fetchValues(appContext, node);
					}
					if (!isCancelled())
					{
						SwingUtilities.invokeAndWait(
							new Runnable()
							{
								public void run()
								{
									setCursor(null);
									appContext.setStatusText("$READY", 2);
	                                form.setEnabled(true);
	                                form.setCursor(null);
	                
	                                AxxFormModel model = form.getModel();
	                                // The title property is resolved against the model again, so a
	                                // title built from the changed attribute follows it.
	                                String title = CommandManager.resolveContext((String)model.getRoot().getProperty("title"), model);
	                                ((AxxFormUI)form.getUI()).setTitle(title);
	                                setFileName(title);
								}
							});
					}
				} 
				catch (Exception t)
				{
					// On failure the Error form is shown and the form is enabled again.
					showErrorMessage(t);
	                form.setEnabled(true);
	                form.setCursor(null);
				}
				return null;
			}
		});
	}
	
	/**
	 * Commits the model on the calling thread; all Swing changes are posted with invokeLater, so
	 * they run after this thread returns when it is the Swing thread. A successful commit then
	 * runs the form's onSave: "refresh" reloads the values, a string with '(' is called as a
	 * macro.
	 */
	private void saveInCurrentThread()
	{
		boolean saved = false;
		isSaving = true;
		// Captured before the posted runnable moves focus to the form.
		lastFocusComp = FocusManager.getCurrentManager().getFocusOwner();
		SwingUtilities.invokeLater( 
			new Runnable() 
			{ 
				public void run() 
				{ 
                    form.requestFocus();
					form.setEnabled(false);
					form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					appContext.setActionEnabled(StopAction.class, true);
					appContext.setStatusProgress(-2);
				} 
			});
		try 
		{
			// commit reports whether anything was saved; Save stays enabled only if the model is
			// still edited afterwards.
			saved = form.getModel().commit(appContext);
			appContext.setActionEnabled(SaveAction.class, form.getModel().isEdited());
        }
		catch (Throwable t)
		{
			Logger.getLogger().error(TranslationManager.getInstance().getString("$UNABLE_TO_SAVE_CHANGES"), t);
			appContext.showExceptionDialog(null, t);
		}
		// Cleared right after the commit, before the onSave step.
		isSaving = false;
		SwingUtilities.invokeLater( 
			new Runnable() 
			{ 
				public void run() 
				{ 
					form.setEnabled(true);
					form.setCursor(null);
					if (lastFocusComp != null)
						lastFocusComp.requestFocus();
					lastFocusComp = null;
				}
			});
		// Stop is disabled directly from the calling thread.
		appContext.setActionEnabled(StopAction.class, false);
		final boolean wasSaved = saved;
		if (wasSaved)
		{
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						appContext.setStatusProgress(100);					
						appContext.setStatusText("$READY");
					}
				});
			// Execute the onSave procedure
		    AxxFormNode root = form.getModel().getRoot();
		    String onSave = (String)root.getProperty("onSave");
		    // An onSave of exactly "refresh" re-fetches values into the current model in a new
		    // operation and scrolls to the top; it is skipped while another form is being loaded.
		    if (onSave != null && onSave.equals("refresh") && !isChanging)
		    {
		        appContext.addOp(new AppOperation()
		        {
		            public Object execute()
		            {
		                try 
		                {
		                    if (!isCancelled())
		                    {
		                        SwingUtilities.invokeAndWait(
		                            new Runnable()
		                            {
		                                public void run()
		                                {
		                                    // inProgress is set during the reload, so a new
		                                    // address cancels it.
		                                    inProgress = true;
		                                    form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		                                    appContext.setStatusText("$FormViewer.LOADING_FORM", 1);
		                                    form.setEnabled(false);
		                                }
		                            });
		                    }
		                    if (!isCancelled())
		                    {
		                        // The whole model is fetched again but the form component is not
		                        // rebuilt.
		                        form.getModel().fetch(appContext);
		                    }
		                    if (!isCancelled())
		                    {
		                        SwingUtilities.invokeAndWait(
		                            new Runnable()
		                            {
		                                public void run()
		                                {
		                                    setCursor(null);
		    				                appContext.setStatusProgress(100);					
		                                    appContext.setStatusText("$READY", 2);
		                                    inProgress = false;
		                                    form.setEnabled(true);
		                                    form.setCursor(null);
		                    
		                                    AxxFormModel model = form.getModel();
		                                    String title = CommandManager.resolveContext((String)model.getRoot().getProperty("title"), model);
		                                    ((BasicFormUI)form.getUI()).setTitle(title);
		                                    setFileName(title);
		                                    scrollPane.setViewportView(form);
		                                    // The view scrolls back to the top after the reload.
		                                    scrollPane.getViewport().setViewPosition(new Point(0,0));
		                                    
		                                }
		                            });
		                    }
		                    else
		                    {
		                        // When cancelled, only the cursor and the viewport are put back
		                        // and the view scrolls to the top.
		                        SwingUtilities.invokeAndWait(
		                            new Runnable()
		                            {
		                                public void run()
		                                {
		    				                form.setCursor(null);
		                                    scrollPane.setViewportView(form);
		                                    scrollPane.getViewport().setViewPosition(new Point(0,0));
		                                    
		                                }
		                            });
		                    }
		                } 
		                catch (Exception t)
		                {
		                    // Any failure shows the Error form and clears the reload state.
		                    showErrorMessage(t);
		                    form.setEnabled(true);
		                    form.setCursor(null);
		                    inProgress = false;
		                }
		                return null;
		            }
		        });
		    } 
		    else if (onSave != null && (onSave.indexOf('(') > -1))
		    {
		        AxxMacro macro = getModel().getScript();
		        if (macro == null)
		                macro = new AxxMacro();
		        macro.setApplicationContext(appContext);
		        macro.call(onSave);
		    }

		}
		else
		{
			// Commit returned false or threw: the status is reset and inProgress cleared, and no
			// onSave step runs.
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						appContext.setStatusProgress(100);					
						appContext.setStatusText("$READY", 2);
					}
				});
			inProgress = false;
		}
	}
	
	/**
	 * Save current form as part of the Command interface
	 * @param location file reference
	 */
	public void save(String location)
	{
		// The save runs as an application operation, off the Swing thread.
		appContext.addOp(new AppOperation()
		{
			public Object execute()
			{
				saveInCurrentThread();
				return null;
			}
		});
	}
    
    /**
     * Get title for window. This will resolve any references to current viewed form 
     * before using the super implementation.
     * 
     * @param id 
     * @return name for the window as a resolved title 
     */
    public String getContext(String id)
    {
    	// Ids starting with "form." are first resolved through the named element when it is an
    	// IContextProvider, then through the model, then by the superclass. For example
    	// "form.name.value" splits once into "form" and "name.value", and node "name.value" is
    	// looked up.
    	String res = null;
        if (id.startsWith("form."))
        {
            try
            {
                // The limit of 2 splits only at the first dot, so the node name keeps any further
                // dots.
                String[] items = id.split("\\.", 2);
                AxxFormNode node = form.getModel().getNode(items[1]);
                IFormElement element = form.getElement(node);
                if (element instanceof IContextProvider)
                {
                	res = CommandManager.resolveContext(id, (IContextProvider)element);  // fetch from formcomponents
                }
            }
            catch(Throwable t) {};
        }
        // Any failure above leaves res null, so the model is asked next.
        if (res == null)
        	res = form.getModel().getContext(id); // fetch from model items
        if (res != null)
        	return res;
        return super.getContext(id);
    }


	/**
	 * Clear the current form from being displayed to the user.
	 */
	public void pageWillBecomeInvisible()
	{
                
                // The prompt's answer is not used; the form is cleared either way after the
                // current operation is cancelled.
                this.askSaveChanges();
                
		AppThread appThread = appContext.getAppThread();
		if (appThread != null)
			appThread.cancelCurrent(true);
		clearForm();
	}
	
	/**
	 * Unregisters the listeners, removes the content, cleans up the old model and installs an
	 * empty one, so getModel afterwards returns an empty model rather than the old one.
	 */
	private void clearForm()
	{
		removeAVCListeners();
		BasicFormUI ui = (BasicFormUI)form.getUI();
		ui.setTitle("");
		form.removeForm();
		AxxFormModel oldModel = form.getModel();
		// The old model is taken before setModel replaces it, so its cleanUp still reaches it.
		if (oldModel != null)
            oldModel.cleanUp();
		form.setModel(new AxxFormModel(), false);
	}

	/**
	 * Get model
	 */
	public AxxFormModel getModel()
	{
		return form.getModel();
	}
	
	/**
	 * Set model
	 * 
	 * @param model Model
	 */
	public void setModel(AxxFormModel model)
	{
		// Unlike the internal calls, this uses the single-argument setModel.
		form.setModel(model);
	}

	public void cleanUp()
	{
		// Listeners are unregistered before the model is cleaned up and before the superclass
		// cleans up.
		removeAVCListeners();
		if(form != null && form.getModel() != null)
			form.getModel().cleanUp();
		super.cleanUp();
	}
        public void windowClosing(){
            // Closing the save prompt returns false and keeps the window open.
            if(this.askSaveChanges()){
                form.removeForm();
                super.windowClosing();
            }
        }
        
	/**
	 * Load a new link in this form.
	 */
	public void openLink(Address addr)
	{
		// A parent that opens links handles the address; otherwise it loads in this window.
		DesktopWindow dw = getDesktopParent();
		if (dw != null && dw instanceof IOpenLinks)
			((IOpenLinks)dw).openLink(addr);
		else
			handleAddress(addr);
		
	}
	
	public void openLinkInNewWindow(Address addr)
	{
		DesktopWindow dw = getDesktopParent();
		if (dw != null && dw instanceof IOpenLinks)
			((IOpenLinks)dw).openLinkInNewWindow(addr);
		else
		{
			// Without such a parent, the "Run" command of the "Browser" context opens the address;
			// a failure is logged and shown.
			try 
			{
				// The address is handed on as the parameter itself, not parsed from a command string.
				CommandManager.getInstance().getContext("Browser").execute(new CommandID("Run"),
						Collections.singletonMap("address", addr.toString()));
			} 
			catch (Exception e) 
			{
				log.error("Unable to launch a new window for the link: "+addr, e);
				appContext.showExceptionDialog("Unable to launch a new window for the link", e);
			}
		}
	}
	
	public void focusLost()
	{
		super.focusLost();
		// Copy, paste, selection, add and delete actions are all disabled while the window lacks
		// focus.
		appContext.setActionEnabled(
			new Class[] 
	        {
	                CopyAction.class, 
	                PasteAction.class, 
	                CellSelectionAction.class,
	                SelectAllAction.class,
	                ClearSelectionAction.class,
	                InvertSelectionAction.class,
	                AddAction.class, 
	                DeleteAction.class
	        }, 
	        false); 
	}
    
    /**
     * Restores the window after a load or on stop: status, progress and cursor are reset, the
     * title shows either "stopped" or the resolved form title, the form goes back into the
     * viewport, Refresh is enabled, Stop and Save disabled and the form enabled. Callers run it on
     * the Swing thread.
     */
    private void resetGUI()
    {
        boolean cancelled = false;
        AppThread thread = appContext.getAppThread();
        // Counts as cancelled only when a current operation exists and reports itself cancelled.
        if (thread != null && thread.getCurrentOperation() != null && thread.getCurrentOperation().isCancelled())
        {
            cancelled = true;
        }
        appContext.setStatusText("$READY", 2);
        appContext.setStatusProgress(100);					
        setCursor(null);
        if (cancelled)
        {
			BasicFormUI ui = (BasicFormUI)form.getUI();
            // After a cancel, any partly built content is removed so it is not shown under the
            // stopped title (there is none when the load stopped before the form was installed).
            if (form.getContentPane() != null)
                form.getContentPane().removeAll();
			// Both the file name and the UI title show the translated "stopped" text.
			setFileName(TranslationManager.getInstance().getString("$STOPPED"));
            ui.setTitle(TranslationManager.getInstance().getString("$STOPPED"));
            ui.setDescription(TranslationManager.getInstance().getString("$STOPPED_DESCR"));
        }
        else
        {
	        AxxFormModel model = form.getModel();
	        // The title property is resolved against the model, the same way as after a refresh.
	        String title = CommandManager.resolveContext((String)model.getRoot().getProperty("title"), model);
			((BasicFormUI)form.getUI()).setTitle(title);
	        setFileName(title);
        }
        // The form replaces the progress panel in the viewport in both cases.
        scrollPane.setViewportView(form);
		appContext.setActionEnabled(RefreshAction.class, true);
		appContext.setActionEnabled(
			new Class[] {StopAction.class, SaveAction.class},
			false);
        form.setEnabled(true);
    }
}
