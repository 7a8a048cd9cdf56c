package no.dravivio.il.xmlrpc;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.NetworkElementResource;

/**
 * A network element reached over XML-RPC (protocol "XML"). Implemented by the resource objects
 * of the management server.
 */
public interface XmlRpcResource extends NetworkElementResource
{
	/** @return the element's XML-RPC adapter */
	XmlRpcAdapter getAdapter();

	/**
	 * Reads the instances of an MBean class from the element.
	 *
	 * @param className MBean class
	 * @param attributes names of the attributes to read, or null for all
	 * @param where filter and row limit, or null
	 * @param parent only instances below this object, or null
	 * @return rows (MoAttributeList)
	 */
	AxxIterator getIterator(String className, String[] attributes, ManagedResourceWhere where, MOID parent);
}
