package no.dravivio.standin.mgt;

import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.NetworkElementResource;
import no.dravivio.mgt.RID;

/**
 * Stand-in for the management server's container of managed resources: each network element
 * of {@link MgtStore} (a resource with an equipment type) is a resource managed over SNMP, or
 * over XML-RPC when its data gives the protocol "XML" ({@link XmlRpcResourceStandIn}).
 */
public class MBeanContainerStandIn extends DefaultBaseService implements MBeanContainer {

	/** {@inheritDoc} */
	public ManagedResource getMResource(final RID rid) {
		final MgtStore store = MgtStore.getInstance();
		if (store.getEquipmentType(rid) == null) {
			return null;
		}
		if ("XML".equals(store.getEquipmentSetting(rid, "protocol"))) {
			return new XmlRpcResourceStandIn(rid, store);
		}
		return new NetworkElementResource() {
			public RID getRID() {
				return rid;
			}

			public String getEquipmentType() {
				return store.getEquipmentType(rid);
			}

			public String getProtocol() {
				return "SNMP";
			}

			public void delete(MOID moid) {
				if (!store.remove(moid)) {
					throw new InstanceNotFoundException("No object " + moid);
				}
			}
		};
	}

	/** {@inheritDoc} */
	public void resetViewOnlyFeatureCache() {
	}
}
