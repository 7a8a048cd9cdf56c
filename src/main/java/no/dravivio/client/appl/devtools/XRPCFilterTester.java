/*
 * Builds a developer window that runs filtered queries against network elements reached over
 * XML-RPC and shows each returned attribute map as a table row. At setup, every element from the
 * "eqroot" query whose resource reports protocol "XML" is added to a combo box. Pressing Query
 * reads the class name and the filter text, and turns a non-empty filter into a where clause
 * holding a single comparison. It then pulls all matching results from the selected resource in
 * batches and installs a new table model with one row per result. Clear swaps in an empty model,
 * and neither action edits the current model in place.
 */
package no.dravivio.client.appl.devtools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import no.dravivio.client.gui.SideBarPanel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.NetworkElementResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.avlf.AVLFExpression;
import no.dravivio.mgt.query.avlf.AVLFOperator;

/**
 * XRPC Filter tester
 */
public class XRPCFilterTester extends CommonWindow implements ActionListener {
    /**
     * Shared by the window title, the toolbar name and the side bar heading.
     */
    private static final String TITLE = "XRPC Advanced Filter Tester v0.1";

    /**
     * Empty model shown until the first Query or Clear installs a replacement through setModel.
     */
    private AxxTableModel model = new AxxTableModel();

    private SideBarPanel panel;
    private JPanel center;
    private AxxTable table;
    /**
     * Filled only in initUI, so its entries reflect the elements present when the window was
     * built.
     */
    private JComboBox ridCombo = new JComboBox();
    private JButton filterButton;
    private JButton clearButton;
    private JTextField classField;
    private JTextField expressionField;

    JTextArea cmdOut;

    public void initUI() {
        super.initUI(null);

        // Set title:
        setTitle(TITLE);

        // Set toolbar title:
        toolbar.setName(TITLE);

        // Set layout:
        setLayout(new BorderLayout());

        // Create side bar panel:
        panel = new SideBarPanel();
        panel.setIcon(ResourceService.getInstance().getImage("large/Discovery.gif"));
        panel.setTitle(TITLE);
        panel.setDescription("Simple test-tool for filtered XRPC queries");

        // Collect the resources of network elements that use the XML protocol
        MOIDList ne_list = MgtUtil.getInstance().getMgtService().queryMBeans(new MOID(null, "eqroot", null));
        Iterator iter = ne_list.iterator();
        while (iter.hasNext()) {
            MOID next_ne = (MOID) iter.next();
            try {
                ServiceLocator sl = ServiceLocator.getInstance();
                MBeanContainer mc = (MBeanContainer) sl.lookup("MBeanContainer", false);
                NetworkElementResource ner = (NetworkElementResource) mc.getMResource(next_ne.getResourceId());
                // Putting the constant first keeps a null protocol from throwing; such elements
                // are left out.
                if ("XML".equals(ner.getProtocol())) {
                    ridCombo.addItem(next_ne.getResourceId());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Main panel:
        JPanel mainPanel = new JPanel(new GridLayout(1, 1));
        mainPanel.setOpaque(false);

        center = new JPanel(new BorderLayout());

        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.setOpaque(false);
        JPanel inputPanel0 = new JPanel();
        inputPanel0.setOpaque(false);
        inputPanel0.add(new JLabel("Selected Resource:"));
        inputPanel0.add(ridCombo);

        JPanel inputPanel1 = new JPanel();
        filterButton = new JButton("Query");
        clearButton = new JButton("Clear");
        classField = new JTextField(30);
        expressionField = new JTextField(50);
        inputPanel1.add(new JLabel("MBeanClass"));
        inputPanel1.add(classField);
        inputPanel1.add(new JLabel("Filter"));
        inputPanel1.add(expressionField);
        inputPanel1.add(filterButton);
        inputPanel1.add(clearButton);

        // Both buttons share this window as listener. actionPerformed tells them apart by action
        // command, which defaults to the button text, so renaming "Query" or "Clear" must be
        // matched there.
        filterButton.addActionListener(this);
        clearButton.addActionListener(this);

        inputPanel1.setOpaque(false);
        JPanel inputPanel2 = new JPanel();
        inputPanel2.setOpaque(false);

        inputPanel.add(inputPanel0, BorderLayout.NORTH);
        inputPanel.add(inputPanel1, BorderLayout.CENTER);
        inputPanel.add(inputPanel2, BorderLayout.SOUTH);


        table = new AxxTable();
        table.setModel(model);
        JScrollPane outScroll = new JScrollPane(table);
        outScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        outScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        table.setOpaque(true);
        table.setBackground(Color.WHITE);

        center.add(inputPanel, BorderLayout.NORTH);
        center.add(outScroll, BorderLayout.CENTER);
        center.setOpaque(false);
        mainPanel.add(center);
        // The side bar panel, wrapped in its own scroll pane, fills the window and hosts the input
        // row and the result table.
        add(new JScrollPane(panel), BorderLayout.CENTER);
        panel.add(mainPanel);
        addAppFocus(panel, true);
    }

    public void actionPerformed(ActionEvent arg0) {
        // Only runtime exceptions from the query path are caught, such as a NumberFormatException
        // from a non-numeric filter value. They are shown in an error dialog instead of escaping
        // to the event thread.
        if (arg0.getActionCommand().equals("Query")) {
            try {
                fetchData();
            } catch (RuntimeException ex) {
                appContext.showErrorDialog(ex.toString());
            }
        } else if (arg0.getActionCommand().equals("Clear")) {
            clearData();
        }
    }


    private void fetchData() {
        AxxTableModel newModel = new AxxTableModel();

        String mbeanClass = classField.getText();
        String expression = expressionField.getText();

        // The attribute list is fixed to empty. Splitting "" yields one empty string, which the
        // check below treats as no attributes, so neAttList stays empty; a value like "a,b" would
        // give the two entries a and b.
        String attCSList = "";
        String[] attList = attCSList.split(",");

        ArrayList neAttList = new ArrayList();
        if (!(attList.length == 1 && attList[0].equals(""))) {
            for (int i = 0; i < attList.length; i++) {
                neAttList.add(attList[i]);
            }
        }

        // Each result is cast to AttributeList and its map becomes one row. The new model is
        // installed only after every row is added, so a failure midway leaves the previous table
        // shown.
        ArrayList result = fetchData(mbeanClass, expression, neAttList);
        Iterator iter = result.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            AttributeList l = (AttributeList) o;
            newModel.add(l.getMap());
        }

        table.setModel(newModel);
    }

    private ArrayList fetchData(String mbeanClass, String expression, ArrayList neAttList) {
        ArrayList rc = new ArrayList();

        ServiceLocator sl = ServiceLocator.getInstance();
        MBeanContainer mc = (MBeanContainer) sl.lookup("MBeanContainer", false);
        // The combo holds the RID values added in initUI; the selected one is resolved to its
        // resource through the MBeanContainer.
        RID r = (RID) ridCombo.getSelectedItem();

        XmlRpcResource resource = (XmlRpcResource) mc.getMResource(r);

        AxxIterator iter = null;
        // An empty filter queries the whole class with no where clause; any other text must parse
        // as a single comparison.
        if (expression.equals("")) {
            iter = resource.getIterator(mbeanClass, null, null, null);
        } else {
            ManagedResourceWhere where = parseExpression(expression);
            iter = resource.getIterator(mbeanClass, null, where, null);
        }
        try {
            while (iter.hasNext()) {
                // Fetches up to 50 results per call until the iterator reports no more; the
                // finally block closes the iterator even when a fetch throws.
                Object[] next_n = iter.next_n(50);
                for (int i = 0; i < next_n.length; i++) {
                    rc.add(next_n[i]);
                }
            }
        } finally {
            iter.close();
        }

        // An empty answer becomes one placeholder row under the key "getAttributes", so the table
        // shows a message instead of staying blank.
        if (rc.size() == 0) {
            AttributeList empty = new AttributeList();
            empty.add("getAttributes", "Got null from NE");
            rc.add(empty);
        }

        return rc;
    }

    /**
     * Scans the text once and skips spaces: characters before the first operator form the
     * attribute name and characters after it form the value. '!' sets code 2 and skips the
     * character that follows it, and '=' gives 1. '<' and '>' give 3 and 5, or 4 and 6 when
     * followed by '='. For "speed >= 100" this yields name "speed", code 6 and value 100. A later
     * operator character overwrites the code.
     */
    private ManagedResourceWhere parseExpression(String expression) {
        StringBuffer variable = new StringBuffer();
        StringBuffer value = new StringBuffer();
        int operator = -1;
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            if (c == '!') {
                operator = 2;
                i++;
            } else
            if (c == '=') {
                operator = 1;
            } else
            if (c == '>') {
                // Looks one character past the '>'. If '>' or '<' ends the text, this lookahead
                // throws StringIndexOutOfBoundsException, which actionPerformed reports in its
                // error dialog.
                char nc = expression.charAt(i + 1);
                if (nc == '=') {
                    operator = 6;
                    i++;
                } else {
                    operator = 5;
                }
            } else
            if (c == '<') {
                char nc = expression.charAt(i + 1);
                if (nc == '=') {
                    operator = 4;
                    i++;
                } else {
                    operator = 3;
                }
            } else if (c == ' ') {
                continue;
            } else {
                if (operator == -1) {
                    variable.append(c);
                } else {
                    value.append(c);
                }
            }
        }
        /* build the filter expression for the query */
        AVLFExpression exp = new AVLFExpression(2);
        String var = variable.toString();
        // The value must be a decimal integer, and an empty or non-numeric value throws
        // NumberFormatException. Text with no operator character puts everything into the name and
        // leaves the value empty, so it also throws here.
        Integer val = new Integer(value.toString());
        // The single comparison is wrapped in an expression and then a where clause, and its
        // printed form goes to standard output.
        exp.add(new AVLFOperator(operator, var, val));
        System.out.println("Parsed expression : " + exp.getExpression());
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.addAVLFExpression(exp);
        return where;
    }

    public void clearData() {
        // The old model is replaced, not emptied row by row, matching how fetchData installs its
        // results.
        AxxTableModel newModel = new AxxTableModel();
        table.setModel(newModel);
    }

    public void runCommand(String command) {

    }
}
