/*
 * Puts a header separator above a wrapped component in a BorderLayout, and hides or shows that
 * component when the header fires an action. Once the constructor finishes, add calls go into the
 * wrapped component instead of this panel, and removeAll likewise clears only the wrapped
 * component.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.common.lang.TranslationManager;

/**
 * Wraps a component in an expandable/collapsible group with a header.
 */
public class AxxCollapsibleGroup extends JPanel implements ITargetable {

	private static final long serialVersionUID = 6964990965608485881L;
	/**
	 * False while the constructor adds header and comp to this panel itself; true afterwards,
	 * which sends add to comp.
	 */
	private boolean initialized = false;

	protected AxxCollapsableLabelSeparator header = new AxxCollapsableLabelSeparator(TranslationManager.getInstance().getString("$UNTITLED"));

	/**
	 * The wrapped component
	 */
	private Component comp;

	public AxxCollapsibleGroup(Component comp) {
		super(new BorderLayout());
		this.comp = comp;
		add(header, BorderLayout.NORTH);
		add(comp, BorderLayout.CENTER);
		setOpaque(false);
		header.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleExpansion();
			}
		});
		initialized = true;
	}

	// after construction, components are added to the wrapped component
	@Override
	public void add(Component comp, Object constraints) {
		// After construction comp must be a Container, or this cast fails.
		if (initialized) {
			((Container) this.comp).add(comp, constraints);
		} else {
			super.add(comp, constraints);
		}
	}

	/**
	 * A non-null size pins the component to that fixed size and hides it; null clears the pinned
	 * sizes and shows it again.
	 */
	private void setTemporarySize(Dimension size) {
		comp.setPreferredSize(size);
		comp.setMinimumSize(size);
		comp.setMaximumSize(size);
		comp.setVisible(size == null);
		revalidate();
	}

	/**
	 * Reads the header's current state: expanded restores the component, and collapsed pins it to
	 * the panel's preferred width and zero height, e.g. 300 x 0.
	 */
	protected void toggleExpansion() {
		if (header.isExpanded()) {
			setTemporarySize(null);
		} else {
			setTemporarySize(new Dimension(getPreferredSize().width, 0));
		}
	}

	/**
	 * Get the underlying comp.
	 */
	public Component getComponent() {
		return comp;
	}

	/**
	 * Only acts when the state differs, and updates the header first because toggleExpansion reads
	 * it.
	 */
	public void setExpanded(boolean expanded) {
		boolean org = header.isExpanded();
		if (org != expanded) {
			header.setExpanded(expanded);
			toggleExpansion();
		}
	}

	public boolean isExpanded() {
		return header.isExpanded();
	}

	@Override
	public void removeAll() {
		if (comp instanceof Container) {
			((Container) comp).removeAll();
		}
	}

	public void setTitle(String title) {
		header.setText(title);
	}

	/**
	 * Forwards form events to the wrapped component when it is ITargetable; otherwise they are
	 * dropped.
	 */
	public void handleEvent(AxxFormNode source, Object data) {
		if (comp instanceof ITargetable) {
			((ITargetable)comp).handleEvent(source, data);
		}
	}

}
