/*
 * Provides the first wizard page, which lists the downloadable files of the chosen module and
 * reports whether the file transfer service is internal, external or failing. Listing runs as an
 * AppOperation queued on the wizard's shared "thread" each time the page is shown, and again when
 * a DeploymentWizard opened from "Add file to repository" succeeds. The page reads the MBean and
 * module from the environment on every show. On leaving, it stores the selected entry and its name
 * back into the environment for later pages, along with the MAC-overwrite choice for configuration
 * modules.
 */
package no.dravivio.client.appl.swdownload.dlwizard;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.swdl.AuSWDownloadMBean;
import no.dravivio.bs.swdl.DownloadModuleId;
import no.dravivio.bs.swdl.SoftwareEntry;
import no.dravivio.client.appl.swdownload.wizard.DeploymentWizard;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;

public class AuRepositoryPage extends WizardPage {	
	
	private static final long serialVersionUID = 1272054815818370064L;
	private JPanel panel = new JPanel( new GridBagLayout() );
	private AxxTableModel model = new AxxTableModel();
	private AxxTable table = new AxxTable( model );
	private AxxScrollPane scrollPane = new AxxScrollPane( table );	
	/**
	 * Both stay null until the page is first shown; addFilePressed and getRepOp depend on
	 * pageWillBecomeVisible having set them.
	 */
	private DownloadModuleId module;
	private AuSWDownloadMBean swdl;
	private JLabel infoLabel = new JLabel();
	private JButton pkgInsButton;
	private JCheckBox macBox;

	public AuRepositoryPage()  {		
		super( "Select from repository", "Select the file you want to download to the network element" );
		
		// The feature check on the equipment from the global Env decides once, at construction,
		// whether the MAC checkbox is laid out at all.
		MOID moid = (MOID)Env.getInstance().getObject( "EQUIPMENT.MOID" );
        boolean supported = MgtUtil.getInstance().getMgtService().getFeatures( moid, false ).isEnabled( "model_1_5_2" );

		init(supported);
		add( panel );	
	}
	
	/**
	 * Given to DeploymentWizard as its success callback so the table reloads and shows the newly
	 * added file.
	 */
	ICallback refreshCallback = new ICallback() {
		public void call( Object data ) {
			// Refresh file list			
			AppThread thread = (AppThread) getEnv( "thread" );
			thread.addOp( getRepOp );				
		}
	};	

	public void init(boolean supported) {
		panel.setLayout( new GridBagLayout() );
		table.installDefaultCells();
		scrollPane.setPreferredSize( new Dimension(500,190) );
		panel.add( scrollPane, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0) );                 

		pkgInsButton = new JButton( "Add file to repository" );
		pkgInsButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				addFilePressed();
			}
		} );			
		
		macBox = new JCheckBox("Overwrite MAC");
		macBox.addActionListener( new ActionListener(){
			
			// Only an explicit No clears the box; closing the confirmation dialog leaves it
			// selected.
			public void actionPerformed(ActionEvent e){
				if (macBox.isSelected()){
					int value = JOptionPane.showConfirmDialog(null,"Are you sure you would like to overwrite MAC addresses?\n" +
							"MAC addresses will be changed if the restored CDB \n" +
							"file comes from another NE.","Warning", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					if (value == JOptionPane.NO_OPTION)
						macBox.setSelected(false);
				}		
			}
		});

		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		buttonPanel.add( pkgInsButton );
		buttonPanel.add( new AxxSpace( 30, 0 ) );
		buttonPanel.add( infoLabel );
		
		// Lays out one row of button, spacer and label, with the MAC box under the label in column
		// 2, row 1, when supported.
		buttonPanel.setLayout( new GridBagLayout() );
		buttonPanel.add( pkgInsButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0) );
		
		buttonPanel.add( new AxxSpace(30, 0), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0) );
		buttonPanel.add( infoLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0) );
		if (supported){
			buttonPanel.add( macBox, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, 
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0) );
		}
		
		panel.add( buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0) );
		
		( (AxxTableColumnModel)table.getColumnModel() ).setFilter( new Filter( 0, new String[] { "Name", "Version" , "Date", "Location" } ) );
		// Restores the saved column layout under "RepositoryTable"; pageWillBecomeInvisible stores
		// it back under the same key.
		TableManager.getInstance().readTableSettings("RepositoryTable", null, table, true);
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );		
		table.setEditable( false );
		// The listener only enables Next; getRepOp disables it while the list reloads, so Next
		// stays off until a row is chosen.
		table.getSelectionModel().addListSelectionListener(  new ListSelectionListener() {
			public void valueChanged( ListSelectionEvent e ) {
				if( table.getSelectedRow() > -1 ) {
                    getWizard().getNextButton().setEnabled( true );
                }
			}			
		} );
	}

	private void addFilePressed() {

		// Resolves the NE's file transfer service through a proxy; null gives an error, an
		// embedded service is started if needed and then the deployment wizard opens, and an
		// external one only gives a warning.
		Object o = IMLookup.createProxy( swdl.getFileTransferService(module.getNe()) );
		FileTransferService fts = ( FileTransferService )o;
		if( fts == null ) {
			getWizard().showErrorDialog(
				"Server returned no File Transfer service!\nUnable to add software to repository." );
		} else if(fts.getIsEmbeddedImplementation() ){
			if (!fts.isImplementationRunning()) {
				try {
					// If starting fails, the error is shown but the deployment wizard still opens.
					fts.startImplementation();
				} catch (Exception ex) {
					getWizard().showErrorDialog("Uable to start SSH Server:"
							+ ex.getMessage());
				}
			}

			// Module type 5 is passed to DeploymentWizard as its boolean flag.
			boolean depolyCDB =  (module.getType() == 5);
			DeploymentWizard wizard = new DeploymentWizard(depolyCDB);
			wizard.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
			wizard.initUI();
			wizard.initConfig();
			wizard.setSuccessCallback( refreshCallback );
			wizard.setVisible( true );
		} else {
			getWizard().showWarningDialog("The File Transfer service used for this NE is external.\n"+
											"You need to manually copy the files to the external server\nor change the settings to use the internal server." );		
		}
	}
	
	/**
	 * Resets the page, fetches entries for the module, and then sets the info label and the Add
	 * button from the state of the transfer service. It returns SUCCESS even when fetching fails;
	 * failures are shown only in the table text and the label.
	 */
	AppOperation getRepOp = new AppOperation() {
		
		@Override
		public Object execute() {				
			boolean failed = false;
			pkgInsButton.setEnabled( false );
			infoLabel.setText("");
			getWizard().setCursor( Cursor.WAIT_CURSOR );
			model.removeAll();
			getWizard().getNextButton().setEnabled( false );
			table.setViewText( "Getting repository entries..." );
			
			List list = null;
			try {
				list = swdl.getSoftwareEntries( module, 1);
			}
			catch ( Throwable ex ) {
				log.error( "Getting Software List failed!", ex );
				table.setViewText( "Failed getting repository entries!" );
			}
			
			FileTransferService fts = null;
			try {
				Object o = IMLookup.createProxy( swdl.getFileTransferService( module.getNe() ) );
				fts = (FileTransferService) o;
			}
			catch ( Exception ex ) {
				log.error( "Getting FileTransferService failed!", ex );
			}
			
			try {
			if( fts == null ) {
				infoLabel.setText("No File Transfer Service is available!");
			} else if ( !fts.isImplementationRunning() ) {
				String implInfo = fts.getImplementationInfo();
				if (implInfo != null && implInfo.indexOf("Trivial File Transfer") == -1) {
					String msg = "Listing failed due to server communication error. Check the SSH Server settings.";
					table.setViewText(msg);
					infoLabel.setText("Server communication error!");
					failed = true;
				} else {
					infoLabel.setText("Listing entries from internal server.");
					pkgInsButton.setEnabled(true);
				}
			} else if (fts.getIsEmbeddedImplementation()) {
				infoLabel.setText("Listing entries from internal server.");
				pkgInsButton.setEnabled(true);
			} else {
				infoLabel.setText("Listing entries from external server.");				
			}
			
			} catch ( Exception ex ) {
				log.error( "Checking FileTransferService failed!", ex );
				infoLabel.setText("Server communication error!");
			}
			// A null list from a failed fetch, or a failed server check, leaves the table empty
			// with its error text.
			if (list != null && !failed) {
				for (Iterator i = list.iterator(); i.hasNext();) {
					SoftwareEntry swMod = (SoftwareEntry)i.next();					
					// Entries for which isFile is false are not listed.
					if (swMod.isFile())
						model.add(swMod);
				}

				if ( model.getColumnCount() == 0 )
					table.setViewText( "No software available" );
				else
					table.setViewText( null );
			}

			getWizard().setCursor( null );
			return SUCCESS;
		}
	};

	protected void pageWillBecomeVisible( int step ) {
		super.pageWillBecomeVisible( step );

		// Coming back from step 2 cancels the initialization the server may have started for the
		// earlier choice.
		if (getWizard().getPreviousStep() == 2)
			((AuDownloadWizard)getWizard()).cancelInit();
		
		swdl = (no.dravivio.bs.swdl.AuSWDownloadMBean) getEnv( "AuSWDownloadMBean" );
		module = (DownloadModuleId) getEnv( "DownloadModuleId" );
		
		// MAC overwrite cannot be changed for a module named "device", compared without regard to
		// case.
		macBox.setEnabled(!module.getName().equalsIgnoreCase("device"));
		
		AppThread thread = (AppThread) getEnv( "thread" );
		thread.addOp( getRepOp );
	}
	
	protected void pageWillBecomeInvisible( int step ) {
		super.pageWillBecomeInvisible( step);		
		TableManager.getInstance().storeTableSettings("RepositoryTable", table, true);
		SoftwareEntry entry = null;		
		
		// Rows are the SoftwareEntry objects added by getRepOp, so the Map can be cast back; with
		// no row selected, "SoftwareEntry" is set to null and "Name" is left unchanged.
		int row = table.getSelectedRow();
		if (row != -1) {
			Map map = model.getRow(row);
			entry = (SoftwareEntry) map;
			setEnv("Name", entry.getName());
			
			// The MAC choice is written to the entry only for configuration modules.
			if (module.getName().equalsIgnoreCase("configuration"))
				entry.setRewriteMAC(macBox.isSelected());
		}
		setEnv("SoftwareEntry", entry);
	}
}
