package no.dravivio.bs.log;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Server-side interface of the audit log. Implemented by the management server.
 */
public interface AuditMBean {

	/**
	 * Get the audit records that pass a filter.
	 * @param filter NotExprFilter
	 * @return iterator over AuditRecordNotifications
	 */
	AxxIterator getAuditRecords(NotExprFilter filter);
}
