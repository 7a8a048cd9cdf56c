/*
 * Edits the private bandwidth profile stored in the currently selected cell of a workflow table.
 * initUI builds the form, fills the template combo from the workflow engine, and copies the cell's
 * attribute map into the dialog's cache. It then shows or hides the feature-dependent fields and
 * enables the coupling flag from the loaded colour mode. The combo listeners are handed the cache
 * through setNewCache, and choosing a template swaps in the engine's template data. apply
 * validates CIR/CBS and EIR/EBS, writes the identifier and rates into the cache, and stores the
 * cache in the data column that matches the selected column.
 */
package no.dravivio.client.appl.ethernet.pages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.AxxStringEnumComboBoxModel;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.client.gui.wfwizard.WorkflowTableModel;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Dialog that administrates a private bandwidth profile.
 */
public class BandwidthProfiledialog extends DialogWindow {

	private JTextField txtId;
	private JComboBox cbCbs;
	private CustomSpinner txtCir;
	private JComboBox cbEbs;
	private CustomSpinner txtEir;
	private JLabel lblId;
	private JLabel lblCbs;
	private JLabel lblCir;
	private JLabel lblEbs;
	private JLabel lblEir;
	private JLabel lblTemp;
	private JLabel lblEmpty;
	private JLabel lblColourMode;
	private JLabel lblCFlag;
	private JLabel lblRedAdmi;
	private JComboBox cbTemp;
	private JComboBox cbColourMode;
	private JComboBox cbCoupling;
	private JComboBox cbRedAdmission;
	private JPanel pnlCenter;
	private AxxStringEnumComboBoxModel tempModel;
	private AxxEnumComboBoxModel cbsModel;
	private AxxEnumComboBoxModel ebsModel;
	private AxxEnumComboBoxModel colourModel;
	private AxxEnumComboBoxModel cFlagModel;
	private AxxEnumComboBoxModel redAdmModel;
	/**
	 * Every combo listener created in initUI is kept here so setIgnoreEvent can switch all of them
	 * at once while setData reloads the models.
	 */
	private List<BandwidthDialogComboboxListener> comboListenerList = new ArrayList<BandwidthDialogComboboxListener>();
	private WorkflowTableModel model;
	private JTable table;
	private WFEngine engine;
	/**
	 * Attribute map keyed by the ATT_ names. setData replaces it with a fresh map, setNewCache
	 * passes it to the listeners, and apply writes it into the table model.
	 */
	private Map cache;
	/**
	 * Captured once in initUI, so apply writes back to the cell that was selected when the dialog
	 * opened, even if the table selection changes later.
	 */
	private int rowIndex;
	private int columnIndex;
	/**
	 * Both flags are read from the application context in initUI. Unboxing the Boolean there
	 * throws NullPointerException if the key is absent.
	 */
	private boolean isFeaturesEnabled = false;
	private boolean isColourAwareFeatureEnabled = false;
	/**
	 * Base pixel gap for the GridBag insets; separators use twice this value.
	 */
	private final static int SPACE = 5;

	/**
	 * Attribute keys shared by the cache, the table's profile maps and the engine's template data.
	 */
	private static final String ATT_NAME = "Name";
	private static final String ATT_CBS = "Cbs";
	private static final String ATT_CIR = "Cir";
	private static final String ATT_EBS = "Ebs";
	private static final String ATT_EIR = "Eir";
	private static final String ATT_COLOURMODE = "ColourMode";
	private static final String ATT_COUPLINGFLAG = "CouplingFlag";
	private static final String ATT_REDADMISSION = "RedAdmission";

	/**
	 * Only stores collaborators and casts the table model to WorkflowTableModel; no components
	 * exist until initUI is called.
	 */
	public BandwidthProfiledialog(DesktopWindow parent, JTable table, WFEngine engine) {
		super("Private Profile", parent, true);

		this.engine = engine;

		this.model = (WorkflowTableModel) table.getModel();
		this.table = table;
	}

	public void initUI() {
		super.initConfig();
		setButtons(2);

		pnlCenter = new JPanel();
		pnlCenter.setLayout(new GridBagLayout());

		// These casts rely on both context entries being Boolean values.
		isFeaturesEnabled = (Boolean) getApplicationContext().get("cosfeature");
		isColourAwareFeatureEnabled = (Boolean) getApplicationContext().get("colourawarefeature");

		// JTable returns -1 when nothing is selected. loadProfileSettings and apply both need a
		// selected cell.
		rowIndex = table.getSelectedRow();
		columnIndex = table.getSelectedColumn();

		cache = new HashMap();



		// Create GUI elements:

		tempModel = new AxxStringEnumComboBoxModel(true);
		cbTemp = new JComboBox();
		// setTemplate must run before loadTemplateData, because the engine's template data belongs
		// to the template most recently set.
		cbTemp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTemplate();
				loadTemplateData();
			}
		});
		cbTemp.setModel(tempModel);

		cbsModel = new AxxEnumComboBoxModel();
		ebsModel = new AxxEnumComboBoxModel();
		colourModel = new AxxEnumComboBoxModel();
		cFlagModel = new AxxEnumComboBoxModel();
		redAdmModel = new AxxEnumComboBoxModel();

		cbColourMode = new JComboBox();
		// place listeners on this combo box
		BandwidthDialogComboboxListener comboListener = new BandwidthDialogComboboxListener(cbColourMode, ATT_COLOURMODE);
		comboListenerList.add(comboListener);
		cbColourMode.addActionListener(comboListener);
		// this one should always be placed after the listener
		cbColourMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkAttributeDependency();
			}
		});

		cbCoupling = new JComboBox();
		comboListener = new BandwidthDialogComboboxListener(cbCoupling, ATT_COUPLINGFLAG);
		comboListenerList.add(comboListener);
		cbCoupling.addActionListener(comboListener);
		// Hidden until initializeFeatureComponents decides visibility from the feature flags.
		cbCoupling.setVisible(false);

		cbRedAdmission = new JComboBox();
		comboListener = new BandwidthDialogComboboxListener(cbRedAdmission, ATT_REDADMISSION);
		comboListenerList.add(comboListener);
		cbRedAdmission.addActionListener(comboListener);
		cbRedAdmission.setVisible(false);

		cbCbs = new JComboBox();
		comboListener = new BandwidthDialogComboboxListener(cbCbs, ATT_CBS);
		comboListenerList.add(comboListener);
		cbCbs.addActionListener(comboListener);

		cbEbs = new JComboBox();
		comboListener = new BandwidthDialogComboboxListener(cbEbs, ATT_EBS);
		comboListenerList.add(comboListener);
		cbEbs.addActionListener(comboListener);

		txtId = new JTextField();

		// Double-valued model from 0 to 30,000,000 with a step of 64. checkAttributeCondition and
		// apply cast getValue() to Double, so the model must stay double-based.
		SpinnerModel cirModel = new SpinnerNumberModel(0d, 0d, 30000000d, 64d);
		txtCir = new CustomSpinner(cirModel);
		txtCir.setPreferredSize(new Dimension(50, 22));

		SpinnerModel eirModel = new SpinnerNumberModel(0d, 0d, 30000000d, 64d);
		txtEir = new CustomSpinner(eirModel);
		txtEir.setPreferredSize(new Dimension(50, 22));

		lblCbs = new JLabel("CBS");
		lblId = new JLabel("Identifier");
		lblCir = new JLabel("CIR (Kbps)");
		lblEbs = new JLabel("EBS");
		lblEir = new JLabel("EIR (Kbps)");
		lblTemp = new JLabel("Global Template profile");
		lblCFlag = new JLabel("Coupling Flag");
		lblColourMode = new JLabel("Colour Mode");
		lblRedAdmi = new JLabel("Red Admission");
		lblEmpty = new JLabel("  ");

		// Put the gui elements on the screen
		setIcon(ResourceService.getInstance().getImage("32x32/PrivateProfile.gif"));
		setText("Configure a private bandwidth profile.");



		// Four-column grid: labels in column 0, and controls either spanning columns 1-3 or paired
		// in columns 1 and 3 with a label in column 2.
		pnlCenter.add(new JSeparator(), new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, SPACE, SPACE * 2, SPACE), 0, 0));
		pnlCenter.add(lblTemp, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, SPACE, 0, SPACE), 0, 0));
		pnlCenter.add(cbTemp, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, SPACE), 0, 0));
		pnlCenter.add(new JSeparator(), new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(SPACE * 2, SPACE, SPACE * 2, SPACE), 0, 0));
		pnlCenter.add(lblId, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtId, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(lblCbs, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbCbs, new GridBagConstraints(1, 4, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(lblEbs, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbEbs, new GridBagConstraints(3, 4, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(lblCir, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtCir, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(lblEir, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtEir, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));

		// add newly created elements to the screen
		pnlCenter.add(lblColourMode, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbColourMode, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(lblCFlag, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbCoupling, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(lblRedAdmi, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbRedAdmission, new GridBagConstraints(1, 8, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, SPACE), 0, 0));

		pnlCenter.add(lblEmpty, new GridBagConstraints(0, 9, 4, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		add(pnlCenter, "Center");

		// Order matters. Templates come first, then setData replaces the cache and combo models.
		// Visibility is set next, and coupling enablement is computed last so it reflects the
		// loaded colour mode.
		loadTemplates();
		loadProfileSettings();
		initializeFeatureComponents();
		checkAttributeDependency();
	}

	/**
	* Load the names of the available templates from the workflow engine.
	* @return true if successful
	*/
	private boolean loadTemplates() {
		// Replaces the placeholder model from initUI only when the engine returns an enum;
		// otherwise the placeholder stays. initUI ignores the result.
		boolean success = false;
		AxxStringEnum sEnum = (AxxStringEnum) engine.get("EsPrivateBWPTemplate");

		if (sEnum != null) {
			tempModel = new AxxStringEnumComboBoxModel();
			tempModel.setEnum(sEnum);
			cbTemp.setModel(tempModel);
			success = true;
		}

		return success;
	}

	/**
	* Tell the workflow engine which template we want to retrieve.
	* @return true if successful
	*/
	private boolean setTemplate() {
		boolean success = false;

		// The selected label is applied to a clone of the model's enum, and the clone is handed to
		// the engine, so the combo's own enum keeps its state.
		String value = (String) cbTemp.getSelectedItem();

		if (value != null) {
			AxxStringEnum newEnum = (AxxStringEnum) tempModel.getEnum().clone();
			newEnum.selectLabel(value);
			engine.set("EsPrivateBWPTemplate", newEnum);
			success = true;
		}

		return success;
	}

	/**
	* Checks the conditions for enabling/disabling the coupling flag depending on the colour mode.
	*/
	private void checkAttributeDependency() {
		// A null selection leaves the current enablement unchanged. Only the exact text "colour
		// aware" enables the coupling flag and its label.
		Object cm = cbColourMode.getSelectedItem();
		if (cm != null) {
			boolean enable = cm.toString().equals("colour aware");
			cbCoupling.setEnabled(enable);
			lblCFlag.setEnabled(enable);
		}
	}

	/**
	* Checks that CBS is not 0 when CIR is greater than 0, and EBS is not 0 when EIR is greater than 0.
	*/
	private boolean checkAttributeCondition() {
		boolean isValid = true;
		// Spinner doubles are truncated to int, so 0.5 counts as 0 and passes the CIR > 0 test as
		// zero.
		int cir = ((Double) txtCir.getValue()).intValue();
		int eir = ((Double) txtEir.getValue()).intValue();
		String cbs = (String) cbsModel.getSelectedItem();
		String ebs = (String) ebsModel.getSelectedItem();
		// && binds tighter than ||, so each rate is paired with its own burst size. Example: CIR
		// 128 with CBS "0 MB" is invalid; CIR 0 with CBS "0 MB" is valid.
		if (cir > 0 && "0 MB".equals(cbs)
		 || eir > 0 && "0 MB".equals(ebs)) {
			isValid = false;
		}
		return isValid;
	}

	/**
	* This function will load the actual profile from the table for editing.
	*/
	private void loadProfileSettings() {
		Map settings;
		int colIdx = -1;

		// The visible column name selects the data column that holds the map. For example,
		// "EgressBandwidthProfile" reads from "EgressPPData". colIdx stays -1 if no name matches.
		String columnName = table.getColumnModel().getColumn(columnIndex).getIdentifier().toString();
		if (columnName.equals("IngressBandwidthProfile")) {
			colIdx = model.getColumnIndex("IngressPPData");
		}
		if (columnName.equals("EgressBandwidthProfile")) {
			colIdx = model.getColumnIndex("EgressPPData");
		}
		if (columnName.equals("Bandwidth")) {
			colIdx = model.getColumnIndex("PPData");
		}

		// The cell is expected to hold a Map or null; setData handles both.
		settings = (Map) model.getValueAt(rowIndex, colIdx);

		setData(settings, true);
	}

	/**
	 * Set data to cache
	 */
	private void setData(Map data, boolean setIdentifier) {
		// Listeners are told to ignore events while the models are swapped, so the programmatic
		// setModel and setValue calls are not handled as user edits.
		setIgnoreEvent(true);
		cache.clear();
		// The incoming map is copied, so edits made in the dialog do not reach the table's or
		// engine's map until apply stores the cache.
		cache = (data != null) ? new HashMap<Object, Object>(data) : new HashMap<Object, Object>();
		// setNewCache reads the field rather than its parameter, which works here because the
		// field was reassigned on the line above.
		setNewCache(cache);
		// For null or empty data, the cache ends up empty and every widget keeps its current model
		// and value.
		if (data != null && data.size() > 0) {
			// Only the table load sets the identifier; a template load keeps whatever the user has
			// typed.
			if (setIdentifier) {
				Object o = data.get(ATT_NAME);
				if (o instanceof AxxString) {
					txtId.setText(((AxxString) o).value());
				} else {
					// Values that are not AxxString are shown through toString.
					txtId.setText(o.toString());
				}
			}

			ebsModel.setEnum((AxxEnum) data.get(ATT_EBS));
			cbEbs.setModel(ebsModel);

			cbsModel.setEnum((AxxEnum) data.get(ATT_CBS));
			cbCbs.setModel(cbsModel);

			// Rates may arrive as AxxInteger or as plain Integer; transformCirEir accepts either.
			int cir = transformCirEir(data.get(ATT_CIR));
			int eir = transformCirEir(data.get(ATT_EIR));
			txtCir.setValue(new Double(cir));
			txtEir.setValue(new Double(eir));

			colourModel.setEnum((AxxEnum) data.get(ATT_COLOURMODE));
			cbColourMode.setModel(colourModel);

			cFlagModel.setEnum((AxxEnum) data.get(ATT_COUPLINGFLAG));
			cbCoupling.setModel(cFlagModel);

			redAdmModel.setEnum((AxxEnum) data.get(ATT_REDADMISSION));
			cbRedAdmission.setModel(redAdmModel);
		}
		// Re-enables the listeners only after every model has been replaced.
		setIgnoreEvent(false);
	}

	/**
	 * Update ignore event flag within all listeners
	 *
	 * @param b
	 */
	private void setIgnoreEvent(boolean b) {
		// Forwards the flag to each registered combo listener.
		for (BandwidthDialogComboboxListener l : comboListenerList) {
			l.ignoreEvent(b);
		}

	}

	/**
	* This function will load the private profile from an existing global template.
	* @return true if successful, false if not or there is no profile
	*/
	private boolean loadTemplateData() {
		boolean success = false;

		// Holds the attributes of the template that setTemplate most recently sent to the engine.
		Map settings = (Map) engine.get("EsPrivateBWPTemplateData");
		if (settings != null && settings.size() > 0) {
			// Passes false so the user's identifier is kept.
			setData(settings, false);
			success = true;
		}

		return success;
	}

	/**
	* This function is called if the user presses apply. It will convert the data from the
	* panels into data suitable for the table constructor.
	* @return result code on transfer
	*/
	@Override
	public boolean apply() {
		boolean success = false;

		// Validation runs before anything is written, so an invalid form leaves both the cache and
		// the table untouched.
		if(!checkAttributeCondition()){
			JOptionPane.showMessageDialog(null, "CBS can not be 0 if CIR is greater than 0.\nEBS can not be 0 if EIR is greater than 0.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The identifier is stored as a plain String, even though loading may supply an AxxString.
		cache.put(ATT_NAME, txtId.getText());

		double d = (Double) txtCir.getValue();
		// The cast truncates the value: a spinner value of 1000.7 is stored as 1000.
		int cir = (int) d;
		// setInformationRateValue stores the int as an Integer.
		setInformationRateValue(ATT_CIR, cir);

		d = (Double) txtEir.getValue();
		int eir = (int) d;
		setInformationRateValue(ATT_EIR, eir);

		// Uses the same column mapping as loadProfileSettings. success stays false unless the
		// selected column is one of the three known names.
		String columnName = table.getColumnModel().getColumn(columnIndex).getIdentifier().toString();
		if (columnName.equals("IngressBandwidthProfile")) {
			model.setValueAt(cache, "IngressPPData", rowIndex);
			success = true;
		}
		if (columnName.equals("EgressBandwidthProfile")) {
			model.setValueAt(cache, "EgressPPData", rowIndex);
			success = true;
		}
		if (columnName.equals("Bandwidth")) {
			model.setValueAt(cache, "PPData", rowIndex);
			success = true;
		}

		return success;
	}

	/**
	 * Set information rate to cache
	 * @param attributeId
	 * @param val
	 */
	private void setInformationRateValue(Object attributeId, int val) {
		// Autoboxes to Integer; transformCirEir reads this form back when the map is loaded again.
		cache.put(attributeId, val);
	}

	/**
	 * Set new cache to listeners
	 * @param newCache
	 */
	private void setNewCache(Map newCache) {
		((BandwidthDialogComboboxListener) cbCbs.getActionListeners()[0]).setCache(cache);
		((BandwidthDialogComboboxListener) cbEbs.getActionListeners()[0]).setCache(cache);
		((BandwidthDialogComboboxListener) cbColourMode.getActionListeners()[1]).setCache(cache);
		((BandwidthDialogComboboxListener) cbCoupling.getActionListeners()[0]).setCache(cache);
		((BandwidthDialogComboboxListener) cbRedAdmission.getActionListeners()[0]).setCache(cache);

	}

	/**
	 * Spinner used for the CIR and EIR values.
	 */
	class CustomSpinner extends JSpinner {
		/**
		 * Adds nothing to JSpinner; the model passed in sets the range and step.
		 */
		public CustomSpinner(SpinnerModel model) {
			super(model);
		}
	}

	/**
	 * Shows or hides components which are enablable via feature packages
	 */
	private void initializeFeatureComponents() {
		// The coupling flag is shown when either feature is on, while red admission needs
		// "cosfeature". For example, cosfeature off and colouraware on shows the coupling flag and
		// hides red admission.
		lblCFlag.setVisible(isFeaturesEnabled || isColourAwareFeatureEnabled);
		cbCoupling.setVisible(isFeaturesEnabled || isColourAwareFeatureEnabled);
		lblRedAdmi.setVisible(isFeaturesEnabled);
		cbRedAdmission.setVisible(isFeaturesEnabled);
	}

	/**
	 * Transform the CIR/EIR value depending on returned type.
	 * @param value
	 * @return
	 */
	private int transformCirEir(Object value){
		// Stays 0 only if a branch does not assign it. Any value that is not an AxxInteger must be
		// an Integer: a null throws on unboxing, and any other type throws ClassCastException.
		int res = 0;
		 if (value instanceof AxxInteger){
			 res = ((AxxInteger) value).value();
		 } else {
			 res = (Integer) value;
		 }
		return res;
	}
}
