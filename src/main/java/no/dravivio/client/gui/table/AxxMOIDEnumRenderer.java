package no.dravivio.client.gui.table;

/**
 * Renders the items of a MOID enum combo box: MOIDs with their icon and label, other labels as
 * text.
 */
public class AxxMOIDEnumRenderer extends GUIMOIDRenderer {

	private static final long serialVersionUID = 1L;
}
