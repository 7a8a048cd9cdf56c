package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter containing a set of keys.
 *
 * A filter is used to either include or exclude certain fields from other
 * operations. I.e. an object table might filter out certain columns
 * once initially populated or ATM might exclude certain management objects in
 * different views.
 *
 */
public class Filter<K,V> extends LinkedHashMap<K,V> implements Cloneable{

  private static final long serialVersionUID = 8350906709241057833L;

  /**
   * Signifies an inclusive filter.
   */
  public static final int INCLUDE  = 0;

  /**
   * Signifies an exclusive filter.
   */
  public static final int EXCLUDE = 1;

  /**
   * Filter does nothing.
   */
  public static final int NO_FILTER = -1;

  private int type;

  /**
   * Construct a new empty filter.
   * @param type Type of this filter
   */
  public Filter( int type) {
    super();
    this.type = type;
  }

  /**
   * Initialise this set from a set of values
   * @param type Type of this filter
   * @param items Array of values to initialise this filter from.
   */
  public Filter(int type, K[] items) {
    // items must be non-null. Duplicate keys collapse and keep their first position, and all
    // values are null.
    this.type = type;

    for( int i=0;i<items.length;i++) {
      put( items[i], null);
    }
  }

  /**
   * Initialise this filter from an iterator of values
   * @param type Type of this filter
   * @param iter Iterator to initialise this filter from.
   */
  public Filter(int type, Iterator<K> iter) {
    this.type = type;

    while(iter.hasNext()) {
      put( iter.next(), null);
    }
  }

  /**
   * Construct a filter using the entries of the given map.
   * @param type Type of this filter
   * @param map Map with keys and values, may be null
   */
  public Filter(int type, Map<K,V> map) {
    this.type = type;

    if( map != null) {
      Iterator<K> iter = map.keySet().iterator();

      while( iter.hasNext()) {
        K key = iter.next();

        put( key, map.get( key));
      }
    }
  }

  /**
   * Gets the type of this filter.
   * @return One of INCLUDE, EXCLUDE or NO_FILTER
   */
  public int getType() {
    return type;
  }

  /**
   * Determines if a key is valid or not.
   *
   * The default implementation takes the type into account, so that it is only
   * possible to include or exclude a certain key. Subclasses may override this
   * though.
   * @param key
   * @return True if the key satisfies the criteria for this Filter.
   */
  public boolean isValid( K key) {

    // Any type other than EXCLUDE or NO_FILTER acts as INCLUDE, e.g. type 5 behaves as INCLUDE.
    if( type == NO_FILTER) return true;

    boolean found = containsKey(key);

    return type==EXCLUDE?!found:found;
  }

  /**
   * Compares the keys of this filter with the keys of the supplied
   * map and removes any keys that are not included there.
   *
   * @param filter The filter to compare with.
   */
  public void retainAll( Map<K,V> filter) {
    if( filter != null) {
      // Keys are collected first and removed afterwards, since removing while iterating keySet
      // would throw ConcurrentModificationException. A null map leaves the filter unchanged.
      ArrayList<K> list = new ArrayList<K>();
      Iterator<K> iter = keySet().iterator();
      K value;

      while( iter.hasNext()) {
        if( !filter.containsKey( value=iter.next())) {
          list.add(value);
        }
      }

      for( int i=0;i<list.size();i++) {
        remove( list.get(i));
      }
    }
  }

  /**
   * Returns an array of all the keys of this filter
   * @return Array of all the keys of this filter
   */
  public String[] toStringArray() {
    String[] array = new String[size()];
    int i = 0;
    Iterator<K> iter = keySet().iterator();

    while(iter.hasNext()) {
      // Keys must be non-null here, or toString throws.
      array[i++] = iter.next().toString();
    }

    return array;
  }

  /**
   * Return the filter keys as a list.
   * @return ArrayList with the keys of this filter.
   */
  public ArrayList<K> toArrayList() {
    ArrayList<K> list = new ArrayList<K>();
    Iterator<K> iter = keySet().iterator();

    while(iter.hasNext()) {
      list.add(iter.next());
    }

    return list;
  }



  /**
   * Create a copy of this object with the same type, keys and values.
   * @return Clone of this filter
   */
  @Override
  public Object clone() {
    // Always builds a plain Filter, even for subclasses. Values are shared, not copied.
    Filter<K,V> filter = new Filter<K,V>(getType());
    Iterator<K> iter = keySet().iterator();

    while(iter.hasNext()) {
      K value = iter.next();
      filter.put( value, get(value));
    }

    return filter;
  }

  /**
   * Gets a string description of this filter. Containing type and all values
   * contained within this filter.
   * @return String description of this filter.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer("Filter[" + (type == NO_FILTER?"NO_FILTER: ":type == EXCLUDE?"EXCLUDE: ":"INCLUDE: "));
    Iterator<K> iter = keySet().iterator();

    while( iter.hasNext()) {
      buf.append(iter.next());

      if( iter.hasNext()) {
        buf.append(' ');
      }
    }

    buf.append("]");

    return buf.toString();
  }
}
