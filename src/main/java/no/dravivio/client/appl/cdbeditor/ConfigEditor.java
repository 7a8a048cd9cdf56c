/*
 * Edits configuration files made of SNMP PDUs: the file is cut into raw encoded messages, and each
 * is decoded into a PDU. Each PDU is listed on the left as a block titled from its bindings'
 * common MIB name, and the selected block's bindings are shown on the right as name/value rows.
 * Loading first takes the equipment name from the file name; that name picks the MIB dictionary
 * and value converter used by every later lookup and conversion. Edits stay in the table model
 * until updateEdited writes them into the PDU's bindings, which happens whenever another block is
 * shown and before saving. Saving re-encodes every PDU and packs the messages back into 512-byte
 * blocks.
 */
package no.dravivio.client.appl.cdbeditor;

import com.netaphor.snmp.CommunityTarget;
import com.netaphor.snmp.Integer32;
import com.netaphor.snmp.Message;
import com.netaphor.snmp.OID;
import com.netaphor.snmp.OctetString;
import com.netaphor.snmp.PDU;
import com.netaphor.snmp.VariableBinding;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.table.AxxAttributeTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.il.cyberons.DictionaryEntry;
import no.dravivio.il.cyberons.MIBContainer;
import no.dravivio.il.cyberons.SnmpAdapterFactory;
import no.dravivio.il.snmp.SnmpConfigEntry;
import no.dravivio.il.snmp.SnmpValueConverter;
import no.dravivio.mgt.Attribute;

/**
 * Implements a JList with a configuration table, and an editable attribute table.
 */
public class ConfigEditor extends CommonWindow implements IFileOperations, IEnvParam, IEditOperations, IClipboardOperations {
    /**
     * Chooses whether the name column shows raw OIDs or MIB names, and sets the mode the model
     * returns to after each copy or paste.
     */
    private boolean showOid = false;
    private String configName = "ConfigEditor";
    /**
     * Column headers handed to the table model below.
     */
    private String VALUE = "Value";
    private String NAME = "Object identifier";
    JList list = new JList();
    AxxScrollPane listScroll = new AxxScrollPane(list);
    ConfigTable table = new ConfigTable(1);
    AxxScrollPane tableScroll = new AxxScrollPane(table);
    ConfigTableModel model = new ConfigTableModel(NAME, VALUE);
    SplitPane split = new SplitPane(SplitPane.HORIZONTAL_SPLIT);
    /**
     * Decoded blocks in file order. Index i matches row i of listModel, and loading, adding a copy
     * and deleting each change both lists at the same index.
     */
    ArrayList<PDU> pdus;
    /**
     * Maps each display name of the PDU now shown to its binding, so edited rows can be written
     * back into that PDU. Rebuilt by every showPdu call.
     */
    HashMap<String, VariableBinding> pduVarMap = new HashMap<String, VariableBinding>();
    /**
     * Equipment name taken from the file name; it keys every MIB lookup and value conversion.
     */
    String eqName;
    DefaultListModel listModel = new DefaultListModel();
    /**
     * Shows the block picked in the list. The index is -1 while nothing is selected, and nothing
     * happens before a file has been loaded.
     */
    ListSelectionListener listListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            int idx = list.getSelectedIndex();
            if (pdus != null && pdus.size() > 0 && idx >= 0) {
                showPdu(pdus.get(idx), eqName);
            }
        }
    };
    /**
     * True while the list holds focus; add and delete act on blocks only then.
     */
    private boolean listFocus = false;
    private SnmpValueConverter valConverter;
    private MIBContainer mibCont;

    /**
     * Builds the split view, status bar and OID toggle. The block actions and clipboard actions
     * start disabled and are switched by the focus listeners, so only the side holding focus can
     * act.
     */
    public void initUI() {
        super.initUI(ConfigEditorApplicationContext.ACTIONS);
        setSize(700, 500);
        setTitle("Configuration Editor");
        setCaptionIcon(ResourceService.getInstance().getImage("hw/Configuration.gif"));
        setLayout(new BorderLayout());
        split.setLeftComponent(listScroll);
        split.setRightComponent(tableScroll);
        split.setDividerLocation(250);
        add(split, BorderLayout.CENTER);
        list.setModel(listModel);
        list.addListSelectionListener(listListener);
        table.installDefaultCells();
        table.setModel(model);
        table.installDefaultFocusListener();
        list.addFocusListener(listFocusListener);
        table.addFocusListener(tableFocusListener);
        Statusbar sb = new Statusbar("Statusbar");
        addStatusbar(sb);
        // Default file name and path stored in the application context.
        appContext.add("nofile", "Untitled.cdb");
        appContext.add("path", "../res/software/CFG");
        appContext.setActionEnabled("Add", false);
        appContext.setActionEnabled("Delete", false);
        appContext.setActionEnabled("Copy", false);
        appContext.setActionEnabled("Paste", false);
        AxxAction showOidAction = appContext.getAction(ShowOidAction.class);
        toolbar.addSeparator();
        toolbar.add(showOidAction);
        getViewMenu(viewMenu);
        viewMenu.addSeparator();
        viewMenu.add(showOidAction);
        viewMenu.setVisible(true);
    }
    /**
     * Focus on the block list enables adding and deleting blocks and disables the table's copy and
     * paste.
     */
    FocusListener listFocusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            list.setSelectionBackground(AxxTable.SELECTION_BACKGROUND);
            listFocus = true;
            appContext.setActionEnabled("Add", true);
            appContext.setActionEnabled("Delete", true);
            appContext.setActionEnabled("Copy", false);
            appContext.setActionEnabled("Paste", false);
        }

        public void focusLost(FocusEvent e) {
        }
    };
    /**
     * Focus on the table greys the list selection, turns the block actions off and the clipboard
     * actions on.
     */
    FocusListener tableFocusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            list.setSelectionBackground(AxxTable.UNFOCUSED_BACKGROUND);
            listFocus = false;
            appContext.setActionEnabled("Add", false);
            appContext.setActionEnabled("Delete", false);
            appContext.setActionEnabled("Copy", true);
            appContext.setActionEnabled("Paste", true);
        }

        public void focusLost(FocusEvent e) {
        }
    };

    /**
     * Reads a configuration file (cdb file)
     */
    private void readFile(String filename) {
        //clear up
        model.removeAll();
        listModel.removeAllElements();

        // Files without the .cdb suffix are ignored, which leaves both views empty.
        if (filename.endsWith(".cdb")) {
            try {
                // The equipment name is the segment between the last two dots. For cfg.EQ_A.cdb it
                // is EQ_A, which is cut at the first '_' to EQ, unless it equals the one name that
                // is kept whole.
                int idx1 = filename.lastIndexOf(".");
                int idx2 = filename.lastIndexOf(".", idx1 - 1);
                eqName = filename.substring(idx2 + 1, idx1);
                if (!"AXX155_R2".equals(eqName)) {
                    eqName = eqName.substring(0, eqName.indexOf("_"));
                }
                //instantiate pdus in file
                if (initNetworkType(eqName)) {
                    ArrayList<byte[]> l = createPDUs(filename);
                    // pdus is assigned before index 0 is selected, because the selection listener
                    // reads it to show the first block.
                    pdus = addPdus(l, eqName);
                    list.setSelectedIndex(0);
                    super.setFileName(filename);
                    appContext.add("filename", filename);
                    setStatusText("Loaded configuration file: " + filename);
                } else {
                    setStatusText("Unable to read configuration file: " + filename);
                }
            } catch (Exception ex) {
                log.error("Unable to read configuration file: " + filename, ex);
                setStatusText("Unable to read configuration file: " + filename);
            }
        }

    }

    /**
     * Adds the new (edited) values to the PDUs
     */
    private void updateEdited() {
        // Each edited row is matched to its binding by display name through pduVarMap. This must
        // therefore run before showPdu clears that map, and before save encodes the PDUs.
        Map<Attribute, ?> edited = model.getEditedRows();
        if (edited != null && edited.size() > 0) {
            Iterator<Attribute> i = edited.keySet().iterator();
            while (i.hasNext()) {
                Attribute att = i.next();
                VariableBinding var = pduVarMap.get(att.getName());
                VariableBinding result = (VariableBinding) valConverter.convertToSNMP(eqName, att.getName().toString(), att.getValue());
                //the converted binding is a separate object, so copy its variable into the PDU's binding
                var.setVariable(result.getVariable());
            }
        }
    }

    /**
     * Writes pending edits into the block shown so far, then rebuilds the table and pduVarMap from
     * this PDU's bindings. Each row keeps its raw OID beside the display name so OID mode can show
     * it.
     */
    public void showPdu(PDU pdu, String equipmentName) {
        updateEdited();
        model.removeAll();
        pduVarMap.clear();
        MIBContainer container = MIBContainer.getInstance();
        VariableBinding[] vars = pdu.getVariableBindingList();

        if (vars != null) {
            for (int j = 0; j < vars.length; j++) {
                OID oid = vars[j].getOid();
                String name = oid.toString();

                // The display name is the MIB entry name plus whatever the OID has beyond the
                // entry's OID. OID 1.3.6.1.4.9.2.5 with entry 1.3.6.1.4.9.2 named portSpeed gives
                // portSpeed.5. With no entry, the dotted OID is used as it is.
                DictionaryEntry de = container.lookupOID(equipmentName, name);
                if (de != null) {
                    String o = de.getOID();
                    if (name.length() > o.length()) {
                        name = de.getName() + name.substring(o.length());
                    } else {
                        name = de.getName();
                    }
                }

                Object value = valConverter.convertToJava(equipmentName, vars[j]);

                Attribute attribute = new Attribute(name, value);

                model.add(attribute, oid.toString());
                pduVarMap.put(name, vars[j]);
            }
        }
    }

    /**
     * Decodes each raw message into a PDU and adds one list title per PDU in the same order, so
     * list rows and pdus line up. Any decoding failure empties both views and returns an empty
     * list.
     */
    private ArrayList<PDU> addPdus(ArrayList<byte[]> rawPdus, String equipmentName) {
        ArrayList<PDU> pduList = new ArrayList<PDU>();
        try {
            int i = 1;
            ArrayList<String> names = new ArrayList<String>();
            Iterator<byte[]> iter = rawPdus.iterator();
            while (iter.hasNext()) {
                byte[] pdudata = iter.next();
                Message msg = new Message();
                msg.setData(pdudata, pdudata.length);
                PDU pdu = msg.decode(new Integer32(0), new OctetString());
                pduList.add(pdu);
                VariableBinding[] vars = pdu.getVariableBindingList();
                if (vars != null) {
                    // max tracks the longest display name; setting k to it ends the prefix scan
                    // below.
                    int max = 0;
                    names.clear();
                    for (int j = 0; j < vars.length; j++) {
                        OID oid = vars[j].getOid();
                        String name = oid.toString();

                        DictionaryEntry de = mibCont.lookupOID(equipmentName, name);
                        if (de != null) {
                            String o = de.getOID();
                            if (name.length() > o.length()) {
                                name = de.getName() + name.substring(o.length());
                            } else {
                                name = de.getName();
                            }
                        }
                        names.add(name);
                        if (name.length() > max) {
                            max = name.length();
                        }
                    }

                    //find common name
                    int commonLen = 0;
                    int commonNr = 0;
                    String firstName = names.get(0);
                    // The title is the prefix all names share and the block number is their shared
                    // suffix. A single binding uses its whole name as the title and gets no
                    // number.
                    if (names.size() == 1) {
                        commonLen = firstName.length();
                    } else {
                        // Prefix scan: stops at the first position where any other name differs or
                        // ends. For blk.a.4 and blk.b.4 it stops at index 4, giving blk. (trimmed
                        // below to blk).
                        for (int k = 0; k < firstName.length(); k++) {
                            char ch = firstName.charAt(k);
                            for (int j = 1; j < vars.length; j++) {
                                if (k >= names.get(j).length() || ch != names.get(j).charAt(k)) {
                                    commonLen = k;
                                    k = max; //break outer loop
                                    break;
                                }
                            }
                        }
                        // Suffix scan compares from the end of each name, with max reused as the
                        // first name's length. For blk.a.4 and blk.b.4 it stops at k=2, so the
                        // shared tail is .4.
                        max = firstName.length();
                        for (int k = 0; k < max; k++) {
                            char ch = firstName.charAt(max - k - 1);
                            for (int j = 1; j < vars.length; j++) {
                                int len = names.get(j).length();
                                if (k < len && ch != names.get(j).charAt(len - k - 1)) {
                                    commonNr = k;
                                    k = max; //break outer loop
                                    break;
                                }
                            }
                        }
                    }
                    //trim last part of name if it's a '.'
                    if (commonLen > 0 && firstName.charAt(commonLen - 1) == '.') {
                        commonLen--;
                    }
                    String blockTitle = firstName.substring(0, commonLen);
                    String blockNr = "";
                    if (commonNr > 0) {
                        // The +1 skips the tail's first character: with max 7 and commonNr 2,
                        // blk.a.4 gives 4, so the title becomes blk-4.
                        blockNr = firstName.substring(max - commonNr + 1);
                    }
                    if (blockTitle.length() == 0) {
                        blockTitle = "<mixed>";
                    }
                    if (blockNr.length() > 0) {
                        blockTitle += "-" + blockNr;
                    }
                    listModel.addElement(blockTitle);
                } else {
                    listModel.addElement("<empty>");
                }
                i++;
            }
        }
        catch (Exception e) {
            String error = "Config parsing failed!";
            log.error(error, e);
            appContext.showErrorDialog(error);
            pduList.clear();
            listModel.removeAllElements();
            model.removeAll();
        }
        return pduList;
    }

    /**
     * Reads the raw PDUs from the file. The file consists of 512 byte blocks, each holding
     * records of a two byte length followed by the encoded message.
     */
    public ArrayList<byte[]> createPDUs(String file) throws Exception {
        // counter is the offset within the current 512-byte block. Records are read until the
        // block has fewer than two bytes left or a zero length marks padding, and either way the
        // rest of the block is skipped. For example, records of 100 and 300 bytes end at offsets
        // 102 and 404, and the next length is read at 404.
        setStatusProgress(0);
        File f = new File(file);
        long fileLength = f.length();
        long filePos = 0;
        FileInputStream fis = new FileInputStream(f);
        DataInputStream dis = new DataInputStream(fis);

        int counter = 0;
        int size = 0;
        int tmp = 0;
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        byte[] current = null;

        try {
            while (true) {

                // At offset 511 a length header cannot fit, so the last byte is skipped. Past 512,
                // a record ran over the block end, and reading stops with what was collected so
                // far.
                if (counter >= 511) {
                    if (counter > 512) {
                        appContext.error("Seriour error in config data");
                        break;
                    }
                    dis.skipBytes(512 - counter);
                    counter = 0;
                    filePos += 512;
                    // Progress is the percentage of the file length passed so far.
                    setStatusProgress((int) (filePos * 100 / fileLength));
                } else {

                    size = dis.readUnsignedByte();
                    counter++;
                    tmp = dis.readUnsignedByte();
                    counter++;
                    // Lengths are two bytes, high byte first: 0x01, 0x2C gives 300.
                    size = size * 256 + tmp;
                    if (size == 0) {
                        dis.skipBytes(512 - counter);
                        counter = 0;
                        filePos += 512;
                        setStatusProgress((int) (filePos * 100 / fileLength));
                        continue;
                    }
                    current = new byte[size];
                    dis.read(current, 0, size);
                    counter += size;
                    result.add(current);
                }
            }
        } catch (EOFException e) {
        } catch (Exception e) {
            appContext.error("PDU Error", e);
        } finally {
            dis.close();
            fis.close();
        }
        setStatusProgress(100);
        return result;
    }

    /**
     * Sets eqName and mibCont, then looks up the equipment's SNMP config entry and its value
     * converter. If either is missing it shows an error and returns false. It must succeed before
     * addPdus and showPdu run, since they use mibCont and valConverter.
     */
    private boolean initNetworkType(String eqId) {
        eqName = eqId;
        mibCont = MIBContainer.getInstance();
        //make sure MIBs are parsed
        ConfigManager confmgr = ConfigManager.Default.lookup();
        ConfigTypeManager typeMgr = confmgr.getTypeManager("snmpsig");
        SnmpConfigEntry entry = (SnmpConfigEntry) typeMgr.getContainer(eqName, true);
        if (entry != null) {
            entry.getMibs("cyberons");

            ServiceLocator locator = ServiceLocator.getInstance();
            SnmpAdapterFactory adapterFactory = (SnmpAdapterFactory) locator.lookup("SnmpFactory", false);

            valConverter = adapterFactory.getValueConverter(eqName);
            if (valConverter == null) {
                appContext.showErrorDialog("Unsupported configuration!");
                return false;
            }
            return true;
        }
        appContext.showErrorDialog("Unsupported configuration!");
        return false;
    }

    /**
     * readFile catches its own failures, so read errors appear in the status bar rather than being
     * thrown here.
     */
    public void open(String location) throws IOException {
        readFile(location);
    }

    /**
     * Mirrors createPDUs. Each PDU is encoded with version 0 and a fixed community and prefixed by
     * its two-byte length. A record that would cross the 512-byte boundary is preceded by zeros up
     * to the block end. For example, after 400 bytes a 150-byte message needs 152, so 112 zeros
     * are written first.
     */
    public void save(String location) throws IOException {
        updateEdited();
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(location));
        try {
            int len = 0; //length so far
            byte[] fill = new byte[512];
            Iterator<PDU> i = pdus.iterator();
            while (i.hasNext()) {
                PDU pdu = i.next();
                Message msg = new Message();
                CommunityTarget community = new CommunityTarget();
                community.setVersion(0);
                community.setCommunity(new OctetString("p"));
                //encode the PDU with community string and version
                msg.encode(pdu, community);
                byte[] data = msg.getData();
                int size = data.length;
                // A size of 300 gives high 1 and low 44.
                byte high = (byte) (size / 256);
                byte low = (byte) (size - (high * 256));
                // The zero padding reads back as a zero length, which makes createPDUs skip to the
                // next block; the last block is not padded.
                if (len + size + 2 > 512) {
                    dos.write(fill, 0, 512 - len);
                    len = 0;
                }
                dos.writeByte(high);
                dos.writeByte(low);
                len += 2;
                dos.write(data);
                len += size;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (dos != null) {
                dos.close();
            }
        }
        setStatusText("Saved configuration to file: " + location);
    }

    /**
     * A filename parameter opens that file.
     */
    public void setParams(Env env) {
        if (env != null) {
            String filename = env.getString("filename", null);
            if (filename != null) {
                readFile(filename);
            }
        }
    }

    public Env getParams(Env env) {
        return null;
    }

    @Override
    public Env getConfig() {
        // Stores the table layout and the divider position under split; setConfig restores both
        // and defaults the divider to 250.
        TableManager.getInstance().storeTableSettings(configName, table, true);
        Env config = super.getConfig();
        if (config != null) {
            config.set("split", new Integer(split.getDividerLocation()));
        }
        return config;
    }

    @Override
    public void setConfig(Env env) {
        TableManager.getInstance().readTableSettings(configName, null, table, true);
        split.setDividerLocation(env.getInt("split", 250));
        super.setConfig(env);
    }

    /**
     * Acts only while the list has focus. The text after the first '.' of the block's title is
     * offered as the index to copy from, and the dialog's apply calls applyConfig with the new
     * index.
     */
    public void add() {
        if (listFocus) {
            int idx = list.getSelectedIndex();
            if (idx > -1) {
                String sel = list.getSelectedValue().toString();
                int i = sel.indexOf('.');
                if (i > -1) {
                    sel = sel.substring(i + 1);
                    AddNewConfigBlock d = new AddNewConfigBlock(this, sel) {
                        public boolean apply() {
                            return ConfigEditor.this.applyConfig(indexField.getText());
                        }
                    };
                    d.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
                    d.initConfig();
                    d.setVisible(true);
                } else {
                    appContext.showErrorDialog("This block has no index. Unable to add a copy.");
                }
            }
        }
    }

    /**
     * The new title is the selected title up to and including its first '.' plus newidx, so tbl.5
     * with 6 gives tbl.6. It is rejected if a block already has that title. Otherwise the cloned
     * PDU goes right after the source in both pdus and the list, and selecting it shows the copy
     * through the listener.
     */
    public boolean applyConfig(String newidx) {
        String oldidx = list.getSelectedValue().toString();
        int i = oldidx.indexOf('.');
        if (i > -1) {
            String name = oldidx.substring(0, i + 1);
            oldidx = oldidx.substring(i + 1);
            name += newidx;
            if (!nameUnused(name)) {
                appContext.showErrorDialog("Index already in use. Please type a different one!");
                return false;
            }
            int idx = list.getSelectedIndex();
            PDU pdu = pdus.get(idx);
            pdu = makeclone(pdu, oldidx, newidx);
            pdus.add(idx + 1, pdu);
            listModel.add(idx + 1, name);
            list.setSelectedIndex(idx + 1);
        }
        return true;
    }

    private boolean nameUnused(String name) {
        // Compares name with every list title in turn.
        for (int i = 0; i < listModel.size(); i++) {
            Object o = listModel.elementAt(i);
            if (name.equals(o.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies each binding and replaces everything from the first occurrence of oldidx after the OID
     * of its MIB entry to the end of its OID with newidx. For example, "1.2.3.5.4" with "4" and
     * "9" gives "1.2.3.5.9".
     * Bindings whose OID lacks oldidx are left out of the clone.
     */
    public PDU makeclone(PDU pdu, String oldidx, String newidx) {
        PDU newpdu = new PDU();
        VariableBinding[] vars = pdu.getVariableBindingList();
        if (vars != null) {
            for (int i = 0; i < vars.length; i++) {
                VariableBinding v = vars[i];
                VariableBinding copy = (VariableBinding) v.clone();
                String oidstr = v.getOid().toString();
                DictionaryEntry de = mibCont.lookupOID(eqName, oidstr);
                // The search for oldidx starts after the MIB entry's OID, so digits inside the
                // entry's own OID are not matched. Without an entry it starts at 0.
                int idx = oidstr.indexOf(oldidx, de != null ? de.getOID().length() : 0);
                if (idx > -1) {
                    oidstr = oidstr.substring(0, idx);
                    oidstr += newidx;
                    OID newoid = new OID(oidstr);
                    copy.setOid(newoid);
                    newpdu.append(copy);
                } else {
                    System.out.println("Unable to find similar index!");
                }
            }
        }
        return newpdu;
    }


    /**
     * Moves the selection to the next block, or to the previous one for the last block, before
     * removing index idx from pdus and listModel together. With the table focused it only shows a
     * message.
     */
    public void delete() {
        if (listFocus) {
            int idx = list.getSelectedIndex();
            if (idx > -1) {
                int result = appContext.showWarningDialog("Are you sure you want to delete block '" + list.getSelectedValue() + "'", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    model.removeAll();
                    if (pdus.size() > 0) {
                        if (idx < pdus.size() - 1) {
                            list.setSelectedIndex(idx + 1);
                        } else {
                            list.setSelectedIndex(idx - 1);
                        }
                    } else {
                        list.clearSelection();
                    }
                    pdus.remove(idx);
                    listModel.remove(idx);
                }
            }
        } else {
            appContext.showMessageDialog("Will delete from table!");
        }
    }

    public void copy() {
        table.copy();
    }

    public void cut() {
        table.copy();
    }

    public void paste() {
        table.paste();
    }

    /**
     * Implements support for copy/paste operations of OIDs and names
     */
    class ConfigTable extends AxxTable {
        public ConfigTable(int direction) {
            super(direction);
        }

        @Override
        public void copy() {
            // Copies in COPYPASTE_MODE so the name column carries names without their index part,
            // then returns to the mode chosen by showOid.
            ConfigEditor.this.model.setMode(ConfigTableModel.COPYPASTE_MODE);
            super.copy();
            ConfigEditor.this.model.setMode(showOid ? ConfigTableModel.OID_MODE : ConfigTableModel.NAME_MODE);
        }

        @Override
        public void paste() {
            // Pastes under the same temporary mode as copy, so pasted names are matched without
            // their index part.
            ConfigEditor.this.model.setMode(ConfigTableModel.COPYPASTE_MODE);
            super.paste();
            ConfigEditor.this.model.setMode(showOid ? ConfigTableModel.OID_MODE : ConfigTableModel.NAME_MODE);
        }
    }

    /**
     * Table model whose name column switches between MIB display names, raw OIDs and index-free
     * names. map holds each row's raw OID keyed by display name.
     */
    class ConfigTableModel extends AxxAttributeTableModel {
        public static final int NAME_MODE = 0;
        public static final int OID_MODE = 1;
        public static final int COPYPASTE_MODE = 2;
        int mode = NAME_MODE;
        HashMap<String, String> map = new HashMap<String, String>();

        public ConfigTableModel(String nameColumnName, String valueColumnName) {
            super(nameColumnName, valueColumnName);
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void add(Attribute attribute, String oid) {
            add(attribute);
            // Rows with equal display names share one map entry, holding the OID added last.
            map.put(attribute.getName(), oid);
        }

        @Override
        public void removeAll() {
            // Clears the OID map together with the rows.
            map.clear();
            super.removeAll();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // OID mode looks up the row's raw OID by its display name; the value column is
            // unchanged.
            if (mode == OID_MODE) {
                if (row < data.size()) {
                    if (col == 0) {
                        return map.get(((Attribute) data.get(row)).getName());
                    } else {
                        return ((Attribute) data.get(row)).getValue();
                    }
                }
            } else if (mode == COPYPASTE_MODE) {
                // Copy/paste mode cuts the name at its first '.', so portSpeed.5 gives portSpeed.
                if (row < data.size()) {
                    if (col == 0) {
                        String name = ((Attribute) data.get(row)).getName();
                        int idx = name.indexOf('.');
                        if (idx > -1) {
                            return name.substring(0, idx);
                        }
                        return name;
                    } else {
                        return ((Attribute) data.get(row)).getValue();
                    }
                }
            } else {
                return super.getValueAt(row, col);
            }
            // Rows past the end give null in both custom modes.
            return null;
        }
    }

    /**
     * Switches the name column between names and raw OIDs and repaints; ShowOidAction calls this.
     */
    public void toggleShowOid() {
        showOid = !showOid;
        model.setMode(showOid ? ConfigTableModel.OID_MODE : ConfigTableModel.NAME_MODE);
        table.repaint();
    }
}
