package no.dravivio.client.appl.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandID;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressValidator;
import no.dravivio.common.HashMapper;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigurationFileUtil;
import no.dravivio.common.xml.BlockHandler;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Manages the configuration for handling protocols.
 */
public class ProtocolManager {

  public static final String OBJECT_PROTOCOL = "object";

  private Map<String, Protocol> protocols;
  private HashMapper aliases;
  private IAddressValidator validator;
  private boolean viewsVisible = true;

  static {
    // Runs once, when the class is initialised, so view configuration is loaded before any
    // ProtocolManager exists.
    ViewConfigManager.getInstance().load();
  }

  /**
   * Constructor. Initializes the protocol / viewer data structure.
   */
  public ProtocolManager() {
    // flush calls cleanUp while protocols is still null; getViewers checks for that and returns an
    // empty array.
    flush();
  }

  /**
   * Populates the protocol manager with data from Protocols.xml.
   */
  public void readProtocols() {
    // Define handlers for the different tags in Protocols.xml
    //

    XmlTagHandler protHandler = new XmlTagHandler("protocol") {
      public void startElement(Attributes attr, XmlContext c) {
        String name = attr.getValue("name");
        String tmp = attr.getValue("visible");
        // A missing attribute, or any value other than exactly "true", makes the protocol
        // invisible.
        boolean visible = (tmp != null) && tmp.equals("true");
        Protocol p = new Protocol(name, attr.getValue("extension"), visible);
        // A protocol name that appears twice replaces the earlier entry, along with its viewers.
        protocols.put(name, p);
      }
    };

    XmlTagHandler viewerHandler = new XmlTagHandler("viewer") {
      public void startElement(Attributes attr, XmlContext c) {
        // Map this viewer to a protocol
        //
        String name = attr.getValue("protocol");
        String id = attr.getValue("id");
        String cmd = attr.getValue("cmd");
        String def = attr.getValue("default");
        // The protocol is looked up while parsing, so a viewer element must come after the
        // protocol element it names.
        Protocol p = protocols.get(name);

        if (p != null) {
          ProtocolViewer viewer = new ProtocolViewer(p, id, cmd);

          p.addViewer(viewer);

          // When several viewers are marked default, the last one in the file wins.
          if ((def != null) && def.equals("true")) {
            p.setDefaultViewer(viewer);
          }
        } else {
          log.error("No protocol defined for " + name);
        }
      }
    };

    XmlTagHandler aliasHandler = new XmlTagHandler("alias") {
      public void startElement(Attributes attr, XmlContext c) {
        String replace = attr.getValue("replace");
        String with = attr.getValue("with");
        // Alias keys are used as regular expressions in getAlias and are looked up in reverse in
        // getDefaultViewer.
        aliases.put(replace, with);
      }
    };

    XmlTagHandler validatorHandler = new XmlTagHandler("validator") {
      public void startElement(Attributes attr, XmlContext c) {
        String cls = attr.getValue("class");

        try {
          // Only the first validator element takes effect; later ones are logged and ignored.
          if (validator == null) {
            validator = (IAddressValidator) Class.forName(cls).newInstance();
          } else {
            Logger.getLogger().error(
                "An address validator has already been defined: " + validator.getClass().getName());
          }
        }

        catch (Throwable t) {
          Logger.getLogger().error("Unable to instantiate validator class " + cls, t);
        }
      }
    };

    XmlTagHandler viewsHandler = new XmlTagHandler("viewsButton") {
      public void startElement(Attributes attr, XmlContext c) {
        String visible = attr.getValue("visible");
        try {
          // A missing attribute throws here. The exception is logged and viewsVisible keeps its
          // previous value, because flush does not reset it.
          viewsVisible = visible.equals("true");
        }

        catch (Throwable t) {
          Logger.getLogger().error("Unable to set the visibility of the views button", t);
        }
      }
    };

    DefaultXmlParser parser = new DefaultXmlParser();
    XmlTagMapper mapper = new XmlTagMapper();
    mapper.addHandler(protHandler);
    mapper.addHandler(viewerHandler);
    mapper.addHandler(aliasHandler);
    mapper.addHandler(validatorHandler);
    mapper.addHandler(viewsHandler);
    // The tag handlers apply only to elements inside a "protocols" block.
    parser.addHandler(new BlockHandler("protocols", mapper));

    try {
      parser.parseDocument(ConfigurationFileUtil.getFullFileName("Protocols.xml", null));
    }

    catch (Throwable t) {
      // Parse failures are only logged; the caller is not told.
      Logger.getLogger().error("Unable to read Protocols.xml", t);
    }
  }

  /**
   * Clean up the resources used by the different viewers.
   */
  public void cleanUp() {
    ProtocolViewer[] viewers = getViewers();

    if (viewers != null) {

      for (int i = 0; i < viewers.length; i++) {
        DesktopWindow app = viewers[i].getApp();

        if (app != null) {
          app.cleanUp();
        }
      }
    }
  }

  /**
   * Resets the data in the protocol manager.
   */
  public void flush() {
    // Viewers of the current protocols are cleaned up before the maps are replaced; afterwards
    // they can no longer be reached.
    cleanUp();
    this.protocols = new HashMap<String, Protocol>();
    this.aliases = new HashMapper();
    this.validator = null;
    readProtocols();
  }

  /**
   * Returns the viewers available for a given protocol.
   *
   * @param protocolName
   *          The protocol name.
   * @return Array of viewers available for the protocol.
   */
  public ProtocolViewer[] getViewers(String protocolName) {
    Protocol prot = getProtocol(protocolName);
    if (prot != null) {
      return prot.getViewers();
    }
    return null;
  }

  /**
   * Returns all viewers.
   *
   * @return Array of viewers.
   */
  public ProtocolViewer[] getViewers() {
    List<ProtocolViewer> list = new ArrayList<ProtocolViewer>();
    if (protocols != null) {
      Iterator<String> iter = protocols.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();

        ProtocolViewer[] viewers = getViewers(name);
        if (null != viewers) {
          for (int i = 0; i < viewers.length; i++) {
            list.add(viewers[i]);
          }

        }
      }
    }
    // Never null; the array is empty when there are no protocols.
    return list.toArray(new ProtocolViewer[0]);
  }

  /**
   * Returns the default viewer for the given protocol. The default viewer is
   * the one that is selected when the user presses the go button.
   *
   * @param protocolName
   *          The protocol name.
   * @return The default viewer for the protocol.
   */
  public ProtocolViewer getDefaultViewer(String protocolName) {
    Protocol prot = getProtocol(protocolName);
    if (prot != null) {
      return prot.getDefaultViewer();
    }
    return null;
  }

  /**
   * Returns the default viewer for the given address. The default viewer is
   * the one that is selected when the user presses the go button.
   * <p>
   *
   * The returned viewer is found in the following order:
   * <ol>
   * <li>Resolve an alias for the address (an app:// address is aliased to
   * its protocol and path).
   * <li>If an alias is found, return the default viewer of the protocol, or
   * else a viewer registered for the alias.
   * <li>Otherwise return the default viewer associated with the protocol.
   * <li>If the address contains an extension that matches a protocol
   * extension, return the default viewer associated with the protocol.
   *
   * @param address
   *          The address for which to return the default viewer.
   * @return The default viewer.
   */
  public ProtocolViewer getDefaultViewer(Address address) {

    ProtocolViewer viewer = null;

    String addr = address.toString();
    String alias = getAlias(addr);

    // Reverse lookup: gives the original key when addr is itself the target of an alias.
    Object orgAddress = aliases.getKey(addr);
    String protocol = address.getProtocol();
    if (alias == null && orgAddress != null) {
      address = new Address(orgAddress.toString());
      alias = addr;
      address.setAddress(alias);

    }
    if (addr.startsWith("app://")) {
      alias = protocol + "://" + address.getPath();
    }

    if (alias != null) {
      alias = CommandManager.resolveContext(alias, ApplicationManager.getInstance());
      protocol = address.getProtocol();

      // The protocol's default viewer comes first. Otherwise a protocol named after the alias is
      // used; it is created and registered on first use, so later calls find it.
      if ((viewer = getDefaultViewer(protocol)) == null) {
        Protocol p = protocols.get(alias);

        if (p == null) {
          p = new Protocol(alias, null);
          viewer = new ProtocolViewer(p, alias, null);
          p.addViewer(viewer);
          protocols.put(alias, p);
        } else {
          viewer = p.getDefaultViewer();
        }
      }
    } else {
      viewer = getDefaultViewer(address.getProtocol());
    }

    // if viewer has not been found at this point, try a match on the
    // extension
    //
    if (viewer == null) {
      String tmp = address.getPath();

      if (tmp == null) {
        tmp = address.toString();
      }

      // we need to extract the extension of the resource part only to avoid
      // that a hostname with the same extension as the list given in
      // Protocols.xml will be incorrectly used as a protocol
      //
      int pos = tmp.lastIndexOf('.');
      if (pos != -1) {
        String ext = tmp.substring(pos + 1);

        if (ext != null) {
          Iterator<String> iter = protocols.keySet().iterator();

          // Protocols are tried in hash map order, not file order; the first protocol whose
          // extension matches is returned.
          while (iter.hasNext()) {
            Protocol prot = getProtocol(iter.next());
            String extension = prot.getExtension();

            if (extension != null) {
              String[] tokens = extension.split(",");

              for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].equals(ext)) {
                  return prot.getDefaultViewer();
                }
              }
            }
          }
        }
      }
    }

    return viewer;
  }

  /**
   * Sets the default viewer for the given protocol.
   *
   * @param protocolName
   *          The protocol name.
   * @param viewer
   *          The viewer.
   */
  public void setDefaultViewer(String protocolName, ProtocolViewer viewer) {
    Protocol prot = getProtocol(protocolName);
    if (prot != null) {
      prot.setDefaultViewer(viewer);
    }
  }

  /**
   * Returns the protocol object that corresponds to the given protocol
   * name.
   *
   * @param name
   *          The name of the protocol.
   * @return The protocol object, or null if not found.
   */
  public Protocol getProtocol(String name) {
    return protocols.get(name);
  }

  /**
   * Use the internal hash map to resolve an address.
   *
   * @param address Address to resolve.
   * @return The resolved alias.
   */
  private String getAlias(String address) {
    String alias = (String) aliases.get(address);
    if (alias == null) {
      Iterator iter = aliases.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        Pattern pattern = Pattern.compile(key, 0);
        if (pattern.matcher(address).find()) {
          return (String) aliases.get(key);
        }
      }
    }

    return alias;
  }

  /**
   * Executes an address.
   *
   * @param address
   *          The address to set.
   */
  public void execute(Address address) {
    boolean success = false;
    try {
      String cmd = address.toString();
      ProtocolViewer[] viewers = getViewers();
      // The viewer id is the text before the first '.'; for example, "table.refresh" gives
      // "table". With no '.', substring throws and the fallback below runs.
      String viewer = cmd.substring(0, cmd.indexOf('.'));

      // There is no break, so every viewer with a matching id receives the command.
      for (int i = 0; i < viewers.length; i++) {
        String id = viewers[i].getId();
        if (id.equals(viewer)) {
          // viewer found. Invoke execute method with this address, if
          // possible.
          ProtocolViewer pv = viewers[i];
          CommandID cid = CommandManager.getInstance().getCommandId(cmd);
          Map<String, String> params = CommandManager.getInstance().getParams(cmd);
          ApplicationContext appContext = pv.getApp().getApplicationContext();
          // The first element of the command id is dropped before it is passed to the viewer's
          // application context.
          cid.removeFirst();
          appContext.execute(cid, params);
          success = true;
        }
      }
    }

    catch (Throwable t) {
      // Do nothing
    }

    // Any failure, including a viewer without an application, falls back to executing the whole
    // address through CommandManager.
    if (!success) {
      CommandManager.getInstance().execute(address.toString(), null);
    }
  }

  /**
   * Validates the address by calling out to the validator instance defined
   * in Protocols.xml. If no validator is defined, the given address is
   * simply returned unmodified.
   *
   * @param address
   *          The address to validate and possible change.
   * @return The validated address.
   */
  public Address validateAddress(ApplicationContext appContext, Address address) {
    if (validator != null) {
      try {
        return validator.validateAddress(appContext, address);
      }

      catch (Throwable t) {
        // When the validator fails, the address is returned unchanged.
        Logger.getLogger().error("Unable to validate address", t);
        return address;
      }
    } else {
      return address;
    }
  }

  /**
   * Returns a value that states if the views button is visible or not.
   *
   * @return True if visible, false if not.
   */
  public boolean isViewsVisible() {
    return viewsVisible;
  }

}
