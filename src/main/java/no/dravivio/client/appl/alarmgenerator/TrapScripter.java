/*
 * Runs SNMP trap scripts written in XML, sending each trap as its element is parsed and replaying
 * recorded steps when a loop element closes. A def element builds the template trap PDU, its
 * variable bindings and the receiver target, and later trap elements fill those bindings by
 * position and send them. Set, inc and dec elements keep named string values in the parser's
 * XmlContext, and any attribute written as "%name" reads such a value. Each sent trap, sleep, inc
 * and dec is also kept as a ScriptItem in loopItems, and loopStack and loopItemStack save the
 * outer level while a nested loop is parsed.
 */
package no.dravivio.client.appl.alarmgenerator;

import com.netaphor.snmp.CommunityTarget;
import com.netaphor.snmp.GenericAddress;
import com.netaphor.snmp.Integer32;
import com.netaphor.snmp.OID;
import com.netaphor.snmp.OctetString;
import com.netaphor.snmp.Session;
import com.netaphor.snmp.TimeTicks;
import com.netaphor.snmp.TrapPDU;
import com.netaphor.snmp.UnsignedInteger32;
import com.netaphor.snmp.Variable;
import com.netaphor.snmp.VariableBinding;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.Stack;
import java.util.StringTokenizer;

import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.il.cyberons.SessionFactory;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class for running trap scripts on Cyberons alarm interface.
 * Each scripts sends a set of traps, adds time delays between each trap 
 * according to the script and loops the run.
 * The script is configured by a xml definition
 */
public class TrapScripter
{
    private static Category cat = Category.getInstance("tools.TrapScripter");
    private static final int RETRIES = 2;
    private static final long TIMEOUT = 500;
    private static final String READ_COMMUNITY = "public";
    /**
     * Set by start from a trailing dotted-address argument; xmlDef uses it only when a def has no
     * agentip attribute. Being static, it is shared by every instance.
     */
    private static String paramAgentIp = null;

    /**
     * Replaced by each def element, so every later send goes to the receiver of the most recent
     * def.
     */
    private CommunityTarget target = null;
    private Session session = SessionFactory.getSession();

    /**
     * Template PDU from the latest def. xmlVar and SendTrap write their values into its bindings,
     * so all trap elements after one def send this same PDU object.
     */
    private TrapPDU currentTrap;


    /**
     * Holds the enclosing loop's count while a nested loop is parsed; xmlLoop.endElement pops it
     * back into currentLoop.
     */
    private Stack loopStack = new Stack();
    private Stack loopItemStack = new Stack();
    /**
     * Items recorded at the current nesting level. Top-level items are collected here but nothing
     * replays them.
     */
    private List loopItems = new ArrayList();
    /**
     * Sentinel put in a trap's source list for a var without a val attribute. SendTrap tests it by
     * identity, so only this constant matches.
     */
    private static final String NULL = "NULL";
    
    /**
     * Stores the names of the variable bindings as defined for the trap
     * Used to get the ENUM values in set(...)
     */
    private List varNames = new ArrayList();

    /**
     * Maps a varbind type attribute to the Variable class to create; a type missing from the map
     * gets no binding.
     */
    private Map snmpVarClasses = new HashMap();
    {
        snmpVarClasses.put("Integer32", Integer32.class);
        snmpVarClasses.put("UnsignedInteger32", UnsignedInteger32.class);
        snmpVarClasses.put("OctetString", OctetString.class);
        snmpVarClasses.put("TimeTicks", TimeTicks.class);
        snmpVarClasses.put("OID", OID.class);
    }

    
    /**
     * Each mapper lists the child elements its element accepts; they are filled in the block after
     * the handlers.
     */
    private XmlTagMapper scriptMapper = new XmlTagMapper();
    private XmlTagMapper defMapper = new XmlTagMapper();
    private XmlTagMapper trapMapper = new XmlTagMapper();
    private XmlTagMapper loopMapper = new XmlTagMapper();

    /**
     * Root handler with no start action; its mapper supplies the handlers for top-level elements.
     */
    XmlTagHandler xmlScript = new XmlTagHandler("script", scriptMapper) {
        public void startElement(Attributes atts, XmlContext context)
                throws SAXException {
        }
    };

    XmlTagHandler xmlDef = new XmlTagHandler("def", defMapper) 
    {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            // Generic type defaults to 6 and specific type to 1 when the attribute is missing,
            // non-numeric or an unset %name.
            int gen = toInt(atts, "gentype", context, 6);
            int spec = toInt(atts, "spectype", context, 1);
            String agentip = getValue(atts, "agentip", context);
            if (agentip == null && paramAgentIp != null) {
                agentip = paramAgentIp;
            }
            // With no agent address from the file or the command line, the whole program exits
            // with status 1.
            if (agentip == null && paramAgentIp == null) {
                cat.error("Agent ip not specified in file or arguments");
                System.exit(1);
            }
            String recip = getValue(atts, "receiver", context);
            String agentent = getValue(atts, "agentent", context);
            String community = getValue(atts, "CommunityString", context);
            
            // A fresh PDU per def, so bindings from an earlier def are dropped along with it.
            TrapPDU trap = new TrapPDU();
            trap.setGenericTrapType(new Integer32(gen));
            trap.setSpecificTrapType(new Integer32(spec));
            trap.setEnterprise(new OID(agentent));
            trap.setAgentAddress(new GenericAddress(agentip));

            currentTrap = trap;
            target = new CommunityTarget(new GenericAddress(recip));
            target.setRetries(RETRIES);
            target.setTimeout(TIMEOUT);
            target.setCommunity(community);
            target.setVersion(0);
            // Restarts the name list so names line up with the new PDU's bindings by index.
            varNames.clear();
        }
    };

    XmlTagHandler xmlVarbind = new XmlTagHandler("varbind") 
    {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException 
        {
            try {
                // The name is added before the type is checked, so it is recorded even when no
                // binding is appended for an unknown type.
                String name = getValue(atts, "name", context);
                varNames.add(name);
                String oid = getValue(atts, "oid", context);
                String type = getValue(atts, "type", context);

                VariableBinding vb = new VariableBinding();
                vb.setOid(new OID(oid));
                Class cl = (Class)snmpVarClasses.get(type);
                if (cl != null) {
                    Variable var = (Variable)cl.newInstance();
                    vb.setVariable(var);
                    currentTrap.append(vb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Index of the next binding to fill; reset for each trap element and advanced by each var.
     */
    int varIdx;
    XmlTagHandler xmlTrap = new XmlTagHandler("trap", trapMapper) 
    {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            varIdx = 0;
            // Fresh lists per trap element, so each SendTrap owns its own variables and sources.
            context.set("vars", new ArrayList()); 
            context.set("sources", new ArrayList()); 
            context.set("desc", atts.getValue("desc"));
            // Stored as text; -1, used when the attribute is missing or non-numeric, makes
            // SendTrap keep the def's specific type.
            context.set("spectype", String.valueOf(
            		toInt(atts, "spectype", context, -1)));
        }

        public void endElement(XmlContext context) throws SAXException {
            List vars = (List)context.get("vars");
            List sources = (List)context.get("sources");
            String desc = (String)context.get("desc");
            int spectype = Integer.parseInt((String)context.get("spectype"));
            SendTrap sendItem = new SendTrap(vars, sources, desc, spectype);
            // The trap is sent once at once while parsing and also recorded, so an enclosing loop
            // can send it again.
            sendItem.execute(context);
            loopItems.add(sendItem);
            // Cleared so a later trap element without desc does not pick up this one's
            // description.
            context.set("desc", null);
        }
    };

    XmlTagHandler xmlVar = new XmlTagHandler("var") 
    {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException 
        {
            try {
                // A "%name" value is read from the context here, at parse time; the source list
                // below makes later sends read it again.
                String val = getValue(atts, "val", context);

                // Vars match the def's varbinds by position: the first var fills the first
                // binding, and so on.
                String varname = (String)varNames.get(varIdx);
                VariableBinding vb = currentTrap.getVariableBinding(varIdx);
                // A clone is put into the binding so each trap element keeps its own Variable
                // object in its vars list.
                Variable v = (Variable)vb.getVariable().clone();
                vb.setVariable(v);
                
                // check if current date value is required.
                if ("#CurrentDate".equals(val)) {
                    Date date = new java.util.Date();
                    val = TrapScripter.convertDate(date);
                }
                
                set(v, val, varname);
                ((List)context.get("vars")).add(v);
                // Raw attribute, not the resolved value, decides how SendTrap refreshes the
                // variable.
                String attval = atts.getValue("val");
                if (attval != null && attval.startsWith("%")) {
                    ((List)context.get("sources")).add(
                        atts.getValue("val").toString().substring(1));
                } else { 
                    //Missing val attribute: the variable is reset to a null value when sent
                    if (attval == null) {
                        ((List)context.get("sources")).add(NULL); 
                    //Literal value: keeps the value set in script
                    } else {
                        ((List)context.get("sources")).add(null); 
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Advanced even when the var failed, so the next var still lands on the next binding.
            varIdx++;
        }
    };

    XmlTagHandler xmlSet = new XmlTagHandler("set") {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            int l = atts.getLength();
            for (int i=0; i<l; i++) {
                // Each attribute becomes a context value under its own name, e.g. set count="3"
                // stores "3" under "count".
                context.set(atts.getQName(i), atts.getValue(i));
            }
        }
    };

    XmlTagHandler xmlInc = new XmlTagHandler("inc") {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            String id = getValue(atts, "id", context);
            // Step defaults to 1. The change happens now and is recorded for loop replays.
            int arg = toInt(atts, "arg", context, 1);
            Inc inc = new Inc(id, arg);
            inc.execute(context);
            loopItems.add(inc);
        }
    };

    XmlTagHandler xmlDec = new XmlTagHandler("dec") {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            String id = getValue(atts, "id", context);
            int arg = toInt(atts, "arg", context, 1);
            Dec dec = new Dec(id, arg);
            dec.execute(context);
            loopItems.add(dec);
        }
    };

    XmlTagHandler xmlSleep = new XmlTagHandler("sleep") {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            // The raw value is kept, so a "%name" is looked up again at each run of the sleep.
            Sleep sleep = new Sleep(atts.getValue("val"));
            sleep.execute(context);
            loopItems.add(sleep);
        }
    };

    
    /**
     * Count of the loop being parsed; -1 means repeat without end.
     */
    int currentLoop;
    XmlTagHandler xmlLoop = new XmlTagHandler("loop", loopMapper) {
        public void startElement(Attributes atts, XmlContext context) 
                throws SAXException {
            // Starts a new item list for the loop body and saves the outer list and count, which
            // endElement restores.
            loopItemStack.push(loopItems);
            loopItems = new ArrayList();
            loopStack.push(new Integer(currentLoop));
            // A missing or non-numeric val gives -1.
            int cnt = toInt(atts, "val", context, -1);
            currentLoop = cnt;
        }

        public void endElement(XmlContext context) throws SAXException {
            final int count = currentLoop;
            // The body already ran once while it was parsed, so this adds count-1 runs: val="3"
            // runs it twice more, while 0 or 1 add none. With -1 the test never decrements and the
            // loop never ends.
            while (currentLoop == -1 || (--currentLoop)>0) {
                Iterator iter = loopItems.iterator();
                while (iter.hasNext()) {
                    ScriptItem item = (ScriptItem)iter.next();
                    item.execute(context);
                }
            }
            // After the replays, the body and count are handed to an item for the outer level, and
            // the outer state is restored.
            final List inner = loopItems;
            loopItems = (List)loopItemStack.pop();
            currentLoop = ((Integer)loopStack.pop()).intValue();
            loopItems.add(new ScriptItem() {
                public void execute(XmlContext ctx) {
                    // Replayed from an outer loop, the body runs count times in total: 3 gives
                    // three runs, while 0 or 1 give one.
                    int n = count;
                    do {
                        Iterator it = inner.iterator();
                        while (it.hasNext()) {
                            ((ScriptItem)it.next()).execute(ctx);
                        }
                    } while (n == -1 || (--n) > 0);
                }
            });
        }
    };

    {
        // Instance initializers run in textual order, so this block must follow the handler fields
        // or it would register nulls. A loop accepts nested loops but not def, and a trap accepts
        // var but not varbind.
        scriptMapper.addHandlers(new XmlTagHandler[] {
            xmlDef, xmlTrap, xmlSleep, xmlLoop, xmlSet, xmlInc, xmlDec });
        loopMapper.addHandlers(new XmlTagHandler[] {
            xmlLoop, xmlTrap, xmlSleep, xmlSet, xmlInc, xmlDec });
        defMapper.addHandlers(new XmlTagHandler[] {
            xmlVarbind, xmlSet, xmlInc, xmlDec });
        trapMapper.addHandlers(new XmlTagHandler[] {
            xmlVar, xmlSet, xmlInc, xmlDec });
    }

    public TrapScripter() {
    }

    /**
     * Runs the given script files. A trailing IPv4 address argument
     * overrides the agent address of the scripts.
     */
    public static void start(String[] args) {
        if (args.length == 0) {
            System.err.println("*******\n   Missing script filename(s)!\n******* ");
            System.exit(1);
        }
        // Check if last arg is a agent override address
        String possibleIp = args[args.length-1];
        StringTokenizer st = new StringTokenizer(possibleIp, ".");
        boolean valid = st.countTokens() == 4;
        while (st.hasMoreTokens() && valid) {
            String cel = st.nextToken();
            try {
                int i = Integer.parseInt(cel);
                if (!(i>=0 && i<=255)) { 
                    valid = false;
                }
            } catch (NumberFormatException ex) { 
                valid = false;
            }
        }
        if (valid) { 
            paramAgentIp = possibleIp;
        }
        
        // When the address is taken, it is not opened as a script file.
        int filecnt = valid ? args.length-1 : args.length;

        // One scripter serves all files, so the trap, target and loop state left by one file are
        // still there for the next.
        TrapScripter scripter = new TrapScripter();
        ConstraintRepositoryImpl.getInstance();
        for (int i=0; i<filecnt; i++) {
            try {
                FileInputStream fis = new FileInputStream(args[i]);
                try {
                    scripter.run(fis);
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                // A failing file is logged and skipped, and the remaining files still run.
                cat.error("Failed reading file " + args[i] + ": " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Relative path, so it resolves against the working directory.
        PropertyConfigurator.configure("../res/config/logging.properties");

        if (args.length == 0) {
            System.err.println("*******\n   Missing script filename(s)!\n******* ");
            System.exit(1);
        }
        // The ConfigManager is started and bound in the ServiceLocator before any script runs.
        // This entry point ignores a trailing agent address.
        ServiceLocator sloc = ServiceLocator.getInstance();
        ConfigManager cm = new ConfigManagerImpl();
        cm.init(null);
        cm.startup();
        sloc.bind("ConfigManager", (BaseService)cm);

        TrapScripter scripter = new TrapScripter();
        ConstraintRepositoryImpl.getInstance();
        for (int i = 0; i < args.length; i++) {
            try {
                System.out.println("Running " + args[i]);
                FileInputStream fis = new FileInputStream(args[i]);
                try {
                    scripter.run(fis);
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                cat.error("Failed reading file " + args[i] + ": " +
                                e.getMessage());
            }
        }
        // Exits with 0 even when some files failed; those failures are only logged.
        System.exit(0);
    }

    public void run(InputStream is) throws IOException, SAXException {
        // A new parser per run, with xmlScript as the only top-level handler.
        DefaultXmlParser parser = new DefaultXmlParser();
        parser.initParser(new XmlTagHandler[] { xmlScript });
        parser.parseDocument(is);
    }

    public void run(String xml) throws IOException, SAXException {
        Reader sr = new StringReader(xml);
        DefaultXmlParser parser = new DefaultXmlParser();
        parser.initParser(new XmlTagHandler[] { xmlScript });
        parser.parseDocument(sr);
    }

    /**
     * One recorded step that loops replay; execute takes the context so values are read at run
     * time.
     */
    abstract static class ScriptItem {
        public abstract void execute(XmlContext context);
    }

    static class Sleep extends ScriptItem
    {
        String arg;
        Sleep(String value) {
            this.arg = value;
        }
        public void execute(XmlContext context) {
            try {
                String arg = this.arg;
                long ms;

                // A "%name" is resolved on every run; an unset name gives null, which fails
                // parsing and becomes 0 ms.
                if (arg.startsWith("%")) {
                    arg = (String)context.get(arg.substring(1));
                }

                try {
                    ms = Long.parseLong(arg);
                } catch (NumberFormatException nfe) {
                    ms = 0;
                }

                cat.debug("Sleep " + ms);
                Thread.currentThread().sleep(ms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class SendTrap extends ScriptItem {
        List vars;
        List varSource;
        String desc;
        int spec;

        SendTrap(List vars, List varSource, String desc, int spectype) {
            this.vars = vars;
            this.varSource = varSource;
            this.desc = desc;
            this.spec = spectype;
        }
        public void execute(XmlContext context) {
            try {
                // Writes into the shared template PDU, so the values sent are the ones installed
                // just before this send.
                TrapPDU trap = TrapScripter.this.currentTrap;
                VariableBinding[] vbs = trap.getVariableBindingList();
                // Index j is the binding index, because xmlVar added vars in varbind order from 0.
                for (int j=0; j<vars.size(); j++) {
                    Variable var = (Variable)vars.get(j);
                    String source = (String)varSource.get(j);
                    // A null source keeps the value set at parse time. NULL resets it through
                    // set(null), and any other source rereads that context value.
                    if (source != null) {
                        String cval = null;
                        if (source != NULL) {
                            cval = (String)context.get(source);
                        }
                        set(var, cval, null);
                    }
                    vbs[j].setVariable(var);
                }
                // A trap element's specific type applies only to this send; the def's value is put
                // back afterwards.
                Integer32 oldspec = trap.getSpecificTrapType();
                if (spec != -1) {
                	trap.setSpecificTrapType(new Integer32(spec));
                }
                sendTrap(trap, desc);
                if (spec != -1) {
                	trap.setSpecificTrapType(oldspec);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class Inc extends ScriptItem {
        String id;
        int arg;
        Inc(String id, int arg) {
            this.id = id;
            this.arg = arg;
        }
        public void execute(XmlContext context) {
            try {
                // A missing or non-integer value is logged and left as it was; e.g. "7" with arg 2
                // becomes "9".
                int ival = Integer.parseInt(String.valueOf(context.get(id))) + arg;
                context.set(id, String.valueOf(ival));
            } catch (NumberFormatException nfe) {
                cat.warn("Could not inc " + id);
            }
        }
    }

    static class Dec extends ScriptItem {
        String id;
        int arg;
        Dec(String id, int arg) {
            this.id = id;
            this.arg = arg;
        }
        public void execute(XmlContext context) {
            try {
                // Same as Inc but subtracts; "7" with arg 2 becomes "5".
                int ival = Integer.parseInt(String.valueOf(context.get(id))) - arg;
                context.set(id, String.valueOf(ival));
            } catch (NumberFormatException nfe) {
                cat.warn("Could not inc " + id);
            }
        }
    }

    private void sendTrap(TrapPDU trap, String desc) {
        // The log line uses the description, or the PDU's own text when there is none, followed by
        // the binding values in parentheses.
        StringBuffer sb = new StringBuffer();
        if (desc == null) {
            sb.append(trap);
        } else {
            sb.append(desc);
        }
        sb.append("(");
        VariableBinding[] vbs = trap.getVariableBindingList();
        for (int i=0; i < vbs.length; i++) {
            sb.append(vbs[i].getVariable());
            if ((i+1)<vbs.length) {
                sb.append(", ");
            }
        }
        sb.append(")");

        try {
            cat.debug("Send trap " + sb);
            // An IOException is printed and not rethrown, so the script goes on to the next step.
            session.sendTrap(trap, target);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private int toInt(Attributes atts, String id, XmlContext context, 
    		int def) {
        int res = def;
        try {
            // getValue returns null for a missing attribute, and parseInt(null) throws
            // NumberFormatException, so that case gets the default too.
            res = Integer.parseInt(getValue(atts, id, context));
        } catch (NumberFormatException nfe) {
            // nop, will default to default value.
        }
        return res;
    }

    private long toLong(Attributes atts, String id, XmlContext context, int def) {
        long res = def;
        try {
            res = Long.parseLong(getValue(atts, id, context));
        } catch (NumberFormatException nfe) {
            // nop, will default to default value.
        }
        return res;
    }

    private String getValue(Attributes atts, String id, XmlContext context) {
        String val = atts.getValue(id);
        // An unset "%name" falls back to the literal "%name" string, which later number parsing
        // rejects.
        if (val != null && val.startsWith("%")) {
            String ctxval = (String)context.get(val.substring(1));
            if (ctxval != null) {
                val = ctxval;
            }
        }
        return val;
    }

    private void set(Variable v, String val, String varname) {
        if (v instanceof TimeTicks) {
            // Null or empty text sets the current time in milliseconds.
            if (val != null && val.length()>0) {
                ((TimeTicks)v).setValue(Long.parseLong(val));
            } else {
                ((TimeTicks)v).setValue(System.currentTimeMillis());
            }
        } else if (v instanceof Integer32 || v instanceof UnsignedInteger32) {
            long lval = 0;
            try {
                // Non-numeric text, including null, falls back to the named enum constraint when a
                // varname is given; otherwise the value is 0.
                lval = Long.parseLong(val);
            } catch (NumberFormatException nfe) {
                if (varname != null) {
                    AxxEnumConstraint con = (AxxEnumConstraint)
                            ConstraintRepositoryImpl.getInstance().getConstraint(varname);
                    if (con != null) {
                        lval = con.getValue(val);
                    }
                }
            }
            // The cast keeps only the low 32 bits of a larger number.
            if (v instanceof Integer32) {
                ((Integer32)v).setValue((int)lval);
            } else {
                ((UnsignedInteger32)v).setValue(lval);
            } 
        } else if (v instanceof OctetString) {
            if (val != null) {
                byte[] hex;
                if (val.startsWith("0x")) {
                    // "0x0A0B" has length 6, giving 6/2-1 = 2 bytes, 0x0A and 0x0B. An odd count
                    // of hex digits makes substring throw.
                    hex = new byte[val.length()/2-1];
                    int b = 0;
                    for (int i=2; i < val.length(); i+=2) {
                        String twoDigs = val.substring(i, i+2);
                        int hh = Integer.parseInt(twoDigs, 16);
                        hex[b++] = (byte)hh;
                    }
                } else {
                    // Any other text is sent as its bytes, one per char (so the #CurrentDate bytes stay as made).
                    hex = val.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                }
                ((OctetString)v).setValue(hex);
            }
        } else if (v instanceof OID) {
            ((OID)v).set(val);
        }
    }

	public static String convertDate(Date value) 
	{
		// Builds an 8-byte string in GMT: a fixed first byte 7, then year, month, day, hour,
		// minute, second and millisecond. Each field keeps only its low 8 bits, so year and
		// millisecond values above 255 wrap.
		Calendar c = Calendar.getInstance(new SimpleTimeZone(0,"GMT"));
		c.setTime(value);
		byte[] b = new byte[8];
		String result = null;
		b[0] = 7;
		b[1] = new Integer(c.get(Calendar.YEAR)).byteValue();
		b[2] = new Integer(c.get(Calendar.MONTH)+1).byteValue(); // months are 0-indexed
		b[3] = new Integer(c.get(Calendar.DATE)).byteValue();
		b[4] = new Integer(c.get(Calendar.HOUR_OF_DAY)).byteValue();
		b[5] = new Integer(c.get(Calendar.MINUTE)).byteValue();
		b[6] = new Integer(c.get(Calendar.SECOND)).byteValue();
		b[7] = new Integer(c.get(Calendar.MILLISECOND)).byteValue();
		result = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
		return result;
	}
}
