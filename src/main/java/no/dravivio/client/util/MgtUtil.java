package no.dravivio.client.util;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.bs.util.BSUtil;
import no.dravivio.client.appl.mgttree.MOIDTreeNode;
import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.terminal.TerminalImpl;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ContId;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.im.CraftLoginModule;
import no.dravivio.im.IMLookup;
import no.dravivio.im.util.PIMUtil;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.AxxUnit;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.SingleNotifListener;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.ui.UIAttributeInfo;
import no.dravivio.mgt.ui.UIAttributeInfoSet;
import no.dravivio.mgt.ui.UIClassInfo;
import no.dravivio.mgt.ui.UIClassRepository;

/**
 * Central utility for management. Provides services for:
 * <ul>
 * <li>Lookups of resources
 * <li>Methods doing parameter manipulation
 * <li>Utility methods for certain datatypes
 * </ul>
 */
public class MgtUtil implements ICleanUp {

    private final static String PROP_SYSTEM_TYPE = "DesktopService.SystemType";
    private final static String PROP_CR_DEFAULT = "ConstraintRepository.Default";
    private final static String SYSTEM_TYPE_LCT_STANDALONE = "LCT";
    private final static String SYSTEM_TYPE_LCT_CLIENT = "LCTClient";
    private static final String ID = "Id";

    private static final String DELIMITER = ".";
    // Common datatypes
    private final static String stringType = new java.lang.String();
    private final static Integer integerType = new java.lang.Integer(0);
    private final static Long longType = new java.lang.Long(0);
    private final static Boolean booleanType = new java.lang.Boolean(false);
    private final static Logger log = Logger.getLogger( MgtUtil.class );
    /**
     * Singleton holder. It is assigned inside the constructor and cleared by releaseInstance();
     * getInstance() returns null until create() has run.
     */
    private static MgtUtil instance = null;
    private static String systemId;

    public static final int SYSTEM_CRAFT = 0;
    public static final int SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER = 3;

    private static int system = -1;
    private FaultManagerMBean faultManager = null;
    private NotificationHandler notificationHandler = null;
    private NotificationFilter neMgtFilter = new TypeFilter( 22 );

    private ManagementServer mgtService = null;
    private RelationService relService = null;
    private ServiceLocator sLocator = null;
    private ConstraintRepository constrService = null;
    private ArrayList<NeListener> neListeners = new ArrayList<NeListener>();
    private UIClassRepository uiClassRepository = null;
    private ConcurrentMap<String, Object> terminalHolder = null;

    /**
     * Constructor
     */
    private MgtUtil() {
        // Assigning instance before connect() means getInstance() already returns this object
        // while connect() and the two create() calls below run.
        instance = this;
        // Field initializers such as activeNEListener, neMgtReceiver and neListeners have already
        // run here, so connect() can register them.
        connect();
        StateListenerManager.create();
        SysMgtUtil.create();

        // terminalHolder starts as null, so a fresh map is always created here.
        if (terminalHolder == null) {
            terminalHolder = new ConcurrentHashMap<String, Object>();
        }
    }

    public void cleanUp() {
        if (notificationHandler != null) {
            notificationHandler.removeNotificationListener(neMgtReceiver);
        }

        StateListenerManager.getInstance().cleanUp();

        // Quits every registered terminal; an empty or released map is skipped.
        if( terminalHolder != null && !terminalHolder.isEmpty() ) {
			cleanUpAllTerminal();
		}
    }

    /**
     * Creating instance.
     */
    public static void create() {
        // Only the first call constructs; later calls are no-ops until releaseInstance() clears
        // instance.
        if (instance == null) {
            new MgtUtil();
        }
    }

    /**
     * Get instance of MgtUtil
     * @return MgtUtil
     */
    public static MgtUtil getInstance() {
        return instance;
    }

    private void connect() {
        // Guarded so repeated calls from the lazy getters reuse the services already looked up.
        if (mgtService == null) {
            String mgt = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
            String rel = Env.getInstance().getString("resources.RelationService", "RelationService");
            String cm = Env.getInstance().getString("resources.ConfigManager", "ConfigManager");

            sLocator = ServiceLocator.getInstance();
            mgtService = (ManagementServer) sLocator.lookup(mgt, true);
            relService = (RelationService) sLocator.lookup(rel, true);

            ConfigManager confmgr = (ConfigManager) sLocator.lookup(cm, true);
            // The constraint set comes from the current profile and falls back to "DEFAULT" when
            // the property is absent.
            String conSet = ApplicationRunner.getCurrentProfile().getProperty(PROP_CR_DEFAULT);

            if (conSet == null) {
                conSet = "DEFAULT";
            }

            constrService = (ConstraintRepository) confmgr.getContainer("constraints", conSet, true);
            // notificationHandler must be set before addNeListener(), because the first listener
            // added registers neMgtReceiver on this handler.
            notificationHandler = BSLookup.getClientSideNotificationHandler();
            faultManager = BSLookup.getFaultManager();
            // Registering activeNEListener here means the listener list is non-empty from startup,
            // so neMgtReceiver stays subscribed until it is removed.
            addNeListener(activeNEListener);
            uiClassRepository = UIClassRepository.getInstance();

            // If Craft LCT Client is started with an IP parameter.
            if (MgtUtil.getSystem() == MgtUtil.SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER) {
                String ip = (String) Env.getInstance().getObject("SINGLE_NE_IP");

                if (ip != null) {
                    MOID rootMoid = new MOID("no.dravivio.im.AXXTMN", "tmn", new RID("DBResource"));
                    // May be null when no NE matches the IP; see getMOIDWithIP.
                    MOID eqMoid = getMOIDWithIP(ip);
                    CraftLoginModule.initEnvParameters(mgtService, rootMoid, eqMoid, ip);
                }
            }
        }
    }

    /**
     * Get the MOID of a MBean based on class.
     * Only the first MOID i retruned
     * @param className String
     * @return MOID
     */
    public MOID getMOID( String className ) {
        return getMBeanProxy( className ).getId();
    }

    /**
     * Get a MBeanProxy from a class. The first MBean
     * of the specified type is returned.
     * @param className String
     * @return Mo
     */
    public Mo getMBeanProxy( String className ) {
        if (mgtService == null) {
            connect();
        }

        // A MOID with only a class name acts as a wildcard query; the id of the first match is
        // returned, or null when nothing matches.
        MOID moid = new MOID(className, null, (RID) null);
        MOIDList list = mgtService.queryMBeans(moid);

        if (list != null && list.size() > 0) {
            return MBeanProxy.createInstance(list.get(0), mgtService);
        }

        return null;
    }

    /**
     * Get a MR proxy
     * @param moid MOID
     * @return Mo
     */
    public Mo getMBeanProxy( MOID moid ) {
        if (mgtService == null) {
            connect();
        }

        // A partially specified MOID is resolved through a query, and the first match is used as
        // the full MOID.
        if (moid.getClassname() == null || moid.getObjectId() == null
                || moid.getResourceId() == null) {
            MOIDList list = mgtService.queryMBeans(moid);
            moid = (list != null && list.size() > 0) ? list.get(0) : null;
        }

        if (moid != null) {
            return MBeanProxy.createInstance(moid, mgtService);
        }

        return null;
    }

    /**
     * Get MOID that contain the MOID attribute.
     * There might be a path in the name.
     * @param moid MOID
     * @param name String
     * @throws OperationException
     * @throws MBeanException
     * @return MOID
     */
    public MOID getMOID( MOID moid, String name )
            throws OperationException, MBeanException {
        // Follows every path element except the last through AttRef values. For example, "a.b.c"
        // reads "a" on moid, then "b" on the referenced MOID, and returns the MOID that holds "c".
        // A non-AttRef value leaves moid unchanged for the next element. A null value returns
        // null. A name without a dot returns moid as given.
        if (name.indexOf(DELIMITER) != -1) {
            // split() takes a regular expression, so the dot is escaped to match it literally.
            String[] tokens = name.split("\\" + DELIMITER);

            for (int i = 0; i < tokens.length - 1; i++) {
                name = tokens[i];

                Object value = mgtService.getAttribute(moid, name);

                if (value == null) {
                    return null;
                }

                if (value instanceof AttRef) {
                    moid = ((AttRef) value).getMoid();
                }
            }
        }

        return moid;
    }

    /**
     * Get all children of a particular type. In case moid is of type
     * Class Table it will call relation service to retrieve the Rows.
     * @param moid MOID
     * @param type The classname of the type to filter for.
     * @return MOID[]
     * @throws RelationNotFoundException
     */
    public MOID[] getChildren( MOID moid, String type )
            throws RelationNotFoundException {
        // Table rows come directly from the table bean. Other objects go through the parent/child
        // relation, filtered by class name ("*" means any class).
        if (isTable(moid)) {
            // no need for indexing into relation
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService);

            if (tableBean != null) {
                return tableBean.getRows();
            }
        } else {
            RelationResult[] res = relService.getReferencedMBeans("*", "parent",
                    moid, "child", type);

            if (res != null) {
                MOID[] rows = new MOID[ res.length ];
                for (int i = 0; i < res.length; i++) {
                    rows[ i ] = res[ i ].getMOID();
                }

                return rows;
            }
        }

        // null, not an empty array, when the relation service or the table proxy returns nothing.
        return null;
    }

    /**
     * Get all children
     * @param moid MOID
     * @return MOID[]
     *
     * @throws RelationNotFoundException
     */
    public MOID[] getChildren( MOID moid ) throws RelationNotFoundException {
        return getChildren(moid, "*");
    }

    /**
     * Get the attribute value of an attribute. The name
     * may include a path using a . separated string.
     * @param moid MOID
     * @param name String
     * @throws OperationException
     * @throws MBeanException
     * @return Object
     */
    public Object getAttribute( MOID moid, String name )
            throws OperationException, MBeanException {
        // Uses the same dot separator as DELIMITER. The last path element is the attribute read on
        // the MOID reached by getMOID(); a broken path yields null.
        if (name.indexOf(".") != -1) {
            moid = getMOID(moid, name);
            name = name.substring(name.lastIndexOf(".") + 1);
        }

        if (moid != null) {
            return mgtService.getAttribute(moid, name);
        }

        return null;
    }
    
    /**
     * Get a map of key-value pair of the MBeanInfos attributes and values
     * @param moid MOID
     * @param filter represents what attributes/parameters to return
     * @param sorted if true, return a map sorted by the keySet, "Id" removed and put to front.
     * @return java.util.Map
     * @throws InstanceNotFoundException
     * @throws IntrospectionException
     * @throws MBeanException
     */
    public Map<String,Object> getAttributes(MOID moid, Filter filter, boolean sorted)
                throws InstanceNotFoundException, IntrospectionException, MBeanException {
        Map<String,Object> map = null;

        if( mgtService == null ) {
            connect();
        }

        // Classes outside the PIM of this equipment type give an empty map, not null. A null
        // MBeanInfo further down gives null.
        String equipmentType = getMgtService().getEquipmentType(moid.getResourceId());
        if (!PIMUtil.classPartOfPIM(equipmentType, moid.getClassname())) {
            return new HashMap<String,Object>(); // empty bean info
        }

        MBeanInfo info = mgtService.getMBeanInfo(moid);

        if (info != null) {
            map = new LinkedHashMap<String,Object>();

            MBeanAttributeInfo[] attr = info.getAttributes();
            boolean valid = true;

            if (attr != null) {
                String[] names = null;

                /*
                 We cant use valid attributes here, only by filter.
                 Valid attributes will take the complex stuff too.
                 */
                if (filter != null && filter.getType() != -1) {
                    ArrayList<String> tmp = new ArrayList<String>();
                    int type = filter.getType();

                    for (int i = 0; i < attr.length; i++) {
                        String name = attr[i].getName();

                        valid = filter.containsKey(name);

                        if (type == 1) {
                            valid = !valid;
                        }

                        if (valid) {
                            tmp.add(name);
                        }
                    }

                    names = new String[ tmp.size() ];

                    for (int i = 0; i < names.length; i++) {
                        names[ i ] = tmp.get(i);
                    }
                } else {
                    names = new String[ attr.length ];

                    for (int i = 0; i < names.length; i++) {
                        names[ i ] = attr[ i ].getName();
                    }
                }

                AttributeList list = new AttributeList();

				// list will only contain the attributes
				// which constitute the PIM
				List<String> filterTmp = new ArrayList<String>();
				for (String name : names ) {
					if (PIMUtil.attributePartOfPIM(equipmentType, moid.getClassname(), name)) {
						filterTmp.add(name);
					}
				}
				String[] filterNames = new String[ filterTmp.size() ];
				for (int i =0; i < filterTmp.size(); i++) {
					filterNames[ i ] = filterTmp.get(i);
				}

				// The bulk read is tried first. If it throws, each attribute is read alone, and a
				// failed read stores its SystemException as that attribute's value, so callers can
				// meet exception objects in the map.
				try {
					list = mgtService.getAttributes( moid, filterNames );
                } catch (Exception e) {
					for (int i =0; i < filterNames.length; i++) {
                        try {
							list.add( filterNames[ i ], mgtService.getAttribute( moid, filterNames[ i ] ) );
                        } catch (SystemException sE) {
                            list.add( filterNames[ i ], sE );
						}
					}
				}
                try {
                    // Id is put first into the LinkedHashMap and removed from the list so the loop
                    // does not insert it again. The loop wraps every other MOID value as a GUIMOID
                    // too.
                    Object value = list.getValue(ID); // usually  a MOID
                    if (value instanceof MOID) {
                        map.put(ID, GUIMOID.getInstance((MOID)value));
                        list.removeAttribute(ID);
                    }                	
                    for (int i =0; i < list.size(); i++) {
                        Attribute attribute = list.getAttribute( i );
                        String key = attribute.getName();
                        value = attribute.getValue();
                        if (!(value instanceof MOID)) {
                            map.put( key, value );
                        } else {
                            map.put( key, GUIMOID.getInstance((MOID)value));
                        }
                    }
                } catch (Exception e) {
                    log.error("Unable to get attributes for MOID " + moid, e);
                }
            }
        }
        // With sorted set, the result is rebuilt with the Id entry first; other entries follow in
        // key order.
        if (sorted && map != null) {
            ArrayList<String> list = new ArrayList<String>(map.keySet());
            Collections.sort(list);
            Object id = map.remove(ID);
           	Map<String,Object> newMap = new LinkedHashMap<String,Object>();
           	if (id != null) {
           		newMap.put(ID, id);
           	}
           	for (String key : list) {
           		if (!ID.equals(key)) {
           			newMap.put(key, map.get(key));
           		}
           	}
           	map = newMap;
        }
        return map;
    }

    /***
     * @overload MgtUtil.getAttributes(MOID,Filter,boolean) with sort = false
     */
    public Map<String,Object> getAttributes(MOID moid, Filter filter)
                throws InstanceNotFoundException, IntrospectionException, MBeanException {
        return getAttributes(moid, filter, false);	
	}
    
    /***
     * @overload MgtUtil.getAttributes(MOID, Filter, boolean) with Filter = null, sort = false
     */
    public Map<String,Object> getAttributes( MOID moid ) 
    			throws InstanceNotFoundException, IntrospectionException, MBeanException {
        return getAttributes(moid, null, false);
    }

    /**
     * Query to find out if an MOID represent a Table.
     * @param moid MOID
     * @return boolean True if the MOID represents a Table otherwise false.
     */
    public boolean isTable( MOID moid ) {
        // Any failure to load the class, including a null class name, counts as "not a table". The
        // class must be loadable in this client to be recognised.
        try {
            Class<?> cls = Class.forName( moid.getClassname() );

            if( !AxxMBTableMBean.class.isAssignableFrom( cls ) ) {
                return false;
            }

            return true;
        } catch( Throwable t ) {
            return false;
        }
    }

    /**
     * @see MgtUtil#isTable(MOID)
     */
    public boolean isTable( String moid ) {
        return isTable( MOID.createMOID( moid ) );
    }

    /**
     * Add the MOID to table and set the specified attributes.
     * Only usable for class Table
     * @param moid MOID
     * @param attributes Map
     * @return MOID The MOID of the new RowObject. Be aware that this value may be null.
     * @throws OperationException
     * @throws MBeanException
     */
    public MOID add( MOID moid, Map<String,Object> attributes )
            throws OperationException, MBeanException {
        // Only tables support adding. For any other MOID an error is logged and null is returned.
        AttributeList list = mapToAttributeList(attributes);

        // add table
        if (isTable(moid)) {
            return ((AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService)).addRow(list);
        } else {
            log.error("Operation not supported in service");
        }

        return null;
    }

    /**
     * Delete moid from table parent
     * @param parent MOID
     * @param moid MOID
     * @throws OperationException
     * @throws MBeanException
     */
    public void delete( MOID parent, MOID moid )
            throws OperationException, MBeanException {
        // Rows are deleted through their table. Anything else is deleted directly by the
        // management server.
        if (isTable(parent)) {
            ((AxxMBTableMBean) MBeanProxy.createInstance(parent, mgtService)).deleteRow(moid);
        } else {
            delete(moid);
        }
    }

    /**
     * Delete MOID
     * @param moid MOID
     * @throws OperationException
     */
    public void delete( MOID moid ) throws OperationException {
        mgtService.delete(moid);
    }

    /**
     * Set the specified attributes.
     * @param moid MOID
     * @param attributes Map
     * @throws OperationException
     * @throws MBeanException
     */
    public void setAttributes( MOID moid, Map<String,Object> attributes )
            throws OperationException, MBeanException {
        setAttributes(moid, mapToAttributeList(attributes));
    }

    /**
     * Set the specified attributes
     * @param moid MOID
     * @param list AttributeList
     * @throws OperationException
     * @throws MBeanException
     */
    public void setAttributes( MOID moid, AttributeList list )
            throws OperationException, MBeanException {
        mgtService.setAttributes(moid, list);
    }

    /**
     * Set the attribute. The name may include a path
     * delimited with an . (dot). Where the MOID must be
     * a MR Id.
     * @param moid MOID
     * @param name String
     * @param value Object
     * @throws OperationException
     * @throws MBeanException
     */
    public void setAttribute( MOID moid, String name, Object value )
            throws OperationException, MBeanException {
        if (name.indexOf(DELIMITER) != -1) {
            moid = getMOID(moid, name);
            name = name.substring(name.lastIndexOf(DELIMITER) + 1);
        }

        mgtService.setAttribute(moid, new Attribute(name, value));
    }

    /**
     * Get a map of key-value pair of the constraint name and the attribute.
     * Where the MOID must be an MR MOID.
     * @param rid RID
     * @param attr MBeanAttributeInfo[]
     * @return Map where the name is the key and the constraint the value.
     *         Map key=attribute name, value AxxConstraint
     */
    public Map<String,PropertyConstraint> getConstraints( RID rid, MBeanAttributeInfo[] attr ) {
        return getConstraints( rid, attr, null );
    }


    /**
     * Get a map of key-value pair of the constraint name and the attribute.
     * Where the MOID must be an MR MOID.
     * @param rid RID
     * @param attr MBeanAttributeInfo[]
     * @param uiInfo UIAttributeInfoSet
     * @return Map where the name is the key and the constraint the value.
     *         Map key=attribute name, value Map keys = axxconstraints fields
     */
    public Map<String,PropertyConstraint> getConstraints( RID rid, MBeanAttributeInfo[] attr, UIAttributeInfoSet uiInfo ) {
        Map<String,PropertyConstraint> map = new LinkedHashMap<String,PropertyConstraint>();

        if (attr != null) {
        	// The techsup feature on the current NE makes hidden attributes visible.
        	boolean techSup = getInstance().isFeatureEnabled("techsup");
            for (int i = 0; i < attr.length; i++) {
                String name = attr[ i ].getName();
                int kind = attr[ i ].getKind();
                boolean writable = attr[ i ].isWritable();
                // Kind 2 is treated as a table attribute and kind 1 as a complex attribute.
                boolean table = (kind == 2);
                boolean creatable = attr[ i ].isCreateable();
                String type = attr[ i ].getType();
                AxxUnit unit = attr[ i ].getUnit();
                Object constraint = null;
                Object defaultValue = attr[ i ].getDefaultValue();
                boolean visible = !attr[i].isHidden() || techSup;
                boolean complex = (kind == 1);

                // get constraint type
                String constId = attr[i].getConstraintId();
                if (type != null) {
                    // A constraint id wins for plain attributes. It comes from the per-equipment
                    // repository keyed by the RID when the equipment type is known, otherwise from
                    // the system-wide repository chosen in connect().
                    if (constId != null && !(table || complex)) {
                        String eqtype = mgtService.getEquipmentType(rid);
                        if (eqtype != null) {
                            ConstraintRepository rep =
                                    ConstraintRepositoryImpl.getInstance(new ContId(rid.getId()));
                            constraint = rep.getConstraint(constId);
                        } else {
                            constraint = constrService.getConstraint(constId);
                        }
                    } else if (type.equals("java.lang.String")) {
                        // The shared static instances serve only as type markers for basic types
                        // that have no constraint id.
                        constraint = stringType;
                    } else if (type.equals("java.lang.Integer")) {
                        constraint = integerType;
                    } else if (type.equals("java.lang.Long")) {
                        constraint = longType;
                    } else if (type.equals("java.lang.Boolean")) {
                        constraint = booleanType;
                    } else if (table || complex) {
                        writable = true;
                    }
                }

                PropertyConstraint pc = new PropertyConstraint(constraint,
                        type,
                        writable,
                        complex,
                        table,
                        creatable);

                // add labels
                pc.setDescription(attr[ i ].getDescription());
                pc.setTableHasAdd(attr[i].hasTableAdd());
                pc.setTableHasDelete(attr[i].hasTableDelete());

                if (unit != null) {
                    pc.setUnit(unit);
                }

                if (defaultValue != null) {
                    pc.setDefaultValue(defaultValue);
                }

                if (uiInfo != null) {
                    // Labels are translated; attributes without UI info keep only the description.
                    if (uiInfo.get(name) != null) {
                        UIAttributeInfo ainfo = uiInfo.get(name);                
	                    if (ainfo != null) {
                            pc.setUserLabel(TranslationManager.getInstance().getString(ainfo.getUserLabel()));
                            pc.setShortUserLabel(TranslationManager.getInstance().getString(ainfo.getShortUserLabel()));
                            pc.setIcon(ainfo.getImage());
                        }
                    }
                }  
 
                pc.setVisible(visible);

                map.put(name, pc);
            }
        }

        return map;
    }

    
    /**
     * Get UI attribute info for a group
     * @param moid MOID
     * @param createDefault If true, UIClassInfo will be created if none is found
     * @return UIAttributeInfoSet
     */
    public UIAttributeInfoSet getUIAttInfo( MOID moid, boolean createDefault ) {
    	
        if( uiClassRepository != null ) {
            String classname = moid.getClassname();
            String eqId = null;

            // Without a resource id the UI class info is looked up for the class alone, with no
            // equipment type.
            if( moid.getResourceId() != null ) {
                eqId = getNeType( moid );
            }
            UIClassInfo uiInfo = uiClassRepository.get(classname, eqId, createDefault);

            if( uiInfo != null ) {
                return uiInfo.getAttributes();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Get UI string of split attribute names
     * @param moid MOID
     * @return String
     */
    public String getSplitNames( MOID moid ) {
    		
    		UIClassInfo uiInfo = uiClassRepository.get( moid.getClassname(), getNeType( moid ));
    		String splitNames = null;
    		// null when the repository has no class info for this class and NE type.
    		if( uiInfo != null )
    			splitNames = uiInfo.getSplitNames();		
    		return splitNames;
    }
    
    

    /**
     * Get a map of key-value pair of the MBeanInfo constraint name and the attribute. Works for
     * classes and MRs.
     * @param moid MOID
     * @throws InstanceNotFoundException 
     * @throws IntrospectionException 
     * @throws ReflectionException 
     * @return Map key=attribute name, value Map keys are
     *         eitthr the axxconstraint values, stringType, integerType etc.
     *         or null if no value set.
     */
    public Map<String,PropertyConstraint> getConstraints( MOID moid ) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        Map<String,Object> defaultValues = null;
        String className = null;
        // For a table, constraints describe the row class on the table's resource, and the table's
        // default values are written into the row attribute infos below.
        if (isTable(moid)) {
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService);
            className = tableBean.getRowClassname();
            moid = new MOID( tableBean.getRowClassname(), null, tableBean.getId().getResourceId());
            defaultValues = tableBean.getDefaultValues();
        }
        
        // Re-checked on the possibly replaced MOID, so a table MOID ends up using its row class
        // name.
        if (!isTable(moid)) {
            className = moid.getClassname();
        }
        
        // check if this class is part of the pim - if not return empty constraint info 
        if (!PIMUtil.classPartOfPIM(IMLookup.getMS().getEquipmentType(moid.getResourceId()), className)) {
        	return new HashMap<String,PropertyConstraint>(); // empty bean info
        }
        
        
        MBeanInfo info = mgtService.getMBeanInfo(moid);
        // Passing true creates default UI class info when none exists.
        UIAttributeInfoSet uiInfo = getUIAttInfo(moid, true); 
        MBeanAttributeInfo[] attInfo = info.getAttributes();
        if (defaultValues != null && defaultValues.size() > 0) {
            for (int i = 0; i < attInfo.length; i++) {
                if (defaultValues.containsKey(attInfo[i].getName())) {
                    attInfo[i].setDefaultValue(defaultValues.get(attInfo[i].getName()));
                }
            }
        }        
        return getConstraints( moid.getResourceId(), attInfo, uiInfo );
    }
    
    /**
     * Get the constraints for the keys in the argumented filter
     * @param moid MOID
     * @return Filter containing the constraints for the keys refered by the filter - 
     * or empty if no constraint exists for the key
     * This filter will not contain any key not existing in this method which is present in the argumentfilter
     * @throws ReflectionException 
     * @throws IntrospectionException 
     * @throws InstanceNotFoundException 
     * @see MgtUtil#getConstraints(MOID, Filter)
     */
    public Filter getConstraints( MOID moid, Filter filter) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
    	Map<String,PropertyConstraint> map = getConstraints(moid);
    	// Keeps only keys present in both the constraint map and the argument filter.
    	Filter f = new Filter(0, map);
    	f.retainAll(filter);
    	return f;
    }
    
    /**
     * Get a map of key-value pair of the MBeanInfo constraint name and the attribute.
     * @param className String 
     * @return Map key=attribute name, value AxxConstraint
     * @throws InstanceNotFoundException 
     * @throws IntrospectionException 
     * @throws ReflectionException 
     * @see MgtUtil#getConstraints(MOID, Filter)
     */
    public Map<String,PropertyConstraint> getConstraints( String className) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        return getConstraints(new MOID(className, null, (RID) null));
    }
    
    /**
     * Get a map of key-value pair of the MBeanInfo constraint name and the attribute.
     * @param id String
     * @param ne MOID
     * @return Map key=attribute name, value AxxConstraint
     * @throws InstanceNotFoundException 
     * @throws IntrospectionException 
     * @throws ReflectionException 
     * @see MgtUtil#getConstraints(MOID, Filter)
     */
    public Map<String,PropertyConstraint> getConstraints( String id, MOID ne) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        // id is used as a class name, placed on the resource of ne.
        return getConstraints(new MOID(id, null, ne.getResourceId()));
    }

    public boolean isFeatureEnabled(String id) {
        // Checks the feature on the NE currently stored under EQUIPMENT.MOID.
        return isFeatureEnabled((MOID) Env.getInstance().getObject("EQUIPMENT.MOID"), id);
    }
    
    /**
     * Get the value of a feature.
     * @param eq MOID
     * @param id String
     * @return boolean
     */
    public boolean isFeatureEnabled(MOID eq, String id) {
        return mgtService.isEnabled(eq, id);
    }
    
    /**
     * Check whether any of the comma-separated features are enabled
     * @param eq
     * @param id
     * @return true if any of the specified features are enabled
     */
    public boolean isAnyFeatureEnabled(MOID eq, String id) {
    	// Ids are split on bare commas without trimming, so "a, b" checks " b".
    	String[] ids = id.split(",");
    	for (int i = 0; i < ids.length; i++) {
    		if (isFeatureEnabled(eq, ids[i])) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Check that all the given features are enabled
     * @param eq
     * @param ids
     * @return true if all features are enabled
     */
    public boolean isFeatureEnabled(MOID eq, String[] ids) {
    	// All ids must be enabled; the first disabled one returns false.
    	for (int i = 0; i < ids.length; i++) {
    		if (!isFeatureEnabled(eq, ids[i])) {
    			return false;
    		}
    	}
    	return true;
    }


    /**
     * Get a branding property from the default group.
     * @param propertyName String
     * @return Object
     */
    public Object getBrandingProperty( String propertyName ) {
        // Any failure is logged and gives null, so null means either "not set" or "lookup failed".
        try {
            FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
            return ffm.getValue("BRANDING_PROPERTIES", propertyName);
        } catch ( Throwable t ) {
            Logger.getLogger().error( "Unable to get property", t );
        }

        return null;
    }

    /**
     * Get a branding property. Use group BRANDING_PROPERTIES for branding
     * properties.
     * @param group String Group name
     * @param propertyName String Property name
     * @return Object
     */
    public Object getBrandingProperty( String group, String propertyName ) {
        try {
            FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
            return ffm.getValue(group, propertyName);
        } catch ( Throwable t ) {
            Logger.getLogger().error( "Unable to get property", t );
        }

        return null;
    }    
    
    /**
     * Converts a map to an AttributeList
     * @param map
     * @return AttributeList
     */
    public AttributeList mapToAttributeList(Map<String,Object> map) {
		AttributeList list = new AttributeList();
        // Attribute order follows the iteration order of the given map.
        Iterator<String> i = map.keySet().iterator();
        while ( i.hasNext() ) {
            String key = i.next();
            Object value = map.get(key);
            list.add( new Attribute( key, value ) );
        }
        return list;
    }
    
    /**
     * Get the label for a MOID. Checks the repository for static labels and for labels
     * based on association.
     * 
     * @param moid
     * @return The translated label
     */
    public String getLabel(MOID moid) {
        String label = null;

		if (moid != null) {
            // A null MOID is returned in its own text form, without translation.
            if (moid.isNull()) {
                return moid.toString();
            } 
            
            String className = moid.getClassname();
            
            Env defaults = (Env) ResourceService.getInstance().getResource("RepositoryObject", "default", null);

            if (className != null) {
                String neType = getInstance().getNeType(moid);
                Env e = (Env) ResourceService.getInstance().getResource("RepositoryObject", className, neType);
                
                if (e != null) {
                    // Class-specific "label" and "mrlabel" entries take precedence over those of
                    // the "default" repository object.
                    String labelCode = e.getString( "label" );
                    if (labelCode == null) {
                        labelCode = defaults.getString( "label" );
                    }
                    if (labelCode != null) {
    	                label = resolveLabelUsingContext(moid, labelCode, e.getString("contextprovider"));
                    }
                    String mrlabelCode = e.getString( "mrlabel" );
                    if (mrlabelCode == null) {
                        mrlabelCode = defaults.getString( "mrlabel" );
                    }                
                    if (mrlabelCode != null) {
                    	String mrlabel = resolveLabelUsingContext(moid, mrlabelCode, e.getString("contextprovider"));
                    	// A resolved mrlabel replaces label unless it ends in "NA".
                    	if (mrlabel != null && !mrlabel.endsWith("NA")) {
                    		// With "hideslot" in the label code, only the text after the last dot
                    		// following the colon is kept. For example, "Slot:1.2.3" becomes
                    		// "Slot:3".
                    		if (labelCode != null && labelCode.indexOf("hideslot") >= 0) { // check for special slot label, this requires that the labelcode contains "hideslot"
                    			int idx = mrlabel.indexOf(':');
                    			if (idx !=-1) { // remove all except latter part of any dots
                        			String latter = mrlabel.substring(idx + 1);
                        			int dot = latter.lastIndexOf('.');
                        			if (dot  > -1) {
                        				mrlabel = mrlabel.substring(0, idx + 1) + latter.substring(dot + 1);
                        			}
                        		}                			
                    		}
                    		label = mrlabel;
                    	}
                    }
            		// if label contains unresolved part (eg "IsdnBearer[?]") - check if there is a fblabel specified
            		if (label != null && label.indexOf("[?]") > -1) {
            			labelCode = e.getString("fblabel");
            			if (labelCode != null) {
            				label = resolveLabelUsingContext(moid, labelCode, e.getString("contextprovider"));
            			} else {
            				label = moid.getObjectId().toString();
            			}
            		}                
                    
                }
            }  
            // The object id is the last fallback when no repository entry produced a label.
            if (label == null) {
            	label = moid.getObjectId().toString();
            }
		}
        return TranslationManager.getInstance().getString(label);
    }

    /**
     * A custom provider named by "contextprovider" is tried first, and MOIDContext is used when it
     * is absent or cannot be created.
     */
    private String resolveLabelUsingContext(MOID moid, String labelCode, String customContextProvider) {
    	IContextProvider contextProvider = null;
    	if (customContextProvider != null) {
    		contextProvider = resolveCustomContextProvider(customContextProvider, moid);
    	}
		if (contextProvider == null) {
			contextProvider = new MOIDContext( moid );
		}
        // normal resolving
        String label = CommandManager.resolveContext(labelCode, contextProvider, CommandManager.ReturnMode.UNKNOWNOID );
        // resolve application context labels
        label = CommandManager.resolveContext(label, ApplicationManager.getInstance());
		return label;
	}

    /**
     * Class names whose provider could not be built; each is logged once and never retried for the
     * life of this instance.
     */
    private java.util.List<String> failedCustomContextProviders = new ArrayList<String>(); 
	private IContextProvider resolveCustomContextProvider(String customContextProvider, MOID moid) {
		if (!failedCustomContextProviders.contains(customContextProvider)) {
			try {
				@SuppressWarnings("unchecked")
				Class<IContextProvider> providerClass = (Class<IContextProvider>) Class.forName(customContextProvider);
				// getConstructor finds only a public constructor taking exactly a MOID.
				Constructor<IContextProvider> constructor = providerClass.getConstructor(MOID.class);
				return constructor.newInstance(moid);
			} catch (Exception e) {
				log.error("Unable to create IContextProvider from class '" + customContextProvider + "'."
						+ " Requires constructor that takes MOID as an argument");
				failedCustomContextProviders.add(customContextProvider);
			}
		}
		return null;
	}

	/**
     * @param moid
     * @return MOID of the NE for this MOID
     */
    public MOID getNe(MOID moid) {
    	// null in, null out; otherwise the NE is found from the resource id.
    	if (moid == null) return null;
        RID rid = moid.getResourceId();
        return IMLookup.getNeMoid( rid );
    }

    /**
     * Get the managment service.
     * @return ManagementServer
     */
    public ManagementServer getMgtService(){
        return mgtService;    	
    }
    
    /**
     * Get the serverlocator to get hold of running services
     * @return ServiceLocator
     */
    public ServiceLocator getServiceLocator() {
        return sLocator;
    }
    
    /**
     * Get the relation service. Us this service to find out
     * associations and caridnality.
     * @return RelationService
     */
    public RelationService getRelationService(){
        return relService;
    }
    
    /**
     * Get the constraints service. Use this service to find out
     * system wide constraints.
     * @return ConstraintRepository
     */
    public ConstraintRepository getConstraintsService(){
        return constrService;
    }
    
    /**
     * Get the notification handler which can be used to register for Notifications.
     * @return NotificationHandler
     */
    public NotificationHandler getNotificationHandler(){
    	// Looked up lazily when connect() has not set it.
    	if (notificationHandler == null) {
    		notificationHandler =  BSLookup.getClientSideNotificationHandler();
    	}
        return notificationHandler;
    }    
    
    /**
     * Get the fault manager
     * @return FaultManagerMBean
     */
    public FaultManagerMBean getFaultManager(){
        if(faultManager == null ) {
    		faultManager =  BSLookup.getFaultManager();
    	}
        return faultManager;
    }
    
    public void addNeListener( NeListener listener ) {
        // neMgtReceiver is registered with the handler only when the first listener arrives, and
        // removed when the last one leaves. Duplicates are allowed, and each remove drops one
        // occurrence.
        if( neListeners.size() == 0 ) {
            notificationHandler.addNotificationListener( neMgtReceiver, neMgtFilter, null );
        }

        neListeners.add( listener );
    }
    
    public void removeNeListener( NeListener listener ) {
        neListeners.remove( listener );

        if( neListeners.size() == 0 ) {
            notificationHandler.removeNotificationListener( neMgtReceiver );
        }
    }
    
    /**
     * Set the current NE in the default environment if it is different from
     * the currently active one.
     * @param moid MOID
     * @return boolean True if this is a new NE otherwise false.
     */
    public boolean setCurrentNe( MOID moid ) {
        MOID last = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

        // Compared by reference, so an equal but distinct MOID still counts as a change and
        // rewrites the environment.
        if( last != moid ) {
            // Set the equipment type
            String eqType = null;
            if (moid != null) {
                eqType = mgtService.getEquipmentType(moid.getResourceId());
            }
            // Both upper-case and lower-case keys are kept in step; a null moid clears the type as
            // well.
            Env.getInstance().set("EQUIPMENT.TYPE", eqType);

            Env.getInstance().set("EQUIPMENT.MOID", moid);

            // also set the values under the lower-case keys
            Env.getInstance().set("equipment.type", eqType);
            Env.getInstance().set("equipment.moid", moid);
            
            if( log.isDebugEnabled() ) {
                log.debug( "Current NE: " + moid );
            }

            return true;
        }

        return false;
    }
    
    /**
     * Get equipment type
     * @param moid MOID
     * @return String
     */
    public String getNeType( MOID moid ) {
        return mgtService.getEquipmentType(moid.getResourceId());
    }

    /**
     * Get all MOIDs of specified type.
     * @param classType String
     * @return MOIDList
     */
    public MOIDList getAllMOIDsOfType( String classType ) {
        return mgtService.queryMBeans( new MOID( classType, null, null ) );
    }
    /**
     * Used by MgtUtil to notify active system about deactivated nes
     */
    private NeListener activeNEListener = new NeListener() {

        public void addNe( MOID ne ) {
        }

        public void removeNe( MOID ne ) {
            MOID last = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
            
            // When the current NE is removed, the environment is reset to no current NE.
            if( ne.equals( last ) ) {
                setCurrentNe( null );
            }
        }
    };

    
    /**
     * The notification listener used to receive NeMgtNotifications
     */
    private NotificationListener neMgtReceiver = new SingleNotifListener() {

        public void handleNotification( Notification notification, Object handback ) {
            // Assumes every notification passing neMgtFilter is an NeMgtNotification.
            NeMgtNotification mgtNotif = (NeMgtNotification) notification;
            MOID moid = mgtNotif.getMeMoid();
            int notifType = mgtNotif.getMgtNotifType();

            // I am only interested in the mgt add and remove events
            int i, num = neListeners.size();

            switch( notifType ) {
                // Types 10 and 11 take the MOID from the notification source and then fall through
                // into the add (6) and remove (7) handling.
                case 10:
                moid = (MOID) mgtNotif.getSource();

                case 6:

                    if( log.isDebugEnabled() ) {
                        log.debug( "Ne added: " + moid.getResourceId() );
                    }                        

                    for( i = 0; i < num; i++ ) {
                        neListeners.get( i ).addNe( moid );
                    }

                    break;

                case 11:
                moid = (MOID) mgtNotif.getSource();

                case 7:

                    if( log.isDebugEnabled() ) {
                        log.debug( "Ne removed: " + moid.getResourceId() );
                    }

                    for( i = 0; i < num; i++ ) {
                        neListeners.get( i ).removeNe( moid );
                    }

                    break;
            }
        }

    };

    public void unit() {
    }

	private static void initSystem() {
		// The property is matched ignoring case. If it is absent or unknown, a profile named
		// exactly "LCTClient" also selects client mode. Otherwise system stays -1, and this runs
		// again on the next call.
		String propSystemType = ApplicationRunner.getCurrentProfile().getProperty(PROP_SYSTEM_TYPE);
		// systemId is set only here, so getSystemId() is null until getSystem(), isCraft() or
		// isLCT() has run once.
		String name = systemId = ApplicationRunner.getCurrentProfile().getName();
		if (SYSTEM_TYPE_LCT_STANDALONE.equalsIgnoreCase(propSystemType)) {
			system = SYSTEM_CRAFT;
		} else if (SYSTEM_TYPE_LCT_CLIENT.equalsIgnoreCase(propSystemType)) {
			system = SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
		// if property DesktopService.SystemType=LCTClient is not specified, treat system as regular LctClient
		}else if(SYSTEM_TYPE_LCT_CLIENT.equals(name)) {
			log.warn("Specify property "+PROP_SYSTEM_TYPE +"="+SYSTEM_TYPE_LCT_CLIENT+"!");
			system = SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
		}		
	}
    /**
     * used to determine Craft or normal EM installation
     * @return integer 
     */
    public static int getSystem() {
    	if (system == -1) {
    		initSystem();
    	}
        return system;
    }

    /**
     * Get system id
     * @return String system id
     */
    public static String getSystemId() {
        return systemId;
    }
    
    /**
     * Used to determine Craft / LCT (node specific) installation 
     * @return boolean true if installed as craft
     */
    public static boolean isCraft() {
    	if (system == -1) {
    		initSystem();
    	}
        // Both standalone craft and the LCT client count as craft; isLCT() is true only for the
        // client.
        return system == SYSTEM_CRAFT || system == SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
    }
    /**
     * Used to determine Craft / LCT (node specific) installation 
     * @return boolean true if installed as craft
     */
    public static boolean isLCT() {
    	if (system == -1) {
    		initSystem();
    	}
        return system == SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
    }
    
    public MOIDList getImmediateParents(MOID m) {
    	
        QueryPathElement[] paths = new QueryPathElement[]{
                new QueryPathElement( null,"child","parent",m, null),
                new AnyElement()
        };
        
        // Never returns null. An empty result means no parent, and more than MAX results are cut
        // from the end.
        MOIDList ml = getInstance().getMgtService().queryMBeans(new QueryPath(paths));
        if(ml == null) {
        	ml = new MOIDList();
        }
        
        final int MAX = 5;
        // If for some reason more than MAX parents are returned
        // we will need to truncate the result as this should not happen
        if(ml.size() > MAX) {
            log.warn("Query for immediate parents resulted in more than "+MAX+" results: " + m + ". Truncating result.");
            while (ml.size() > MAX) {
                ml.remove(ml.size()-1);
            }
        }
        return ml;
    }
    
    
    /**
     * Depth-first. Every ancestor is appended to parents, which is shared across all recursion
     * levels. Once more than 100 entries exist, a deeper call returns null and that stops the loop
     * at the level above.
     */
    private MOIDList getParents(MOID m, MOIDList parents) {
    	//get direct parents
    	MOIDList ml = getImmediateParents(m);
    	//if too much, NO result
    	if(parents.size() > 100) {
    		return null;
    	}
    	//if no parent, we are at the end
    	if(ml.size() == 0) {
    		return parents;
    	}
    	//process everyone
    	for (Iterator<MOID> iter = ml.iterator(); iter.hasNext();) {
			MOID parent = iter.next();
			parents.add(parent);
			MOIDList ret = getParents(parent, parents);
			//if somewhere there was too much parents, NO result:
			if(ret == null) {
				break;
			}
		}
    	return parents;
    }
    
    
    public MOIDList getParents(MOID m) {
    	// Starts with an empty list, so the top call never returns null and getPath can iterate
    	// the result directly.
    	return getParents(m, new MOIDList());
    }

    public MOIDPath getPath(MOID m) {    	
    	MOIDList list = getParents(m);
    	MOIDPath path = new MOIDPath();
    	for (Iterator<MOID> iter = list.iterator(); iter.hasNext();) {
			MOID element = iter.next();
			path.add(GUIMOID.getInstance(element));
		}
    	return path;    	
    }
    
    /**
     * Get the MOIDPath of an MOID, following the parent relation upwards.
     * 
     * @param m
     * @return the path, with the management tree root added at the start where needed
     */
    public MOIDPath getPathV2(MOID m) {

		// Build the path starting from the MOID itself
		MOIDPath path = new MOIDPath( GUIMOID.getInstance(m) );
		MOID queryMoid = m;
        MOIDList ml = null;
        boolean running = true;

        // Follows only the first parent at each step, adding it at the start so the path runs root
        // first. It stops when there is no parent or the parent is already in the path, which ends
        // a cycle.
        while (running) {

            QueryPathElement[] paths = new QueryPathElement[]{
                    new QueryPathElement(null, "child", "parent", queryMoid, null),
                    new AnyElement()
            };

            ml = MgtUtil.getInstance().getMgtService().queryMBeans(new QueryPath(paths));
            if (ml != null && ml.size() > 0) {
            	queryMoid = ml.get(0);

				// verify that there is no loop
				for (int j = 0; j < path.getSize(); j++) {
					if (path.get(j).equals(queryMoid)) {
						running = false;
						break; // stop outer loop
					}
				}
   				// propagate in path
   				if (running) {
   					path.addAtStart(GUIMOID.getInstance(queryMoid));
   				}
			} else {
				running = false; 
			}
        }

		// Change to have the management tree as root in the path
		// in craft situation it's only interesting to set management tree root
		// when path starts at ne root
		GUIMOID treeRoot = getInstance().getManagementTreeRootNode();
		// In craft mode the tree root is prepended only when the path begins at an NE root.
		// Otherwise it is prepended unless the path already starts with it.
		if (isCraft()) {
			if (path.get(0) != null && path.get(0).equals(getNe(path.get(0)))) {
				path.addAtStart(treeRoot);
			}
		} else {
			if (!treeRoot.equals(path.get(0))) {
				path.addAtStart(treeRoot);
			}
		}

    	return path;    	
    }
    
    public GUIMOID getManagementTreeRootNode() {
    	// Requires the ManagementTree application to be registered with the ApplicationManager.
    	ManagementTree tree = ((ManagementTree)ApplicationManager.getInstance().getApplication(ManagementTree.class));
    	return ((MOIDTreeNode)tree.getManagementTreePanel().getModel().getRoot()).getMOID();
    }
    
    public MOID getMOIDWithIP(String ip) {
        // Lookup order: the IP as resource id, then each NE's resource id text or CurrentIP
        // attribute, then in a second pass ManagementIP. Unreadable attributes are skipped, and
        // null is returned when nothing matches.
        MOID moid = IMLookup.getNeMoid(new RID(ip));
        if (moid != null) {
            return moid;
        }
        
        // Not found by IP as resourceId, have to check all NE's resource id and IP attribute.
        MOIDList list = IMLookup.getNeRoots();
        if (list != null) {
            for (Iterator<MOID> iter = list.iterator(); iter.hasNext();) {
                MOID m = iter.next();
                if (ip.equals(m.getResourceId().toString())) {
                    return m;
                }

                // Is the ip equal to the CurrentIP attribute
                try {
                    String ipRes = (String) getAttribute(m, "CurrentIP");
                    if (ip.equals(ipRes)) {
                        return m;
                    }
                } catch (Exception ex) {
                }
            }
            
            // Not found by ResourceId nor by CurrentIP
            for (Iterator<MOID> iter = list.iterator(); iter.hasNext();) {
                MOID m = iter.next();
                // Is the ip equal to the ManagementIP attribute, if not, just skip.
                try {
                    String ipRes = (String) getAttribute(m, "ManagementIP");
                    if (ip.equals(ipRes)) {
                        return m;
                    }
                } catch (Exception ex) {
                }
            }
        }
        return moid;
    }
    
    /**
     * Get the simple classname of the row object type of a class.
     *
     * @param moid MOID of the class.
     * @return The simple class name of the rows in the table.
     */
    public String getRowClassName(MOID moid) {
        try {
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid,
                    getInstance().getMgtService());
            String tmp = tableBean.getRowClassname();
            // Returns the simple name, for example "a.b.PortRow" gives "PortRow". Any failure,
            // including a non-table MOID, gives null.
            return tmp.substring(tmp.lastIndexOf('.') + 1);
        } catch (Throwable t) {
        }
        return null;
    }
    
    public IBusinessRule getBusinessRule(final MOID moid) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        BusinessRuleDefinition[] brds = getBusinessRuleDefinitions(moid);
        // No definitions, which includes every class outside the PIM, means no business rule.
        if (brds.length > 0) {
            return BSUtil.getBusinessRule(brds);
        } else {
            return null;
        }
    }

    public BusinessRuleDefinition[] getBusinessRuleDefinitions(final MOID moid) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        if (PIMUtil.classPartOfPIM(getMgtService().getEquipmentType(moid.getResourceId()), moid.getClassname())) {
            MBeanInfo info = mgtService.getMBeanInfo(moid);
            return info.getBusinessRuleDefinitions();
        }
        return new BusinessRuleDefinition[0];
    }

    public MOIDList getNeRoots(String feature) {
        MOIDList l = IMLookup.getNeRoots();

        if (l != null) {
            // Entries without the feature are removed through the iterator from the list that
            // IMLookup returned.
            Iterator<MOID> i = l.iterator();
            while (i.hasNext()) {
                MOID m = i.next();
                if (!mgtService.isEnabled(m, feature)) {
                    i.remove();
                }
            }
        }

        return l;
    }
    /**
     * Lookup the ACCESS attribute to get the access rights of a table.
     * @param moid MOID
     * @return int The access rights, or 0 if not a table or not available
     */
    public int getTableAccessRights(MOID moid) {
        
        try {
            if (!getInstance().isTable(moid)) {
                return 0;
            }
            Object access = getInstance().getAttribute(moid, "Access");
            if (access == null) {
                return 0;
            }
            // 0 for non-tables, a missing Access value or any read or parse failure.
            return Integer.parseInt(access.toString());

        } catch (Exception e) {
            log.error("Getting table constraints failed for: "+moid, e);
        }
        return 0;
    }

    public String getClassUserLabel(MOID moid) {
        String res = null;
        try {
            UIClassInfo uici = uiClassRepository.get(moid.getClassname());
            res = uici.getUserLabel();
        } catch (Exception e) {
        }
        // Without a class user label, the simple class name is used.
        if (res == null) {
            res = moid.getClassname();
            res = res.substring(res.lastIndexOf('.')+1);
        }
        return res;
    }
    
    public Map<String,Object> getParamValues(String cmd)  throws InstanceNotFoundException, IntrospectionException, ReflectionException {
        Map<String,String> params = CommandManager.getInstance().getParams(cmd);
        Map<String,Object> out = new HashMap<String,Object>();
        MOID moid = MOID.createMOID(params.get("moid"));
        Map<String,PropertyConstraint> constraints = this.getConstraints(moid);
        String toggle = params.get("toggleEdit");

        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            PropertyConstraint pc = constraints.get(key);
            if (pc != null) {

                String tmp = params.get(key);
                // The constraint's sample value decides how the text is converted. A malformed
                // number throws out of this method. Boolean is true only for "true" ignoring case.
                // AxxEnum and AxxValue objects are set in place.
                Object value = PropertyConstraint.getConstraintValue(pc);

                if (value instanceof String) {
                    value = tmp;
                } else if (value instanceof Integer) {
                    value = new Integer(tmp);
                } else if (value instanceof AxxEnum) {
                    ((AxxEnum) value).setValue(tmp);
                } else if (value instanceof Boolean) {
                    value = new Boolean(tmp);
                } else if (value instanceof Long) {
                    value = new Long(tmp);
                }else if (value instanceof AxxValue) {
                    ((AxxValue) value).setValue(tmp);
                } else {
                    value = null;
                    Logger.getLogger().error("Datatype not supported");
                }

                if (value != null) {
                    out.put(key, value);
                }
            } else {
                // Parameters without a constraint are passed on as their raw text.
                out.put(key, params.get(key));
            }

            // Written on every pass, so whatever the loop stored under "moid" or "toggleEdit" is
            // replaced by the parsed MOID and a Boolean. toggleEdit is TRUE only for exactly
            // "true".
            out.put("moid", moid);
            out.put("toggleEdit", (toggle != null && toggle.toString().equals(Boolean.TRUE.toString())) ? Boolean.TRUE : Boolean.FALSE);
        }
        return out;
    }
    
    /**
     * Values must be TerminalImpl instances, because getTerminal and the clean-up methods cast to
     * that type.
     */
    public void addTerminal(String key, Object terminal){
    	terminalHolder.put(key, terminal);
    }
    
    public void removeTerminal(String key) {
    	if( terminalHolder.containsKey(key) ) {
    		terminalHolder.remove(key);
    	}
    }
    
    /**
     * Quits the terminal but leaves its entry in the map; removeTerminal drops it.
     */
    public void cleanUpTerminal(String key) {
    	if( terminalHolder.containsKey(key) ) {
    		TerminalImpl terminal = (TerminalImpl)terminalHolder.get(key);
    		terminal.quit();
    	}    	
    }
    
    public boolean isExistingTerminal(String key) {
    	return terminalHolder.containsKey(key);
    }
    
    public TerminalImpl getTerminal(String key) {
    	return (TerminalImpl)terminalHolder.get(key);
    }
    
    public void cleanUpAllTerminal() {
    	// The key set of a ConcurrentHashMap is weakly consistent, so terminals may remove
    	// themselves while this loop runs.
    	Iterator<String> iter = terminalHolder.keySet().iterator();
    	while(iter.hasNext()) {
    		String key = iter.next();
    		TerminalImpl terminal = (TerminalImpl)terminalHolder.get(key);
    		terminal.quit();
    	}
    }
    
    public ConcurrentMap getTerminalHolder() {
    	return terminalHolder;
    }
    
    /**
     * After this, create() builds and connects a new instance. Terminals in the dropped map are
     * not quit.
     */
    public void releaseInstance(){
    	terminalHolder = null;
    	instance = null;
    }

    /**
     * Names a component (the name finds it in tests and tools).
     */
    public static void setName(Component component, String name) {
        component.setName(name);
    }
}
