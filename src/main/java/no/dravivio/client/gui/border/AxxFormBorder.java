package no.dravivio.client.gui.border;

import no.dravivio.client.gui.EntryBorder;

/**
 * One-pixel frame around tables and lists in forms (drawn as an {@link EntryBorder}).
 */
public class AxxFormBorder extends EntryBorder {

	private static final long serialVersionUID = 1L;
}
