package no.dravivio.client.gui.configuration;

import java.util.StringTokenizer;

import javax.swing.JComponent;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

/**
 * Static helpers that check features, licenses, system type and conditions against the equipment
 * currently logged on (EQUIPMENT.MOID).
 */
public class ConfigUtils {
	
	private static Logger log = Logger.getLogger(ConfigUtils.class);
	
	
	private ConfigUtils() {
		
	}

	/**
	 * Enables the component if the feature is enabled on the current equipment.
	 * 
	 * @param component
	 * @param featureID
	 */
	public static void processFeature(JComponent component, String featureID) {

		// No equipment logged on leaves the component disabled.
		MOID equipmentID = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
		
		boolean featureEnabled = false;
        if (equipmentID != null) {
        	featureEnabled = MgtUtil.getInstance().getMgtService().isEnabled(equipmentID, featureID);
        }        
        component.setEnabled(featureEnabled);
	}
	
	/**
	 * Process the AxxAction
	 * Enables or disables the action according to its feature dependencies.
	 */
	public static void processFeature(AxxAction action) {
		boolean negate=false;
		String featureID=action.getFeatureDependency();//get the FeatureIDs from ".xml"
		if (featureID!=null){
			String[] feature = featureID.split(",");
	        boolean isEnabled = false;
	        
			// Ids are alternatives: the loop ends at the first one that leaves the action enabled,
			// so the last one evaluated decides. For "A,B" the action is enabled if A is,
			// otherwise B decides.
			for (int i = 0; (i < feature.length) && !isEnabled; i++) {
				negate=false;
				if (feature[i].startsWith("!")){
					feature[i]=feature[i].substring(1);
					negate=true;
				}
				MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID"); //get the current logged on MOID of the Equipment
		        MgtUtil util = MgtUtil.getInstance();
		        if (util != null) {
		        	Feature f = util.getMgtService().getFeature(equipmentID,feature[i]);
		        	// An unauthorized feature disables the action, or enables it when negated with
		        	// "!".
		        	if (f.isAuthorized()){
		        		action.setEnabled(negate?!f.isEnabled():f.isEnabled());
		        	}else
		        		action.setEnabled(negate);
		        } else {
		        	// Without MgtUtil the action is always disabled.
		        	action.setEnabled(false);
		        }
		        isEnabled = action.isEnabled();
			}
		}        
	}
	
	/**
	 * Returns true or false if the Feature is present in the FeatureMask
	 * 
	 * @param feature comma separated feature ids
	 */
	public static boolean isFeaturePresent(String feature){
		// Every listed feature must be present; one described as "Not installed" makes the result
		// false. Without MgtUtil every feature counts as present.
		String[] featurePrecense = feature.split(",");
		
		for (int i=0; i<featurePrecense.length; i++) {
			
			MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID"); //get the current logged on MOID of the Equipment
			
			MgtUtil util = MgtUtil.getInstance();
			
			if (util != null) {
				Feature f = util.getMgtService().getFeature(equipmentID, featurePrecense[i]);
				if (f.getDescription().equals("Not installed")) {
					return false;
				}
				
			}
			
		}
		
		return true;
	}

	public static boolean hasAnyLicense(String featureID) {
		if (featureID != null) {
			String[] features = featureID.split(",");
			for (int i = 0; i < features.length; i++) {
				if (hasLicense(features[i])) {
					return true;
				}
			}
		} else {
			// A null id means no restriction, since hasLicense returns true for null.
			return hasLicense(featureID);
		}
		return false;
	}

	/**
	 * Returns the true or false if the Feature has a license 
	 * according to the mgt.
	 * 
	 * @param featureId feature id, optionally prefixed with "!" to negate
	 */
	public static boolean hasLicense(String featureId) {

		boolean negate = false;
		// Starts as licensed, so a null id, a missing MgtUtil or a feature that is not present all
		// count as licensed before negation.
		boolean lic = true;

		if (featureId != null) {
			MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
			MgtUtil util = MgtUtil.getInstance();
			if (util != null) {
				if (featureId.startsWith("!")) {
					featureId = featureId.substring(1);
					negate = true;
				}
				if (isFeaturePresent(featureId)) {
					Feature f = util.getMgtService().getFeature(equipmentID, featureId);
					if (f.isAuthorized()) {
						// Only a feature that needs a license and has none installed fails; an
						// authorized feature without a license requirement passes.
						if (f.isLicensed() && !f.isLicenseInstalled()) {
							lic = false;
						}
					} else {
						lic = false;
					}
				}
			}
		}

		// Negation is applied last, so "!X" is true exactly when X is not licensed.
		return negate ? !lic : lic;	

	}

	/**
	* Checks if the SystemList contains "Craft" and this is a craft client.
	* 
	* @param systemList comma separated system names
	*/
	public static boolean checkSystem(String systemList){
		// Only a "craft" entry can match, compared case-insensitively after trimming, and only on
		// a craft client.
		StringTokenizer st=new StringTokenizer(systemList,",");
		while(st.hasMoreTokens()){
			String sys=st.nextToken().toLowerCase().trim();
			if ("craft".equals(sys) && MgtUtil.isCraft())
				return true;
		}
		return false;
	}

    /**
     * Checks a condition boolean expression
     * Test condition True or false
     * 
     * @param condition test
     * @param context context
     * @return true if the condition holds or is null
     */
    public static boolean checkCondition(String condition, IContextProvider context)
    {
		if (condition != null) {
        	String resolvedCondition;
			resolvedCondition = CommandManager.resolveContext(condition, context);
        	
        	try {
            if (!resolvedCondition.startsWith("MOID[")) 
            	return false;

			final int EQUAL = 1, NOT_EQUAL = 2; //the operator codes
			int operator=0;		
			
            //get the moid and attribute from expression
            int pos = resolvedCondition.indexOf("].");
            
            // The expected form after resolution is MOID[...].attribute==value or !=value. For
            // "MOID[1].state==up", moidStr is "MOID[1]", att is "state" and val is "up".
            String moidStr = resolvedCondition.substring(0, pos + 1);
            MOID moid = MOID.createMOID(moidStr);
            // "==" is looked for first; "!=" only counts when no "==" follows the MOID.
            int op=resolvedCondition.indexOf("==",pos);
            if(op==-1){
            	op=resolvedCondition.indexOf("!=",pos);
            	if (op!=-1)
            		operator=NOT_EQUAL;
            }else{
            	operator= EQUAL; 
            	
            }
            if (operator<=0) return false; //no implementation of other operators yet        
            String att=resolvedCondition.substring(pos+2,op);
            att=att.trim();
            String val=resolvedCondition.substring(op+2);
            val=val.trim();
            
            // Check value
            Object res = MgtUtil.getInstance().getAttribute(moid, att);
            
            // A missing attribute fails both == and !=.
            if(res==null)
                return false;
            
            
			// Enum attributes are compared by label, all others by toString.
			if (res instanceof AxxEnum){
				AxxEnum e=(AxxEnum)res;
				boolean eq=val.equals(e.getLabel());
				return (operator==EQUAL)?eq:!eq;
			}
            
            boolean eq=val.equals(res.toString());

            return (operator==EQUAL)?eq:!eq;

        } catch (Exception ex) {
            // Any parse or lookup failure is logged and treated as false.
            log.error("Unable to check condition: " + resolvedCondition, ex);
        }
        return false;
			}
		// A null condition always holds.
		return true;
	}
}
