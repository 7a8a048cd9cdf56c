package no.dravivio.client.gui.forms;

/**
 * Literal tag, attribute and property names read from form XML and used on node property events;
 * changing a value changes which attribute existing form files must use.
 */
public class AxxFormConstants {
    /** Used for ATTR_TAG */
    public static final String TAG_FORM = "form";
    /** Used for ATTR_TAG */
    public static final String TAG_ITEM = "item";
    /** Used for ATTR_TAG */
    public static final String TAG_ELEMENTS = "elements";
    /** Used for ATTR_TAG */
    public static final String TAG_SCRIPT = "script";
    /** Used for ATTR_TAG */
    public static final String TAG_RULE = "rule";
    /**
     * Tag names for the parts of a rule element.
     */
    public static final String TAG_RULE_ACTION = "action";
    public static final String TAG_RULE_VALID = "validation";
    public static final String TAG_INCLUDE = "include";

    /** Used for searching for specific items. Ensure unique values when creating a form */
    public static final String ATTR_ID = "id";
    /** XML attribute is for internal id for AxxComp */
    public static final String ATTR_MOID = "moid";

    /**
     * Grid position and span of an item, read per node when placing its component.
     */
    public static final String ATTR_X = "x";
    public static final String ATTR_Y = "y";
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_TEXT = "text";
    /** XML attribute name is "icon" */
    public static final String ATTR_ICON = "icon";
    /** XML attribute name is "description" */
    public static final String ATTR_DESCRIPTION = "description";
    /** XML attribute name is "insets" */
    public static final String ATTR_INSETS = "insets";
    /** XML attribute name is "weight" */
    public static final String ATTR_WEIGHT = "weight";
    public static final String ATTR_COMMAND = "command";
    /** XML attribute name is "featureid" */
    public static final String ATTR_FEATURE = "featureid";
    /** XML attribute name is "help" */
    public static final String ATTR_HELP = "help";
    /** XML attribute name is "selected" */
    public static final String ATTR_SELECTED = "selected";
    /** XML attribute for "unselected" */
    public static final String ATTR_UNSELECTED = "unselected";
    /**
     * Attribute whose value is one of the TAG_ constants.
     */
    public static final String ATTR_TAG = "tag";
    public static final String ATTR_IGNORE_FETCH = "ignoreFetch";

    /** XML attribute, the AxxComp-class used for creating component */
    public static final String ATTR_COMPONENT = "component";
    public static final String ATTR_FILE = "file";
    public static final String ATTR_ROWS = "rows";
    public static final String ATTR_COLUMNS = "columns";
    public static final String ATTR_GAP = "gap";
    public static final String ATTR_ANTIALIAS = "antialias";
    public static final String ATTR_TARGET = "target";
    public static final String ATTR_BORDER = "border";
    public static final String ATTR_LABELID = "labelid";
    public static final String ATTR_CLASS = "class";
    /** XML attribute for customized layout of items in grid */
    public static final String ATTR_ANCHOR = "anchor";
    public static final String ATTR_FILL = "fill";
    /** XML attribute for "visible" */
    public static final String ATTR_VISIBLE = "visible";
    /** XML attribute for "enabled" */
    public static final String ATTR_ENABLED = "enabled";
    /** XML attribute for "type" */
    public static final String ATTR_TYPE = "type";
    /** XML attribute for "tooltip" */
    public static final String ATTR_TOOLTIP = "tooltip";
    /** XML attribute for "onLoad" */
    public static final String ATTR_ONLOAD = "onLoad";
    /** XML attribute for "onSave" */
    public static final String ATTR_ONSAVE = "onSave";
    /** XML attribute for "onClick" */
    public static final String ATTR_ONCLICK = "onClick";
    /** XML attribute for "postFetch" */
    public static final String ATTR_POSTFETCH = "postFetch";
    /** XML attribute for "callback" */
    public static final String ATTR_CALLBACK = "callback";
    /** XML attribute for "filter" */
    public static final String ATTR_FILTER = "filter";
    public static final String ATTR_METHOD = "method";
    /** XML attribute for "include" */
    public static final String ATTR_INCLUDE = "include";
    /** XML attribute for "exclude" */
    public static final String ATTR_EXCLUDE = "exclude";
    /** XML attribute for "lazy" */
    public static final String ATTR_LAZY = "lazy";
    public static final String ATTR_HANDLER = "handler";
    /** XML attribute for "true" */
    public static final String ATTR_TRUEVALUE = "true";
    /** XML attribute for "false" */
    public static final String ATTR_FALSEVALUE = "false";
    public static final String ATTR_MODEL = "model";
    /** XML attribute for "field" */
    public static final String ATTR_FIELD = "field";
    /** XML attribute for "N/A" */
    public static final String ATTR_NA = "N/A";
    /**
     * Tag spellings are used exactly as written, so a form file must spell the attribute the same
     * way to be recognised.
     */
    public static final String ATTR_TRIGGERCOLUMN = "triggerColumn";
    public static final String ATTR_ITEMS = "items";
    /** XML attribute for "reference" */
    public static final String ATTR_REFERENCE = "reference";
    public static final String ATTR_WARN = "warn";
    public static final String ATTR_ERROR = "error";
    public static final String ATTR_INFO = "info";
    public static final String ATTR_VALID = "valid";
    public static final String ATTR_WHEN = "when";
    public static final String ATTR_SKIPIMCHECK = "skipAttriubteCheck";
    public static final String ATTR_SAVEDESELECTED = "saveDeselected";
    public static final String ATTR_MAXADDROWS = "maxAddRows";
    public static final String ATTR_ORDER = "order";
    public static final String ATTR_VALIDATIONMSG = "validationMsg";
    public static final String ATTR_FROM = "from";
    public static final String ATTR_TO = "to";
    public static final String ATTR_TRACK = "track";
    public static final String ATTR_ATTRIBUTE = "attribute";
    public static final String ATTR_EDITABLE = "editable";
    public static final String ATTR_EXPANDED = "expanded";
    public static final String ATTR_MAXROWS = "maxRows";
    public static final String ATTR_USERDATA = "userData";
    public static final String ATTR_COLLAPSIBLE = "collapsible";
    public static final String ATTR_FORCECOMMIT = "forceCommit";
    public static final String ATTR_IGNOREMIF = "ignoreMIF";
    public static final String ATTR_AUTOID = "autoId";

    /**
     * Property name (event) for when value of component changes <br>
     * Value of property for value
     */
    public static final String VALUE = "value";
    /**
     * Property names fired on form nodes; AUTHORIZED is handled like ATTR_ENABLED and toggles the
     * component's enabled state.
     */
    public static final String EDITED = "edited";
    public static final String AUTHORIZED = "authorized";
    public static final String REFRESH = "refresh";
    public static final String EDITING_STOPPED = "editingStopped";
    public static final String EDITING_STOP_NOW = "editingStopNow";
    /**
     * Event and property names that are not XML attributes.
     */
    public static final String ORIGINAL_ID = "original_id";

    // Gui related constants
    public static final int MARGIN = 10;
    public static final int SPACE = 5;
    
    /**
     * Profile property key; only a value that Boolean.parseBoolean reads as true turns on
     * PIM-aware decoration, and a missing key counts as "false".
     */
    public static final String PIM_AWARE_PROPKEY = "AxxFormContainer.PIMAWARECUSTOMFORMS";
}
