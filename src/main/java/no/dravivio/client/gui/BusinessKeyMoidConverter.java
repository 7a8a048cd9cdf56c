package no.dravivio.client.gui;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;
import no.dravivio.mgt.query.mbean.FilteredTableQueryMBean;

/**
 * Program name: <b>BusinessKeyMoidConverter</b>. <br>
 * Description: Converter for translation of business keys to moid.<br>
 */
public class BusinessKeyMoidConverter
{

    /**
     * Convert method indicates that value should not be converted
     */
    public static final String CONVERTMETHOD_NO_CONVERT = "0";

    /**
     * Convert method which indicates that no search is to be performed,
     * instead [namespace]{[class_name]}:Id is generated as moid from a business key
     */
    public static final String CONVERTMETHOD_DIRECT_CONVERT = "1";

    /**
     * Convert method indicating that a database search is to be performed
     * on the given search criteria. Matching moid is set from the result
     * of the search.
     */
    public static final String CONVERTMETHOD_NESEARCH_CONVERT = "2";

    /**
     * Name of the table search interface.
     */
    public static final String CN_SEARCHMBEAN = "no.dravivio.mgt.query.mbean.FilteredTableQuery";

    /**
     * Indicates how conversion from business key to moid and opposite should
     * be performed
     */
    private String convertMethod;
    /**
     * Constructor
     *
     * @param convertMethod CONVERTMETHOD_*
     */
    public BusinessKeyMoidConverter(String convertMethod)
    {
        this.convertMethod = convertMethod;
    }

    /**
     * Converts the business key to a moid based on the business key
     * conversion method.
     *
     * @param constraint    Search constraint for the attribute
     * @param retValue      The value this is set into moid
     * @param prevValue     Previous value
     * @param businessKey   Value of the business key
     */
    public void convertToMoid(
            AxxIntSearchConstraint constraint,
            AxxSearchInteger retValue,
            AxxSearchInteger prevValue,
            Object businessKey)
    {
        // Methods are matched with constant.equals, so a null or unknown convert method falls
        // through every branch and leaves retValue untouched.
        if (CONVERTMETHOD_DIRECT_CONVERT.equals(convertMethod)) {
            // Generate from value
            String className = constraint.getClassName();
            String oid       = constraint.getOid();

            MOID currentNe = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
            // Create new MOID with simple id
            MOID moid = new MOID(className, oid+":"+retValue.getValue(), currentNe.getResourceId());
            retValue.setMoid(moid.toString());
        }
        else if (CONVERTMETHOD_NO_CONVERT.equals(convertMethod)) {
            // No conversion
            retValue.setMoid(MOID.NULL.toString());
        }
        else if (CONVERTMETHOD_NESEARCH_CONVERT.equals(convertMethod)) {
            // Do a check if the value exists in database
            convertBusinessKeyToMOID(retValue, prevValue, constraint, businessKey);
        }
    }

    /**
     * Converts the moid to a business key value based on the business key
     * conversion method. BusinessKey value is set directly into the provided
     * wrappedValue.
     *
     * @param constraint      Search constraint for the attribute
     * @param wrappedValue    Moid to get BK from
     */
    public void convertToBusinessKey(
            AxxIntSearchConstraint    constraint,
            AxxSearchInteger  wrappedValue)
    {

        String strMoid = wrappedValue.getMoid();
        // A value with no moid keeps whatever business key it already holds.
        if (strMoid == null) {
            // No moid, nothing to convert
            return;
        }
        MOID moid = MOID.createMOID(strMoid);
        if (CONVERTMETHOD_DIRECT_CONVERT.equals(convertMethod)) {
            // generate from moid (index)
            if (moid instanceof MOID || moid instanceof GUIMOID) {
                int idx = constraint.getBusinessKeyIndex();
                // Index positions start at 1, so a zero or negative configured index falls back to
                // the first one.
                if (idx < 1) {
                    idx = 1;
                }
                String index = MOIDUtil.getIndexAt(moid, idx);
                if (index != null) {
                    // The index must be a decimal long, or parseLong throws NumberFormatException
                    // out of this method. A missing index leaves the value unchanged.
                    Number businessKey = Long.parseLong(index);
                    wrappedValue.setValue(businessKey);
                }
            }
        }
        else if (CONVERTMETHOD_NO_CONVERT.equals(convertMethod)) {
            // Ignore
        }
        else if (CONVERTMETHOD_NESEARCH_CONVERT.equals(convertMethod)) {
            // Must do lookup in a Table
            Object res = convertMOIDToBusinessKey(wrappedValue, constraint, moid);
            // A null result leaves the old value; on success convertMOIDToBusinessKey has already
            // set it.
            if (res != null) {
                wrappedValue.setValue((Number)res);
            }
        }
    }

    /**
     * If the Business Key is specified, this method will find the corresponding
     * MOID and subsequently set it into the provided AxxSearchInteger
     *
     * @param wrappedValue    The wrapped value to keep in (current)
     * @param prevValue       Previous AxxSearchInteger, in case setting new value fails.
     * @param constraint      The Axx Attribute Constraint
     * @param businessKey     The Business Key (this is value on integer)
     *
     * @return The AxxSearchInteger holding the new (or old) MOID.
     */
    protected Object convertBusinessKeyToMOID(
            AxxSearchInteger wrappedValue,
            AxxSearchInteger prevValue,
            AxxIntSearchConstraint constraint,
            Object businessKey)
    {

        // Get the Search MBean for lookup of moid
        MOID currentNe = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
        // Uses the first registered query MBean for the current equipment, so at least one must
        // exist.
        MOIDList moids = IMLookup.getMS().queryMBeans(
                new MOID(CN_SEARCHMBEAN,
                "filteredTableQuery",
                currentNe.getResourceId())
            );
        FilteredTableQueryMBean queryMBean =
            (FilteredTableQueryMBean)
                IMLookup.createProxy(moids.get(0));

        String className    = constraint.getClassName();
        String businessKeyName = constraint.getSearchAttribute();

        // Create an expression to match against Attribute
        int opType = 1;
        AVLFExpression exp = new AVLFExpression(opType);
        exp.addEquals(businessKeyName, businessKey);
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.addAVLFExpression(exp);

        // Do the actual lookup of the MOID
        AxxIterator<?> res =
            queryMBean.getTableRows(className, where);
        Object moid = null;
        // Only the first matching row counts; further rows with the same key value are ignored.
        if (res != null && res.hasNext()) {
            MoAttributeList mo = (MoAttributeList)res.next();
            moid = mo.getMOID();
        }
        // When no row matches, the user is told and both moid and value roll back to prevValue, so
        // the field keeps its earlier pairing instead of a key with no moid.
        if (moid == null) {
            String errMsg =
                businessKeyName +
                "=" +
                businessKey+
                " does NOT exist for " +
                className;

            // Tell the user that the referenced key does not exist
            JOptionPane.showMessageDialog(null, errMsg);
            // Set previous moid and value
            moid = prevValue.getMoid();
            wrappedValue.setValue((Number)prevValue.getValue());
        }
        // prevValue may carry no moid either, in which case the moid is cleared.
        if (moid == null) {
            wrappedValue.setMoid(null);
        }
        else {
            wrappedValue.setMoid(moid.toString());
        }
        // Returns the updated wrapper itself, not the moid.
        return wrappedValue;
    }

    /**
     * Gets the Business Key Value from a moid if it is found.
     *
     * @param wrappedValue    The value to keep in
     * @param constraint      The Axx IAxxConstraint
     * @param moid            The MOID to extract from
     *
     * @return Value of businessKey (may be null, if lookup failed)
     */
    protected Object convertMOIDToBusinessKey(
            AxxSearchInteger wrappedValue,
            AxxIntSearchConstraint constraint,
            Object moid)
    {
        // A null MOID or one that is null-valued yields null without touching wrappedValue.
        if ((moid != null) && !((MOID)moid).isNull()) {
            String businessKeyName = constraint.getSearchAttribute();
            AttributeList result = null;
            Object retValue = null;
            try {
                ManagementServer ms = MgtUtil.getInstance().getMgtService();
                MOIDList moidList = ms.queryMBeans((MOID)moid);
                // The MBean is created when not yet registered so that getAttributes below can
                // read it.
                if (moidList == null || moidList.isEmpty()) {
                    // Must create the MBean because it is not there
                    ms.create((MOID)moid, null, null);
                }
                result = ms.getAttributes((MOID)moid, new String[]{businessKeyName});
            }
            catch (Exception e) {
                // Any failure is logged and shown, and result stays null so the method returns
                // null. The dialog is posted with invokeLater so it opens on the Swing event
                // thread whichever thread calls this.
                final String errMsg = "Failed to get ID for MOID: " + moid;
                Logger.getLogger().error(errMsg, e);
                try {
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                            JOptionPane.showMessageDialog(null, errMsg);
                        }
                    });
                }
                catch (Exception exc) {
                    // ignore
                }
            }
            if (result != null && !result.isEmpty()) {
                Attribute att = result.getAttribute(businessKeyName);
                if (att != null) {
                    // AxxInteger and Number values are unwrapped, plain numbers widened to long.
                    // Other types pass through unchanged and must still be a Number for the cast
                    // below.
                    if (att.getValue() instanceof AxxInteger) {
                        // Get the proper value out of it
                        retValue = ((AxxInteger)att.getValue()).getValue();
                    }
                    else if (att.getValue() instanceof Number) {
                        retValue = ((Number)att.getValue()).longValue();
                    }
                    else {
                        retValue = att.getValue();
                    }
                }
            }
            if (retValue != null) {
                // A value was found, set it into result
                wrappedValue.setValue((Number)retValue);
            }
            return retValue;
        }
        else {
            // No value
            return null;
        }
    }

}
