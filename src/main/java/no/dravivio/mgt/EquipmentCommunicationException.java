package no.dravivio.mgt;

/**
 * Thrown when the network element cannot be reached.
 */
public class EquipmentCommunicationException extends OperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public EquipmentCommunicationException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying failure
	 */
	public EquipmentCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
