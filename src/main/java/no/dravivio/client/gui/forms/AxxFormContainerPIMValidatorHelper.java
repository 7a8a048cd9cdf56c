package no.dravivio.client.gui.forms;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.forms.nodes.Attribute;
import no.dravivio.client.gui.forms.nodes.ParagraphLink;
import no.dravivio.client.gui.forms.nodes.Table;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.im.util.PIMUtil;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;

public class AxxFormContainerPIMValidatorHelper {

	/**
	 * A ParagraphLink gets the large warning icon when its resolved command points outside the
	 * PIM, and an Attribute gets the small one when it has no property constraint or its
	 * constraint is not visible.
	 */
	public static void decorateNodesProbablyNotInPIM(String eqtype, AxxFormNode node, AxxFormModel model){		
		if (node instanceof ParagraphLink) {
			String command = (String)node.getProperty("command"); //$NON-NLS-1$

			boolean removed = commandReferencesClassNotInPim(eqtype, CommandManager.resolveContext(command, model));

			if (removed) {
				node.setProperty("icon", "32x32/Warning.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (node instanceof Attribute) {
			PropertyConstraint pc = node.getPropertyConstraint();
			if (pc == null || !pc.isVisible()) {
				node.setProperty("icon", "16x16/Warning.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Walks up the parent chain and returns true as soon as a node has a non-null "target"
	 * property, or false once the root's null parent is reached.
	 */
	private static boolean isHaveTarget(AxxFormNode node) {
		if (node == null) {
			return false;
		}
		
		Object target = node.getProperty("target"); //$NON-NLS-1$
		if (target != null) {
			return true;
		}
		
		return isHaveTarget(node.getParent());
	}

	public static boolean isRemoved(String eqtype, AxxFormNode node, AxxFormModel model) {
		String attName = node.getId();
		// The class name must match exactly, so subclasses of Attribute fall through to the later
		// branches, as do attributes with a null or empty id.
		if (attName != null && !"".equals(attName) && node.getClass().getName().equals(Attribute.class.getName())) { //$NON-NLS-1$

			if (isHaveTarget(node)) {
				return false;
			}

			return !PIMUtil.attributePartOfPIM(eqtype, node.getMOID().getClassname(), attName);
		} else if (node instanceof ParagraphLink) {
			String command = (String)node.getProperty("command"); //$NON-NLS-1$
			if (command == null) {
				return false;
			}
			return commandReferencesClassNotInPim(eqtype, CommandManager.resolveContext(command, model));
		} else if (node instanceof Table) {
			String id = node.getId();
			MOID moid = ((Table)node).getMOID();
			
			// A table without a MOID has nothing to look up and counts as removed.
			if (moid == null) {
				return true;
			}
			return !PIMUtil.attributePartOfPIM(eqtype, moid.getClassname(), id);
		}

		return false;
	}

	private static boolean commandReferencesClassNotInPim(String eqtype, String command) {
		// Commands that still hold the "[?]" placeholder are not judged and count as present.
		if (command.contains("[?]")) {
			return false;
		}

		if (command.startsWith("form://")) { //$NON-NLS-1$

			Address addr = new Address(command);

			MOID targetMoid = addr.getMOID();
			// A missing MOID, or one whose text is MOID[NULL], counts as outside the PIM.
			if (targetMoid == null || "MOID[NULL]".equals(targetMoid.toString())) {
				return true;
			}
			
			if (!PIMUtil.classPartOfPIM(eqtype, targetMoid.getClassname())) {
				return true;
			}
		}else if (command.startsWith("object://")) { //$NON-NLS-1$

			Address addr = new Address(command);

			MOIDPath path = addr.getMOIDPath();

			// Without a path, a null MOID counts as removed, but a MOID[NULL] one is let through.
			if (path == null) {
				MOID targetMoid = addr.getMOID();
				if (targetMoid != null && !"MOID[NULL]".equals(targetMoid.toString())) {
					if (!PIMUtil.classPartOfPIM(eqtype, targetMoid.getClassname())) {
						return true;
					}
				}else if (targetMoid == null) {
					return true;
				}
			} else {
				MOID parentMoid = path.getParent();
				MOID targetMoid = addr.getMOID();
				// When the path has no parent or the parent is a table, the target's class is
				// checked. Otherwise, only a table target is checked, using its object id as an
				// attribute of the parent class.
				if(parentMoid == null || parentMoid.getClassname().equals(AxxMBTable.class.getName())){
					if (targetMoid != null && !"MOID[NULL]".equals(targetMoid.toString())) {
						//check is class of table target exists in pim
						if (!PIMUtil.classPartOfPIM(eqtype, targetMoid.getClassname())) {
							return true;
						}
					}
				}else {
					if (targetMoid != null && targetMoid.getClassname().equals(AxxMBTable.class.getName())) {
						String attName = targetMoid.getObjectId().getId();
						//to remove related objects parts in table ids, e.g fileName.EventRegReplComputerInfo_ref
						
						int dot = attName.indexOf("."); //$NON-NLS-1$
						if (dot != -1) {
							attName = attName.substring(0, dot);
						}
						if (!PIMUtil.attributePartOfPIM(eqtype, parentMoid.getClassname(), attName)) {
							return true;
						}
					}
				}
			}
		}

		// Other schemes, and any address that passes every check, end here as present.
		return false;
	}	
	
}
