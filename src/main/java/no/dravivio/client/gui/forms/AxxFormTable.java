package no.dravivio.client.gui.forms;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxToggleButton;
import no.dravivio.client.gui.AxxValidationMessage;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.cmd.ClearSelection;
import no.dravivio.client.gui.table.cmd.InvertSelection;
import no.dravivio.client.gui.table.cmd.SelectAll;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.toolbar.AxxBasicToolbar;
import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.client.gui.wfwizard.WorkflowTableModel;
import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * This class constructs the Table part for the AxxForms. 
 * 
 */
public class AxxFormTable extends JPanel implements ICleanUp, IEditOperations {
	
	/**
	 * Marks maxRows or max_add_rows as unlimited.
	 */
	private static final int NONE = -1;

	protected ToolbarButton add=
		new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/AddRow.png")); //$NON-NLS-1$

	protected ToolbarButton delete=
		new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Delete.png")); //$NON-NLS-1$

	protected ToggleToolbarButton cell=
		new ToggleToolbarButton(null, ResourceService.getInstance().getImage("20x20/TableCellSelect.gif")); //$NON-NLS-1$

	protected ToolbarButton refresh=
		new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Refresh.png")); //$NON-NLS-1$

	protected ToolbarButton copy=
		new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Copy.gif")); //$NON-NLS-1$

	protected ToolbarButton paste=
		new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Paste.gif")); //$NON-NLS-1$

	protected AxxToggleButton edit=
		new AxxToggleButton(null, ResourceService.getInstance().getImage("20x20/Edit.gif")); //$NON-NLS-1$

	protected AxxTable table=new AxxTable();

	private int maxRows=-1;

	protected AxxBasicToolbar panel;

	/* scrollPane with table*/
	protected AxxScrollPane scrollPane;
	
	/* message to be displayed if max rows are reached */
	protected AxxValidationMessage msg=new AxxValidationMessage("Message to the user"); //$NON-NLS-1$


	private ArrayList<ICallback> callbacks;
	
	private int max_add_rows=NONE;

	/**
	 * 
	 * Class representing the Glass Pane for the AxxFormTable.
	 * 
	 *
	 */
	private class GlassPane extends JComponent {
		/**
		 * The empty mouse listener makes the overlay take mouse events, so the table beneath gets
		 * none while disabled.
		 */
		public GlassPane() {
			addMouseListener(new MouseAdapter() {
			});
		}
	}

	private GlassPane glassPane;

	public AxxFormTable() {
		this(NONE, null);
	}

	/**
	 * Constructor that takes the max no of rows for the table.
	 * 
	 * @param maxRows maxRows for the table.
	 */
	public AxxFormTable(int maxRows) {
		this(maxRows, null);

	}

	/** 
	 * Constructor taking the max no of rows and the insets to position the table.
	 * 
	 * @param maxRows The max no of rows
	 * @param inset Insets to position the table
	 */
	public AxxFormTable(int maxRows, Insets inset) {
		super(new GridBagLayout());
		
		this.maxRows=maxRows;
		
		setOpaque(false);
		
		scrollPane=new AxxScrollPane(table);
		scrollPane.setBorder(new AxxFormBorder());
		scrollPane.setPreferredSize(new Dimension(10,10));

		JPanel tmp=new JPanel(new BorderLayout());
		tmp.setOpaque(false);
		
		scrollPane=new AxxScrollPane(table);
		scrollPane.setBorder(new EmptyBorder(0,0,0,0));
		scrollPane.setPreferredSize(new Dimension(10,10));
		tmp.add(scrollPane,BorderLayout.CENTER);
		tmp.add(msg,BorderLayout.SOUTH);
		
		msg.setVisible(false);
		
		if(inset==null){
			inset=new Insets(0,0,0,0);
		}
		
		// The table cell takes all spare space. The toolbar column has no horizontal weight.
		add(tmp, new GridBagConstraints(0, 0, 1, 1, 1, (double)1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, inset, 0, 0));
		
		panel=new AxxBasicToolbar(BoxLayout.Y_AXIS);
		panel.setOpaque(false);
		
		// Leaves a 5 pixel gap before the toolbar and aligns its top with the table's top inset.
		Insets inset2=new Insets(0,5,0,0);
		if(inset.top!=0){
			inset2.top=inset.top;
		}
		
		
		add(panel, new GridBagConstraints(1, 0, 1, 1, (double)0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inset2, 0, 0));
		
		add.setOpaque(false);
		cell.setOpaque(false);
		
		add.setShowGrayIcon(false);
		delete.setShowGrayIcon(false);
		
		
		panel.add(add);
		
		panel.add(delete);

		// Size is frozen while only add and delete are in the toolbar. Buttons swapped in later
		// keep this size.
		Dimension size=panel.getPreferredSize();
		panel.setMinimumSize(size);
		panel.setPreferredSize(size);
		
		add.setToolTipText("Add Row"); //$NON-NLS-1$
		delete.setToolTipText("Delete Row"); //$NON-NLS-1$

		add.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				add();
			}
		});

		delete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				delete();
			}
		});

		refresh.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				refresh();
			}
		});
		copy.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                copy();
            }
        });
		paste.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				paste();
			}
		});
		edit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				edit();
			}
		});


		table.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if(e.getKeyCode()==KeyEvent.VK_N && e.isControlDown()){
					add();
				} else if(e.getKeyCode()==KeyEvent.VK_DELETE){
					delete();
				}
			}
		});

		table.getSelectionModel().addListSelectionListener(selectionListener);

		setDeleteEnabled(false);
		
		AxxPopupMenu popup=new AxxPopupMenu(true);
		// The selection listener registered above uses these three items, so they must exist
		// before the first selection change.
		popup.add(copyItem=new MyCopyAction());
		popup.add(pasteItem=new MyPasteAction());
		popup.addSeparator();
		popup.add(new SelectAll(table));
		popup.add(clearItem=new ClearSelection(table));
		popup.add(new InvertSelection(table));
		
		table.setPopupMenu(popup);
		
		msg.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent e){
				String name=e.getPropertyName();
				
				// While the message starts or ends animating, the selected row is scrolled back
				// into view.
				if(name.equals(AxxValidationMessage.ANIMATION_STARTED) ||
						name.equals(AxxValidationMessage.ANIMATION_COMPLETE)){
					int row=table.getSelectedRow();
					table.scrollRectToVisible(table.getCellRect(row, 0, true));
				}
			}
		});
	}
    
	/**
	 * Replaces the add button with copy and paste buttons.
	 * 
	 * @param isCopyPasteTable
	 */
    public void setCopyPasteEnabled(boolean isCopyPasteTable) {
        if(!isCopyPasteTable) return;
        panel.remove(add);
        copy.setOpaque(false);
        paste.setOpaque(false);
        copy.setShowGrayIcon(false);
        paste.setShowGrayIcon(false);
        panel.add(copy);
        panel.add(paste);
        
        copy.setToolTipText("Copy"); //$NON-NLS-1$
        paste.setToolTipText("Paste"); //$NON-NLS-1$
    }
    	
	public void setRefreshEnabled() {
		// Refresh replaces both add and delete in the toolbar.
		panel.remove(add);
		panel.remove(delete);
		
		refresh.setOpaque(false);
		refresh.setShowGrayIcon(false);
    	panel.add(refresh);
    	
    	refresh.setToolTipText("Refresh"); //$NON-NLS-1$
    }
	
    public void setEditEnabled(){
        panel.remove(add);
        panel.remove(delete);
        
        edit.setOpaque(false);
        edit.setShowGrayIcon(false);
        panel.add(edit);
        
        edit.setToolTipText("Edit"); //$NON-NLS-1$
    }
    
	public void setAddVisible(boolean visible) {
		add.setVisible(visible);
		setPanelVisible(add.isVisible() || delete.isVisible());
    }

	public void setDeleteVisible(boolean visible) {
		delete.setVisible(visible);
        setPanelVisible(add.isVisible() || delete.isVisible());
	}

    public void setCellSelectionVisible(boolean visible) {
        cell.setVisible(visible);
        setPanelVisible(add.isVisible() || delete.isVisible());
    }

	public void setAddEnabled(boolean enable) {
		add.setEnabled(enable);
	}

	public void setDeleteEnabled(boolean enable) {
		int row = table.getSelectedRow();
		// Delete is enabled only when a row is also selected, whatever enable says.
		delete.setEnabled(enable && row != -1);		
	}

	public void setCellSelectionEnabled(boolean enable) {
		cell.setEnabled(enable);		
	}


    /**
     * Returns true if Add is supported
     * @return
     */
	protected boolean isAddSupported() {
		// Hidden or disabled add also blocks the Ctrl+N shortcut, which goes through add().
		return add.isVisible() && add.isEnabled();
	}

	/**
	 * Adds a row to the table
	 * 
	 */
	public void add() {
		add((String[])null);
	}

	/**
	 * This method adds a row with given auto ids for the table.
	 * 
	 * @param autoIds
	 */
	public void add(String[] autoIds){
		if(isAddSupported()){
			AxxTableModel model=(AxxTableModel)table.getModel();
			Map row=null;

			if (autoIds!=null && autoIds.length>0)
				row=model.addTemporaryRow(autoIds);
			else{
				row=model.addTemporaryRow();
			}
			// The new row's position is looked up after insertion, then selected and scrolled into
			// view.
			int index=model.indexOf(row);
			
			table.setRowSelectionInterval(index, index);
			table.setVisibleRow(index);

			fireCallback("add"); //$NON-NLS-1$
		}
	}

	
	protected boolean isDeleteSupported() {
		return delete.isVisible() && delete.isEnabled();
	}


	/**
	 * 
	 * Method which marks a row as deleted, implying that it will be permanently deleted on commit.
	 * 
	 *
	 */
	public void delete(){
		if(isDeleteSupported()){
			// Rows are only marked here; they are removed on commit.
			table.markSelectedRowsAsDeleted();

			updateGUI();
			
			fireCallback("delete"); //$NON-NLS-1$
		}
	}

	/**
	 * Method which sets the table in cell Selection mode
	 * 
	 *
	 */
	protected void cellSelection(){
		getTable().setCellSelection(cell.isSelected());
		fireCallback("cellSelection"); //$NON-NLS-1$
	}

	/**
	 * Refreshes the table. 
	 *
	 */
	protected void refresh(){
		// Only a WorkflowTableModel is refetched. Otherwise only the callbacks run.
		if(getTable().getModel() instanceof WorkflowTableModel){
		    ((WorkflowTableModel)getTable().getModel()).fetch();
		}
		
		fireCallback("refresh"); //$NON-NLS-1$
	}
	
	/**
     * Copies the table to the clip board. 
     *
     */
    protected void copy(){
        getTable().copy();
        fireCallback("copy"); //$NON-NLS-1$
    }
    
    /**
     * Toggles editing of the table. 
     *
     */
    protected void edit(){
        getTable().setEditable(edit.isSelected());
        fireCallback("edit"); //$NON-NLS-1$
    }
    
    /**
     * Pastes the clip board into the table. 
     *
     */
    protected void paste(){
        getTable().paste();
        fireCallback("paste"); //$NON-NLS-1$
    }

	/**
	 * Method to returns the AxxTable associated with the AxxTableForm.
	 * 
	 * @return AxxTable
	 */
	public AxxTable getTable(){
		return table;
	}

	/**
	 * Method to return the scrollPane associated with the AxxTableForm.
	 * 
	 * @return AxxScrollPane
	 */
	public AxxScrollPane getScrollPane(){
		return scrollPane;
	}

	/**
	 * Method used to set the model for the AxxTableForm.
	 * 
	 * @param model
	 */
	public void setModel(AxxTableModel model){
		// Moves the listener from the old model so only the current model triggers updates. model
		// must not be null.
		TableModel oldModel=table.getModel();
		
		if(oldModel!=null){
			oldModel.removeTableModelListener(modelListener);
		}
		
		model.addTableModelListener(modelListener);
		table.setModel(model);
		updateGUI();
	}


	/**
	 * Updates the GUI
	 *
	 */
	protected void updateGUI(){
		AxxTableModel model=(AxxTableModel)table.getModel();
		int num=model.getRowCount();
		int delNum=model.getDeletedRows().size();
		boolean addEnabled=maxRows==-1 || maxRows>(num-delNum);

		setAddEnabled(addEnabled);
		
		// Limits the rows added since the last load, on top of maxRows. With max_add_rows 3 and 3
		// added, add is disabled and the message is shown.
		if(max_add_rows!=NONE){
			int added=model.getAddedRows().size();
			setAddEnabled(addEnabled && added<max_add_rows);
			
			msg.showMessage(added>=max_add_rows);
		}else{
			msg.showMessage(false);
		}
	}

	/**
	 * Method used to make the toolbar on the AxxTableForm Visible.
	 * 
	 * @param visible
	 */
	public void setPanelVisible(boolean visible){
		panel.setVisible(visible);
	}

	/**
	 * Checks whether the toolbar on the AxxTableForm is visible.
	 * 
	 * @return boolean
	 */
	public boolean isPanelVisible(){
		return panel.isVisible();
	}
	
	/**
	 * Callbacks run in registration order while holding this lock. A callback that adds or removes
	 * a callback during the call breaks the iteration.
	 */
	public synchronized void fireCallback(String cmd){
		if(callbacks!=null){
			Iterator<ICallback> i=callbacks.iterator();
			
			while(i.hasNext()){
				ICallback cb=i.next();
				
				cb.call(cmd);
			}
		}
	}

	/**
	 * Add the ICallback to the callbacks list.
	 * 
	 * @param cb ICallback
	 */
	public synchronized void addButtonCallback(ICallback cb){
		if(callbacks==null){
			callbacks=new ArrayList<ICallback>();
		}

		callbacks.add(cb);
	}

	public synchronized void removeButtonCallback(ICallback cb){
		if(callbacks!=null){
			callbacks.remove(cb);
		}
	}

	/**
	 * Method to set the access rights the table.
	 * 
	 * @param access access rights for the table.
	 * @param maxRows maximum number of rows allowed.
	 */
	public void setTableAccessRights(int access, int maxRows) {
		// Bit 1 shows add and bit 2 shows delete; 3 shows both. The new maxRows takes effect at
		// the next updateGUI.
		setAddVisible((access&1)!=0);
		setDeleteVisible((access&2)!=0);
		
		this.maxRows=maxRows;
	}

	/**
	 * 
	 * Class used to express the Action which copies data to the clip board for the AxxTableForm
	 * 
	 *
	 */
	private class MyCopyAction extends CopyAction {
		public AxxResult execute(AxxParam p){
			AxxFormTable.this.copy();
			return OK;
		}
	}

	/**
	 * 
	 * Class used to express the Action which pastes data from the clip board for the AxxTableForm
	 * 
	 *
	 */
	private class MyPasteAction extends PasteAction {
		public AxxResult execute(AxxParam p){
			AxxFormTable.this.paste();
			return OK;
		}
	}

	private ClearSelection clearItem;

	private MyCopyAction copyItem;

	private MyPasteAction pasteItem;

	/**
	 * Method which sets the max number of rows to be added in the AxxTableForm.
	 * 
	 * @param max Max number of rows to be added in the table.
	 */
	public void setMaxAddRows(int max) {
		max_add_rows=max;
		
		// Zero disables add at once. Other values only apply at the next updateGUI, which may
		// disable add again.
		setAddEnabled(max!=0);
	}
	
	/**
	 * Set the validation text
	 * 
	 * @param text
	 */
	public void setValidationText(String text){
		msg.setText(TranslationManager.getInstance().getString(text));
	}
	
	/**
	 * Clean up method.
	 * 
	 */
	public void cleanUp() {
		getTable().getModel().removeTableModelListener(modelListener);
	}
	
	/**
	 * Method which sets the flag for enabling the table. If false, all editing is disabled.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		table.setEditable(enabled);
		
			if(!enabled){
				if(glassPane!=null) remove(glassPane);
				glassPane=new GlassPane();
				// Index 0 puts the overlay above the other children. It spans both grid columns,
				// covering table and toolbar.
				add(glassPane,new GridBagConstraints(0,0,2,2,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0),0);
			}else if(glassPane!=null){
				remove(glassPane);
				glassPane=null;
			}
			
			repaint();
	}
	
	/* paints at half opacity while disabled */
	protected void paintComponent(Graphics g){
		if(!isEnabled()){
			Graphics2D g2d=(Graphics2D)g;
			// Everything this panel paints afterwards is drawn at half opacity.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		}
		
		super.paintComponent(g);
	}
	
	/**
	 * This method gets the max no of rows allowed in the AxxTableForm
	 * 
	 * @return int
	 */
	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * This method sets the max no of rows to be allowed in the AxxTableForm
	 * 
	 * @param maxRows
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * 
	 * Get the paste Action associated with the Table
	 * 
	 * @return PasteAction
	 */
	public PasteAction getPasteAction(){
		return pasteItem;
	}
	
	private TableModelListener modelListener=new TableModelListener(){
		public void tableChanged(TableModelEvent e){
			// Recomputes only when a limit is set. The update is queued on the event thread so it
			// runs after this model event has finished dispatching.
			if(maxRows!=NONE || max_add_rows!=NONE){
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						updateGUI();
					}
				});
			}
		}
	};

	private ListSelectionListener selectionListener=new ListSelectionListener(){
		public void valueChanged(ListSelectionEvent e){
			boolean rowSelected=(table.getSelectedRow()!=-1);
			
			setDeleteEnabled(rowSelected);
			
			clearItem.setEnabled(rowSelected);
			// Paste, like copy and clear, needs a selected row.
			pasteItem.setEnabled(rowSelected);
			copyItem.setEnabled(rowSelected);
		}
	};


}
