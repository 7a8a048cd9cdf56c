package no.dravivio.client.util;

import static org.junit.Assert.assertEquals;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.BusinessKeyMoidConverter;
import no.dravivio.client.startup.BehindLicence;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxSearchInteger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Object labels and context keys: labels from res/config/Moc.xml in the management tree, the
 * MOIDContext keys they are made of, and the business key of a port found through the stand-in's
 * table search and back.
 */
public class MgtUtilLabelTest
{
	private static final RID NE1 = new RID("10.0.0.1");
	private static final MOID PORT1 = new MOID("no.dravivio.im.tech.device.Port", "Port:1.1", NE1);
	private static final MOID PORT2 = new MOID("no.dravivio.im.tech.device.Port", "Port:1.2", NE1);

	/** The tree shows the labels of Moc.xml: "label" (NE name, user id), "mrlabel" (port); else the oid. */
	@Test(timeout = 120000)
	public void treeShowsMocLabels() throws Exception
	{
		BehindLicence.logOn();
		ManagementTree tree = StateListenerManagerTest.openManagementTree();
		assertEquals("NE-1", StateListenerManagerTest.nodeText(tree, new MOID("no.dravivio.im.tech.device.Device", "eqroot", NE1)));
		assertEquals("oper", StateListenerManagerTest.nodeText(tree, new MOID("no.dravivio.coreim.usermgt.User", "oper", new RID("DBResource"))));
		assertEquals("Port 2", MgtUtil.getInstance().getLabel(PORT2));
		assertEquals("Users", MgtUtil.getInstance().getLabel(new MOID("no.dravivio.coreim.usermgt.Users", "Users", new RID("DBResource"))));
	}

	/** The context keys of a port: its own parts, its attributes and those of its NE. */
	@Test(timeout = 120000)
	public void contextKeys() throws Exception
	{
		BehindLicence.logOn();
		MOIDContext c = new MOIDContext(PORT1);
		assertEquals("Port", c.getContext("shortclass"));
		assertEquals("1.1", c.getContext("index"));
		assertEquals("1", c.getContext("slot"));
		assertEquals("Port 1/1", c.getContext("mo.Name"));
		assertEquals("TN", c.getContext("type"));
		assertEquals("NE-1", c.getContext("ne.mo.Name"));
		assertEquals("11", c.getContext("range:2:1-4:10"));
	}

	/**
	 * A port's business key (IfIndex) gives its MOID through the table search of the NE logged on
	 * to, and back.
	 */
	@Test(timeout = 120000)
	public void businessKeyAndMoid() throws Exception
	{
		BehindLicence.logOn();
		AxxIntSearchConstraint constraint = new AxxIntSearchConstraint("IfIndex", PORT1.getClassname(), "Port",
			"IfIndex", BusinessKeyMoidConverter.CONVERTMETHOD_NESEARCH_CONVERT, null);
		BusinessKeyMoidConverter converter = new BusinessKeyMoidConverter(constraint.getConvertMethod());

		AxxSearchInteger value = new AxxSearchInteger(102, constraint);
		converter.convertToMoid(constraint, value, new AxxSearchInteger(0, constraint), Long.valueOf(102));
		assertEquals(PORT2.toString(), value.getMoid());

		AxxSearchInteger shown = new AxxSearchInteger(0, constraint);
		shown.setMoid(PORT1.toString());
		converter.convertToBusinessKey(constraint, shown);
		assertEquals(101L, ((Number) shown.getValue()).longValue());
	}
}
