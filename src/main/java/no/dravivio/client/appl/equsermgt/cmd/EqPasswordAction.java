/*
 * Action that changes the current user's password on the selected network element. execute posts
 * work to the Swing event thread: it reads the NE from Env under "EQUIPMENT.MOID", picks the
 * dialog mode from the length of the stored RPC password, and opens a PasswordDialog with this
 * action as its callback. call then receives the entered passwords. If an old password was given,
 * it calls changePassword on the NE's UserManagement MBean; if not, it writes the "Password"
 * attribute of the current user's row directly. Failures in call are logged and shown in an error
 * dialog.
 */
package no.dravivio.client.appl.equsermgt.cmd;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.PasswordDialog;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.val.AxxString;
import no.dravivio.il.axxrpc.AxxRpcAdapter;
import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.security.UserManagementMBean;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

public class EqPasswordAction extends AxxAction implements ICallback
{
	private static final String USERMGT_BEAN = "no.dravivio.im.tech.security.UserManagement";

	private static final String USER = "no.dravivio.im.vines.security.User";

	public EqPasswordAction()
	{
		super("EqPassword", "Change Current User Password",
				"Change the current users password on NE");
	}
	@Override
	public AxxResult execute(AxxParam param)
	{
		// Returns OK at once; the dialog appears later, and the outcome of the change is reported
		// only through call.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				MOID ne = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
				if (ne == null)
				{
					appContext.showErrorDialog("NE Password", "No selected NE!");
					return;
				}
				String equipType = MgtUtil.getInstance().getNeType(ne);
				// The RPC adapter is looked up by the NE's resource id and equipment type; its
				// stored password only decides typeOld here.
				String pwd = AxxRpcAdapter.getInstance(ne.getResourceId().toString(), equipType).getPassword();
				boolean typeOld = pwd.length()>=6; //if 6 or more, old equipment else new equipment
				
				PasswordDialog d = new PasswordDialog(appContext.getDesktopWindow(), null, EqPasswordAction.this,
						typeOld,
						true,
						true,
						true,
						6);

				d.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
				d.initConfig();
				d.setVisible(true);
			}
		});
		return OK;
	}

	/**
	 * Expects data to be a String array with the old password at index 0 and the new one at index
	 * 1. The NE is read from Env again, so the change goes to whichever NE is selected when call
	 * runs.
	 */
	public void call(Object data)
	{
		try
		{
			MOID ne = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
			if (ne == null)
			{
				appContext.showErrorDialog("NE Password", "No selected NE!");
			}
			else
			{
				MOID qm = new MOID(USERMGT_BEAN, null, ne.getResourceId());

				// queryOne finds the UserManagement instance for this NE's resource id; the query
				// MOID leaves the instance part null.
				MOID userMgtMoid = IMLookup.queryOne(qm);
				UserManagementMBean userMgt = (UserManagementMBean)MgtUtil.getInstance().getMBeanProxy(userMgtMoid);

				String[] pwds = (String[])data;
				if (pwds[0].length() == 0)
				{				
					// no old password given: set the password attribute of the current user directly
					MOID user = getCurrentUserMOID(ne);
					if (user == null)
						throw new Exception("Current user was not found on the NE");
					Attribute newPwd = new Attribute("Password", pwds[1]);
					IMLookup.getMS().setAttribute(user, newPwd);
				}
				else
					// changing password normally
					userMgt.changePassword(pwds[0], pwds[1]);
			}
		}
		catch (Exception e)
		{
			String error = "Changing password failed!\n" + e.getMessage();
			appContext.error(error, e);
			appContext.showErrorDialog("NE Password", error);
		}
	}
	/**
	 * Compares the user name held by the RPC adapter with the "UserName" of each row in the "User"
	 * table of UserManagement instance "221". Returns null when no row matches or any step throws,
	 * and call turns that null into "Current user was not found on the NE".
	 */
	private MOID getCurrentUserMOID(MOID ne)
	{
		String equipType = MgtUtil.getInstance().getNeType(ne);
		String currentUser = AxxRpcAdapter.getInstance(ne.getResourceId().toString(), equipType).getUser();
		MOID usermgtMOID = new MOID("no.dravivio.im.vines.security.UserManagement", "221", ne.getResourceId());
		MOID userMOID = null;
		TableRef usersRef = null;
		try
		{
			try
			{
				// If instance "221" does not exist yet, it is created with null arguments and the
				// table reference is read again; a second failure falls to the outer catch.
				usersRef = (TableRef) MgtUtil.getInstance().getAttribute(usermgtMOID, "User");
			}
			catch (InstanceNotFoundException e1)
			{
				// creating MO "221"
				MgtUtil.getInstance().getMgtService().create(usermgtMOID, null, null);
				usersRef = (TableRef) MgtUtil.getInstance().getAttribute(usermgtMOID, "User");
			}
			AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(usersRef.getMoid(), MgtUtil
					.getInstance().getMgtService());
			if (tableBean != null)
			{
				MOID[] rows = tableBean.getRows();
				String username = null;
				for (int i = 0; i < rows.length; i++)
				{
					// The value is accepted as a plain String, an Attribute or an AxxString, each
					// reduced to a String before the comparison.
					Object usr = MgtUtil.getInstance().getAttribute(rows[i],
							"UserName");
					if (usr instanceof String)
						username = (String) usr;
					else if (usr instanceof Attribute)
						username = ((Attribute) usr).getValue().toString();
					else if (usr instanceof AxxString)
						username = ((AxxString) usr).getValue().toString();
					if (currentUser.equals(username))
					{
						userMOID = rows[i];
						break;
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return userMOID;
	}
}
