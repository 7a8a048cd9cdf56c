/*
 * Builds and runs a wizard page where the user chooses a transport type, a transport and a CoS
 * mapping, and sees a table of CoS levels mapped to 802.1p priorities. getComponent builds the
 * widgets once and registers listeners. Each listener queues its work as an Operation on the
 * shared opThread instead of doing it in the handler. Choosing a transport reads the member VLAN
 * ids of that transport's first L1VlanMux child, records them in the shared
 * EsTransportMemberVlanIds map, and proposes the lowest free id as EsVlanId. pageWillBecomeVisible
 * fetches the combos and restores table settings, which pageWillBecomeInvisible saves under the
 * same key.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormTable;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.client.gui.wfwizard.WorkflowTableModel;
import no.dravivio.client.gui.wfwizard.cmd.RefreshAction;
import no.dravivio.client.gui.wfwizard.comps.WorkflowCheckBox;
import no.dravivio.client.gui.wfwizard.comps.WorkflowComboBox;
import no.dravivio.client.gui.wfwizard.comps.WorkflowTextfield;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.TableRef;

/**
 * A workflow page that also implements ICleanUp, so its cleanUp can end the operation thread that
 * getComponent starts.
 */
public class TransportPage extends WorkflowPage
									implements ICleanUp
{	
	/**
	 * Table model for the CoS-to-802.1p rows; it is created with tblFilter and fetched through
	 * fetchCosMappingTo802Model.
	 */
	private WorkflowTableModel	model;
	private AxxTable				table;
	private AxxFormTable			formTable;
	/**
	 * Shared queue for all background work of this page; getComponent creates it,
	 * fetchCosMappingTo802Model creates it lazily if it is still null, and cleanUp ends it.
	 */
	private OpThread					opThread;
	
	private static final String		ATTS_ID					=	"Id";
	private static final String		ATTS_COS_LEVEL			=	"CosLevel";
	private static final String		ATTS_IEE8021P			=	"Dot1pPriority";
	/**
	 * VlanId is read from each mux member, and L1VlanMuxMember is the table-ref attribute on an
	 * L1VlanMux that leads to those members.
	 */
	private static final String		ATT_VLANID				=	"VlanId";
	private static final String		ATT_VLAN_MUX_MEMBER	=	"L1VlanMuxMember";
	
	/**
	 * tblFilter lists Id, CosLevel and Dot1pPriority for the table model, while formFilter omits
	 * Id and is applied to the column model.
	 */
	private static final Filter		tblFilter	=	new Filter( 0, new String[]{ ATTS_ID, ATTS_COS_LEVEL, ATTS_IEE8021P } );
	private static final Filter		formFilter	=	new Filter( 0, new String[]{ ATTS_COS_LEVEL, ATTS_IEE8021P } );
	private WorkflowComboBox 		transportTypeCombo;
	private AxxObjectEnumComboBox transportCombo;
	private AxxObjectEnumComboBox transportVFICombo;

	private AxxObjectEnumComboBox cosMappingCombo;
	
	/**
	 * Joined to getId() with a dash to form the key under which the table's settings are stored
	 * and read back.
	 */
	public static final String COS_MAPPING_TABLE_ID = "ESCOSMAPPING";
	
	private WorkflowTextfield vlanIdField;
	private WorkflowCheckBox pushVlanTagCheck;
	private JLabel vlanIdLabel;
	private JLabel pushVlanTagLabel;
	private JButton btnEditVLanSettigns;
	
	private JLabel transportTypeLabel	=	new JLabel( "Transport Type" );
	private JLabel transportLabel	=	new JLabel( "Transport" );
	/**
	 * Both transport labels carry the same text; the type listener shows one of them and hides the
	 * other, together with its matching combo.
	 */
	private JLabel transportVFILabel	=	new JLabel( "Transport" );
	
	private JLabel cosMappingLabel	=	new JLabel( "CoS Mapping" );
		
	public TransportPage()
	{
	}
	
	/**
	 * Also used as the prefix of the table-settings key, so changing it orphans any stored
	 * settings.
	 */
	public String getId()
	{
		return "CREATE_ES_TRANSPORT";
	}
	
	public Icon getIcon()
	{
		return ResourceService.getInstance().getImage( "64x64/UNIL2CP.gif" );
	}
	
	public Icon getSmallIcon()
	{
		return ResourceService.getInstance().getImage( "16x16/UNIL2CP.gif" );
	}
	
	public String getName()
	{
		return "Transport Setup";
	}
	
	public String getDescription()
	{
		return "Configure the transport for the EVC.";
	}
	
	public Component getComponent()
	{
		// The widgets are built only while panel is null; later calls just return the existing
		// panel.
		if( panel == null )
		{
			super.getComponent();
						
			JPanel pnlCenter	=	new JPanel();
			pnlCenter.setLayout( new GridBagLayout() );
			pnlCenter.setOpaque( false );
			// Created before any listener is registered, because every listener below queues its
			// work on this thread.
			opThread = new OpThread( getClass().getName(), 1 );
			opThread.start();

			AxxGroupLabel tranportGroupLabel = new AxxGroupLabel( "Transport definition for EVC" );
			AxxGroupLabel cosMappingGroupLabel = new AxxGroupLabel( "Mapping of the CoS Level to the transport technology" );
    		
    		transportTypeCombo = new WorkflowComboBox( mgr, "EsTransportType" );
    		transportCombo		=	new AxxObjectEnumComboBox( mgr, "EsTransport" );
    		transportVFICombo		=	new AxxObjectEnumComboBox( mgr, "EsTransportVFI" );
    		cosMappingCombo		=	new AxxObjectEnumComboBox( mgr, "EsCosMapping" );
    		    		
    		AttributeListRender renderer		=	new AttributeListRender();
			renderer.setNoInsets( true );
			transportCombo.setRenderer( renderer );
			    		
			AttributeListRender VFIRenderer		=	new AttributeListRender();
			VFIRenderer.setNoInsets( true );
			transportVFICombo.setRenderer(VFIRenderer);

       	    // Queued handler for a transport type change. The listener reads vlanIdField,
       	    // pushVlanTagCheck, the VLAN labels and btnEditVLanSettigns from fields that are
       	    // assigned further down this method, so they must exist before the first selection
       	    // event.
       	    transportTypeCombo.addActionListener( new ActionListener()
			{
				public void actionPerformed ( ActionEvent e )
				{
					opThread.addOp( new Operation()
					{
						public Object execute()
						{
							try
							{
							int selected = transportTypeCombo.getSelectedIndex();
        						// Index 0 of the type combo disables the CoS mapping choice; any
        						// other index enables it.
        						if ( selected == 0 ) {
        							cosMappingCombo.setEnabled( false );
        						}
        						else {
        							cosMappingCombo.setEnabled( true );
        						}
								AxxEnumComboBoxModel selTTCModel = (AxxEnumComboBoxModel)transportTypeCombo.getModel();
	        					AxxEnum tV = selTTCModel.getEnum();
	        					// Type value 2 enables the VLAN id and push-tag inputs; every
	        					// other value disables them.
	        					if (tV.value() == 2) {
									vlanIdField.setEnabled( true );
									pushVlanTagCheck.setEnabled( true );
									vlanIdLabel.setEnabled( true );
									pushVlanTagLabel.setEnabled( true );
	        					} else { //Disable VLan Components
	        						vlanIdField.setEnabled( false );
	        						pushVlanTagCheck.setEnabled( false );
	        						vlanIdLabel.setEnabled( false );
	        						pushVlanTagLabel.setEnabled( false );
	        					}
	        					if (tV.value() == 3) {
	        						btnEditVLanSettigns.setEnabled( true );
	        					} else {
	        						btnEditVLanSettigns.setEnabled( false );
	        					}
	        					// Value 5 swaps the visible transport combo and label to the VFI
	        					// pair and fetches its entries; any other value shows the plain
	        					// transport pair and fetches that instead.
	        					if (tV.value() == 5) { // VFI transport
	        						btnEditVLanSettigns.setEnabled( true );
	        						transportCombo.setVisible( false );
	        						transportVFICombo.setVisible( true );
	        						transportLabel.setVisible( false );
	        						transportVFILabel.setVisible( true );

	        						// Pauses 250 ms inside the queued operation before fetching;
	        						// an interruption of the sleep lands in the catch below and
	        						// skips the fetch.
	        						Thread.sleep( 250 );
	        						transportVFICombo.fetch();
	        					} else {
	        						// Repeats the value 3 test, so after this branch the edit
	        						// button is on only for values 3 and 5.
	        						btnEditVLanSettigns.setEnabled( tV.value() == 3 );
	        						transportCombo.setVisible( true );
	        						transportVFICombo.setVisible( false );
	        						transportLabel.setVisible( true );
	        						transportVFILabel.setVisible( false );

	        						Thread.sleep( 250 );
	        						transportCombo.fetch();
	        					}
							}
							catch( Exception ex )
							{
								// errors while updating the components are ignored
							}

							return null;
						}
					} );
				}
			} );
       	    
       	    // A CoS mapping change queues a pause and then a refresh of the mapping table model.
       	    cosMappingCombo.addActionListener( new ActionListener()
			{
				public void actionPerformed ( ActionEvent e )
				{
					opThread.addOp( new Operation()
					{
						public Object execute()
						{
							try
							{
								Thread.sleep( 250 );
								// Called from an operation already queued on opThread, so passing
								// true queues the model fetch as a further operation behind this
								// one.
								fetchCosMappingTo802Model( true );
							}
							catch( Exception ex )
							{
								// errors while refreshing the mapping are ignored
							}

							return null;
						}
					} );
				}
			} );
       	    
       	    btnEditVLanSettigns = new JButton("Edit VLAN Settings...");
       	    btnEditVLanSettigns.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					runVlanViewer();
				}
       	    });
			
       	    AttributeListRender cosMapRenderer		=	new AttributeListRender();
       	    cosMapRenderer.setNoInsets( true );
			cosMappingCombo.setRenderer( cosMapRenderer );
			
			// The table model is keyed by EsCosMappingTo8021p; refresh clears that same key.
			model					=	new WorkflowTableModel( mgr, "EsCosMappingTo8021p", tblFilter );
			formTable			=	new AxxFormTable();
			table					=	formTable.getTable();
			table.setModel( model );
			table.installDefaultCells();
			table.setAlternateForeground( true );

			// The mapping rows are fixed, so the add and delete controls are hidden and only
			// existing rows are edited.
			formTable.setAddVisible( false );
			formTable.setDeleteVisible( false );
			
			( ( AxxTableColumnModel )formTable.getTable().getColumnModel() ).setFilter( formFilter );
			
			// The VLAN inputs start hidden; pageWillBecomeVisible shows them only when the
			// transport type constraint has an id for value 2.
			vlanIdLabel = new JLabel("VLAN ID");
			vlanIdLabel.setVisible(false);
			// Bound to EsVlanId, the same key the transport listeners write with set when they
			// propose an id.
			vlanIdField = new WorkflowTextfield( mgr, Integer.class, "EsVlanId");
			// The document gets the ten decimal digits as its mask string.
			vlanIdField.setDocument(new MaskCharDocument("0123456789"));
			vlanIdField.setVisible(false);
			
			pushVlanTagLabel = new JLabel("Push VLAN Tag");
			pushVlanTagLabel.setVisible(false);
			pushVlanTagCheck = new WorkflowCheckBox( mgr, Boolean.class, "EsPushVlanTag");
			pushVlanTagCheck.setVisible(false);
			
			// Queued handler that proposes a VLAN id for the chosen transport.
			transportCombo.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					opThread.addOp( new Operation() {
						public Object execute() {
						try {
							int selectedIndex = transportCombo.getSelectedIndex();
							// Index 0 resets the VLAN id to 1 in both the field and the EsVlanId
							// value, and locks the VLAN inputs before returning.
							if (selectedIndex == 0) {
								vlanIdField.setEditable(false);
 								pushVlanTagCheck.setEnabled(false);
								vlanIdLabel.setEnabled(false);
								pushVlanTagLabel.setEnabled(false);
								vlanIdField.setText("1");
								set("EsVlanId", new Integer(1));
								
								return null;
							}
							
							vlanIdField.setEditable(true);
 							pushVlanTagCheck.setEnabled(true);
							vlanIdLabel.setEnabled(true);
							pushVlanTagLabel.setEnabled(true);
							
							// The first attribute of the selected AttributeList holds the
							// transport's MOID.
							AttributeList attribList = (AttributeList) transportCombo.getSelectedItem();
							Attribute index1Attrib = attribList.get(0);
							MOID moidItem = (MOID) index1Attrib.getValue();
							
							MOID[] moidArray = null;
							try {
								// A failure here is rethrown as EnvironmentException, which the
								// outer catch drops, so no id is proposed.
								moidArray = MgtUtil.getInstance().getChildren(moidItem, "no.dravivio.im.vines.ethernet.L1VlanMux");
							} catch (Exception e1) {
								throw new EnvironmentException("Error getting children for moidItem: " + moidItem.toString());
							}
							
							if (moidArray != null) {
								// Only the first L1VlanMux child is used; an empty array makes
								// this index throw, and the outer catch ends the operation without
								// a proposal.
								MOID l1lanMuxMOID = moidArray[0];
								
								String l1lanMuxIndex = MOIDUtil.getIndexPart(l1lanMuxMOID);
								
								ArrayList<Integer> l1_vlan_mux_vlanids = fetchMuxMemberVlanIds(l1lanMuxMOID);
								
								// The map is read from and written back to mgr, keyed by the mux's
								// index part, so choosing another transport on the same mux
								// replaces that entry.
								Map<String ,ArrayList<Integer>> transportMemberVlanIdsMap = (Map<String ,ArrayList<Integer>>)mgr.get("EsTransportMemberVlanIds");
								transportMemberVlanIdsMap.put(l1lanMuxIndex, l1_vlan_mux_vlanids);
								mgr.set("EsTransportMemberVlanIds", transportMemberVlanIdsMap);
								
								Integer vlanId = findFirstFreeVlanId(l1_vlan_mux_vlanids);
								// The helper exceeds 4094 only when every id from 1 to 4094 is
								// taken; 0 is then proposed.
								if (vlanId > 4094) vlanId = 0;
								
								vlanIdField.setText(String.valueOf(vlanId));
								set("EsVlanId", vlanId);
							}
							
							
						} catch (Exception e1) {
							// errors while proposing a VLAN id are ignored
						}
						
													
							return null;
						}
					});
				}
			});
			
			// Mirrors the transportCombo listener step for step but reads transportVFICombo, so a
			// change to one must be made in both to keep the two transports alike.
			transportVFICombo.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					opThread.addOp( new Operation() {
						public Object execute() {
						try {
							int selectedIndex = transportVFICombo.getSelectedIndex();
							if (selectedIndex == 0) {
								vlanIdField.setEditable(false);
 								pushVlanTagCheck.setEnabled(false);
								vlanIdLabel.setEnabled(false);
								pushVlanTagLabel.setEnabled(false);
								vlanIdField.setText("1");
								set("EsVlanId", new Integer(1));
								
								return null;
							}
							
							vlanIdField.setEditable(true);
 							pushVlanTagCheck.setEnabled(true);
							vlanIdLabel.setEnabled(true);
							pushVlanTagLabel.setEnabled(true);
							
							AttributeList attribList = (AttributeList) transportVFICombo.getSelectedItem();
							Attribute index1Attrib = attribList.get(0);
							MOID moidItem = (MOID) index1Attrib.getValue();
							
							MOID[] moidArray = null;
							try {
								moidArray = MgtUtil.getInstance().getChildren(moidItem, "no.dravivio.im.vines.ethernet.L1VlanMux");
							} catch (Exception e1) {
								throw new EnvironmentException("Error getting children for moidItem: " + moidItem.toString());
							}
							
							// Same steps as for the plain transport: the first L1VlanMux child,
							// its member ids, the shared map entry, then the first free id.
							if (moidArray != null) {
								MOID l1lanMuxMOID = moidArray[0];
								
								String l1lanMuxIndex = MOIDUtil.getIndexPart(l1lanMuxMOID);
								
								ArrayList<Integer> l1_vlan_mux_vlanids = fetchMuxMemberVlanIds(l1lanMuxMOID);
								
								Map<String ,ArrayList<Integer>> transportMemberVlanIdsMap = (Map<String ,ArrayList<Integer>>)mgr.get("EsTransportMemberVlanIds");
								transportMemberVlanIdsMap.put(l1lanMuxIndex, l1_vlan_mux_vlanids);
								mgr.set("EsTransportMemberVlanIds", transportMemberVlanIdsMap);
								
								Integer vlanId = findFirstFreeVlanId(l1_vlan_mux_vlanids);
								if (vlanId > 4094) vlanId = 0;
								
								vlanIdField.setText(String.valueOf(vlanId));
								set("EsVlanId", vlanId);
							}
							
							
						} catch (Exception e1) {
							// errors while proposing a VLAN id are ignored
						}
						
													
							return null;
						}
					});
				}
			});
			  			
			// Row 0 holds the group label across three columns. Rows 1 to 3 pair a right-aligned
			// label with a combo weighted 0.4 and an empty filler weighted 0.3, which keeps the
			// combos from taking the full width.
			pnlCenter.add( tranportGroupLabel, new GridBagConstraints( 0, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0 ) );

    		pnlCenter.add( transportTypeLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 1, 5, 5 ), 0, 0 ) );
    		pnlCenter.add( transportTypeCombo, new GridBagConstraints( 1, 1, 1, 1, 0.4, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );
    		pnlCenter.add( new JLabel(), new GridBagConstraints( 2, 1, 1, 1, 0.3, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );

    		pnlCenter.add( transportLabel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 1, 5, 5 ), 0, 0 ) );
    		pnlCenter.add( transportCombo, new GridBagConstraints( 1, 2, 1, 1, 0.4, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );
    		pnlCenter.add( new JLabel(), new GridBagConstraints( 2, 2, 1, 1, 0.3, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );

    		// The VFI transport has its own row; since the type listener shows only one of rows 2
    		// and 3, they never appear together.
    		pnlCenter.add( transportVFILabel, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 1, 5, 5 ), 0, 0 ) );
    		pnlCenter.add( transportVFICombo, new GridBagConstraints( 1, 3, 1, 1, 0.4, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );
    		pnlCenter.add( new JLabel(), new GridBagConstraints( 2, 3, 1, 1, 0.3, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );
			
    		pnlCenter.add(vlanIdLabel, new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 1, 5, 5 ), 0, 0 ) );
			pnlCenter.add(vlanIdField, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 1, 5, 0 ), 0, 0 ) );
			pnlCenter.add(pushVlanTagLabel, new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 1, 5, 5 ), 0, 0 ) );
			pnlCenter.add(pushVlanTagCheck, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    		
			pnlCenter.add( cosMappingGroupLabel, new GridBagConstraints( 0, 6, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 5, 0 ), 0, 0 ) );

    		pnlCenter.add( cosMappingLabel, new GridBagConstraints( 0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
    		pnlCenter.add( cosMappingCombo, new GridBagConstraints( 1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0 ) );

    		// Row 8 is left empty; the table is the only cell with weight 1.0 in both directions,
    		// so it takes all extra space and pushes the edit button to the bottom.
    		pnlCenter.add( formTable, new GridBagConstraints( 0, 9, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    		pnlCenter.add( btnEditVLanSettigns, new GridBagConstraints( 0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 5 ), 0, 0 ) );

			addCenter( pnlCenter );
		}

		return panel;
	}
	
	public void runVlanViewer() {
		try {
			// The quotes inside the command are written as &apos; entities, and the
			// %env.EQUIPMENT.MOID% placeholder is passed through unchanged.
			String cmd = "VLANDialog.Run(views:single,singleId:&apos;%env.EQUIPMENT.MOID%&apos;,onClose:dispose)";
			// Any failure is reported through the application context as an error dialog message
			// rather than thrown.
			CommandManager.getInstance().execute(cmd, null);
		}
		catch (Exception ex) {
			getApplicationContext().error("Unable to open VLAN settings", ex);
		}
	}
	
	public void pageWillBecomeInvisible()
	{
		// Saves the table layout under the key that pageWillBecomeVisible reads, for example
		// CREATE_ES_TRANSPORT-ESCOSMAPPING.
		TableManager.getInstance().storeTableSettings( getId() + "-" + COS_MAPPING_TABLE_ID, table, true );
	}
	
	public void pageWillBecomeVisible()
	{				
		// Filters are applied again on each show, before the queued fetches run.
		model.setFilter( tblFilter );
		( ( AxxTableColumnModel )table.getColumnModel() ).setFilter( formFilter );
		
		getApplicationContext().getAction( RefreshAction.class ).setEnabled( true );
		
		opThread.addOp( new Operation()
		{
			public Object execute()
			{						
				// The type combo is fetched first because its model's enum and constraint are read
				// right after.
				transportTypeCombo.fetch();
				
				//enables displaying of editing of VLAN tag (set flags)
				AxxEnum selectable_transports = ((AxxEnumComboBoxModel) transportTypeCombo.getModel()).getEnum();  
				AxxEnumConstraint selectable_transports_constraint = (AxxEnumConstraint)selectable_transports.getConstraint();
				// getId(2) looks up the id for type value 2; when it is null the VLAN inputs stay
				// hidden.
				String L1_TRANSPORT = selectable_transports_constraint.getId(2);

				if (L1_TRANSPORT != null) {
					pushVlanTagLabel.setVisible(true);
					pushVlanTagCheck.setVisible(true);
					vlanIdLabel.setVisible(true);
					vlanIdField.setVisible(true);
				}
	
				try
				{
					MOID managedObjectID = ( MOID )getApplicationContext().get( MOID.class );
					Map<String, PropertyConstraint> tblCons = MgtUtil.getInstance().getConstraints( "no.dravivio.im.bs.esc.ESCOSLEVELTO802P", managedObjectID );
					table.setConstraints( tblCons );
					
					// Restores the column layout saved by pageWillBecomeInvisible, limited to the
					// columns named in formFilter.
					TableManager.getInstance().readTableSettings( getId() + "-" + COS_MAPPING_TABLE_ID, ConvUtil.toArrayList( formFilter ), table, true );
					
					vlanIdField.fetch();
					pushVlanTagCheck.fetch();
									
					Thread.sleep( 250 );
				}
				catch ( Exception ex )
				{
					// Any failure in the try block is only logged; the two fetches below are
					// outside it and still run.
					Logger.getLogger().error( "Thread interrupted." + ex );
				}
				
				transportCombo.fetch();				
				cosMappingCombo.fetch();
			
				return null;
			}
		} );
	}
	
	public void cleanUp()
	{
		if( opThread != null )
			opThread.endThread();		
	}

	/**
	 * Collects the VlanId of every member of the given mux. It follows the L1VlanMuxMember table
	 * ref to its MOID and reads VlanId on each child of it. Null children give an empty list, and
	 * any other failure becomes an EnvironmentException naming the mux.
	 */
	private ArrayList<Integer> fetchMuxMemberVlanIds(MOID l1lanMuxMOID) {
		ArrayList<Integer>l1_vlan_mux_vlanids = new ArrayList<Integer>();
		
		try {
			TableRef attribMuxMemberTR = (TableRef) MgtUtil.getInstance().getAttribute(l1lanMuxMOID, ATT_VLAN_MUX_MEMBER);
			MOID attribMuxMemberMOID = attribMuxMemberTR.getMoid();
			MOID[] muxMembers = MgtUtil.getInstance().getChildren(attribMuxMemberMOID);
			
			if (muxMembers == null) return l1_vlan_mux_vlanids;
				
			for (int i=0; i<muxMembers.length; i++) {
				MOID muxMember = muxMembers[i];
				AxxInteger vlanId = (AxxInteger) MgtUtil.getInstance().getAttribute(muxMember, ATT_VLANID);
				// The attribute holds a Long, which is narrowed to int for the list.
				Long vLanId = (Long)vlanId.getValue();
				l1_vlan_mux_vlanids.add(new Integer(vLanId.intValue()));
			}
			
		} catch (Exception e) {
			throw new EnvironmentException("Error getAttributes for MOID: " + l1lanMuxMOID.toString());
		}
		
		return l1_vlan_mux_vlanids;
		
	}

	
	/**
	 * Returns the smallest id from 1 upward that is not in the list, testing at most size+1
	 * candidates. Of n+1 candidates at most n can be taken, so one is always free. For example [1,
	 * 2, 4] gives 3, [1, 2, 3] gives 4, and an empty list gives 1.
	 */
	private Integer findFirstFreeVlanId(ArrayList<Integer> l1_vlan_mux_vlanids) {
		int firstFreeVlanId= 0;
		
		int maxCount = l1_vlan_mux_vlanids.size() + 1;

		
		boolean foundFreeId = false;
		
		
		do {
			 firstFreeVlanId++;
			 // The int is boxed to Integer, so contains compares by value with the list's Integer
			 // entries.
			 foundFreeId = !l1_vlan_mux_vlanids.contains(firstFreeVlanId);
			
		} while (!foundFreeId && firstFreeVlanId < maxCount);
		
		return firstFreeVlanId;
		
	}

	/**
	 * Fetches the mapping table either queued on opThread or at once on the calling thread; with
	 * true it starts opThread first if none exists yet.
	 */
	private void fetchCosMappingTo802Model( boolean useOpThread )
	{
		if( useOpThread )
		{
			if( opThread == null )
			{
				opThread = new OpThread( getClass().getName(), 1 );
				opThread.start();
			}
			
			opThread.addOp( new Operation()
			{
				public Object execute()
				{		
					model.fetch();		

					return null;
				}
			} );
		}
		else
			model.fetch();
	}

	
	/**
	 * @see no.dravivio.client.gui.wfwizard.WorkflowPage#refresh()
	 */
	public void refresh()
	{
		// The three CLEAR_VALUE calls below name the same keys the table model, transportCombo and
		// cosMappingCombo were built with.
		super.refresh();
		
		set( "CLEAR_VALUE", "EsCosMappingTo8021p" );
		set( "CLEAR_VALUE", "EsTransport" );
		set( "CLEAR_VALUE", "EsCosMapping" );
	}
}
