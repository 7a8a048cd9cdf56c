/*
 * First wizard page: picks a network element and one of two tasks, UNI definitions or Ethernet
 * service. It hands values 1 and 2 and the data type "SelectedTask" to its radio-button
 * superclass. When "clients.preventNESelection" is false, getComponent adds a combo box of
 * supported elements. Its listener stores the chosen element and three feature flags in the
 * application context and the page model. When the setting is true, the same values are stored
 * once, later on the event thread, for the element configured under "EQUIPMENT.MOID". Each showing
 * enables the Ethernet Service choice only if a UNI object exists.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.ne.AxxNeComboBox;
import no.dravivio.client.gui.wfwizard.cmd.RefreshAction;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;

public class TaskSelectionPage extends AbstractParagraphRadioButtonPage
{
    private AxxNeComboBox neCombo;


    public TaskSelectionPage()
    {
        super();
    }

    public String[] getButtonTitle()
    {
        return new String[]{"UNI Definitions","Ethernet Service"};
    }

    public String[] getButtonText()
    {
        return new String[]{"Select this task to configure UNIs (User Network Interface) on the network element. "
                                    + "At least one UNI on the network element is a pre-requisite for Ethernet service provisioning.",
                                    "Select this task to provision a new Ethernet service on the network element. "
                                    + "The wizard will not let you provision any Ethernet service unless there exist UNIs on the network element. "
                                    + "To edit or delete an existing Ethernet service, use the Management Tree application."};
    }

    public String[] getButtonIcon()
    {
        return new String[]{"32x32/E2EConnection.gif","32x32/SNC.gif"};
    }

    public int[] getRadioButtonValues()
    {
        return new int[]{1, 2};
    }

    public String getDataType()
    {
        return "SelectedTask";
    }


    public String getId()
    {
        return "TASK_SELECTION";
    }

    public String getName()
    {
        // The setting is read on every call, so the title follows its current value.
        String name = "";
        if( !Env.getInstance().getBoolean("clients.preventNESelection") )
        { name = "NE & Task Selection";}
        else
        { name = "Task Selection";}
        return name;

    }

    public String getDescription()
    {
        String description = "";
        if( !Env.getInstance().getBoolean("clients.preventNESelection") )
        {
            description = "Select the target network element for the configuration and provisioning and "
                                + "specify the task to perform.";
        }
        else
        {
            description = "Select which task you want to perform.";
        }

        // The one-element note is appended in both cases, after a blank line.
        description = description + "\n\n" +
                    "Note: The wizard is only provisioning the service on one network element at a time and " +
                    "must be rerun on all elements containing UNIs in the service to provision the Ethernet service " +
                    "network wide.";

        return description;
    }

    public Icon getIcon()
    {
        return ResourceService.getInstance().getImage("64x64/TypeSelection.gif");
    }

    public Icon getSmallIcon()
    {
        return ResourceService.getInstance().getImage("16x16/TypeSelection.gif");
    }

    public Component getComponent()
    {
        // Built once: when panel is already set, this only returns super.getComponent() without
        // adding the NE row again.
        if (panel == null)
        {
            Component comp = super.getComponent();

            if( !Env.getInstance().getBoolean("clients.preventNESelection") )
            {
                Container center = (Container) getCenter();
                JPanel neSelectionPanel = new JPanel(new FlowLayout());
                neSelectionPanel.setOpaque(false);
                neSelectionPanel.add(new JLabel("Network Element"));
                neCombo = new AxxNeComboBox("ethernetservices", getSupportedNEs("ESC"));
                // The selection is cleared before the listener is added, so this reset does not
                // fire it.
                neCombo.setSelectedItem(null);
                neSelectionPanel.add(neCombo);
                neCombo.addActionListener(neSelectionListener);

                // Row 0 of the center grid holds the NE chooser and row 1 the "Task" heading, 10
                // pixels below it.
                center.add(neSelectionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));

                AxxGroupLabel taskLabel = new AxxGroupLabel("Task");
                center.add(taskLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            }
            else
            {
                // NE selection is disabled: use the preconfigured equipment
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The cast assumes the setting holds a MOID. It is stored under "NE" in
                        // both the context and the model, as the combo listener does.
                        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
                        getApplicationContext().add("NE", ne);
                        getApplicationContext().add("cosfeature", new Boolean(isCoSFeatureEnabled(ne)));
                        getApplicationContext().add("CTPFeature", new Boolean(isCtpFeatureEnabled(ne)));
                        getApplicationContext().add("colourawarefeature", new Boolean(isColourAwareFeatureEnabled(ne)));
                        set("NE", ne);
                    }
                });
            }
            return comp;
        }
        return super.getComponent();
    }

    /**
     * Asks the component list for matching component names and converts the set to an array. Any
     * Throwable is logged and gives null, which is then passed to the combo box.
     */
    protected String[] getSupportedNEs(String id)
    {
        try
        {
            ComponentList cmpList = ComponentListImpl.getInstance();
            Set cmpIds = cmpList.getComponentNames("NE",
                    "Wizards",
                    1, id);
            return cmpList.setToArray(cmpIds);
        }
        catch (Throwable t)
        {
            log.error("Unable to get list of supported network elements",t);
            return null;
        }
    }

    /**
     * Each feature check asks MgtUtil whether a named feature is enabled on the element: "esrelx"
     * for CoS, "mef_ctp" for CTP, "colouraware" for colour awareness.
     */
    private boolean isCoSFeatureEnabled(MOID moid)
    {
        return MgtUtil.getInstance().isFeatureEnabled(moid,"esrelx");
    }

    private boolean isCtpFeatureEnabled(MOID moid)
    {
        boolean enabled = MgtUtil.getInstance().isFeatureEnabled(moid,"mef_ctp");
        if(enabled)
        {
            return true;
        }
        return false;
    }

    public void pageWillBecomeVisible()
    {
        super.pageWillBecomeVisible();
        getApplicationContext().getAction(RefreshAction.class).setEnabled(false);
        // Re-queried on every showing, so the Ethernet Service choice reflects UNIs created since,
        // for example by the first task. An empty list disables the second radio button.
        MOIDList moidList =  MgtUtil.getInstance().getAllMOIDsOfType("no.dravivio.im.vines.es.UNI");
        if(moidList.size() == 0)
            secondRadioButton.setEnabled(false);
        else
            secondRadioButton.setEnabled(true);
    }

    private boolean isColourAwareFeatureEnabled(MOID moid)
    {
        boolean enabled = MgtUtil.getInstance().isFeatureEnabled(moid, "colouraware");
        if(enabled)
        {
            return true;
        }
        return false;
    }

    /**
     * Runs on each combo action and recomputes all three flags for the new element. It also makes
     * the element the active MOID, which the fixed-equipment path does not do.
     */
    ActionListener neSelectionListener =new ActionListener(){
             public void actionPerformed(ActionEvent e)
            {
                MOID ne =  neCombo.getSelectedNE();
                getApplicationContext().add("NE", ne);
                getApplicationContext().add("cosfeature", new Boolean(isCoSFeatureEnabled(ne)));
                getApplicationContext().add("CTPFeature",new Boolean(isCtpFeatureEnabled(ne)));
                getApplicationContext().add("colourawarefeature", new Boolean(isColourAwareFeatureEnabled(ne)));
                getApplicationContext().setActive(MOID.class, ne);
                set("NE", ne);
             }
        };
    private static Logger log = Logger.getLogger();
}
