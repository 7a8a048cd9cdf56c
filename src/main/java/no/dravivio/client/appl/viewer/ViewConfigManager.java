package no.dravivio.client.appl.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.mgt.MOID;

/**
 * Manages information about views, i.e. what is the preferred view of a MO.
 */
public class ViewConfigManager implements ICleanUp {

  private static ViewConfigManager instance = new ViewConfigManager();

  private static final String CONFIG_FILE = "ViewConfig.xml";
  private static final String VIEWS = "views";
  private static final String CLASS = "class";
  private static final String ADDRESS = "address";
  private static final String NETYPES = "netypes";
  /**
   * Keys are either "<netype>_and_<class>", for example "NE1_and_Port", or the bare class.
   */
  private static final String DELIMITER = "_and_";

  private String customConfigurationFile = null;
  private Map<String, Address> data;

  /**
   * Private constructor. This is a singleton.
   */
  private ViewConfigManager() {
    data = new HashMap<String, Address>();
  }

  /**
   * Sets the full path to the config file to use an ignore the default path.
   *
   * @param path Full path to the configuration file to use instead of the default.
   */
  public void setCustomConfigurationFile(String path) {
    customConfigurationFile = path;
  }

  /**
   * Returns the one and only instance.
   *
   * @return The one and only instance.
   */
  public static synchronized ViewConfigManager getInstance() {
    return instance;
  }

  /**
   * Loads view configuration data from the ViewConfig.xml file.
   */
  public void load() {
    Env config = new Env();

    if (customConfigurationFile != null) {
      // A custom file replaces the per-user configuration for both load and save.
      config.load(customConfigurationFile);
    } else {
      UserMgtUtil.getInstance().getUserConfig(CONFIG_FILE, config);
    }

    // Each load replaces all entries, including preferred views set since the last load.
    data.clear();
    ArrayList<Env> list = config.getList(VIEWS);
    if (list != null) {
      int num = list.size();

      for (int i = 0; i < num; i++) {
        Env item = list.get(i);
        String cls = item.getString(CLASS);
        Address adr = new Address(item.getString(ADDRESS));
        String nes = item.getString(NETYPES);
        if (nes != null) {
          // Example: netypes "A, B" with class "C" gives the keys "A_and_C" and "B_and_C", both
          // pointing to the same address.
          String[] allNes = nes.split(",");
          for (int j=0;j<allNes.length; j++) {
            data.put(allNes[j].trim() + DELIMITER + cls, adr);
          }
        } else {
          data.put(cls, adr);
        }
      }
    }
  }

  /**
   * Saves view configuration data to the ViewConfig.xml file.
   */
  public void save() {
    Env config = new Env();
    ArrayList<Env> list = new ArrayList<Env>();
    Iterator iterator = data.keySet().iterator();

    while (iterator.hasNext()) {
      // The whole key, including any netype prefix, is saved as the class attribute with no
      // netypes attribute, and load reads it back as the same key.
      String cls = (String) iterator.next();
      String adr = data.get(cls).toString();
      if ((cls != null) && (adr != null)) {
        Env env = new Env();
        env.set(CLASS, cls);
        env.set(ADDRESS, adr);
        list.add(env);
      }
    }

    config.set(VIEWS, list);

    if (customConfigurationFile != null) {
      config.save(customConfigurationFile);
    } else {
      UserMgtUtil.getInstance().setUserConfig(CONFIG_FILE, config);
    }
  }

  /**
   * Clean up.
   */
  public void cleanUp() {
    // Data is written to file before it is cleared, so preferred views persist across sessions.
    save();
    data.clear();
  }

  /**
   * Defines a preferred view for a managed object.
   *
   * @param eqType Equipment type.
   * @param moid   The MOID of the managed object.
   * @param address The address of the preferred view.
   */
  public void setPreferredView(String eqType, MOID moid, Address address) {
    if (MgtUtil.getInstance().isTable(moid)) {
      data.put(eqType + DELIMITER + createTableId(moid), address);
    } else {
      data.put(eqType + DELIMITER + moid.getClassname(), address);
    }
  }

  /**
   * Returns the preferred view of the given managed object.
   *
   * @param eqType Equipment type.
   * @param moid The MOID of the managed object.
   * @return The address of the preferred view that has been configured for the managed
   *         object. If no view has been made preferred, then <code>null</code> is returned.
   */
  public Address getPreferredView(String eqType, MOID moid) {
    // The entry for the NE type is tried first; the bare class or table id is the fallback.
    String key = MgtUtil.getInstance().isTable(moid) ? createTableId(moid) : moid.getClassname();
    Address address = data.get(eqType + DELIMITER + key);
    if (address == null) {
      address = data.get(key);
    }
    return address;
  }

  /** The preferred view for the object on its own equipment type (see getPreferredView(String, MOID)). */
  public Address getPreferredView(MOID moid) {
    return getPreferredView(MgtUtil.getInstance().getNeType(moid), moid);
  }

  /**
   * Creates a special table id which consists of the table class and the part of
   * the object id before the first ':'.
   *
   * @param moid MOID of the table.
   * @return The table id.
   */
  private String createTableId(MOID moid) {
    // Example: class "Tbl" with object id "3:7" gives "Tbl,3"; an id without ':' is used whole.
    String oid = moid.getObjectId().toString();
    int idx = oid.indexOf(':');
    if (idx > -1) {
      oid = oid.substring(0, idx);
    }
    return moid.getClassname() + "," + oid;
  }

  /**
   * <p>Returns views configured for the given MOID.
   * <ol>
   * <li>Look up the template element for the NE type and the class (or table id).
   * <li>If none is found, look up the template element for the class (or table id) alone.
   * <li>If an element is found, return the addresses of its views child.
   * <li>If no valid view is found, return null.
   * </ol>
   *
   * @param moid   The MOID that views should be fetched for.
   * @return Array with addresses for all the views. Returns <code>null</code> if no view is found.
   */
  public Address[] getViews(MOID moid) {
    String className;
    if (MgtUtil.getInstance().isTable(moid)) {
      className = createTableId(moid);
    } else {
      className = moid.getClassname();
    }

    String neType = MgtUtil.getInstance().getNeType(moid);
    // The lookup for the NE type comes first; the class alone is used only when it finds nothing.
    TagData item = TemplateResource.getInstance().getResolvedTagData(neType + "." + className, false);
    if (item == null) {
      item = TemplateResource.getInstance().getResolvedTagData(className, true);
    }

    if (item != null) {
      TagData views = item.getChildByTag("views");
      if (views != null) {
        // The repository resource is cast to Address[], so it must hold exactly that type.
        return (Address[]) ResourceService.getInstance().getResource("RepositoryObject", views.getId(), null);
      }
    }

    return null;
  }

}
