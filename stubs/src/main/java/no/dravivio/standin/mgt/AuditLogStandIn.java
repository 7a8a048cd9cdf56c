package no.dravivio.standin.mgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.dravivio.bs.log.AuditMBean;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.notification.AuditRecordNotification;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Stand-in for the server's audit log: one record per operation that clients invoked on the
 * management server stand-in (its store's invocations), oldest first.
 */
public class AuditLogStandIn extends DefaultBaseService implements AuditMBean {

	/** {@inheritDoc} */
	public AxxIterator getAuditRecords(NotExprFilter filter) {
		List<Object> records = new ArrayList<Object>();
		List<MgtStore.Invocation> done = MgtStore.getInstance().getInvocations();
		for (int i = 0; i < done.size(); i++) {
			MgtStore.Invocation inv = done.get(i);
			AuditRecordNotification n = new AuditRecordNotification(inv.moid, i + 1,
					inv.operation + Arrays.toString(inv.params));
			if (filter == null || filter.match(n)) {
				records.add(n);
			}
		}
		return new ListIterator(records);
	}
}
