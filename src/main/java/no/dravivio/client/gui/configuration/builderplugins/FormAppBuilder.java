/*
 * Turns an "app" tag into a CommandAction, or returns null when the tag's system, license or
 * feature-presence checks fail. The attributes supply the id, the translated name and description,
 * the icon, shortcut, mnemonic and command text. The action then gets the application context, a
 * threaded flag and a condition. When a feature id is given, ConfigUtils also handles a feature
 * dependency.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class FormAppBuilder extends ResourceBuilder {

	/**
	 * Constructor<br/>
	 */
	public FormAppBuilder()
	{
		super("app");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object build(TagData data)
	{
		Env atts = data.getAttributes();
		String system=atts.getString("system",null);
        // A missing system attribute lets the app be built on any system.
        if(system!=null && !ConfigUtils.checkSystem(system))
        {
            return null;
        }
        String featureID=atts.getString("featureid");
        if(featureID!=null && featureID.startsWith("!"))
        {
        	if(!ConfigUtils.hasAnyLicense(featureID)) return null;
        }else if(!ConfigUtils.hasAnyLicense(featureID)) return null;
        String featurePresence=atts.getString("featurepresence");
        if(featurePresence!=null && !ConfigUtils.isFeaturePresent(featurePresence)) return null;
		String condition = atts.getString("condition", null);
		TranslationManager trsmgr = TranslationManager.getInstance();
		String id = atts.getString("id");
		String actionId = atts.getString("actionid");
		String name = trsmgr.getString(atts.getString("name"));
		String icon = atts.getString("icon");
		String desc = trsmgr.getString(atts.getString("description"));
		String action = atts.getString("action");
		String mnemonic = atts.getString("mnemonic");
		mnemonic = (mnemonic != null ? trsmgr.getString(atts.getString("mnemonic")) : mnemonic);
		String shortcut = atts.getString("shortcut");
		boolean threaded = atts.getBoolean("threaded", false);
		if (action != null)
		{
			// The %menuitem.id% placeholder in the command is replaced by this tag's id; for
			// example, "open %menuitem.id%" with id "x" becomes "open x".
			action = action.replaceAll("%menuitem.id%", id);
		}

		char ch = 0;
		if (mnemonic != null)
		{
			// Only the first character of the translated mnemonic is used; without a mnemonic it
			// stays as character 0.
			ch = mnemonic.charAt(0);
		}
		// When actionid is present it replaces id as the action's identifier, but id still fills
		// the placeholder above.
		CommandAction commandAction = new CommandAction((actionId != null ? actionId : id), name, icon, desc, shortcut, ch, action);
		commandAction.setContextProvider(ApplicationManager.getInstance().getContext());
		commandAction.setRunThreaded(threaded);
		// An action with no command, or with %ENV.ACTIVE% in its command, starts disabled.
		if (action == null || (action != null && action.indexOf("%ENV.ACTIVE%") != -1))
		{
			commandAction.setEnabled(false);
		}
		commandAction.setCondition(condition);

		if(featureID!=null)
		{
			commandAction.setFeatureDependency(featureID);
			ConfigUtils.processFeature(commandAction);
		}
		return commandAction;
	}

}
