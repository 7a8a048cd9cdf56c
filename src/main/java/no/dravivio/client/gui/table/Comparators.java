/*
 * Sorts table rows, where each row is a Map and the column to sort on is the entry stored under
 * the key in sortId. setSort stores the direction and key that every comparator here reads at the
 * moment it compares, so it must be called before a sort and left unchanged while one runs. Each
 * comparator looks up the value under sortId in both rows and casts it to the type it expects.
 * Most of them replace a null with a default, and they sort descending by swapping the operands
 * rather than negating the result. Most also catch any exception, log it and return a fallback
 * built only from whether the row objects are null.
 */
package no.dravivio.client.gui.table;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.Logger;
import no.dravivio.common.StringIntegerTokenizer;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.mgt.MOID;

public class Comparators {
    private Logger log = Logger.getLogger(Comparators.class);
    /**
     * Starts as ascending, so a sort before any setSort call runs in ascending order with a null
     * sortId.
     */
    private boolean ascending = true;
    private String sortId;
    
    /**
     * These defaults stand in for missing values, so an absent Long, Integer, AxxEnum or Date
     * sorts as if it were 0 or the epoch.
     */
    private Long zeroLong = new Long(0L);
    private Integer zeroInteger = new Integer(0);
    private AxxEnum zeroAxxEnum = new AxxEnum(0);
    private Date zeroDate = new Date(0L);

    public void setSort(boolean ascending, String sortId) {
        this.ascending = ascending;
        this.sortId = sortId;
    }
    
    /* StringComparator
     * For pure string comparison.
     * Supports Exceptions and Nulls. 
     */
    public Comparator stringComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                if (ascending) {
                    // A missing key gives null, and the toString call then throws
                    // NullPointerException, which the catch below handles.
                    return ((Map) a).get(sortId).toString().compareTo(((Map) b).get(sortId).toString());
                } else {
                    return ((Map) b).get(sortId).toString().compareTo(((Map) a).get(sortId).toString());
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                // The fallback is 0 only when both rows are null, -1 when just a is null, and
                // otherwise 1. It ignores the direction, so a row that exists but lacks the value
                // still yields 1.
                return a == null && b == null ? 0 : a == null ? -1 : 1;
            }
        }
    };
    
    /* lexStringComparator
     * The datatype is any, but comparison is between strings
     */
    public Comparator lexStringComparator = new Comparator() {
        public int compare(Object a, Object b) {
            // Null values become "" before delegating, which sends them down the delegate's
            // plain-compare path for empty strings.
            Object ma = ((Map) a).get(sortId);
            Object mb = ((Map) b).get(sortId);
            return genericLexStringComparator.compare(ma != null ? ma : "",
                                                      mb != null ? mb : "");
        }
    };
    
    /* Number/string comparator
     * Parses strings for number and string tokens and uses them
     * for comparison according to their natural ordering.
     * Supports Exceptions and Nulls. 
     */
    public Comparator genericLexStringComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                String stra = (a != null) ? a.toString() : "";
                String strb = (b != null) ? b.toString() : "";
                int result = 0;
                // When either string is empty, a plain String compare is used. Ascending, ""
                // against "x" is negative, so empty values sort first.
                if (stra.length() == 0 || strb.length() == 0) {
                    if (ascending) {
                        result = stra.compareTo(strb);
                    } else {
                        result = strb.compareTo(stra);
                    }
                } else {
                    StringIntegerTokenizer sta = new StringIntegerTokenizer(stra);
                    StringIntegerTokenizer stb = new StringIntegerTokenizer(strb);
                    
                    // Stops at the first differing token. If one string runs out of tokens first,
                    // the check after the loop orders the shorter value first when ascending.
                    while (sta.hasMoreTokens() && stb.hasMoreTokens() && result == 0) {
                        Object oa = sta.nextToken();
                        Object ob = stb.nextToken();
                        // Two Long tokens compare as numbers. For example, Long 2 against Long 10
                        // gives a negative result, where comparing the text "2" with "10" would
                        // give a positive one.
                        if (oa instanceof Long && ob instanceof Long) {
                            if (ascending) {
                                result = ((Long) oa).compareTo((Long) ob);
                            } else {
                                result = ((Long) ob).compareTo((Long) oa);
                            }
                        } else if (oa instanceof String && ob instanceof String) {
                            if (ascending) {
                                result = ((String) oa).compareTo((String) ob);
                            } else {
                                result = ((String) ob).compareTo((String) oa);
                            }
                        } else {
                            // A Long token against a String token falls back to comparing their
                            // text forms.
                            if (ascending) {
                                result = oa.toString().compareTo(ob.toString());
                            } else {
                                result = ob.toString().compareTo(oa.toString());
                            }
                        }
                    }
                    if (result == 0 && sta.hasMoreTokens() != stb.hasMoreTokens()) {
                        // Suppose a has no tokens left and b still has some. Then hasMoreTokens()
                        // for a is false, so with ascending true the test false == true fails and
                        // gives -1; with descending it gives 1.
                        result = sta.hasMoreTokens() == ascending ? 1 : -1;
                    }
                }
                return result;
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null && b == null ? 0 : a == null ? -1 : 1;
            }
        }
    };
    
    /* Date comparator
     * Compares dates using their natural ordering.
     */
    public Comparator dateComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                // A value that is not a Date throws ClassCastException and ends in the fallback. A
                // null becomes the epoch date, so it sorts before any later date.
                Date va = (Date) ma.get(sortId);
                if (va == null) va = zeroDate;
                Date vb = (Date) mb.get(sortId);
                if (vb == null) vb = zeroDate;
                if (ascending) {
                    return va.compareTo(vb);
                } else {
                    return vb.compareTo(va);
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                // This fallback looks only at a: it gives 0 when a is null and 1 otherwise,
                // whatever b is.
                return a == null ? 0 : 1;
            }
        }
    };
    
    /* AxxEnum comparator
     * Compares AxxEnums.
     */
    public Comparator axxEnumComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                AxxEnum va = (AxxEnum) ma.get(sortId);
                if (va == null) va = zeroAxxEnum;
                AxxEnum vb = (AxxEnum) mb.get(sortId);
                if (vb == null) vb = zeroAxxEnum;
                if (ascending) {
                    // Null values were replaced by new AxxEnum(0) above, so both operands are
                    // non-null here; the true flag is simply passed on to AxxEnum's own
                    // comparison.
                    return va.compareTo(vb, true);
                } else {
                    return vb.compareTo(va, true);
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null ? 0 : 1;
            }
        }
    };
    
    public Comparator comparableComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                // Unlike the other typed comparators, no default is substituted here, so nulls are
                // ranked by the branches below.
                Comparable va = (Comparable) ma.get(sortId);
                Comparable vb = (Comparable) mb.get(sortId);
                if (ascending) {
                    if (va == null) {
                        // Ascending puts null values first: a null against a non-null gives -1.
                        return vb == null ? 0 : -1;
                    } else {
                        return vb == null ? 1 : va.compareTo(vb);
                    }
                } else {
                    if (vb == null) {
                        // Descending puts null values last. With va non-null and vb null the
                        // result is -1, so a comes before b.
                        return va == null ? 0 : -1;
                    } else {
                        return va == null ? 1 : vb.compareTo(va);
                    }
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null ? 0 : 1;
            }
        }
    };
    
    /* Integer comparator
     * Compares Integers using their natural ordering.
     */
    public Comparator integerComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                // Null counts as 0. Ascending, the values -5, null and 3 therefore sort as -5,
                // null, 3.
                Integer va = (Integer) ma.get(sortId);
                if (va == null) va = zeroInteger;
                Integer vb = (Integer) mb.get(sortId);
                if (vb == null) vb = zeroInteger;
                if (ascending) {
                    return va.compareTo(vb);
                } else {
                    return vb.compareTo(va);
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null ? 0 : 1;
            }
        }
    };
    
    /* Long comparator
     * Compares Longs using their natural ordering.
     */
    public Comparator longComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                // Null counts as 0 here too, so a missing Long sorts between negative and positive
                // values.
                Long va = (Long) ma.get(sortId);
                if (va == null) va = zeroLong;
                Long vb = (Long) mb.get(sortId);
                if (vb == null) vb = zeroLong;
                if (ascending) {
                    return va.compareTo(vb);
                } else {
                    return vb.compareTo(va);
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null ? 0 : 1;
            }
        }
    };
    
    /* MOID comparator
     * Compares GUIMOIDs using the sort label (lexical).
     * Supports nulls.
     */
    public Comparator moidComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                GUIMOID va = (GUIMOID) ma.get(sortId);
                GUIMOID vb = (GUIMOID) mb.get(sortId);
                // A null GUIMOID becomes "", so it sorts first when ascending and last when
                // descending.
                String vastr = va == null ? "" : va.getSortLabel();
                String vbstr = vb == null ? "" : vb.getSortLabel();
                if (ascending) {
                    return vastr.compareTo(vbstr);
                } else {
                    return vbstr.compareTo(vastr);
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null && b == null ? 0 : a == null ? -1 : 1;
            }
        }
    };

    /* SearchInteger comparator
     * Compares search integer references using the sort label
     * of the GUIMOID (lexical).
     */
    public Comparator searchIntegerComparator = new Comparator() {
        public int compare(Object a, Object b) {
            try {
                Map ma = (Map) a;
                Map mb = (Map) b;
                // This comparator has no null check on the AxxSearchInteger, so a missing value
                // throws at getMoid and ends in the logged fallback.
                AxxSearchInteger sa = (AxxSearchInteger) ma.get(sortId);
                AxxSearchInteger sb = (AxxSearchInteger) mb.get(sortId);
                // Rebuilds a MOID from the stored string and looks up its GUIMOID, whose sort
                // label is what gets compared; a null lookup result compares as "".
                GUIMOID va = GUIMOID.getInstance(MOID.createMOID(sa.getMoid()));
                GUIMOID vb = GUIMOID.getInstance(MOID.createMOID(sb.getMoid()));
                String vastr = va == null ? "" : va.getSortLabel();
                String vbstr = vb == null ? "" : vb.getSortLabel();
                if (ascending) {
                    return vastr.compareTo(vbstr);
                } else {
                    return vbstr.compareTo(vastr);
                }
            } catch (Exception e) {
                log.error("Comparator failed!", e);
                return a == null && b == null ? 0 : a == null ? -1 : 1;
            }
        }
    };
}
