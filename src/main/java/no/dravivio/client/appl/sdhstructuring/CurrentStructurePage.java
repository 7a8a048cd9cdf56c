/*
 * Wizard page that shows the SDH structure under the object held in the wizard environment and,
 * when built as editable, lets the user change it. The root point comes from the environment entry
 * structure, and updateGUI flattens its AUG4, AUG1 and TUG3 children into table rows. Each row
 * holds a point and its structure value. Edits from the table or the root combo box are applied
 * directly to the points, after which the rows are rebuilt. Results go back through the
 * environment keys rootStructure and label.
 */
package no.dravivio.client.appl.sdhstructuring;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.renderers.AxxLevelRenderer;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.struct.AUG1Point;
import no.dravivio.im.common.struct.AUG4Point;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.common.struct.PortPoint;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.common.struct.StructurePoint;
import no.dravivio.im.common.struct.TUG3Point;
import no.dravivio.mgt.MOID;

public class CurrentStructurePage extends WizardPage {
	// the previously selected MOID
	private MOID prevMoid;
	
	// String constants
	private static final String OBJECT = "Object";
	/**
	 * Column keys: every row map holds the structure point under OBJECT and its current AxxEnum
	 * value under STRUCTURE.
	 */
	private static final String STRUCTURE = "Structure";

	// space between the table and everything else
	private static final int MARGIN = 10;

	// vertical space between GUI objects   
	private static final int VMARGIN = MARGIN;

	// when true, structure can be manually edited
	private boolean editable = false;

	// the name of the selected object
	private GUIMOIDRenderer rootLabel = new GUIMOIDRenderer();

	// table used to display editable structure list
	private AxxTable table = new AxxTable();

	// scroll pane for the table
	private AxxScrollPane scrollPane = new AxxScrollPane(table);
	
	// Description objects
	private StructureModel model = new StructureModel();
	
	/**
	 * The root point being shown. It is null until the page first becomes visible, which forces
	 * getRoot to run then.
	 */
	private CommonAbstractStructurePoint point = null;

	// this is just a margin so table will not fill entire page
	private AxxSpace space = new AxxSpace(MARGIN, 0);
	
	// prevents handling of events when updating GUI
	private boolean updating = false;
	
	// model whose value is set to the combo box
	private AxxEnumComboBoxModel comboModel; 
	
	// displays root structure or combo box when editable 
	private JComponent structure;

	// label used above the structure view
	private JLabel structLabel;
	
	/**
	 * When editable, the structure slot is a combo box bound to comboModel and the table can be
	 * edited. Otherwise the slot is a plain label, and the table is read-only with no row
	 * selection.
	 */
	public CurrentStructurePage(boolean editable) {
		this.editable = editable;

		rootLabel.setBorder(null);

		if (editable) {
			setTitle("Structuring");
			setDescription("This step allows you to manually set up the structure you want.");

			JComboBox combo = new JComboBox();
			structure = combo;
			combo.setEditable(false);
			combo.setEnabled(editable);
			
			comboModel = new AxxEnumComboBoxModel(true);
			
			// when selection is changed, the object is updated
			combo.addActionListener(new ActionListener() {				
				public void actionPerformed(ActionEvent e) {
					// Skips events fired while pageWillBecomeVisible loads the combo model, so the
					// page's own update is not applied back to the point.
					if (!updating) {
						AxxEnum old = comboModel.getEnum();
						// A clone is applied so the point does not share the enum instance held by
						// the combo model.
						AxxEnum en = (AxxEnum)old.clone();
						point.applyValue(en);
						updateGUI();
						setEnv("rootStructure", en.getLabel());
					}
				}
			});
			combo.setModel(comboModel);
		} else {
			setTitle("Structure Information");
			setDescription("This is the current SDH structure. The decisions you make in subsequent steps will affect this structure.");
			
			structure = new JLabel("");
		}

		table.setModel(model);

		scrollPane.setPreferredSize(new Dimension(100, 100));

		// layout
		setLayout(new GridBagLayout());

		// label for the selected object
        JLabel label = new JLabel("Selected object");
		// Two-column grid: labels sit right-aligned in column 0 with MARGIN after them, and values
		// in column 1 take all extra width.
		add(label, 
			new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, MARGIN),
				0,
				0));

		add(rootLabel, 
			new GridBagConstraints(1,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		
		structLabel = label = new JLabel("Current structure");
		add(label, 
				new GridBagConstraints(0,
					1,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.EAST,
					GridBagConstraints.VERTICAL,
					new Insets(VMARGIN, 0, 0, MARGIN),
					0,
					0));

		add(structure, 
				new GridBagConstraints(1,
					1,
					1,
					1,
					1.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(VMARGIN, 0, 0, 0),
					0,
					0));
		
		add(scrollPane,
				new GridBagConstraints(1,
					2,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(VMARGIN,0,0,0),
					0,
					0));

        // Filler row with a tiny nonzero weighty, so nearly all extra height still goes to the
        // table row above, which has weighty 1.
        add(space,
        		new GridBagConstraints(1,
        			3,
        			1,
        			1,
        			1.0,
        			0.0000001,
        			GridBagConstraints.WEST,
        			GridBagConstraints.BOTH,
        			new Insets(0, 0, 0, 0),
        			0,
        			0));

        table.installDefaultCells();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setEditable(editable);
		table.setRowSelectionAllowed(editable);
		table.setAllowHideColumn(false);
		table.setAllowSorting(false);
		table.setAlternateForeground(true);

		if (editable) {
			Map constraints = new HashMap();
			constraints.put(
					STRUCTURE,
					new PropertyConstraint(AxxEnum.class,
							AxxEnum.class.getName(), true, false, false, false));
			table.setConstraints(constraints);

			// Switched on here; updateGUI turns it off while it rebuilds rows and turns it back on
			// before restoring edits.
			model.setMonitorAdd(true);			
		}
	}

	/**
	 * Expects the structure entry to be set and its point list to be non-empty; the first entry is
	 * the root.
	 */
	private CommonAbstractStructurePoint getRoot() {
		Structure struct = (Structure) getEnv("structure");
		return (CommonAbstractStructurePoint)struct.getStructurePointList().get(0);
	}
	
	/**
	 * Rebuilds every row from the first structure point while keeping edits. The objects of edited
	 * rows are collected first, and the rows are rebuilt from the points' current children. Any
	 * new row whose object equals a remembered one then has its value set again.
	 */
	private void updateGUI() {
		Structure struct = (Structure) getEnv("structure");
		StructurePoint p = (StructurePoint) struct.getStructurePointList().get(0);		

		// get all AUG4Point and AUG1Point that are edited
		Map tmp = model.getEditedRows();
		// Keys of the edited-rows map are row maps, so each key's OBJECT entry identifies an
		// edited point.
		Object[] edited = new Object[tmp.size()];

		int j = 0;
		for (Iterator iter = tmp.keySet().iterator(); iter.hasNext(); j++) {
			Map row = (Map)iter.next();
			edited[j] = row.get(OBJECT);
		}

		// remove all rows
		model.removeAll();
		model.setMonitorAdd(false);

		// The root type picks the layout: a port hides the structure slot and lists its whole
		// subtree, an AUG4 lists its AUG1s with their TUG3s, and an AUG1 lists only its TUG3s.
		if (p instanceof PortPoint) {
			// if the point is a port
			PortPoint sdh = (PortPoint) p;

			structLabel.setVisible(false);
			structure.setVisible(false);
			
			// depending on what type of card lies under port, controls whether AU4s or AU1s will be displayed 
			if (SDHStructuringWizard.hasAUG4(sdh)) {
				table.addRenderer(OBJECT, new Renderer(new Class[] {
					AUG4Point.class, 
					AUG1Point.class, 
					TUG3Point.class }));

				// when port type is AU4 directly under the port
				addAUG4s(sdh);
			} else {
				table.addRenderer(OBJECT, new Renderer(new Class[] {
					AUG1Point.class, 
					TUG3Point.class }));

				// when port type is AU1 directly under the port			
				List list = sdh.getChildren();

				for (int i = 0; i < list.size(); i++) {
					OrderedMap map = new OrderedMap();
					AUG1Point aug1 = (AUG1Point) list.get(i);

					map.put(OBJECT, aug1);
					map.put(STRUCTURE, aug1.getStructureValue());
					model.add(map);

					addTUG3s(aug1);
				}
			}
		} else if (p instanceof AUG4Point) {	
			// if first AU4 is selected	
			table.addRenderer(OBJECT, new Renderer(new Class[] {
					AUG1Point.class, 
					TUG3Point.class }));

			addAUG1s((AUG4Point) p);
		} else if (p instanceof AUG1Point) {
			// if AU1 is selected			
			AUG1Point aug1 = (AUG1Point) p;

			List list = aug1.getChildren();

			table.addRenderer(OBJECT, new Renderer(new Class[] { 
					TUG3Point.class }));

			addTUG3s(aug1);

			// With an AUG1 root, the table stays in the viewport only if the AUG1 has TUG3
			// children.
			if (list.size() > 0) {
				scrollPane.getViewport().add(table);
			} else {
				scrollPane.getViewport().remove(table);
			}
		} else if (point instanceof TUG3Point) {
			// if TUG3 is selected			
			scrollPane.getViewport().remove(table);
		}			

		// restore edited values
		model.setMonitorAdd(true);

		int num = model.getRowCount();

		for (int i = 0; i < num; i++) {
			Map row = model.getRow(i);
			Object obj = row.get(OBJECT);

			// check if structure values of object are edited
			for (j = 0; j < edited.length; j++) {
				if (obj.equals(edited[j])) {
					// A copy of the row's current value is set with monitoring back on. For
					// example, if two of five rows were edited before a rebuild, only those two
					// are set again.
					AxxEnum en = (AxxEnum)((AxxEnum)row.get(STRUCTURE)).clone();
					model.setValueAt(en, STRUCTURE, i);
				}
			}
		}
	}

	/**
	 * Adds each AUG4 row followed directly by its AUG1 rows and their TUG3 rows, so the rows
	 * appear in depth-first order.
	 */
	private void addAUG4s(PortPoint sdh) {
		List children = sdh.getChildren();

		// add all children of path
		for (int i = 0; i < children.size(); i++) {
			OrderedMap map = new OrderedMap();
			AUG4Point aug4 = (AUG4Point) children.get(i);

			map.put(OBJECT, aug4);
			map.put(STRUCTURE, aug4.getStructureValue());

			model.add(map);

			addAUG1s(aug4);
		}
	}

	private void addAUG1s(AUG4Point aug4) {		
		List list = aug4.getChildren();

		// add all children of path
		for (int i = 0; i < list.size(); i++) {
			OrderedMap map = new OrderedMap();
			AUG1Point aug1 = (AUG1Point) list.get(i);

			map.put(OBJECT, aug1);
			map.put(STRUCTURE, aug1.getStructureValue());

			model.add(map);

			addTUG3s(aug1);
		}		
	}
	
	private void addTUG3s(AUG1Point aug1) {		
		List children = aug1.getChildren();

		// add all children of path
		for (int i = 0; i < children.size(); i++) {
			OrderedMap m = new OrderedMap();
			TUG3Point tug3 = (TUG3Point) children.get(i);

			m.put(OBJECT, tug3);
			m.put(STRUCTURE, tug3.getStructureValue());

			model.add(m);	
		}				
	}

    public void pageWillBecomeVisible(int step) {
    	updating = true;
    	
        MOID moid = (MOID) getEnv("moid");

        // Reloads on first display or when a different non-null MOID is selected; a null MOID
        // keeps the current point and rows.
        if (point == null || (moid != null && !moid.equals(prevMoid))) {
        	point = getRoot();
            prevMoid = moid;
            rootLabel.setMOID(moid);        	
			setEnv("label", rootLabel.getText());

			updateGUI();
        }
        
    	// For a port root, neither the combo box nor the label is filled, and rootStructure is
    	// left unset.
    	if (point instanceof AUG4Point ||
    		point instanceof AUG1Point ||
    		point instanceof TUG3Point) {
    		
    		AxxEnum en = point.getStructureValue();
    		
    		if (editable) {    		
    			comboModel.setEnum((AxxEnum)en.clone());    			
    		} else {
    			((JLabel)structure).setText(point.getStructureValue().getLabel());
    		}
    		
    		setEnv("rootStructure", en.getLabel());
    	}
    	
    	updating = false;
    }
    
    public void pageWillBecomeInvisible(int step) {
		// Stops any cell edit in progress so its value is committed to the model before the wizard
		// moves on.
		table.editingStopped(null);
	}
    
    /**
     * Finish is offered only on the editable page.
     */
    public boolean isFinishEnabled() {
    	return editable;
    }
    
    class StructureModel extends AxxTableModel {
		/**
		 * Applies each edit to the row's point as a copy. AUG4 and AUG1 edits rebuild all rows,
		 * because child points are read again, and then select the same row index again. TUG3
		 * edits change only that point.
		 */
		public void setValueAt(Object value, int row, int column) {
			super.setValueAt(value, row, column);

			Map map = getRow(row);
			Object point = map.get(OBJECT);

			if (point instanceof AUG4Point || point instanceof AUG1Point) {
				CommonAbstractStructurePoint sp = (CommonAbstractStructurePoint) point;

				sp.applyValue((AxxEnum)((AxxEnum)value).clone());
				
				CurrentStructurePage.this.updateGUI();
				
				CurrentStructurePage.this.table.setRowSelectionInterval(row, row);
			} else if (point instanceof TUG3Point) {
				TUG3Point tug3 = (TUG3Point) point;
				
				tug3.applyValue((AxxEnum)((AxxEnum)value).clone());
			}

			fireTableCellUpdated(row, column);
		}
	}

	/**
	 * Draws the Object column, passing the model and the point classes used at this root to
	 * AxxLevelRenderer, then replaces the text with the point's display hint.
	 */
	class Renderer extends AxxLevelRenderer {
		public Renderer(Class[] levels) {
			super(model, levels);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			setText(((CommonAbstractStructurePoint) value).getDisplayHint());

			return this;
		}
	}
}
