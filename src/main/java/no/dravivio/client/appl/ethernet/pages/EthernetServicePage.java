/*
 * Wizard page that collects the basic Ethernet service attributes: an identifier, a description
 * and two VLAN tag preservation check boxes, each bound to a named model key through mgr.
 * getComponent builds the form once, on its first call. pageWillBecomeVisible attaches a model
 * listener and, on the first showing only, queues a background operation that fetches the bound
 * values. While the page is shown, model changes re-read "EsBasicError" to show or hide the error
 * label. pageWillBecomeInvisible detaches the listener so a hidden page stops reacting.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.client.gui.text.MaxCharDocument;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.WizardModelAdapter;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.client.gui.wfwizard.WorkflowTextfieldKeyListener;
import no.dravivio.client.gui.wfwizard.cmd.RefreshAction;
import no.dravivio.client.gui.wfwizard.comps.WorkflowCheckBox;
import no.dravivio.client.gui.wfwizard.comps.WorkflowTextfield;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.Activity;

public class EthernetServicePage extends WorkflowPage implements ICleanUp
{
    private WorkflowCheckBox chkVlanId;
    private WorkflowCheckBox chkCoS;
    private WorkflowTextfield txtName;
    private WorkflowTextfield txtDesc;

    private JLabel lblName;
    private JLabel lblDescription;
    private JLabel lblCEVLANId;
    private JLabel lblCECoS;
    private AxxGroupLabel lblCeVlanPres;
    private AxxGroupLabel lblEvcAttributes;

      /**
       * Created on the first showing, started, and added to the application context's clean-up
       * list; the fetch operation is queued on it.
       */
      private OpThread opThread;
      /**
       * Hidden until checkErrorMessage finds a non-empty "EsBasicError" value.
       */
      private AxxMultilineLabel2 errorLabel;

    public EthernetServicePage()
    {
        super();
    }

    public String getId()
    {
        return "CREATE_ES_BASIC";
    }

    public Icon getIcon()
    {
        return ResourceService.getInstance().getImage("64x64/EthernetService.gif");
    }

    public Icon getSmallIcon()
    {
        return ResourceService.getInstance().getImage("16x16/EthernetService.gif");
    }

    public String getName()
    {
        return "Ethernet Service";
    }

    public String getDescription()
    {
        return "Configure Ethernet Virtual Connection (EVC) service attributes. The EVC must be assigned a "
        + "name that is unique in the network. \nThe system does not support any network-wide uniqueness check.";
    }

    public Component getComponent()
    {
        // super.getComponent() must run first because it creates panel, which is repainted below.
        // Later calls skip building and return the existing panel.
        if (panel == null)
        {
            super.getComponent();

            JPanel pnlCenter = new JPanel();
            pnlCenter.setLayout(new GridBagLayout());
            pnlCenter.setOpaque(false);

            JLabel lblFill = new JLabel("");
            lblName = new JLabel("EVC Identifier");

            lblCeVlanPres = new AxxGroupLabel("VLAN Tag Preservation");

            lblEvcAttributes = new AxxGroupLabel("General");
            lblDescription = new JLabel("Description");
            lblCEVLANId = new JLabel("CE VLAN ID");
            lblCECoS = new JLabel("CE CoS");

            // Bound to the model key "EsName", and the key listener is registered under the same
            // key.
            txtName = new WorkflowTextfield(mgr,String.class,"EsName");

            txtName.addKeyListener(new WorkflowTextfieldKeyListener(mgr,"EsName",1000));
            txtName.setColumns(25);
            txtName.setMaximumSize(new Dimension(250,25));
            txtName.setDocument (new MaxCharDocument(128));
            txtDesc = new WorkflowTextfield(mgr,String.class,"EsDescription");
            txtDesc.setDocument (new MaxCharDocument(128));

            chkVlanId = new WorkflowCheckBox(mgr,AxxEnum.class,"CeVlanIdPreservation");
            chkCoS = new WorkflowCheckBox(mgr,AxxEnum.class,"CeVlanCosPreservation");

            errorLabel = new AxxMultilineLabel2();
            errorLabel.setIcon(ResourceService.getInstance().getImage("tiny/Error2.gif"));
            errorLabel.setVisible(false);

            // Grid rows: 0 "General" header, 1 name, 2 description, 3 preservation header, 4 VLAN
            // ID, 5 CoS, 6 error label. Column 0 holds right-aligned labels and column 1 holds the
            // inputs.
            pnlCenter.add(lblEvcAttributes,new GridBagConstraints(0, 0, 2, 1, 0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));

            pnlCenter.add(lblName, new GridBagConstraints(0, 1, 1, 1, 0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));

            pnlCenter.add(txtName, new GridBagConstraints(1, 1, 1, 1, 0, 0,GridBagConstraints.WEST,
                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

            pnlCenter.add(lblDescription, new GridBagConstraints(0, 2, 1, 1, 0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));

            // Horizontal weight 1.0 lets the input column take any extra width.
            pnlCenter.add(txtDesc, new GridBagConstraints(1, 2, 1, 1, 1.0, 0,GridBagConstraints.WEST,
                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

            pnlCenter.add(lblCeVlanPres,  new GridBagConstraints(0, 3, 2, 1, 1.0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, new Insets(25, 0, 0, 0), 0, 0));

            pnlCenter.add(lblCEVLANId,  new GridBagConstraints(0, 4, 1, 1, 0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));

            // The left inset of -2 moves the check boxes two pixels left.
            pnlCenter.add(chkVlanId,  new GridBagConstraints(1, 4, 1, 1, 0, 0,GridBagConstraints.WEST,
                      GridBagConstraints.HORIZONTAL, new Insets(5, -2, 0, 0), 0, 0));

            pnlCenter.add(lblCECoS,  new GridBagConstraints(0, 5, 1, 1, 0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));

            pnlCenter.add(chkCoS,  new GridBagConstraints(1, 5, 1, 1, 0, 0,GridBagConstraints.WEST,
                      GridBagConstraints.HORIZONTAL, new Insets(5, -2, 0, 0), 0, 0));

            pnlCenter.add(errorLabel,  new GridBagConstraints(0, 6, 2, 2, 0, 0,GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));

            // Both weights are 1, so this empty label takes the leftover space and the rows above
            // keep their preferred sizes.
            pnlCenter.add(lblFill, new GridBagConstraints(0, 7, 2, 2,1, 1,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            addCenter(pnlCenter);

            panel.repaint();
            // The tab order refers to the fields created above, so it can only be set after they
            // exist.
            initializeTabOrder();

        }
        return panel;
    }

    public void cleanUp()
    {
    }

    public void pageWillBecomeInvisible()
    {
        // Pairs with the addModelListener in pageWillBecomeVisible. Without it, the listener stays
        // attached after the page is hidden.
        getWizard().getModel().removeModelListener(wizardModelListener);
    }

    public void pageWillBecomeVisible()
    {
         getApplicationContext().getAction(RefreshAction.class).setEnabled(false);
         getWizard().getModel().addModelListener(wizardModelListener);
         // The cached flag limits the fetch to the first showing. Later showings do not fetch
         // again.
         if (!isCached())
         {
             setCached(true);
             if (opThread == null)
             {
                 opThread = new OpThread(this.getClass().getName(), 1);
                 opThread.start();
                 getApplicationContext().addCleanUp(opThread);
             }
             // The fetch is queued on the worker thread instead of being called directly. The
             // returned null is not used.
             opThread.addOp(new Operation(){
                      public Object execute(){
                          txtName.fetch();
                          txtDesc.fetch();
                          chkVlanId.fetch();
                          chkCoS.fetch();
                          return null;
                      }
            });
         }
    }

    private void initializeTabOrder()
    {
        setTabOrder(new JComponent[]{txtName,txtDesc,chkVlanId,chkCoS});
    }

      /**
       * The same instance is passed to both add and remove, which removeModelListener needs in
       * order to detach it. Both current-item and activity changes re-check the error.
       */
      private  WizardModelAdapter wizardModelListener = new WizardModelAdapter()
     {
        public void currentChanged(ActivityItem item)
        {
            checkErrorMessage();
        }

         public void activityChanged(Activity arg0)
         {
            checkErrorMessage();
         }
     };

    /**
     * A null or empty value hides the label. Any other text is shown with the error icon, so ""
     * hides it and "bad name" shows it.
     */
    private void checkErrorMessage()
    {
        String error = (String)get("EsBasicError");
        if(error == null || error.length() == 0)
        {
             errorLabel.setVisible(false);
        }
        else
        {
            errorLabel.setText(error);
            errorLabel.setVisible(true);
        }
    }
}
