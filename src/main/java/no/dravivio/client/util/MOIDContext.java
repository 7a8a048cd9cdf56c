/*
 * Resolves placeholder ids against the current MOID and returns text for labels. getContext
 * lowercases the id and picks one branch. Some branches read or reshape the object id string.
 * Others query the management service through MgtUtil or a proxy found with IMLookup, and "ne."
 * re-enters getContext on a new instance for the network element. decodeFormatString,
 * resolveRelation and numberInRange are helpers called only from getContext; the moid and path
 * fields are set by the constructor or the setters before lookups, and with no moid every id
 * yields null.
 */
package no.dravivio.client.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.ResourceNotFoundException;

import org.apache.commons.lang.StringUtils;

public class  MOIDContext implements IContextProvider {
  private static Logger log = Logger.getLogger(MOIDContext.class);
  /**
   * Object whose values are looked up; while it is null, getContext returns null for every id.
   */
  private MOID moid;
  /**
   * Path shown for "path" ids; setMOIDPath keeps moid equal to its last element.
   */
  private MOIDPath path;

  public MOIDContext() {
  }

  public MOIDContext(MOID moid) {
    this.moid = moid;
  }

  /**
   * Matching is case-insensitive through lid, but the "mo.", "moid." and "ne." branches cut the
   * remainder from the original id, so attribute names keep their case. Ids that start with
   * "path." or that no branch handles fall through to null.
   */
  public String getContext(String id) {
    if (moid != null) {
      String lid = id.toLowerCase();
      if (lid.equals("moid") || lid.equals("mo")) {
        return moid.toString();
      }
      else if (!lid.startsWith("path.")) { //$NON-NLS-1$
        // Any id starting with "path" but not "path." lands here, so "paths" is handled like
        // "path"; with no path set the text "Path[]" is returned.
        if (lid.startsWith("path")) { //$NON-NLS-1$
          if (path != null) {
            return path.toString();
          }
          return "Path[]";  //$NON-NLS-1$
        }
        else if (lid.equals("oid")) { //$NON-NLS-1$
          return moid.getObjectId().toString();
        }
        else if (lid.equals("class")) { //$NON-NLS-1$
          return moid.getClassname();
        }
        else if (lid.equals("shortclass")) { //$NON-NLS-1$
          // Keeps the text after the last dot, so "a.b.Port" gives "Port"; a name without a dot is
          // returned whole because lastIndexOf gives -1 and the substring starts at 0.
          return moid.getClassname().substring(moid.getClassname().lastIndexOf('.') + 1);
        }
        else if (lid.equals("rid")) { //$NON-NLS-1$
          return moid.getResourceId().toString();
        }
        else if (lid.equals("port")) { //$NON-NLS-1$
          // Port is read from index position 2 and slot from position 1, as numbered by
          // MOIDUtil.parseIntIndexAt.
          int port = MOIDUtil.parseIntIndexAt(moid, 2);
          return Integer.toString(port);
        }
        else if (lid.equals("slot")) { //$NON-NLS-1$
          int slot = MOIDUtil.parseIntIndexAt(moid, 1);
          return Integer.toString(slot);
        }
        else if (lid.equals("nolabel")) { //$NON-NLS-1$
          return ""; //$NON-NLS-1$
        }
        else if (lid.equals("nocontext")) { //$NON-NLS-1$
          // Drops everything up to and including the first '>', e.g. "ctx>port:1" gives "port:1".
          String str = moid.getObjectId().toString();
          int idx = str.indexOf('>');
          if (idx != -1) {
            str = str.substring(idx+1);
          }
          return str;
        }
        else if (lid.equals("index")) { //$NON-NLS-1$
          // Returns the text after the first ':', e.g. "port:1.2" gives "1.2"; without ':' there
          // is no index and null is returned.
          String str = moid.getObjectId().toString();
          int idx = str.indexOf(':');
          if (idx != -1) {
            str = str.substring(idx+1);
          }
          else {
            str = null;
          }
          return str;
        }
        else if (lid.equals("mindex")) { //$NON-NLS-1$
          String str = moid.getObjectId().toString();
          int idx = str.indexOf(':');
          if (idx != -1) {
            str = str.substring(idx+1);
            int dot = str.lastIndexOf('.');
            if (dot > -1) {
              String metroIdx = str.substring(dot + 1);
              String s = "";
              // Convert each two-digit hex pair of the metro index to a decimal index.
              for(int pos = 0; pos < metroIdx.length(); pos += 2) {
                // Reads the part two characters at a time, so it expects an even number of hex
                // digits.
                s += "." + Integer.parseInt(metroIdx.substring(pos, pos + 2),16);
              }
              str = str.substring(0, dot) + s;
            }
          }
          return str;
        }
        else if (lid.equals("hideslot")) { //$NON-NLS-1$
          String str = moid.getObjectId().toString();
          try {
            int idx = str.indexOf(':');
            if (idx != -1) {
              // Keeps only the last index part after the colon, e.g. "x:3.7" gives "7", so the
              // slot in front of it is hidden.
              str = str.substring(idx + 1);
              int dot = str.lastIndexOf('.');
              if (dot > -1) {
                str = str.substring(dot + 1);
              }
            }
          } catch (Exception e) {
            log.warn("Unable to resolve mlag for : " + moid, e);
          }
          return str;
        } else if (lid.equals("dynamicmolabel")) { //$NON-NLS-1$
          try {
            // Finds the dynamicMoLabel object on the same resource and invokes its resolveMoLabel
            // operation with this moid as the single argument; the signature array must list the
            // argument types in the same order.
            Mo resolver = IMLookup.createProxy(IMLookup.queryOne(new MOID(null, "dynamicMoLabel", moid.getResourceId())));
            String[] sigs = new String[] {MOID.class.getName()};
            Object[] args = new Object[] {moid};
            String label = (String) MgtUtil.getInstance().getMgtService().invoke(resolver.getId(), "resolveMoLabel", args, sigs);  //$NON-NLS-1$
            return label;
          } catch (ResourceNotFoundException e) {
            // Failed to resolve dynamic mo label; leave it to the caller to resolve the label.
            return null;
          } catch (Exception ex) {
            log.warn("Unable to resolve label for : " + moid, ex);
          }
          return null;
        }
        else if (lid.equals("mlag")) { //$NON-NLS-1$
          String str = moid.getObjectId().toString();
          try {
            int idx = str.indexOf(':');
            if (idx != -1) {
              str = str.substring(idx + 1);
              int dot = str.lastIndexOf('.');
              if (dot > -1) {
                str = str.substring(dot + 1);
              }
              // The last index is shown zero-based, so "x:1.3" gives "lag:2". If it is not a
              // number, the warning is logged and the stripped index, e.g. "abc", is returned as
              // is.
              int lagVal = Integer.parseInt(str);
              str = "lag:" + (lagVal - 1); //$NON-NLS-1$
            }
          } catch (Exception e) {
            log.warn("Unable to resolve mlag for : " + moid, e);
          }
          return str;
        }
        else if (lid.equals("noindex")) { //$NON-NLS-1$
          String str = moid.getObjectId().toString();
          int idx = str.indexOf(':');
          if (idx != -1) {
            str = str.substring(0, idx);
          }
          return str;
        }
        else if (lid.equals("dcc")) {
          String str = moid.getObjectId().toString();
          int idx = str.indexOf(':');
          // Keeps the colon and the index: "a:1.2" gives "dccM:1.2" and "a:1.1" gives "dccR:1.1".
          // An object id without ':' has no index and gives null.
          if (idx == -1) {
            return null;
          }
          if (str.endsWith(".2")) {
            str = "dccM" + str.substring(idx);
          } else {
            str = "dccR" + str.substring(idx);
          }
          return str;
        } else if (lid.equals("rstpxep")) { //$NON-NLS-1$
          //#mo.label <range:2:1,2 - 3,5,7:6>/<range:2:1-3:3>/<rstpxep>
          String string = moid.getObjectId().getId();
          // Reads the id through getId(). The prefix before the first ':' only decides LAN or WAN,
          // and any id not starting with "WAN" counts as LAN.
          String idxstr = string.substring(string.indexOf(":") + 1);
          String pepIndex = null;

          int matches = org.apache.commons.lang.StringUtils.countMatches(idxstr, ".");
          // With more than one dot, the last part is the PEP index: "WAN:1.2.3" gives "wan:1.2
          // (pep:3)", while "LAN:1.2", with one dot, gives "lan:1.2 (cep)".
          if(matches > 1) {
            pepIndex = idxstr.substring(idxstr.lastIndexOf(".") + 1);
            idxstr = idxstr.substring(0, idxstr.lastIndexOf("."));
          }
          boolean isLan = !string.startsWith("WAN");

          StringBuilder sb = new StringBuilder();
          sb.append(isLan ? "lan:" : "wan:").append(idxstr);
          if(matches <= 1){
            sb.append(" (cep)");
          } else {
            sb.append(" (pep:").append(pepIndex).append(")");
          }
          return sb.toString();
        }
        else if (lid.equals("osi")) {
          String string = moid.getObjectId().getId();
          // Takes the part after the first ':' as a one-based tunnel number and shows it
          // zero-based with at least two digits: "x:5" gives "osiTunnel04" and "x:12" gives
          // "osiTunnel11".
          Integer tunnelId = Integer.valueOf(string.split(":")[1]);
          tunnelId = tunnelId - 1;
          NumberFormat format = new DecimalFormat("##00");
          String result = format.format(tunnelId);
          return "osiTunnel"+result;
        }
        else if (lid.equals("connector")) { //$NON-NLS-1$
          String str = moid.getObjectId().toString();
          int idx = str.indexOf(':');
          if (idx != -1) {
            str = str.substring(idx+1);
          }
          String attrId = "ConnectorLocation"; //$NON-NLS-1$
          // The index doubles as the default, so the result is empty when the attribute cannot be
          // read or reads back as the index text itself. Otherwise the value is wrapped, e.g. "
          // (Front)", and enum labels return early without the parentheses.
          String val = str;
          try {
            Object o = MgtUtil.getInstance().getAttribute(moid, attrId);
            if (o != null) {
              if (o instanceof AxxEnum) {
                return ((AxxEnum)o).getLabel();
              } else if (o instanceof AxxStringEnum) {
                return ((AxxStringEnum)o).getLabel();
              } else if (o instanceof AttRef) {
                // A reference attribute is shown as the MOID it points to.
                o = ((AttRef)o).getMoid();
              }
              val = o.toString();
            }
          } catch (no.dravivio.mgt.ResourceNotFoundException e) {
          }
          catch (Exception ex) {
            log.warn("Unable to resolve attribute: " + attrId, ex); //$NON-NLS-1$
          }
          if (str.equals(val)) {
            str = ""; //$NON-NLS-1$
          }
          else {
            str = " (" + val + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
          return str;
        }
        else if (lid.startsWith("mo.") || lid.startsWith("moid.")) { //$NON-NLS-1$ //$NON-NLS-2$
          // Everything after the first dot is the attribute name, so "mo.AdminStatus" reads
          // AdminStatus. Lookup failures for a missing resource or instance are silent, other
          // errors are logged, and both fall through to null.
          String attrId = id.substring(id.indexOf('.') + 1);
          try {
            Object o = MgtUtil.getInstance().getAttribute(moid, attrId);
            if (o == null) {
              return null;
            }
            if (o instanceof AxxEnum) {
              return ((AxxEnum)o).getLabel();
            } else if (o instanceof AxxStringEnum) {
              return ((AxxStringEnum)o).getLabel();
            } else if (o instanceof AttRef) {
              o = ((AttRef)o).getMoid();
            }
            return o == null ? null : o.toString();
          } catch (no.dravivio.mgt.ResourceNotFoundException e) {
          } catch (no.dravivio.mgt.InstanceNotFoundException infe) {
          } catch (Exception ex) {
            log.warn("Unable to resolve attribute: " + attrId, ex); //$NON-NLS-1$
          }
        }
        else if (lid.equals("type")) {
          return MgtUtil.getInstance().getNeType(moid);
        }
        else if (lid.startsWith("ne.")) {
          // Strips the "ne." prefix and resolves the rest against the network element that owns
          // this moid, e.g. "ne.label"; when no element is found the result is null.
          String restId = id.substring(id.indexOf('.') + 1);
          MOID neMoid = MgtUtil.getInstance().getNe(moid);
          if (neMoid != null) {
            MOIDContext c = new MOIDContext(neMoid);
            return c.getContext(restId);
          }
        }
        else if (lid.startsWith("child(")) {
          // Takes the text between "child(" and the first ')' as the relation and returns the
          // first child MOID for it, or null.
          String relationData = id.substring(6,id.indexOf(')'));
          MOID m = resolveRelation(relationData);
          if(m != null)
            return m.toString();
        }
        else if (lid.equals("label")) {
          GUIMOID guiMoid = GUIMOID.getInstance(moid);
          return guiMoid.getLabel();
        } else if (lid.equals("uclabel")) { //$NON-NLS-1$
          GUIMOID guiMoid = GUIMOID.getInstance(moid);
          String l = guiMoid.getLabel();
          // Upper-cases only the first character; an empty label is returned empty.
          if (l.length() > 0) {
            l = Character.toUpperCase(l.charAt(0)) + l.substring(1);
          }
          return l;
        }
        else if (lid.startsWith("format{")) {
          // Passes the lowercased id, so format parts such as "OID" match without regard to case.
          return decodeFormatString(lid);
        } else if (lid.toLowerCase().startsWith("range:")) {
          // An id such as "range:2:1-3:3" tests the second index of the object id; numberInRange
          // returns null when the index does not match, and that is shown as "NA".
          String retStr = "NA";
          String str = moid.getObjectId().toString();
          int idx = str.indexOf(':');
          if (idx != -1) {
            str = str.substring(idx + 1);
          }
          str = numberInRange(str, lid.substring("range:".length()));
          if(str!=null) retStr = str;
          return retStr;
        }
      }
    }
    return null;
  }

  /**
   * Decodes formatting strings. Format strings are enclosed in 'format{' and '}' and
   * contain a comma separated list of parts: 'oid' for the base oid, or a number for
   * the index at that position.
   * @param lid The unformatted format string
   * @return The formatted string.
   */
  private String decodeFormatString(String lid) {

    StringBuilder result = new StringBuilder();
    boolean indexAlreadyAdded = false;

    // Cuts the 7-character "format{" prefix and the closing brace, so "format{oid,1,2}" gives the
    // parts "oid", "1" and "2".
    String format = lid.substring(7, lid.length()-1);
    String[] formatParts = format.split(",");
    for (int i=0;i<formatParts.length;i++) {
      String nextPart = formatParts[i];
      if("oid".equals(nextPart)) {
        // The base oid is followed by ':' and index values are joined with '.', so the example
        // above gives base + ":" + index 1 + "." + index 2, in the order the parts are listed.
        result.append(MOIDUtil.getBaseOid(moid)).append(":");
      } else {
        int nextIndex = -1;
        try {
          nextIndex = Integer.parseInt(nextPart);
        } catch (NumberFormatException nfe) {
          // Non-numeric parts other than 'oid' are ignored.
        }
        // -1 marks a part that was not a number. An index that MOIDUtil cannot find comes back
        // null and is skipped without adding a separator.
        if(nextIndex != -1) {
          String nextIndexValue = MOIDUtil.getIndexAt(moid, nextIndex);
          if(nextIndexValue != null) {
            if(indexAlreadyAdded) {
              result.append(".");
            }
            result.append(nextIndexValue);
            indexAlreadyAdded = true;
          }
        }
      }
    }
    return result.toString();
  }

  /**
   * Resolves relation data into the first child MOID of the relation.
   * @param relationData the relation to look up children for
   * @return the first child, or null if none could be resolved
   */
  private MOID resolveRelation(String relationData) {
    MOID m = null;
    try {

      // Both an empty result and a failing call are logged and leave m null.
      MOID[] list = MgtUtil.getInstance().getChildren(moid,relationData);
      if(list != null && list.length > 0)
        m = list[0];
      else
        log.error("Unable to resolve child relation!");
    } catch (Exception e) {
      log.error("Unable to resolve child relation!",e);
    }
    return m;
  }

  public void setMOID(MOID moid) {
    this.moid = moid;
  }

  /**
   * Clears moid first so a null path leaves no stale moid behind; otherwise moid becomes the last
   * element of the path.
   */
  public void setMOIDPath(MOIDPath path) {
    this.path = path;
    setMOID(null);
    if (path != null) {
      setMOID(path.getLast());
    }
  }

  /**
   * Returns the tested index value, plus any delta, only when it falls in one of the listed
   * ranges; every other outcome, including malformed input, gives null.
   */
  private String numberInRange(String indexes, String ranges) {
    /**
     * ranges = <index> : <range> , <range> ... [ : <delta> ]
     * index = index in moid to test on, 1-based
     * range = <no> | <from>-<to>
     * delta = delta to add to index
     * no = number
     */
    boolean willConvert = false;
    if (ranges==null) return null;
    int colonIdx = ranges.indexOf(":");
    // A colon at position 0, or none at all, means no index number was given.
    if (colonIdx <= 0) return null;
    String indexNumStr = null;
    String indexRangeStr = null;
    String deltaNumStr = null;
    String rangeSplit[] = ranges.split(":");
    long index = 1;
    if (rangeSplit.length < 2) return null;
    if (rangeSplit.length >= 2) {
      indexNumStr = rangeSplit[0];
      indexRangeStr = rangeSplit[1];
    }
    if (rangeSplit.length >= 3) {
      deltaNumStr = rangeSplit[2];
    }
    // Splits the indexes to an array
    try {
      // The given index number to check
      int indexRange = Integer.parseInt(indexNumStr);
      // The string indexes split on "."
      String strIndexes[] = indexes.split("\\.");
      // The index position is 1-based: for indexes "1.5.7" and position 2, the tested value is 5.
      if (strIndexes.length < indexRange) return null;
      // The index of the given number to check
      index = Long.parseLong(strIndexes[indexRange-1]);
    } catch (NumberFormatException e) {
      log.warn("Failed to convert to a number", e);
      return null;
    }
    StringTokenizer splitRanges = new StringTokenizer(indexRangeStr, ",");
    // Every token is checked even after a match, and a token that is not a number makes the whole
    // call return null, even if an earlier token matched. Tokens with more than one '-' are
    // ignored.
    while((splitRanges!=null) && splitRanges.hasMoreTokens()) {
      String str = splitRanges.nextToken().trim();
      String numbers[] = str.split("-");
      if(numbers.length == 1) {
        try {
          long toNum = Long.parseLong(numbers[0].trim());
          if(toNum == index) {
            willConvert = true;
          }
        } catch (NumberFormatException e) {
          log.warn("Failed to convert " + numbers[0] + " to a number.");
          return null;
        }
      } else if (numbers.length == 2) {
        try {
          long fromNum = Long.parseLong(numbers[0].trim());
          long toNum = Long.parseLong(numbers[1].trim());
          // Range ends are inclusive: "1-3" matches 1, 2 and 3.
          if(toNum >= index && fromNum <= index) {
            willConvert = true;
          }
        } catch (NumberFormatException e) {
          log.warn("Failed to convert " + numbers[0] + " to a number.");
          return null;
        }
      }
    }
    if (willConvert) {
      // E.g. ranges "2:1-3:3" with indexes "1.2" match the value 2 and return "5"; the delta is
      // applied only after a match.
      if (deltaNumStr!=null) {
        try {
          long deltaNum = Long.parseLong(deltaNumStr);
          index = index + deltaNum;
        } catch (Exception e) {
          log.warn("Failed to convert " + deltaNumStr + " to a number.");
          return null;
        }
      }
      return String.valueOf(index);
    }
    return null;
  }
}
