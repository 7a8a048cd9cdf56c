/*
 * Developer window for creating and listing backplane cross-connects through an XCFabricMBean.
 * initUI builds a form with four termination-point fields, a description and a directionality
 * choice, plus buttons, a result table and a feedback text area. actionPerformed dispatches on the
 * button label. list and createXC both look up the fabric with a MOID whose resource id comes from
 * the first "eqroot" managed object. list pages query rows into the table. createXC submits a
 * single attribute list to batchCreate, using a Feedback object that appends status lines to the
 * text area. Type 50 is used for sdh-to-int and type 51 for wan-to-int.
 */
package no.dravivio.client.appl.devtools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import no.dravivio.client.gui.SideBarPanel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.xc.XCFabricMBean;
import no.dravivio.im.common.xc.XcWhere;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;

public class BackplaneXCTester extends CommonWindow implements ActionListener {
    private static final String TITLE = "Backplane XC Tester v0.1";
    /**
     * Holds one Map per listed XC, keyed by attribute name. list empties it before each query.
     */
    private AxxTableModel model = new AxxTableModel();
    private SideBarPanel panel;
    private JPanel center;
    private AxxTable table;

    private JButton create;
    private JButton delete;
    private JButton fetchSdhToInt;
    private JButton fetchWanToInt;
    private JTextField tpA;
    private JTextField tpI;
    private JTextField tpB;
    private JTextField tpP;
    private JTextField descr;
    /**
     * Error messages replace its whole text, while Feedback status lines are appended to it.
     */
    private JTextArea feedback = new JTextArea();
    private JComboBox direction = new JComboBox();


    /**
     * Calls super.initUI first, then builds the layout. A SideBarPanel with the title and how-to
     * text sits in a scroll pane in the window's centre. Inside it, the centre panel puts the
     * input form at the top, the result table in the middle and the feedback area at the bottom.
     */
    public void initUI() {
        super.initUI(null);
        setTitle(TITLE);
        toolbar.setName(TITLE);

        setLayout(new BorderLayout());

        /**
         * Title/description panel
         */
        panel = new SideBarPanel();
        panel.setIcon(ResourceService.getInstance().getImage("large/Discovery.gif"));
        panel.setTitle(TITLE);
        String howto = "";
        howto += "This tools is used for both WAN-INT and SDH-INT XCs.\n ";
        howto += " \n ";
        howto += " * For WAN-INT XCs, the P field is unused! .\n ";
        howto += " \n ";
        howto += " * For SDH-INT XCs, leave the A field as 0.0.0.0.0.0! .\n ";

        panel.setDescription(howto);
        /**
         * End title/description panel
         */


        JPanel mainPanel = new JPanel(new GridLayout(1,1));
        mainPanel.setOpaque(false);
        center = new JPanel(new BorderLayout());
        // GridLayout with zero rows and two columns grows by rows as components are added, so
        // labels and fields pair up left and right.
        JPanel inputPanel = new JPanel(new GridLayout(0,2));
        inputPanel.setOpaque(false);

        JPanel createPanel = new JPanel(new GridLayout(0,2));
        createPanel.setOpaque(false);
        createPanel.setBorder(BorderFactory.createTitledBorder("Create/Delete XCs"));

        // input create/delete

        tpA = new JTextField("0/0/0.0.0.0.0.0"); // sdh-to-int => empty
        tpI = new JTextField("0/0/0.0.0.0.0.0");
        tpB = new JTextField("0/0/0.0.0.0.0.0");
        tpP = new JTextField("0/0/0.0.0.0.0.0");
        descr = new JTextField("Created from Backplane XC tester");

        createPanel.add(new JLabel("TP A (WAN Channel)"));
        createPanel.add(tpA);
        createPanel.add(new JLabel("TP I (Internal)"));
        createPanel.add(tpI);
        createPanel.add(new JLabel("TP B (SDH)"));
        createPanel.add(tpB);
        createPanel.add(new JLabel("TP P (SDH)"));
        createPanel.add(tpP);

        createPanel.add(new JLabel("Description"));
        createPanel.add(descr);


        // Directionality values 1 to 3 are upstream, downstream and bidirectional. The selected
        // AxxEnum is sent as the "Direction" attribute.
        AxxEnumConstraint con = new AxxEnumConstraint("directionality");
        con.addValue(1, "upstream", null, "upstream");
        con.addValue(2, "downstream", null, "downstream");
        con.addValue(3, "bidirectional", null, "bidirectional");

        direction.setModel(new DefaultComboBoxModel(new Object[]{
                                    new AxxEnum(1, con),
                                    new AxxEnum(2, con),
                                    new AxxEnum(3, con)}));

        createPanel.add(new JLabel("Directionality"));
        createPanel.add(direction);


        // The button labels are also their action commands, and actionPerformed compares against
        // these exact strings. Renaming a button changes the dispatch.
        create = new JButton("Create XC");
        delete = new JButton("Delete XC");
        fetchSdhToInt = new JButton("List sdh-to-int");
        fetchWanToInt = new JButton("List wan-to-int");
        create.addActionListener(this);
        delete.addActionListener(this);
        fetchSdhToInt.addActionListener(this);
        fetchWanToInt.addActionListener(this);

        createPanel.add(create);
        createPanel.add(delete);

        JPanel searchPanel = new JPanel(new GridLayout(0,2));
        searchPanel.setOpaque(false);
        searchPanel.setBorder(BorderFactory.createTitledBorder("Search XCs"));

        searchPanel.add(fetchSdhToInt);
        searchPanel.add(fetchWanToInt);

        inputPanel.add(createPanel);
        inputPanel.add(searchPanel);

        // output list
        table = new AxxTable();
        table.setModel(model);

        JScrollPane outScroll = new JScrollPane(table);
        outScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        outScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        table.setOpaque(true);
        table.setBackground(Color.WHITE);


        // Status messages from the XC operations
        JScrollPane feedbackScroll = new JScrollPane(feedback);
        feedbackScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        feedbackScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // A zero width with a fixed height of 150 keeps the feedback area 150 pixels tall, while
        // BorderLayout.SOUTH stretches it across the full width.
        Dimension preferredSize = new Dimension(0,150);
        feedbackScroll.setPreferredSize(preferredSize);
        feedbackScroll.setMinimumSize(preferredSize);
        feedbackScroll.setMaximumSize(preferredSize);


        center.add(inputPanel, BorderLayout.NORTH);
        center.add(outScroll, BorderLayout.CENTER);
        center.add(feedbackScroll, BorderLayout.SOUTH);

        center.setOpaque(false);
        mainPanel.add(center);
        add(new JScrollPane(panel),BorderLayout.CENTER);
        panel.add(mainPanel);

        addAppFocus(panel, true);
    }
    
    /**
     * Commands that match none of the labels are ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("Create XC")) { createXC();
        } else if (event.getActionCommand().equals("Delete XC")) { deleteXC();
        } else if (event.getActionCommand().equals("List sdh-to-int")) { list(50);
        } else if (event.getActionCommand().equals("List wan-to-int")) { list(51);
        }

    }

    /**
     * Lists every XC of the given type. Column names come from the fabric's select info for that
     * type, and the query uses a where built from an empty attribute list. Results are read 10
     * rows at a time, and each row's AttributeList becomes a Map added to the table model.
     */
    private void list(int type) {
        model.removeAll();
        MOID query = new MOID(null, "newXcFabric", getRID());
        
        XCFabricMBean fabric = (XCFabricMBean) IMLookup.getXcFabric(query);

        // The lookup and getSelectInfo run outside the try, so their failures leave this method
        // instead of reaching the feedback area.
        MBeanAttributeInfo[] selectInfo = fabric.getSelectInfo(type);
        String[] sel = new String[selectInfo.length];
        for (int ai=0;ai<selectInfo.length;ai++) {
            sel[ai]=selectInfo[ai].getName();
        }

        AxxIterator iter = null;
        try {
            XcWhere where = new XcWhere(new AttributeList());

            iter = fabric.query(type, sel, where);

            while (iter.hasNext()) {
                Object[] data = iter.next_n(10);

                for (int i = 0; i < data.length; i++) {
                    AttributeList attList = (AttributeList) data[i];

                    Map<String,Object> map = new HashMap<String,Object>();

                    for (int j = 0; j < attList.size(); j++) {
                        Attribute att = attList.get(j);

                        // MOID values are wrapped with GUIMOID.getInstance before they go into the
                        // table; other values are stored as they are.
                        if (att.getValue() instanceof MOID)
                            map.put(att.getName(), GUIMOID.getInstance((MOID) att.getValue()));
                        else
                            map.put(att.getName(), att.getValue());

                    }

                    model.add(map);
                }

            }

        } catch (Exception e) {
            // A failure is shown in the feedback area; rows added before it stay in the table.
            feedback.setText("Error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // The iterator is null when the failure came before or inside the query call, so there
            // is nothing to close.
            if (iter != null) {
                iter.close();
            }
        }


    }

    /**
     * Takes the resource id of the first managed object returned by an "eqroot" query.
     */
    private RID getRID() {
		// Get the EqRoot
		MOIDList ne_list = MgtUtil.getInstance().getMgtService().queryMBeans(new MOID(null, "eqroot", null));
		
		// Get the first MO
		return ne_list.get(0).getResourceId();
    }


    /**
     * Each text field is parsed into an SPDCBKLM. The four termination points, the description and
     * the chosen direction go into one attribute list under the names the fabric expects.
     */
    private void createXC() {
        MOID query = new MOID(null, "newXcFabric", getRID());

        XCFabricMBean fabric = (XCFabricMBean) IMLookup.getXcFabric(query);

        AttributeList attlist = new AttributeList();

        SPDCBKLM _tpA = new SPDCBKLM(tpA.getText());
        SPDCBKLM _tpI = new SPDCBKLM(tpI.getText());
        SPDCBKLM _tpB = new SPDCBKLM(tpB.getText());
        SPDCBKLM _tpP = new SPDCBKLM(tpP.getText());

        attlist.add("A", _tpA);
        attlist.add("InternalTp", _tpI);
        attlist.add("B", _tpB);
        attlist.add("Protection", _tpP);

        attlist.add("Description", descr.getText());
        attlist.add("Direction", direction.getSelectedItem());
        // An empty A endpoint means an SDH-INT XC (50), otherwise WAN-INT (51)
        int type = _tpA.equals(SPDCBKLM.EMPTY)?50:51;

        try {
            // Status messages from the fabric arrive through the Feedback object during the batch.
            AxxIterator iter = fabric.batchCreate(type, new AttributeList[]{attlist}, new Feedback());

            // Drains the returned iterator 10 items at a time. The items themselves are not used.
            while (iter.hasNext()) {
                Object[] next_n = iter.next_n(10);
                for (int i = 0; i < next_n.length; i++) {
                    Object next = next_n[i];
                }
            }

        } catch (Exception ex) {
            // A failure replaces the feedback text, so any status lines received before it are
            // lost.
            feedback.setText("Error:" + ex.getMessage());
            ex.printStackTrace();
        }

    }

    private void deleteXC() {
        feedback.setText("");

    }

    /**
     * Both setStatusText variants append a newline and the message, and the level is ignored.
     * Progress and named-status calls do nothing.
     */
    private class Feedback implements IStatusFeedback {
        public void setStatusText(String msg) {
            feedback.setText(feedback.getText()+"\n"+msg);
        }

        public void setStatusText(String msg, int level) {
            feedback.setText(feedback.getText()+"\n"+msg);
        }

        public void setStatusProgress(int progress) {
        }

        public void setStatus(Object name, Object string) {
        }
    }
}
