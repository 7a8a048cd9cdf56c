/*
 * Builds a Swing form for composing a test alarm and sending it through AlarmScriptGenerator.
 * initUI creates the fields and wires the Generate and Clear buttons. It then lays everything out
 * in a two-column grid and fills the drop-down lists through initValues. Generate runs
 * validateInput, turns the current field values into a map with createAlarm, keeps that map in the
 * alarm field and hands it to generateAlarm. Clear reuses the kept map, replaces its severity and
 * sends it again. Every validation or send outcome is reported through showError in one label
 * above the buttons.
 */
package no.dravivio.client.appl.alarmgenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.client.gui.SideBarPanel;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.text.IPDocument;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.Severity;

/**
 * GUI class for the AlarmGenerator. The purpose of this application is to
 * test the alarm system by generating alarms from one ore more elements.
 * 
 */
public class AlarmGenerator extends CommonWindow {

	/**
	 * Outer panel carrying icon, title and description that wraps the form grid; it is added to
	 * the window centre at the end of initUI.
	 */
	private SideBarPanel panel;

	/**
	 * Gap in pixels below each form row and between a label and its field.
	 */
	private final int SPACE = 5;

	/**
	 * Larger top gap in pixels placed above the Receiver and Alarm Properties headers to separate
	 * the groups.
	 */
	private final int SEP = 25;

	private JTextField txtMOClass;

	private JTextField txtAgentIP;

	private JTextField txtDescription;

	private JTextField txtPortNumber;

	private JTextField txtAlarmID;

	private JTextField txtRecieverIP;

	private JTextField txtTrapNumber;

	private JTextField txtCommunityString;

	/**
	 * Formatted by CBKLMFormatter; its text is copied into the alarm map without any check in
	 * validateInput.
	 */
	private JFormattedTextField txtCBKLM;

	private JComboBox cbSeverity;

	private JComboBox cbSlotNumber;

	private JComboBox cbNe;

	/**
	 * These models are written only in initValues; createAlarm reads the selections through the
	 * combo boxes rather than through the models.
	 */
	private DefaultComboBoxModel slotNumberModel;

	private DefaultComboBoxModel severityModel;

	private DefaultComboBoxModel neModel;
	
	private JTextField txtAffectedMoClass;
	
	private JComboBox cbAffectedSlotNumber;
	
	private JComboBox cbAffectedPortNumber;
	
	private JComboBox cbLayerRate;
	
	private DefaultComboBoxModel affectedSlotNumberModel;
	
	private DefaultComboBoxModel affectedPortNumberModel;
	
	private DefaultComboBoxModel layerRateModel;

	/**
	 * Last map built by Generate, stored before sending so it is kept even when the send fails;
	 * Clear edits and resends this same map, and it stays null until the first valid Generate.
	 */
	private Object alarm = null;

	private AxxMultilineLabel2 lblErrorField;

	/**
	 * Shown in the error label whenever sendAlarm reports false.
	 */
	private final String ERRORMESSAGE = "The alarm could not be generated. See the applivcation log for details.";

	/**
	 * Initializes the GUI and the panel to be placed in the center.
	 * 
	 */
	public void initUI() {
		// Hands the base window the action list from AlarmGeneratorApplicationContext, whose only
		// entry is "Commit".
		super.initUI(AlarmGeneratorApplicationContext.ACTIONS);
		helpMenu.setVisible(false);

		setLayout(new BorderLayout());

		final AxxGroupLabel lblSender = new AxxGroupLabel("Sender");
		final AxxGroupLabel lblReciever = new AxxGroupLabel("Receiver");
		final AxxGroupLabel lblAlarmProperties = new AxxGroupLabel(
				"Alarm Properties");

		// Starts as a single space, the same text showError puts back when hiding an error.
		lblErrorField = new AxxMultilineLabel2(" ");

		final JPanel pnlCenter = new JPanel();
		pnlCenter.setLayout(new GridBagLayout());

		final JPanel pnlButtons = new JPanel();

		final JLabel lblAgentIP = new JLabel("IP Address");
		final JLabel lblRecieverIP = new JLabel("IP Address");
		final JLabel lblTrapNumber = new JLabel("Trap Number");
		final JLabel lblMOClass = new JLabel("MO Class ID");
		final JLabel lblSlotNumber = new JLabel("Slot Number");
		final JLabel lblCBKLM = new JLabel("CBKLM Value");
		final JLabel lblPortNumber = new JLabel("Port Number");
		final JLabel lblAlarmID = new JLabel("Alarm ID");
		final JLabel lblSeverity = new JLabel("Severity");
		final JLabel lblCommunityString = new JLabel("Community String");
		final JLabel lblDescription = new JLabel("Description");
		final JLabel lblNeType = new JLabel("Ne Type");
		final JLabel lblAffectedMoClass = new JLabel("Affected MO class");
		final JLabel lblAffectedSlotNumber = new JLabel("Affected slot number");
		final JLabel lblAffectedPortNumber = new JLabel("Affected port number");
		final JLabel lblLayerRate = new JLabel("Layer rate");

		txtAgentIP = new JTextField();
		txtAgentIP.addFocusListener(focusListener);
		txtAgentIP.setDocument(new IPDocument(txtAgentIP, 1));
		txtAgentIP.setText("0.0.0.0");

		txtRecieverIP = new JTextField();
		txtRecieverIP.setDocument(new IPDocument(txtRecieverIP, 1));
		txtRecieverIP.addFocusListener(focusListener);
		txtRecieverIP.setText("0.0.0.0");
		txtTrapNumber = new JTextField();
		txtMOClass = new JTextField();
		// Pattern of five '#' groups joined by dots; whatever text the field holds is copied as-is
		// by createAlarm.
		txtCBKLM = new JFormattedTextField(
				new CBKLMFormatter("#.#.#.#.#"));
		txtAlarmID = new JTextField();
		txtDescription = new JTextField();
		txtPortNumber = new JTextField();

		// Prefilled with "public"; validateInput never checks it, so an emptied field is sent as
		// an empty string.
		txtCommunityString = new JTextField("public");
		txtCommunityString.addFocusListener(focusListener);

		cbSeverity = new JComboBox();
		cbSlotNumber = new JComboBox();
		cbNe = new JComboBox();
		
		txtAffectedMoClass = new JTextField();
		cbAffectedSlotNumber = new JComboBox();
		cbAffectedPortNumber = new JComboBox();
		cbLayerRate = new JComboBox();

		final JButton setButton = new JButton("Generate");
		setButton.setToolTipText("Generates the alarm.");
		setButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing is built or sent unless every required field passes; on failure
				// validateInput has already shown the reason, and the stored alarm keeps its
				// previous value.
				if (validateInput()) {
					// The new map replaces the stored one before sending, so Clear later acts on
					// it whether or not the send succeeded.
					alarm = createAlarm();
					generateAlarm(alarm);
				}
			}
		});

		final JButton clearButton = new JButton("Clear");
		clearButton
				.setToolTipText("Sets the severity of the last generated alarm to 'Cleared'");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Does nothing until Generate has stored a map.
				if (alarm != null) {
					// The cast holds because alarm is only assigned from createAlarm, which
					// returns a HashMap.
					Map alarmData = (Map) alarm;
					// Overwrites the severity inside the stored map itself, so the form's current
					// fields are ignored and a second Clear resends the same edited map without
					// rebuilding it.
					alarmData.put("Severity", Severity.from_int(5));
					generateAlarm(alarmData);
				}
			}
		});

		/* Set tab order */
		txtAgentIP.setNextFocusableComponent(txtRecieverIP);
		txtRecieverIP.setNextFocusableComponent(txtTrapNumber);
		txtTrapNumber.setNextFocusableComponent(txtMOClass);
		txtMOClass.setNextFocusableComponent(cbSlotNumber);
		cbSlotNumber.setNextFocusableComponent(txtPortNumber);
		txtPortNumber.setNextFocusableComponent(txtCBKLM);
		txtCBKLM.setNextFocusableComponent(txtAlarmID);
		txtAlarmID.setNextFocusableComponent(cbSeverity);
		cbSeverity.setNextFocusableComponent(txtDescription);
		txtDescription.setNextFocusableComponent(clearButton);
		clearButton.setNextFocusableComponent(setButton);
		// Closes the loop back to the sender IP; cbNe, the community string, the layer rate and
		// the affected fields are not in this chain.
		setButton.setNextFocusableComponent(txtAgentIP);

		pnlButtons.add(clearButton);
		pnlButtons.add(setButton);
		pnlButtons.setOpaque(true);
		pnlButtons.setBackground(Color.white);

		/* Layout */
		pnlCenter.setOpaque(true);
		pnlCenter.setBackground(Color.white);
		// Column 0 holds right-aligned labels and column 1 holds left-aligned fields stretched
		// horizontally; group headers span both columns. Row indexes fix the top-to-bottom order,
		// so inserting a field needs a free row and every later row shifted down.
		pnlCenter.add(lblSender, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		/* Sender */
		pnlCenter.add(lblAgentIP, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtAgentIP, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblNeType, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, 0, SPACE), 0, 0));
		pnlCenter.add(cbNe, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		/* Reciever */
		pnlCenter.add(lblReciever, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(SEP, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblRecieverIP, new GridBagConstraints(0, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, SPACE), 0, 0));
		pnlCenter.add(txtRecieverIP, new GridBagConstraints(1, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		/* Alarm properties */
		pnlCenter.add(lblAlarmProperties, new GridBagConstraints(0, 5, 2, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(SEP, 0, SPACE, 0), 0,
				0));
		pnlCenter.add(lblTrapNumber, new GridBagConstraints(0, 6, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtTrapNumber, new GridBagConstraints(1, 6, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblMOClass, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtMOClass, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblSlotNumber, new GridBagConstraints(0, 8, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbSlotNumber, new GridBagConstraints(1, 8, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblPortNumber, new GridBagConstraints(0, 9, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtPortNumber, new GridBagConstraints(1, 9, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblCBKLM, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtCBKLM, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblAlarmID, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));

		pnlCenter.add(txtAlarmID, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblSeverity, new GridBagConstraints(0, 12, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, SPACE, SPACE), 0, 0));

		pnlCenter.add(cbSeverity, new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblCommunityString, new GridBagConstraints(0, 13, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtCommunityString, new GridBagConstraints(1, 13, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblLayerRate, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbLayerRate, new GridBagConstraints(1, 14, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblAffectedMoClass, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtAffectedMoClass, new GridBagConstraints(1, 15, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblAffectedSlotNumber, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbAffectedSlotNumber, new GridBagConstraints(1, 16, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblAffectedPortNumber, new GridBagConstraints(0, 17, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, SPACE, SPACE), 0, 0));
		pnlCenter.add(cbAffectedPortNumber, new GridBagConstraints(1, 17, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		pnlCenter.add(lblDescription, new GridBagConstraints(0, 18, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, SPACE, SPACE), 0, 0));
		pnlCenter.add(txtDescription, new GridBagConstraints(1, 18, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, SPACE, 0), 0, 0));
		// The error label sits between the last field and the buttons, spanning both columns, with
		// a 10-pixel top gap.
		pnlCenter.add(lblErrorField, new GridBagConstraints(0, 19, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 0, 0), 0, 0));
		pnlCenter.add(pnlButtons, new GridBagConstraints(0, 20, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 0, 0), 0, 0));

		// An empty filler in the last row takes all spare width and height through its 1.0
		// weights, which keeps the form packed at the top instead of centred in the window.
		pnlCenter.add(new JLabel(), new GridBagConstraints(0, 21, 2, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		panel = new SideBarPanel();
		panel.add(pnlCenter);
		panel.setIcon(ResourceService.getInstance().getImage(
				"48x48/Alarm.gif"));
		panel.setTitle("Alarm Generator");
		panel.setDescription("This application allows you to generate alarms.");
		// Must run after every combo box above exists, because initValues sets their models;
		// calling it earlier would dereference null fields.
		initValues();
		setTitle("Alarm Generator");
		this.setSize(350, 600);
		this.add(panel, BorderLayout.CENTER);

	}

	private FocusListener focusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
			Component comp = e.getComponent();
			if (comp instanceof JTextField) {
				JTextField txtField = (JTextField) comp;
				txtField.selectAll();
			}
		}

		public void focusLost(FocusEvent e) {

		}

	};

	/**
	 * Use this method to set start values for the textfields, comboboxes and
	 * lists.
	 * 
	 */
	private void initValues() {

		/* Init drop down lists */
		slotNumberModel = new DefaultComboBoxModel();
		// Slot choices 0 to 21, 22 entries; 0, added first, becomes the initial selection of the
		// model.
		for (int i = 0; i < 22; i++) {
			slotNumberModel.addElement(new Integer(i));
		}
		cbSlotNumber.setModel(slotNumberModel);

		severityModel = new DefaultComboBoxModel();
		// Severities are listed by integer code in the order 1, 2, 3, 4, 0, 5, so from_int(1) is
		// the initial selection.
		severityModel.addElement(Severity.from_int(1));
		severityModel.addElement(Severity.from_int(2));
		severityModel.addElement(Severity.from_int(3));
		severityModel.addElement(Severity.from_int(4));
		severityModel.addElement(Severity.from_int(0));
		severityModel.addElement(Severity.from_int(5));
		cbSeverity.setModel(severityModel);

		neModel = new DefaultComboBoxModel();
		neModel.addElement("OMS 860");
		neModel.addElement("OMS 870");
		neModel.addElement("OMS 846 1.0");
		neModel.addElement("OMS 846 1.1");
		cbNe.setModel(neModel);
		
		affectedSlotNumberModel = new DefaultComboBoxModel();
		for(int i = 0; i < 22; i++)
			affectedSlotNumberModel.addElement(new Integer(i));
		cbAffectedSlotNumber.setModel(affectedSlotNumberModel);
		
		affectedPortNumberModel = new DefaultComboBoxModel();
		// Affected port choices run 0 to 23, 24 entries, two more than the slot lists.
		for(int i = 0; i < 24; i++)
			affectedPortNumberModel.addElement(new Integer(i));
		cbAffectedPortNumber.setModel(affectedPortNumberModel);
		
		layerRateModel = new DefaultComboBoxModel();
		// LR_Not_Applicable, added first, is the initial selection, which keeps the cast in
		// createAlarm from meeting a null selection.
		layerRateModel.addElement(LayerRate.LR_Not_Applicable);
		layerRateModel.addElement(LayerRate.LR_TU3_VC3);
		layerRateModel.addElement(LayerRate.LR_TU12_VC12);
		layerRateModel.addElement(LayerRate.LR_AU4_VC4);
		layerRateModel.addElement(LayerRate.LR_Encapsulation);
		cbLayerRate.setModel(layerRateModel);
		
	}

	/**
	 * Builds a new map on each call. Text fields go in as strings and combo boxes as their
	 * selected objects: Integer for slot numbers, Severity, and the NE type string. Keys are plain
	 * strings that any reader of the map must match exactly as written, including "Reciever".
	 */
	public Map createAlarm() {
		Map alarmProperties = new HashMap();
		alarmProperties.put("AgentIP", txtAgentIP.getText());
		alarmProperties.put("Reciever", txtRecieverIP.getText());
		alarmProperties.put("CBKLM", txtCBKLM.getText());
		alarmProperties.put("Description", txtDescription.getText());
		alarmProperties.put("MoClass", txtMOClass.getText());
		// PortNumber comes from the free-text field, separate from the affected port drop-down.
		alarmProperties.put("PortNumber", txtPortNumber.getText());
		alarmProperties.put("Severity", cbSeverity.getSelectedItem());
		alarmProperties.put("SlotNumber", cbSlotNumber.getSelectedItem());
		alarmProperties.put("TrapNumber", txtTrapNumber.getText());
		alarmProperties.put("AlarmId", txtAlarmID.getText());
		alarmProperties.put("NeType", cbNe.getSelectedItem());
		alarmProperties.put("CommunityString", txtCommunityString.getText());
		
		alarmProperties.put("AffectedMoClass", txtAffectedMoClass.getText());
		alarmProperties.put("AffectedSlotNumber", cbAffectedSlotNumber.getSelectedItem());
		alarmProperties.put("AffectedPortNumber", cbAffectedPortNumber.getSelectedItem());
		
		// The layer rate is stored as the decimal string of its value(), not as the LayerRate
		// object; for example a value() of 7 would be stored as "7".
		alarmProperties.put("LayerRate", "" + ((LayerRate) cbLayerRate.getSelectedItem()).value());

		return alarmProperties;
	}

	/**
	 * Method that validates the data input.
	 * 
	 * @return true if the data is found valid, false elsewise.
	 */
	private boolean validateInput() {
		boolean validInput = false;
		if (txtAgentIP.getText() == null || txtAgentIP.getText().equals("")
				|| txtAgentIP.getText().equals("0.0.0.0")) {
			showError("Missing sender IP.");
		} else if (txtAlarmID.getText() == null
				|| txtAlarmID.getText().equals("")) {
			showError("Missing alarm id.");
		} else if (txtMOClass.getText() == null
				|| txtMOClass.getText().equals("")) {
			showError("Missing MO Class.");
		} else if (txtPortNumber.getText() == null
				|| txtPortNumber.getText().equals("")) {
			showError("Missing Port Number");
		} else if (txtRecieverIP.getText() == null
				|| txtRecieverIP.getText().equals("")
				|| txtRecieverIP.getText().equals("0.0.0.0")) {
			showError("Missing reciever IP.");
		} else if (txtTrapNumber.getText() == null
				|| txtTrapNumber.getText().equals("")) {
			showError("Missing trapnumber.");
		} else {
			// Hiding the label here also removes any message left from an earlier failed attempt.
			validInput = true;
			showError(null);
		}

		return validInput;
	}

	/**
	 * Method that handles the showing and hiding of the error label.
	 * 
	 * @param message
	 *            Null to hide the label. All other values are shown.
	 */
	private void showError(String message) {
		// Null hides the message by restoring the single-space text and removing the icon; any
		// other value, including an empty string, is shown with the error icon.
		if (message != null) {
			lblErrorField.setText(message);
			lblErrorField.setIcon(ResourceService.getInstance().getImage("tiny/Error2.gif"));
		} else {
			lblErrorField.setText(" ");
			lblErrorField.setIcon(null);
		}
	}

	/**
	 * Method that sends the created alarm object to the alarm generator.
	 * 
	 * @param alarm
	 *            Map containing all alarm properties.
	 */
	private void generateAlarm(Object alarm) {

		// A new AlarmScriptGenerator is created for each send, and only its boolean result is
		// used.
		IAlarmGenerator generator = new AlarmScriptGenerator();
		boolean sent = generator.sendAlarm(alarm);

		// A successful send also clears any earlier error message.
		if (!sent) {
			showError(ERRORMESSAGE);
		} else {
			showError(null);
		}

	}

}
