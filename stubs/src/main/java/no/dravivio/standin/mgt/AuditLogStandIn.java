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
 * management server stand-in (its store's invocations), oldest first. The store sends each record
 * as a notification when it records the operation.
 */
public class AuditLogStandIn extends DefaultBaseService implements AuditMBean {

	/** {@inheritDoc} */
	public AxxIterator getAuditRecords(NotExprFilter filter) {
		List<Object> records = new ArrayList<Object>();
		List<MgtStore.Invocation> done = MgtStore.getInstance().getInvocations();
		for (int i = 0; i < done.size(); i++) {
			AuditRecordNotification n = auditRecord(i + 1, done.get(i));
			if (filter == null || filter.match(n)) {
				records.add(n);
			}
		}
		return new ListIterator(records);
	}

	/**
	 * @param sequence the record's number (1 for the first operation)
	 * @param inv the operation
	 * @return its audit record, with the operation and its arguments as the changed attributes
	 */
	static AuditRecordNotification auditRecord(int sequence, MgtStore.Invocation inv) {
		String attributes = inv.operation + Arrays.toString(inv.params);
		AuditRecordNotification n = new AuditRecordNotification(inv.moid, sequence, attributes);
		n.put("Attributes", attributes);
		return n;
	}
}
