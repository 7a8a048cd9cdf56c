/*
 * Builds and drives one wizard page that configures a port as a UNI, binding each text field,
 * combo box and check box to a named wizard attribute through mgr. getComponent lays the widgets
 * out once and starts opThread, a background OpThread. pageWillBecomeVisible queues an operation
 * on opThread that fetches every widget and shows the port information text, and it registers
 * wizardModelListener; pageWillBecomeInvisible removes that listener, and cleanUp ends the thread.
 * Changing the port or layer queues further fetches so dependent combos follow the selection.
 * Worker operations hand each widget update back to the Swing event thread through SwingUtilities,
 * and the UNI name error is shown or hidden whenever the wizard model reports a change.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.text.AxxWordwrapLabel;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.client.gui.text.MaxCharDocument;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.WizardModelAdapter;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.client.gui.wfwizard.WorkflowTextfieldKeyListener;
import no.dravivio.client.gui.wfwizard.cmd.RefreshAction;
import no.dravivio.client.gui.wfwizard.comps.WorkflowCheckBox;
import no.dravivio.client.gui.wfwizard.comps.WorkflowComboBox;
import no.dravivio.client.gui.wfwizard.comps.WorkflowTextfield;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.TableRef;

/**
 * UNI Basic create panel
 */
public class UniBasicPage extends WorkflowPage implements ICleanUp
{
    private WorkflowTextfield txtName;
    private WorkflowTextfield txtVlanId;
    private WorkflowTextfield txtBroad;
    private WorkflowTextfield txtMulti;    
    private WorkflowComboBox cbType;
    /**
     * Changing the selection here triggers the listener added in getComponent, which fetches
     * cbLayer and defaultPortPri and reloads the port information text.
     */
    private AxxObjectEnumComboBox cbPort;
    private WorkflowComboBox cbLayer;
    private WorkflowComboBox defaultPortPri;
    private WorkflowComboBox flowClassific;
    private AxxGroupLabel lblUniProperties;
    private AxxGroupLabel lblInfo;
    private AxxGroupLabel lblGeneral;
    private AxxWordwrapLabel infoArea;
    /**
     * Created and started in getComponent and ended in cleanUp; pageWillBecomeVisible and the port
     * listener use it without a null check, so getComponent must run first.
     */
    private OpThread opThread;

    private WorkflowCheckBox chkBroad;    
    private WorkflowCheckBox chkMulti;
    private JLabel lblColourAware;
    /**
     * Written by the worker operation and read inside the Runnable it passes to invokeAndWait, so
     * it carries the port text from the worker to the event thread.
     */
    private Object htmlText = null;
    private AxxMultilineLabel2 errorLabel;
    /**
     * Set from the application context on every pageWillBecomeVisible call; when true,
     * lblColourAware is shown.
     */
    private boolean isCosFeatureEnabled =  false;
            
    public String getId()
    {
        return "CREATE_UNI";
    }

    public Icon getIcon()
    {
        return ResourceService.getInstance().getImage("64x64/WANxPort.gif");
    }
    
    public Icon getSmallIcon() 
    {
        return ResourceService.getInstance().getImage("16x16/WANxPort.gif");
    }

    public String getName()
    {
        return "UNI Basic";
    }

    public String getDescription()
    {
        return "Configure a port as a UNI. The UNI must be assigned a name that is unique in the network. The system does not support any network-wide uniqueness check. \n\n"+
        "UNI properties are assigned default values when possible.";
    }

    /**
     * Builds the widgets only while panel is null, and returns panel in every case.
     */
    @Override
    public Component getComponent()
    {
        if (panel == null)
        {
            // The base page is set up first, so addCenter below has something to add pnlCenter to.
            super.getComponent();
            // The wizard must hold an Integer under SystemBridgeMode, because the cast and
            // unboxing fail otherwise. A value of 2 labels row 11 as Encapsulation, and any other
            // value labels it Flow Classification.
            int switchMode = ((Integer) get("SystemBridgeMode")).intValue();
                    
            JPanel pnlCenter = new JPanel();
            pnlCenter.setOpaque(false);
            pnlCenter.setLayout(new GridBagLayout());

            txtName = new WorkflowTextfield(mgr, String.class, "UniName");
            txtName.addKeyListener(
              new WorkflowTextfieldKeyListener(mgr, "UniName", 500));
            txtName.setColumns(25);
            txtName.setDocument(new MaxCharDocument(64));

            txtVlanId = new WorkflowTextfield(mgr, Integer.class,
                    "UniUntaggedVlan");
            txtVlanId.addKeyListener(new WorkflowTextfieldKeyListener(mgr,
                    "UniUntaggedVlan", 500));
            txtVlanId.setColumns(4);
            txtVlanId.setDocument(new MaskCharDocument(4));

            // The listener added below refers to infoArea, cbLayer and defaultPortPri, which are
            // assigned later in this method, so it must not fire before the method finishes.
            cbPort = new AxxObjectEnumComboBox(mgr, "UniPort");
            cbPort.setPreferredSize(new java.awt.Dimension(200, 22));
            
            AttributeListRender renderer = new AttributeListRender();
            renderer.setNoInsets(true);
            cbPort.setRenderer(renderer);
            
            // The thread exists from this point, so the listeners and pageWillBecomeVisible can
            // queue operations on it.
            opThread = new OpThread(getClass().getName(), 1);
            opThread.start();


            cbPort.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Runs on the event thread, so the wait text is visible at once, before the
                    // queued operation starts.
                    infoArea.setText("Please wait while information is loading...");
                    opThread.addOp(new Operation()
                    {
                        public Object execute()
                        {
                            try
                            {
                                // Waits 250 ms before fetching; an InterruptedException here falls
                                // into the catch below and shows the failure text.
                                Thread.sleep(250);
                                cbLayer.fetch();
                                defaultPortPri.fetch();
                                htmlText = get("UniPortInfo");
                                
                                // invokeAndWait keeps this operation blocked until infoArea has
                                // shown htmlText; a null value clears the area to an empty string.
                                SwingUtilities.invokeAndWait(new Runnable()
                                {
                                    public void run()
                                    {                                       
                                        infoArea.setText(htmlText != null ? htmlText.toString() : "");
                                    }
                                });                                
                            }
                            catch (Exception ex)
                            {
                                // Any failure in the sleep, the fetches or the hand-off is logged,
                                // and the error text is posted to the event thread.
                                Logger.getLogger().error("Unable to load port information." + ex);
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        infoArea.setText("Unable to load port information.");
                                    }
                                });
                            }
                            return null;
                        }
                    });
                }
            });

            cbLayer = new WorkflowComboBox(mgr, "UniLayer");
            cbLayer.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Creates and starts a new thread when opThread is null; otherwise it reuses
                    // the thread set up a few lines above.
                    if (opThread == null)
                    {
                        opThread = new OpThread(getClass().getName(), 1);
                        opThread.start();
                    }
                    
                    opThread.addOp(new Operation()
                    {
                        public Object execute()
                        {
                            // The queued operation does no work on the worker itself; it only
                            // posts flowClassific.fetch() back to the event thread.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    flowClassific.fetch();
                                }
                            });
                            return null;
                        }
                    });                    
                }
            });

            cbType = new WorkflowComboBox(mgr, "UniBundling");

            defaultPortPri = new WorkflowComboBox(mgr,"UniDefaultPortPriority");
            Dimension dim = defaultPortPri.getPreferredSize();
            // Keeps the height the combo box computes and fixes its width at 40. For example, a
            // preferred size of 120 by 22 becomes 40 by 22.
            defaultPortPri.setPreferredSize(new Dimension(40, dim.height));
            
            flowClassific = new WorkflowComboBox(mgr,"UniFlowClassification");
            Dimension fc_dim = flowClassific.getPreferredSize();
            flowClassific.setPreferredSize(new Dimension(40, fc_dim.height));
                  
            lblInfo = new AxxGroupLabel("Port Selection");

            lblUniProperties = new AxxGroupLabel("UNI Properties");

            lblGeneral = new AxxGroupLabel("General");

            lblColourAware = new JLabel("802.1p to colour (colour aware BWP)");
            // Hidden by default; only initializeFeatureComponents shows it, when the feature flag
            // is true, and nothing here hides it again.
            lblColourAware.setVisible(false);
          
            infoArea = new AxxWordwrapLabel();
            infoArea.setIcon(ResourceService.getInstance().getImage(
                    "tiny/Information.gif"));

            chkBroad = new WorkflowCheckBox(mgr, AxxEnum.class,
              "UniBcStormProtection");

            txtBroad = new WorkflowTextfield(mgr, Integer.class,
              "UniBcMaxPackets");

            chkMulti = new WorkflowCheckBox(mgr, AxxEnum.class,
              "UniMcStormProtection");

            txtMulti = new WorkflowTextfield(mgr, Integer.class,
              "UniMcMaxPackets");
            
            errorLabel = new AxxMultilineLabel2();
            errorLabel.setIcon(ResourceService.getInstance().getImage("tiny/Error2.gif"));
            // Hidden until checkErrorMessage finds a non-empty UniNameError.
            errorLabel.setVisible(false);            

            // Add components                
            pnlCenter.add(lblGeneral, new GridBagConstraints(0, 0, 4, 1, 0.0,
              0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(0, 0, 5, 0), 0, 0));
            pnlCenter.add(new JLabel("UNI Identifier"), new GridBagConstraints(
              0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
              GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
            pnlCenter.add(txtName, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 0, 0), 0, 0));

            pnlCenter.add(lblInfo, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(25, 0, 5, 0), 0, 0));
            pnlCenter.add(new JLabel("Port"), new GridBagConstraints(0, 3, 1, 1,
              0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
              new Insets(5, 0, 0, 0), 0, 0));
            pnlCenter.add(cbPort, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                5, 0, 0), 0, 0));

            // Spans rows 3 and 4 in column 2 and is the only cell here with horizontal weight 1.0,
            // so it takes the extra width beside the port and layer combos.
            pnlCenter.add(infoArea, new GridBagConstraints(2, 3, 1, 2, 1.0,
              0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
              new Insets(5, 25, 0, 0), 0, 0));

            pnlCenter.add(new JLabel("Layer"), new GridBagConstraints(0, 4, 1,
              1, 0.0, 0.0, GridBagConstraints.EAST,
              GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
            pnlCenter.add(cbLayer, new GridBagConstraints(1, 4, 1, 1, 0.0,
              0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(5, 5, 0, 0), 0, 0));

            pnlCenter.add(lblUniProperties, new GridBagConstraints(0, 6, 4, 1,
              0.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, new Insets(25, 0, 5, 0), 0, 0));
            pnlCenter.add(new JLabel("Service multiplexing/bundling"),
              new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0), 0, 0));
            pnlCenter.add(cbType, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 0, 0), 0, 0));
                        
            pnlCenter.add(new JLabel("Untagged VLAN ID"),
              new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0), 0, 0));
            pnlCenter.add(txtVlanId, new GridBagConstraints(1, 8, 2, 1, 0.0,
              0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 0, 0), 0, 0));
            
            // Occupies only column 0 of row 9, with nothing beside it in column 1.
            pnlCenter.add(lblColourAware, new GridBagConstraints(0, 9, 1, 1,
                    0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
          
           pnlCenter.add(new JLabel("Default Port Priority"),
                        new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(5, 0, 0, 0), 0, 0));
            pnlCenter.add(defaultPortPri, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 5, 0, 0), 0, 0));

            
            // Only the label text depends on the bridge mode; the same flowClassific combo goes
            // into row 11 in both cases.
            if (switchMode == 2 )
            {
                                
                pnlCenter.add(new JLabel("Encapsulation"),
                            new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE,
                                    new Insets(5, 0, 0, 0), 0, 0));   

            }
            else
            {

              pnlCenter.add(new JLabel("Flow Classification"),
                            new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE,
                                    new Insets(5, 0, 0, 0), 0, 0));
               
            }
            pnlCenter.add(flowClassific, new GridBagConstraints(1,11, 2, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 5, 0, 0), 0, 0));

            
            pnlCenter.add(errorLabel, new GridBagConstraints(0, 12, 4, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(10, 0, 0, 0), 0, 0));
                        
            // This blank label has weight 1.0 in both directions, so it absorbs the leftover space
            // and keeps the rows above packed to the top left.
            pnlCenter.add(new JLabel(" "), new GridBagConstraints(0, 13, 4, 1,
              1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
              new Insets(0, 0, 0, 0), 0, 0));
         

            addCenter(pnlCenter);
        
            initializeTabOrder();
            // txtName is the first entry in the tab order set just above.
            txtName.setFocusable(true);
        }

        return panel;
    }

    /**
     * Indicates that the wizard page has become visible, normally this should
     * cause the page to fetch its data from the model model
     */
    public void pageWillBecomeVisible()
    {
        // Needs getComponent to have run first, since infoArea, opThread and the widgets are used
        // without null checks.
        setCached(true);
        // Paired with the removal in pageWillBecomeInvisible, so the listener is registered only
        // while the page is shown.
        getWizard().getModel().addModelListener(wizardModelListener);
        // The context must hold a Boolean under cosfeature, or the cast and unboxing fail before
        // anything is queued.
        isCosFeatureEnabled = ((Boolean) getApplicationContext().get("cosfeature")).booleanValue();;
        initializeFeatureComponents();
        infoArea.setText("Please wait while information is loading...");
        // Enables the refresh action each time the page is shown.
        getApplicationContext().getAction(RefreshAction.class).setEnabled(true);
        opThread.addOp(new Operation()
        {
            public Object execute()
            {
                try
                {
                    // An interruption during the 250 ms wait is only logged, and the fetches still
                    // run.
                    Thread.sleep(250);
                }
                catch (InterruptedException ex)
                {
                    Logger.getLogger().error("Thread interrupted." + ex);
                }
                // Fetches all ten bound widgets on the worker thread in this order, port and layer
                // first.
                cbPort.fetch();
                cbLayer.fetch();                
                txtVlanId.fetch();
                cbType.fetch();                
                chkBroad.fetch();
                chkMulti.fetch();
                txtBroad.fetch();
                txtMulti.fetch();
                defaultPortPri.fetch();
                flowClassific.fetch();
                
                final Object value = get("UniPortInfo");
                
                // When the port information is null, infoArea keeps the wait text set above.
                if (value != null)
                {
                    try
                    {                        
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                infoArea.setText(value.toString());
                                // Pins cbPort to its current preferred size and gives cbLayer the
                                // same size, so both combos have equal width.
                                Dimension size = cbPort.getPreferredSize();
                                cbPort.setPreferredSize(size);
                                cbLayer.setPreferredSize(size);
                            }
                        });                        
                    }
                    catch (Exception e)
                    {
                    }
                }
                                
                return null;
            }
        });
    }

    /**
     * Clean up all resources owned by this object
     */
    public void cleanUp()
    {
        // Does nothing when getComponent never ran; opThread keeps its value after endThread.
        if (opThread != null)
            opThread.endThread();
    }

    /**
     * Edit Colour to Priority BWP templates
     */
    public void editColourToPriorityTemplates()
    {
        try
        {
            // Any failure from here on, such as a missing NE entry, a failed cast or a failed
            // query, reaches the catch below and is shown as an error.
            MOID element = (MOID) getApplicationContext().get("NE");

            // A MOID built from the handler class name, null and the network element's resource id
            // is used as the query pattern.
            MOID moid = new MOID(
                    "no.dravivio.im.tech.es.EthernetServicesHandler",
                    null, element.getResourceId());
            
            MOIDList list = MgtUtil.getInstance().getMgtService().queryMBeans(moid);

            // A null or empty result produces a warning and the method returns without opening
            // anything.
            if (list == null || list.size() <= 0)
            {
               getApplicationContext().warn("Unable to find Ethernet Service object!");
               return;               
            }
            
            // Only the first match is used when the query returns several.
            moid = list.get(0);
            
            // The PriorityToColourProfile attribute must be a TableRef; its MOID identifies the
            // table that is opened below.
            TableRef bwpTable = (TableRef) MgtUtil.getInstance().getAttribute(moid, "PriorityToColourProfile");
            moid = bwpTable.getMoid();
            
            AttributesViewer app = (AttributesViewer) ApplicationManager
                    .getInstance().runApplication("AttributesViewer",
                            "AttributesViewer", null);
            
            String cmd = app.getId() + ".Open(file:'object://" + moid.toString()
                    + "?provider=MANAGER,groupBy=MOC')";
            CommandManager.getInstance().execute(cmd, null);

        }
        catch (Exception ex)
        {
            getApplicationContext().error(
                    "Unable to open Bandwidth Profiles table!", ex);
        }
    }

    /**
     * Sets keyboard order: name, port, layer, VLAN, bundling, priority and flow classification,
     * followed by the broadcast and multicast check box and text field pairs.
     */
    private void initializeTabOrder()
    {
        setTabOrder(new JComponent[]{txtName, cbPort, cbLayer, txtVlanId, cbType,
          defaultPortPri, flowClassific, chkBroad, txtBroad, chkMulti, txtMulti});
    }
    
    /**
     * Only switches the colour-aware label on; a false flag leaves its current visibility
     * unchanged.
     */
    private void initializeFeatureComponents()
    {
        if (isCosFeatureEnabled)
            lblColourAware.setVisible(true);
    }

    /**
     * Refreshes the create attribute dialog
     */
    @Override
    public void refresh()
    {
       // After the base refresh, issues CLEAR_VALUE for seven attributes, including L2CpMode,
       // which has no widget on this page, and UniNameError, which checkErrorMessage reads.
       super.refresh();
        // Default values
       set("CLEAR_VALUE", "UniBundling");
       set("CLEAR_VALUE", "UniDefaultPortPriority");
       set("CLEAR_VALUE", "L2CpMode");   
       set("CLEAR_VALUE", "UniFlowClassification");
       set("CLEAR_VALUE", "UniLayer");
       set("CLEAR_VALUE", "UniPort");  
       set("CLEAR_VALUE", "UniNameError");
    }
    
    /**
     * UniNameError must be a String or null. Null or empty hides errorLabel; any other text is
     * copied into it and shown.
     */
    private void checkErrorMessage()
    {
        String error = (String)get("UniNameError");
        if (error == null || error.length() == 0)
        {
           errorLabel.setVisible(false);         
        }
        else
        {
           errorLabel.setText(error);
           errorLabel.setVisible(true);
        }
    }

    /**
     * A single instance created with the page, so the same object is added in
     * pageWillBecomeVisible and removed in pageWillBecomeInvisible.
     */
    private WizardModelAdapter wizardModelListener = new WizardModelAdapter()
    {
        // Both callbacks only recheck the UNI name error; the item and change passed in are not
        // used.
        public void currentChanged(final ActivityItem item)
        {
           checkErrorMessage();           
        }
        
        public void activityChanged(Activity change)
        {
           checkErrorMessage();
        }        

    };
    
    @Override
    public void pageWillBecomeInvisible()
    {
        // Undoes the registration made in pageWillBecomeVisible; opThread keeps running until
        // cleanUp.
        getWizard().getModel().removeModelListener(wizardModelListener);
    }   
}
