package no.dravivio.client.gui;

import no.dravivio.common.Logger;
import no.dravivio.common.Operation;

/**
 * A piece of work queued on an application's thread (see {@link ApplicationContext#addOp}).
 * The context sets {@link #appContext} when the operation is queued.
 */
public abstract class AppOperation extends Operation {

	/** Result of a successful operation. */
	public static final Object SUCCESS = Boolean.TRUE;
	/** Result of a failed operation. */
	public static final Object ERROR = Boolean.FALSE;

	/** Logger of the operations. */
	protected Logger log = Logger.getLogger(getClass());

	/** The context the operation runs for. */
	protected ApplicationContext appContext;

	/** Sets the context the operation runs for. */
	public void setApplicationContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}
}
