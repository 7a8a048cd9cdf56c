package no.dravivio.client.gui;

/**
 * Something that shows a status text and a progress (0-100, -2 busy).
 */
public interface IStatus {

	/** A status that prints to standard output. */
	IStatus systemOutStatus = new IStatus() {
		public void setStatusText(String text) {
			System.out.println(text);
		}

		public void setStatusProgress(int progress) {
		}
	};

	/** Shows a status text. */
	void setStatusText(String text);

	/** Shows a progress. */
	void setStatusProgress(int progress);
}
