/*
 * A Swing developer window for sending test queries to network elements that use the XML protocol,
 * with results shown in one shared table. initUI looks up the resources through the management
 * service and the bean class names through the "xmlrpc" configuration mapping tables, then lays
 * out three rows of inputs. actionPerformed picks the handler from the button's action command,
 * and each handler builds a fresh AxxTableModel and sets it on the table. Every query resolves the
 * resource selected in ridCombo through the MBeanContainer, so initUI must have run before any
 * button is pressed.
 */
package no.dravivio.client.appl.devtools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import no.dravivio.client.gui.SideBarPanel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.EquipmentCommunicationException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.NetworkElementResource;
import no.dravivio.mgt.RID;

/**
 * Developer window; its query handlers are private and reached only through the button listeners
 * registered in initUI.
 */
public class XRPCQueryTester extends CommonWindow implements ActionListener {
    private static final String TITLE = "XRPC Query Tester v0.2";

    /**
     * Holds only the first, empty model; the fetch and clear handlers set new models on the table
     * and leave this field unchanged.
     */
    private AxxTableModel model = new AxxTableModel();

    private SideBarPanel panel;

    private JPanel center;

    private AxxTable table;

    /**
     * Items are the RID values added in initUI; the handlers cast getSelectedItem() back to RID.
     */
    private JComboBox ridCombo = new JComboBox();

    private JButton fetchButton, clearButton, fetchTMNButton, runGETMTestButton;

    /**
     * All inputs are read as raw text on each button press; the numeric ones are parsed only when
     * used, and a failed parse falls back to a default.
     */
    private JTextField classIdField, objectIdField, patternField, numbersField, maxrowsField, classNameField,
        filterField, batchField, getmControlField, getmStartField, getmEndFiled;

    private JComboBox classNameCombo;

    public XRPCQueryTester() {
    }

    /**
     * Builds the lists first and then the widgets, because classNameCombo is created from the
     * sorted class names gathered in the loop below.
     */
    public void initUI() {
        super.initUI(null);
        setTitle(TITLE); // todo configurate
        toolbar.setName(TITLE); // todo configurate

        setLayout(new BorderLayout());

        // Create the side bar with details etc.
        panel = new SideBarPanel();
        panel.setIcon(ResourceService.getInstance().getImage("large/Discovery.gif"));
        panel.setTitle(TITLE);
        panel.setDescription("Simple test-tool for XRPC queries");

        // ComboBox with all XML managed resources

        List<ComboItem> comboItemsHolder = new ArrayList<ComboItem>();
        // First get all names from the managed resource service
        MOIDList ne_list = MgtUtil.getInstance().getMgtService().queryMBeans(new MOID(null, "eqroot", null));
        // Every element found under the "eqroot" query is visited; the MBeanContainer is looked up
        // again on each pass.
        Iterator<MOID> iter = ne_list.iterator();
        while (iter.hasNext()) {
            MOID next_ne = iter.next();
            // The try covers one element at a time, so a failed lookup or cast prints its stack
            // trace and the loop moves on to the next element.
            try {
                // now try to filter out NE's which is XRPC based
                ServiceLocator sl = ServiceLocator.getInstance();
                MBeanContainer mc = (MBeanContainer) sl.lookup("MBeanContainer", false);
                NetworkElementResource ner = (NetworkElementResource) mc.getMResource(next_ne.getResourceId());
                // Only elements whose protocol is exactly "XML" become selectable resources, but
                // the class-name collection below runs whether or not this check passed.
                if ("XML".equals(ner.getProtocol())) {
                    ridCombo.addItem(next_ne.getResourceId());
                }
                // Lets also populate the get TMN panel classname combo
                ConfigManager confmgr = ConfigManager.Default.lookup();
                ConfigTypeManager typemgr = confmgr.getTypeManager("xmlrpc");
                XmlRpcMappingTable mappingTable = (XmlRpcMappingTable) typemgr.getContainer(ner.getEquipmentType(),
                                                                                            true);
                mappingTable.getClassName("155");
                Iterator<XmlRpcBeanMapping> mapping_iter = mappingTable.values().iterator();
                while (mapping_iter.hasNext()) {
                    XmlRpcBeanMapping next = mapping_iter.next();
                    // Elements of the same equipment type add the same class names again; the
                    // TreeSet below removes these repeats.
                    comboItemsHolder.add(new ComboItem(next.getBeanClassname()));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // With the combo disabled, the user cannot change the selection, so every query goes to
        // the item selected by default, which is the first one added.
        ridCombo.setEnabled(false);

        // put the content in a sorted (treeset) and use that to create combobox
        Set<ComboItem> sorted = new TreeSet<ComboItem>(comboItemsHolder);
        // Sorting uses ComboItem.compareTo, so the combo lists entries in display-name order, and
        // two class names with the same display name keep only one entry.
        Object[] comboitems = sorted.toArray();
        classNameCombo = new JComboBox(comboitems);
        // Add body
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
        fetchButton = new JButton("Get");
        clearButton = new JButton("Clear");

        classIdField = new JTextField(3);
        objectIdField = new JTextField(15); // enter * for iterator
        patternField = new JTextField(15);
        numbersField = new JTextField(15);
        maxrowsField = new JTextField(15);

        inputPanel1.add(new JLabel("ClassId"));
        inputPanel1.add(classIdField);

        inputPanel1.add(new JLabel("ObjectId"));
        inputPanel1.add(objectIdField);

        inputPanel1.add(new JLabel("Pattern"));
        inputPanel1.add(patternField);

        inputPanel1.add(new JLabel("Numbers"));
        inputPanel1.add(numbersField);

        inputPanel1.add(new JLabel("Max Rows"));
        inputPanel1.add(maxrowsField);

        inputPanel1.add(fetchButton);
        inputPanel1.add(clearButton);
        fetchButton.addActionListener(this);
        clearButton.addActionListener(this);
        inputPanel1.setOpaque(false);

        fetchTMNButton = new JButton("GetTMN");

        classNameField = new JTextField(50);
        filterField = new JTextField(10);
        batchField = new JTextField(5);

        JPanel inputPanel2a = new JPanel();
        inputPanel2a.setOpaque(false);

        inputPanel2a.add(new JLabel("BeanClass"));
        inputPanel2a.add(classNameField);
        inputPanel2a.add(classNameCombo);
        inputPanel2a.add(new JLabel("Filter"));
        inputPanel2a.add(filterField);
        inputPanel2a.add(new JLabel("BatchSize"));
        inputPanel2a.add(batchField);
        inputPanel2a.add(fetchTMNButton);

        fetchTMNButton.addActionListener(this);

        runGETMTestButton = new JButton("GETM");

        getmControlField = new JTextField(10);
        getmStartField = new JTextField(10);
        getmEndFiled = new JTextField(10);

        JPanel inputPanel2b = new JPanel();
        inputPanel2b.setOpaque(false);

        inputPanel2b.add(new JLabel("GETM Control Field (write 'GETM' here)"));
        inputPanel2b.add(getmControlField);
        inputPanel2b.add(new JLabel("Start (class id)"));
        inputPanel2b.add(getmStartField);
        inputPanel2b.add(new JLabel("End (class id)"));
        inputPanel2b.add(getmEndFiled);
        inputPanel2b.add(runGETMTestButton);

        runGETMTestButton.addActionListener(this);

        JPanel inputPanel2 = new JPanel(new BorderLayout());
        inputPanel2.setOpaque(false);
        inputPanel2.add(inputPanel2a, BorderLayout.NORTH);
        inputPanel2.add(inputPanel2b, BorderLayout.SOUTH);

        inputPanel.add(inputPanel0, BorderLayout.NORTH);
        inputPanel.add(inputPanel1, BorderLayout.CENTER);
        inputPanel.add(inputPanel2, BorderLayout.SOUTH);

        table = new AxxTable();
        table.setModel(model);

        JScrollPane outScroll = new JScrollPane(table);
        outScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        outScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        table.setOpaque(true);
        table.setBackground(Color.WHITE);

        center.add(inputPanel, BorderLayout.NORTH);
        center.add(outScroll, BorderLayout.CENTER);
        center.setOpaque(false);

        mainPanel.add(center);

        // Add the components
        add(new JScrollPane(panel), BorderLayout.CENTER); // todo see if center,statusbar is better

        // Main panel
        panel.add(mainPanel);
        addAppFocus(panel, true); // gir focus til apptoolbar
    }

    /**
     * A JButton's action command defaults to its label, so this match depends on the button texts
     * "Get", "GetTMN", "GETM" and "Clear"; renaming a button stops its handler from running.
     */
    public void actionPerformed(ActionEvent arg0) {
        if (arg0.getActionCommand().equals("Get")) {
            fetchData();
        } else if (arg0.getActionCommand().equals("GetTMN")) {
            fetchTMNData();
        } else if (arg0.getActionCommand().equals("GETM")) {
            runGETMTest();
        } else if (arg0.getActionCommand().equals("Clear")) {
            clearData();
        }
    }

    /**
     * Reads the first input row, runs the query through the overload below and shows one table row
     * per returned map.
     */
    private void fetchData() {
        AxxTableModel newModel = new AxxTableModel();
        String classId = classIdField.getText();
        String objectId = objectIdField.getText();
        String pattern = patternField.getText();
        String maxrows = maxrowsField.getText();

        // Blank pattern and numbers fields are passed on as null, not as empty strings.
        if ("".equals(pattern)) {
            pattern = null;
        }
        String numbers = numbersField.getText();

        if ("".equals(numbers)) {
            numbers = null;
        }

        String attCSList = "";

        // Splitting an empty string gives a single empty element, which the guard below skips, so
        // neAttList stays empty.
        String[] attList = attCSList.split(",");
        List<String> neAttList = new ArrayList<String>();
        if (!(attList.length == 1 && attList[0].equals(""))) {
            for (int i = 0; i < attList.length; i++) {
                neAttList.add(attList[i]);
            }
        }

        List<Map<String, Object>> result = fetchData(classId, objectId, pattern, numbers, neAttList, maxrows);
        Iterator<Map<String, Object>> iter = result.iterator();
        while (iter.hasNext()) {
            newModel.add(iter.next());
        }
        table.setModel(newModel);
    }

    /**
     * Chooses between a class-level iterator and a single-object getAttributes call, based on the
     * object id, and always returns at least one map.
     */
    private List<Map<String, Object>> fetchData(String classId, String oid, String pattern, String numbers,
        List<String> neAttList, String maxrows) {
        // Setup the xml-rpc client
        List<Map<String, Object>> rc = new ArrayList<Map<String, Object>>();

        ServiceLocator sl = ServiceLocator.getInstance();
        MBeanContainer mc = (MBeanContainer) sl.lookup("MBeanContainer", false);
        RID r = (RID) ridCombo.getSelectedItem();
        ManagedResource mResource = mc.getMResource(r);

        // The selected resource must be an XmlRpcResource; any other type makes this cast throw.
        XmlRpcAdapter adapter = ((XmlRpcResource) mResource).getAdapter();

        ManagedResourceWhere where = null;
        try {
            // A blank or non-numeric max-rows value throws before where is created, the exception
            // is swallowed, and where stays null; "20" gives a where clause with max rows 20.
            int max = new Integer(maxrows).intValue();
            where = new ManagedResourceWhere();
            where.setMaxRows(max);
        } catch (Exception ex) {
            // consume
        }

        // Get the bean(s)
        if (oid == null || oid.equals("") || oid.equals("*")) {
            // we get the iterator on class-level
            AxxIterator iter = adapter.getIterator(classId, pattern, numbers, where, false, r);
            try {

            // Rows are pulled in chunks of 50, and each map is copied into a TreeMap so the
            // table's columns come out sorted by attribute name.
            while (iter.hasNext()) {
                Object[] next_n = iter.next_n(50);
                for (int i = 0; i < next_n.length; i++) {
                    TreeMap<String, Object> sorted = new TreeMap<String, Object>((Map<String, Object>) next_n[i]);
                    rc.add(sorted);
                }
            }
            } finally {
                // Closing in finally releases the iterator even when next_n or the Map cast
                // throws.
                iter.close();
            }
            // An empty result still yields one placeholder row, so the user sees a message instead
            // of a blank table.
            if (rc.size() == 0) {
                Map<String, Object> empty = new HashMap<String, Object>();
                empty.put("getAttributes", "Got null from NE");
                rc.add(empty);
            }
        } else {
            Map<String, Object> result = adapter.getAttributes(classId, oid, pattern, numbers); // todo: this method must support maxrows
            if (result == null) {
                result = new HashMap<String, Object>();
                result.put("getAttributes", "Got null from NE");
            }
            // The single result is wrapped in a TreeMap so its columns are sorted by key, as in
            // the iterator branch.
            TreeMap<String, Object> sorted = new TreeMap<String, Object>(result);
            rc.add(sorted);
        }
        return rc;
    }

    /**
     * Runs the bean-class query and turns each MoAttributeList into one table row, with the Id
     * column placed ahead of the other attributes.
     */
    private void fetchTMNData() {
        AxxTableModel newModel = new AxxTableModel();
        String className = classNameField.getText();

        // handle the combobox
        if (className == null || className.equals("")) {
            // The typed class name takes priority; the combo is used only when the text field is
            // empty.
            className = ((ComboItem) classNameCombo.getSelectedItem()).getClassName();
        }

        String filter = filterField.getText();
        String batchSize = batchField.getText();

        // Batch size defaults to 10; for example "25" gives chunks of 25, while "" or "x" fails to
        // parse and leaves 10.
        int next_n_cnt = 10;
        try {
            next_n_cnt = Integer.parseInt(batchSize);
        } catch (Exception ex) {
            // consume
        }

        // The filter text is passed even when the field is blank, so the helper gets an empty
        // string rather than null and builds a where clause.
        AxxIterator result = fetchTMNData(className, filter, null);
        try {
        while (result.hasNext()) {
            Object[] next_n = result.next_n(next_n_cnt);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList attList = (MoAttributeList) next_n[i];
                AttributeList list = attList.getAttributeList();

                OrderedMap map = new OrderedMap();

                // An Id that is an MOID is put first and removed from the list so the loop below
                // does not add it twice; any other non-null Id stays in the list and is added in
                // its turn.
                Object value = list.getValue("Id");
                if (value instanceof MOID) {
                    map.put("Id", value);
                    list.removeAttribute("Id");
                } else {
                    // When the row has no Id attribute, the list's MOID is used as its Id.
                    if (value == null && attList.getMOID() != null) {
                        map.put("Id", attList.getMOID());
                    }
                }

                // The remaining attributes are copied by position, with the attribute name as the
                // column key.
                for (int j = 0; j < list.size(); j++) {
                    Attribute a = list.getAttribute(j);
                    Object key = a.getName();
                    value = a.getValue();
                    map.put(key, value);
                }
                newModel.add(map);
            }
        }
        } finally {
            // The iterator is closed in finally, so it is released even if a cast or next_n call
            // fails.
            result.close();
        }
        // As in fetchData, an empty result is shown as a single information row.
        if (newModel.getRowCount() == 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("INFORMATION", "No entries returned.");
            newModel.add(map);
        }
        table.setModel(newModel);
    }

    /**
     * Builds an index-filter where clause only for a non-null filter and asks the selected
     * resource for an iterator over the given bean class.
     */
    private AxxIterator fetchTMNData(String className, String filter, Object object) {
        // Setup the xml-rpc client
        ServiceLocator sl = ServiceLocator.getInstance();
        MBeanContainer mc = (MBeanContainer) sl.lookup("MBeanContainer", false);
        RID r = (RID) ridCombo.getSelectedItem();
        XmlRpcResource resource = (XmlRpcResource) mc.getMResource(r);

        // Get the bean(s)
        ManagedResourceWhere where = null;
        if (filter != null) {
            where = new ManagedResourceWhere();
            where.setIndexFilter(filter);
        }
        return resource.getIterator(className, null, where, null);
    }

    /**
     * Setting a new empty model clears the table without changing the shared model field.
     */
    public void clearData() {
        AxxTableModel newModel = new AxxTableModel();
        table.setModel(newModel);
    }

    public void runCommand(String command) {
    }

    /**
     * Sends one getMany batch for each class id in a range and reports a status per id in the
     * table.
     */
    private void runGETMTest() {
        AxxTableModel newModel = new AxxTableModel();
        String ctrlstr = getmControlField.getText();
        String start_id = getmStartField.getText();
        String end_id = getmEndFiled.getText();

        // Any control text other than exactly "GETM" does nothing and leaves the current table as
        // it is.
        if ("GETM".equals(ctrlstr)) {
            // Setup the xml-rpc client
            ServiceLocator sl = ServiceLocator.getInstance();
            MBeanContainer mc = (MBeanContainer) sl.lookup("MBeanContainer", false);
            RID r = (RID) ridCombo.getSelectedItem();
            ManagedResource mResource = mc.getMResource(r);

            XmlRpcAdapter adapter = ((XmlRpcResource) mResource).getAdapter();

            ConfigManager confmgr = ConfigManager.Default.lookup();
            ConfigTypeManager typemgr = confmgr.getTypeManager("xmlrpc");
            XmlRpcMappingTable mappingTable = (XmlRpcMappingTable) typemgr.getContainer(mResource.getEquipmentType(),
                                                                                        true);

            // Both bounds default to 1; if the start parses but the end does not, start keeps its
            // parsed value, so "5" and "x" give start 5 and end 1, and no ids are tried.
            int start = 1;
            int end = 1;
            try {
                start = Integer.parseInt(start_id);
                end = Integer.parseInt(end_id);
            } catch (Exception ex) {
                // consume
            }

            // Loop the class ids
            int max_cid = end;
            // The end id is exclusive; for example start 3 and end 6 test ids 3, 4 and 5.
            for (int i = start; i < max_cid; i++) {
                String getm_result = "OK";
                // An id with no mapped bean class is reported as unused, and no request is sent
                // for it.
                String mapped_bean = mappingTable.getClassName("" + i);
                if (mapped_bean == null) {
                    getm_result = "OK : class id not in use";
                    mapped_bean = "--------- no class ----------";
                } else {
                    try {
                        XmlBatch batch = new XmlBatch();
                        // Each batch holds a single getMany request for the id, so its result is
                        // read at index 0.
                        batch.getMany("" + i, null, null, null, null);
                        XmlBatch result = null;
                        try {
                            result = adapter.executeBatch(batch);
                        }
                        catch (EquipmentCommunicationException ece) {
                            // A communication failure is rethrown to the outer catch, which
                            // records its message as the row's Details.
                            throw ece;
                        }
                        // A batch-level error is turned into an exception; an error on the single
                        // request is instead graded by code substring, for example text containing
                        // ":20345]" gives "WARNING - " followed by the error, and an unmatched
                        // code gives "ERROR - ".
                        if (result.hasError()) {
                            throw new AttributesOperationException(result.getError().toString());
                        } else if (result.hasError(0)) {
                            // classify the NE error code found in the result
                            String prefix = "ERROR";
                            String error = result.getResult(0).toString();
                            if (error.indexOf(":20339]") != -1) {
                                prefix = "OK";
                            } else if (error.indexOf(":20008]") != -1) {
                                prefix = "OK";
                            } else if (error.indexOf(":20345]") != -1) {
                                prefix = "WARNING";
                            } else if (error.indexOf(":20004]") != -1) {
                                prefix = "FATAL";
                            }
                            getm_result = prefix + " - " + error;
                        }
                    }
                    catch (Throwable t) {
                        // Catching Throwable per id keeps the loop going, so one failing class id
                        // does not stop the rest of the range.
                        t.printStackTrace();
                        getm_result = t.getMessage();
                    }
                }
                // Lets add the result message to the table model
                Map<String, Object> map = new HashMap<String, Object>();
                // Each id gives one row with the columns ClassId, Details and TMN Class.
                map.put("ClassId", new Integer(i));
                map.put("Details", getm_result);
                map.put("TMN Class", mapped_bean);

                newModel.add(map);
            }
            // todo fill the model with e.g. className + "EXCEPTION". This should also be done if we catch exception when setNewData
            table.setModel(newModel);
        }
    }

    /**
     * Combo entry that keeps the full bean class name but displays and sorts by a short name made
     * of the last package segment and the simple class name.
     */
    class ComboItem implements Comparable<ComboItem> {
        private String classname;

        private String printname;

        public ComboItem(String in) {
            classname = in;
            // For "a.b.c.Foo" the simple name is "Foo" and the package segment is "c", giving "c -
            // Foo"; the input needs at least one dot, or the substring call below throws.
            int lastDot = in.lastIndexOf(".");
            String cn = in.substring(lastDot + 1);
            in = in.substring(0, lastDot);
            lastDot = in.lastIndexOf(".");
            String pkg = in.substring(lastDot + 1);
            printname = pkg + " - " + cn;
        }

        public String getClassName() {
            return classname;
        }

        /**
         * The combo's default renderer displays this text.
         */
        public String toString() {
            return printname;
        }

        /**
         * Ordering and equality in the TreeSet both come from the display name, so entries that
         * share it count as duplicates.
         */
        public int compareTo(ComboItem o) {
            return printname.compareTo(o.printname);
        }
    }
}
