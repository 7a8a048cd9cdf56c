package no.dravivio.client.gui.ne;

import java.awt.Component;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Combo box of the network elements that have a feature enabled and, optionally, are of one of
 * the given equipment types. The items are the NE root MOIDs, shown by their labels and icons.
 */
public class AxxNeComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * @param feature the feature the NEs must have enabled
	 * @param neTypes the equipment types accepted, or null for all
	 */
	public AxxNeComboBox(String feature, String[] neTypes) {
		super();
		List<String> types = neTypes == null ? null : Arrays.asList(neTypes);
		MOIDList nes = MgtUtil.getInstance().getNeRoots(feature);
		if (nes != null) {
			Iterator<MOID> i = nes.iterator();
			while (i.hasNext()) {
				MOID ne = i.next();
				if (types == null || types.contains(MgtUtil.getInstance().getNeType(ne))) {
					addItem(ne);
				}
			}
		}
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof MOID) {
					GUIMOID g = GUIMOID.getInstance((MOID) value);
					setText(g.getLabel());
					setIcon(g.getIcon());
				}
				return this;
			}
		});
	}

	/**
	 * @return the selected NE, or null
	 */
	public MOID getSelectedNE() {
		Object o = getSelectedItem();
		return o instanceof MOID ? (MOID) o : null;
	}
}
