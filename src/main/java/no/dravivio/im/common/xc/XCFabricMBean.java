package no.dravivio.im.common.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;

/**
 * The cross-connection fabric of a network element (served by the management server).
 */
public interface XCFabricMBean
{
	/**
	 * @param type cross-connection type
	 * @return the attributes a query of that type can select
	 */
	MBeanAttributeInfo[] getSelectInfo(int type);

	/**
	 * @param type cross-connection type
	 * @param select names of the attributes to return
	 * @param where filter
	 * @return rows (AttributeList)
	 */
	AxxIterator query(int type, String[] select, XcWhere where);

	/**
	 * @param type cross-connection type
	 * @param xcs the cross-connections to create
	 * @param feedback receives progress messages
	 * @return the results
	 */
	AxxIterator batchCreate(int type, AttributeList[] xcs, IStatusFeedback feedback);
}
