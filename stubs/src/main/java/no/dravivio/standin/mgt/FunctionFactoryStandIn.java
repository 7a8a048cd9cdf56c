package no.dravivio.standin.mgt;

import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;

/**
 * Stand-in for the server's function factory: the values are the {@code function} entries of
 * the data file of {@link MgtStore} (for example group "BRANDING_PROPERTIES").
 */
public class FunctionFactoryStandIn extends DefaultBaseService implements FunctionFactoryMBean {

	/** {@inheritDoc} */
	public Object getValue(String group, String name) {
		return MgtStore.getInstance().getFunctionValue(group, name);
	}
}
