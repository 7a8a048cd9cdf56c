/*
 * Static helpers that decide whether GUI actions and components are available for the current
 * equipment, whose MOID is read from Env under EQUIPMENT.MOID on each call. processFeature sets
 * the enabled state from feature flags returned by the management service. hasLicense and
 * hasAnyLicense check license state, with isFeaturePresent as a gate, and checkSystem matches a
 * comma-separated system list. checkCondition evaluates AND-joined text clauses against live MO
 * attribute values or integer literals, using opPattern to find operators and the two private
 * helpers for numeric comparisons. No state is kept between calls apart from the logger and the
 * compiled pattern.
 */
package no.dravivio.client.gui.configuration;

import java.util.EnumSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class ConfigUtils {

	private static Logger log = Logger.getLogger(ConfigUtils.class);
	
    /**
     * Finds, after optional spaces, the first two consecutive characters that are neither letters
     * nor digits. Group 1 is the operator, such as == in eqSWVer == R2C0.
     */
    private static Pattern opPattern = Pattern.compile(" *([^a-z0-9]{2})", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Processes the specified feature(ID) on the specified component. The
	 * operation may either enable or disable the component.
	 * 
	 * @param component
	 * @param featureID
	 */
	public static void processFeature(JComponent component, String featureID) {
		// The component is disabled when no equipment MOID is set in Env; otherwise its state
		// follows the service's isEnabled answer.
		MOID equipmentID = (MOID) 
			Env.getInstance().getObject("EQUIPMENT.MOID");
		
		boolean featureEnabled = false;
		
		if (equipmentID != null) {
			featureEnabled = MgtUtil.getInstance()
				.getMgtService().isEnabled(equipmentID, featureID);
		}
		component.setEnabled(featureEnabled);
	}
	
	/**
	 * Processes the featureID specified on the action.
	 * 
	 * @param action
	 */
	public static void processFeature(AxxAction action) {
		// negate applies only to the entry that starts with "!".
		boolean negate = false;
		String featureID = action.getFeatureDependency();
		
		if (featureID != null) {
			String feature[] = featureID.split(",");
			boolean isEnabled = false;
			
			// Entries are tried in order, and the loop stops at the first one that leaves the
			// action enabled, so the list works as an OR. The state set by the last entry tried is
			// what remains.
			for (int i = 0; i < feature.length && !isEnabled; i++) {
				negate = false;
				
				if (feature[i].startsWith("!")) {
					feature[i] = feature[i].substring(1);
					
					negate = true;
				}
				MOID equipmentID = (MOID) 
					Env.getInstance().getObject("EQUIPMENT.MOID");
			
				MgtUtil util = MgtUtil.getInstance();
				
				if (util != null) {
					Feature f = util.getMgtService().getFeature(
                        equipmentID, feature[i]);
					
					String actionName = action.getName();
					// For an authorized feature, the enabled flag follows the feature and is
					// inverted by a leading !. A disabled feature with additional text gets that
					// text appended to the action name once, because the contains check stops it
					// being added again on later calls.
					if (f.isAuthorized()) {
						action.setEnabled(negate ? !f.isEnabled() : f
								.isEnabled());
						if (!f.isEnabled() && !f.getAdditionalText().isEmpty()) {
							if (!actionName.contains(f.getAdditionalText())) {
									String featureStr = action.getName()
																+ f.getAdditionalText();
								action.setName(featureStr);
							}
						}
					} else if (f.isEnabled() && f.getAdditionalText() != null
							&& actionName.contains(f.getAdditionalText())) {
						// An unauthorized but enabled feature whose text was appended earlier has
						// that text stripped from the name, and the action is enabled again.
						actionName = actionName.replace(f.getAdditionalText(),
								"");
						action.setName(actionName);
						action.setEnabled(true);
					} else if (!f.isAuthorized()
							&& !f.getAdditionalText().isEmpty()) {
						// Any other unauthorized feature with additional text enables the action.
						action.setEnabled(true);
					} else {
						// The remaining cases enable the action only for a negated entry, so !X is
						// enabled when X is unauthorized and has no text.
						action.setEnabled(negate);
					}
				} else {
					// Without a MgtUtil instance the action is disabled, and the loop moves on to
					// the next entry.
					action.setEnabled(false);
				}
				isEnabled = action.isEnabled();
			}
		}
	}

	/**
	 * Returns true if feature is present, false if not.
	 */
	public static boolean isFeaturePresent(String feature){
        // Returns false as soon as any listed feature reports the description Not installed. With
        // no MgtUtil instance every entry is skipped and the result is true.
        String featurePrecense[] = feature.split(",");
        
        for (int i = 0; i < featurePrecense.length; i++) {
            MOID equipmentID = (MOID) 
                Env.getInstance().getObject("EQUIPMENT.MOID");
        
            MgtUtil util = MgtUtil.getInstance();
            if (util != null) {
               Feature f = util.getMgtService().getFeature(equipmentID, featurePrecense[i]);
                if(f.getDescription().equals("Not installed")){
                    return false;
                }
            }
        }
		return true;	
	}
	
	/**
	 * Returns true if any of the comma separated features has a license
	 */
	public static boolean hasAnyLicense(String featureID) {
		// One licensed entry is enough. A null list is passed on to hasLicense, which returns true
		// for null.
		if (featureID != null) {
			String features[] = featureID.split(",");
			for (int i = 0; i < features.length; i++) {
				if (hasLicense(features[i])) {
					return true;
				}
			}
			return false;
		} else {
			return hasLicense(featureID);
		}
	}
	
	/**
	 * Returns true if feature has a valid license installed
	 */
	public static boolean hasLicense(String featureId) {
		// lic starts true, so a null id, a missing MgtUtil, or a feature that isFeaturePresent
		// rejects all count as licensed before any negation.
		boolean negate = false;
		boolean lic = true;

		if (featureId != null) {
			MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
			MgtUtil util = MgtUtil.getInstance();
			
			if (util != null){
				// A leading ! is stripped before the lookup and inverts the final answer. For !X
				// where X is licensed but its license is not installed, lic becomes false and true
				// is returned.
				if (featureId.startsWith("!")) {
					featureId = featureId.substring(1);
						
					negate = true;
				}
				if(isFeaturePresent(featureId)){
					Feature f = util.getMgtService().getFeature(equipmentID, featureId);
					
					// Authorized features, and unauthorized ones with additional text, fail only
					// when they are licensed without an installed license. Unauthorized features
					// without text always fail.
					if (f.isAuthorized()) {
						if (f.isLicensed()) {
							if (!f.isLicenseInstalled()) {
								lic = false;
								} 
							}
						} else if (!f.isAuthorized() && 
								   !f.getAdditionalText().isEmpty()) {
							if (f.isLicensed()) {
								if (!f.isLicenseInstalled()) {
									lic = false;
								} 
							}
						} else {
							lic = false;
						}
					}
			}
		}
		return negate ? !lic : lic;	 
	}
	
    /**
     * @param systemList A list of systems separated by comma.
     * Supported system is now 'craft'.
     * @return True if the system is included in the list of supported systems.
     */
    public static boolean checkSystem(final String systemList) {
        // Tokens are trimmed and lowercased, so " Craft " matches. The list matches only when it
        // contains craft and MgtUtil.isCraft() returns true.
        final StringTokenizer st = new StringTokenizer(systemList, ",");
        while (st.hasMoreTokens()) {
            final String sys = st.nextToken().toLowerCase().trim();
            if ("craft".equals(sys) && MgtUtil.isCraft()) {
                return true;
            }
        }
        return false;
    }
	   
    /**@formatter:off **/
    // We support the following condition structures:
    //    MOID[<moid>].<attribute> op <value>
    //    NUMRICCOMP(<number> op <number>)
    // joined with " AND ", for example:
    //    MOID[com.ericsson.mlcraft.mo.Os.os:42].eqSWVer == R2C0ENAVb04
    //    MOID[com.ericsson.mlcraft.mo.Eq.eqroot:42].neType != OMS21 AND MOID[com.ericsson.mlcraft.mo.Eq.eqroot:42].neType != OMS29
    /**@formatter:on **/
    public static boolean checkCondition(String condition, final IContextProvider context) {
        // If the condition is valid, process it
        boolean evaluatedCondition = true;
        
        // The operator alternation covers !=, >=, >, ==, < and <=, and both operands must be
        // unsigned digit strings. Digits too large for an int make parseInt throw later, and the
        // catch below turns that into false.
        final Pattern numericComparisonPattern = Pattern.compile(
            "^NUMRICCOMP\\(\\s*(\\d+)\\s*(!=|>=|>|={2}|<|<=)\\s*(\\d+)\\s*\\)\\s*$", 
            Pattern.CASE_INSENSITIVE);
        
        if (condition != null) {
            // Context references are resolved first, so the clause checks run on the substituted
            // text.
            condition = CommandManager.resolveContext(condition, context);
            
            //condition = MOID[<moid>].<attribute> op <value> AND 
            //MOID[<moid>].<attribute> op <value>
           
            try {
                // Clauses are ANDed: the loop stops at the first clause that sets the result to
                // false. A clause that starts with neither MOID[ nor NUMRICCOMP( is skipped.
                String[] conditions = condition.split(" AND ");
                                
                int i = 0;
                int EQUAL = 1;
                int NOT_EQUAL = 2;
                int GREATER_THAN = 3;
                int LESS_THAN = 4;
                
                while (conditions.length > i && evaluatedCondition) {
                    if (conditions[i].startsWith("MOID[")) {
                        int operator = 0;
                        // pos marks the ]. that ends the MOID part. The MOID text keeps the
                        // closing bracket, the attribute name runs from after the dot to the
                        // operator, and the value is everything after the two operator characters.
                        int pos = conditions[i].indexOf("].");
                        String moidStr = conditions[i].substring(0, pos+1);
                        MOID moid = MOID.createMOID(moidStr);
                        
                        int op = -1;
                        
                        Matcher opMatcher = opPattern.matcher(conditions[i]);
                        
                        // Only ==, !=, >= and <= set an operator. Any other two-character match,
                        // or no match, leaves operator 0, and the clause then does not change the
                        // result.
                        if (opMatcher.find(pos + 1)) {
                            op = opMatcher.start(1);
                            String theOp = opMatcher.group(1);
                            
                            if (theOp.equals("==")) {
                                operator = EQUAL;
                            } else if (theOp.equals("!=")) {
                                operator = NOT_EQUAL;
                            } else if (theOp.equals(">=")) {
                                // checkIsGreaterThan tests actual >= given. GREATER_THAN fails
                                // when that is false, and LESS_THAN fails when it is true and
                                // the values differ.
                                operator = GREATER_THAN;
                            } else if (theOp.equals("<=")) {
                                operator = LESS_THAN;
                            }
                        } else {
                            // No operator: leave the evaluation unchanged
                            operator = 0;
                        }
                        
                        if (operator > 0) {
                            String att = conditions[i].substring(pos+2, op);
                            att = att.trim();
                            String val = conditions[i].substring(op + 2);
                            val = val.trim();
                            Object res = 
                                MgtUtil.getInstance().getAttribute(moid, att);
                            if (res != null) {
                                // For an enum value the label is compared to the text, and every
                                // operator other than == acts as not-equal.
                                if (res instanceof AxxEnum) {
                                    AxxEnum e = (AxxEnum)res;
                                    boolean eq = val.equals(e.getLabel());
                                    if (operator != EQUAL && eq) evaluatedCondition = false;
                                    if (operator == EQUAL && !eq) evaluatedCondition = false; 
                                } else if (res instanceof EnumSet) {
                                    EnumSet es = (EnumSet)res;
                                    if (es.size() > 0) {
                                        evaluatedCondition = false;
                                        for (String enumValues: val.split("\\|")) {
                                           Enum ev = Enum.valueOf(((Enum)es.iterator().next()).getClass(), enumValues.trim());                                            
                                           if (es.contains(ev)) {
                                               evaluatedCondition = true;
                                               break;
                                           }
                                        }
                                        evaluatedCondition = (operator == EQUAL) ? evaluatedCondition : !evaluatedCondition; 
                                    } else {
                                        evaluatedCondition = false;
                                    }
                                } else {
                                    
                                    // checkIsGreaterThan parses val whenever the attribute is an
                                    // Integer, even for == and !=. A non-numeric value for an
                                    // Integer attribute therefore ends in the catch and a false
                                    // result.
                                    boolean eq = val.equals(res.toString());
                                    // For <=, greaterThan can only be true when res is an Integer,
                                    // so the cast below always holds. With an Integer attribute of
                                    // 5, the value 3 fails the clause, while 5 and 7 keep it true.
                                    boolean greaterThan = checkIsGreaterThan(val, res);   
                                    if (operator == NOT_EQUAL && eq) evaluatedCondition = false;  
                                    else if (operator == EQUAL && !eq) evaluatedCondition = false;
                                    else if (operator == GREATER_THAN && !greaterThan) evaluatedCondition = false ;
                                    else if (operator == LESS_THAN && greaterThan
                                            && ((Integer) res).intValue() != new Integer(val).intValue()) evaluatedCondition = false;
                                }    
                            } else {
                                // A null attribute value fails the clause whatever the operator.
                                evaluatedCondition = false;
                            }
                        }
                    } else if (conditions[i].startsWith("NUMRICCOMP(")) {
                    	Matcher mc = numericComparisonPattern.matcher(conditions[i]);
                    	String op1 = null;
                    	String op = null;
                    	String op2 = null;
                    	if (mc.find()) {
                    		op1 = mc.group(1);
                    		op = mc.group(2);
                    		op2 = mc.group(3);
                    	}
                    	// A NUMRICCOMP clause that does not match the pattern leaves the result
                    	// unchanged; a match replaces it with the comparison.
                    	if (op1 != null && op != null && op2 != null) {
                    		evaluatedCondition = resolveNumericComparisionExp(op1, op, op2);
                    	}
                    }
                    
                    // Tests the whole resolved condition, not the current clause: text that is
                    // exactly false gives false.
                    if (condition.equals("false")){
                        evaluatedCondition = false;
                        break;
                    }
                    i++;
                }
            } catch (final Exception ex) {
                // Any exception in parsing or lookup is logged and makes the whole condition
                // false. A null condition skips all of this and returns true.
                log.error("Unable to resolve condition: " + condition, ex);
                evaluatedCondition = false;
            }
        }
        
        return evaluatedCondition;
    }
    
    private static boolean resolveNumericComparisionExp(final String op1, final String op, final String op2) {
    	boolean result = false;
    	//At this point, no need to check for Parse exception here since we have already checked by the pattern 
    	// used for matching the input string.
    	final int intOp1 = Integer.parseInt(op1);
    	final int intOp2 = Integer.parseInt(op2);
    	if (op.equals("!=")) {
    		result = intOp1 != intOp2;
    	} else if (op.equals("==")) {
    		result = intOp1 == intOp2;
    	} else if (op.equals(">=")) {
    		result = intOp1 >= intOp2;
    	} else if (op.equals("<=")) {
    		result = intOp1 <= intOp2;
    	} else if (op.equals(">")) {
    		result = intOp1 > intOp2;
    	} else if (op.equals("<")) {
    		result = intOp1 < intOp2;
    	}
    	
    	return result;
	}

	/**
	 * True only for an Integer actual value that is at least the parsed condition value. For any
	 * other type, conditionVal is not parsed.
	 */
	private static boolean checkIsGreaterThan(String conditionVal, Object realVal) {
		if (( realVal instanceof Integer ) && 
			( ((Integer)realVal).intValue() >= new Integer(conditionVal).intValue() ) ) {
			return true;
		}
 		return false;	
	}   
}
