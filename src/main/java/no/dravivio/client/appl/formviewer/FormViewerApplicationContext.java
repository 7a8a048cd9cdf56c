package no.dravivio.client.appl.formviewer;

import no.dravivio.client.appl.formviewer.cmd.RequestFocusAction;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.forms.cmd.OpenLinkAction;
import no.dravivio.client.gui.forms.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.template.cmd.CellSelectionAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;

/**
 * This class is the application context for the form viewer.
 * A ApplicationContext points to the Contoller part of the appliction,
 * eg, controll actions/events for one specific type of data. 
 * 
 */
public class FormViewerApplicationContext extends CommonWindowApplicationContext {
   
   /**
    * All the appliction actions the FormViewer has.<BR>
    * The application context, "Presentation", must have some common actions for the
    * user. "Open,Save" etc. This is stored in the list "ACTIONS"
    */
   public static final String[] ACTIONS = {
         "Open",
         "Save",
         "Recent",
         "Close",
         "Stop",
         "Refresh",
         "Copy",
         "Paste",
         "CellSelection",
         "SelectAll",
         "ClearSelection",
         "InvertSelection",
         "Add",
         "Delete"
   };

      
    /**
    * Constructor. Does NOT start an application thread!
    * Uses the name "FormViewer" and the FormViewer window class.
    */    
   public FormViewerApplicationContext()
   {
      // The default context is named "FormViewer" and opens the FormViewer window class.
      this("FormViewer", FormViewer.class);
   }

   /**
   * @see {@link FormViewerApplicationContext#FormViewerApplicationContext()}
   */    
   public FormViewerApplicationContext(String name, Class windowClass)
   {
      super(name, windowClass);
   }

   /**
   * Initialize application contex. <br>
   * Need to
   * <ul>
   * <li>Register application contex actions. (see FormViewerApplicationContext.ACTIONS)
   * <li>Register action classes. ((see FormViewerApplicationContext.initialize())
   * </ul>
   * @see {@link ApplicationContext#initialize()}
   */
   @SuppressWarnings("cast")
public void initialize() {
      setMaximumOperations(3);
      // The action names in ACTIONS are registered before the command objects below are added and
      // before some of them are disabled.
      addActions(ACTIONS);

      // Mappings for the FormViewer
      add(new RequestFocusAction());
      add(new ContextSensitiveHelp());
      add(new OpenLinkAction());
      add(new OpenLinkInNewWindowAction());
             
      // These actions are disabled initially.
      setActionEnabled(new Class[] {CopyAction.class,PasteAction.class,
                                    CellSelectionAction.class,SelectAllAction.class,
                                    ClearSelectionAction.class,InvertSelectionAction.class},false);
   }

   /**
    * Creates and starts the application thread on first use and
    * stores it in the context.
    * <P>
    * Override if there is a need for another type of handler/queue.
    * <P>
    * @see ApplicationContext#getAppThread()
    */
   @Override
public AppThread getAppThread()
   {
      // The thread is cached in the context under "AC-AppThread", so only the first call creates
      // and starts one and later calls return the same instance.
      AppThread appThread = (AppThread)get("AC-AppThread");
      if (appThread == null)
      {
         appThread = new AppThread(getName(), 2, this);
         appThread.start();
         add("AC-AppThread",appThread);

         // Add the application thread to the desktop window so it will be cleared
         // up when the window is removed from the desktop.
         if (getDesktopWindow() != null)
         {
            // With no desktop window, no clean-up is registered here, and the thread stays in the
            // context.
            getDesktopWindow().addCleanUp(appThread);
         }
      }
      return appThread;
   }



}
