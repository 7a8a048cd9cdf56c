package no.dravivio.standin.mgt;

import java.util.ArrayList;

import no.dravivio.bs.log.AuditMBean;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Stand-in for the server's audit log: it holds no records.
 */
public class AuditLogStandIn extends DefaultBaseService implements AuditMBean {

	/** {@inheritDoc} */
	public AxxIterator getAuditRecords(NotExprFilter filter) {
		return new ListIterator(new ArrayList<Object>());
	}
}
