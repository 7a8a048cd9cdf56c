package no.dravivio.client.util;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.as.UserProperties;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.coreim.usermgt.Session;
import no.dravivio.coreim.usermgt.UserMBean;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

/**
 * An active user. The user is the object that is logged in. To have
 * access to this object is one way of finding out if the user is logged in.
 * In addition, this object knows how to access different resources associated
 * with the user, like user properties, the role and its resources.
 * 
 */
public class ActiveUser implements IContextProvider{
  
  private Logger log = Logger.getLogger(ActiveUser.class);
  
	private String id;
  private Rights rights = new Rights();
  private Subject subject;
  private MOID userMoid;
  private UserMBean userMBean;
  private UserProperties userProperties = new UserProperties();
	
	/**
	 * Every user starts with the right "Run.UserManager".
	 */
	public ActiveUser() {
		rights.add("Run.UserManager");
	}

  public UserProperties getUserProperties(){
    return userProperties;
  }
	
	/**
	 * Sets the subject and derives the user Id from it.
	 * @param subject
	 */
	public void setSubject(Subject subject) {
		// The subject must be non-null and hold at least one UserPrincipal, or iterator().next()
		// throws. Only the first UserProperties credential is used.
		this.subject = subject;
    
    // Get properties if avaliable
    Set ups = subject.getPublicCredentials(UserProperties.class);
    if(ups != null && ! ups.isEmpty()) {
      userProperties = (UserProperties) ups.iterator().next();
    }
    
    UserPrincipal user = subject.getPrincipals(UserPrincipal.class).iterator().next();
		id = user.getName();
		Env.getInstance().set( "user.subject", user);
    Env.getInstance().set( "user.name", user.getName());
    
		// Obtain user moid
    
		userMoid = new MOID( "no.dravivio.coreim.usermgt.User", id, new RID( "DBResource"));
    
		// Obtain user mbean

    userMBean = (UserMBean)MgtUtil.getInstance().getMBeanProxy(userMoid);
    // A null proxy is only logged. getRole, isAdmin and initEnvironment need a non-null userMBean.
    if (userMBean == null)
      UserMgtUtil.log.error("Unable to obtain user object, userMBean is null");
	}
	
	/**
	 * @return the user Id
	 */
	public String getUserId() {
		return id;
	}


    /**
     * Returns the id of the session held by the subject.
     * 
     * @return the session id, or null if there is no session
     */
    public String getSessionId() {
        String sessionId = null;
        Session session = (Session)SubjectUtil.getPubCred(subject,Session.class);

        if (session != null) {
            sessionId = session.getId().toString();
        }

        return sessionId;
    }
	
	/**
   * Find the value for a given property.
   * @param id ID of property
   * @return String value of property. null if any not found
   */
  public String getContext(String id) {
    // id must be non-null. "id", "user" and "role" match in any case. Other keys are passed in
    // their original case as the attribute name.
    String lid = id.toLowerCase();
    
		if("id".equals(lid) || "user".equals(lid)) {
			return this.id;
		}
		if ("role".equals(lid)) {
			// Returns the first RolePrincipal in the set's iteration order, or "" when there is
			// none or no subject.
			if (subject != null) {
				Iterator i = subject.getPrincipals().iterator();
				while (i.hasNext()) {
					Principal p = (Principal) i.next();
					if (p instanceof RolePrincipal) {
						return ((RolePrincipal) p).getName();
					}
				}
			}
			return "";
		}
      if (userMBean != null) {
        try { 
          // A null attribute throws on toString. It is caught and logged, and null is returned.
          Object att = MgtUtil.getInstance().getAttribute(userMoid, id);
          return att.toString(); 
      }  
      catch( Exception e) { 
        log.error("Failed getting user attribute: " + id, e); 
      }
    }
    return null;
  }


	/**
	 * Has the active user access to the supplied UI list
	 * @param rightsKey
	 * @return true if the user has access to the UI list, else false
	 */
	public boolean hasRights(String rightsKey) {
    // Exact, case-sensitive match by linear scan.
    return rights.hasRights(rightsKey);
	}

	public UserMBean getUserMBean() {
		return userMBean;
	}

	class Rights {

		List rights = new ArrayList();
		
		public boolean hasRights(String rightsKey) {
			Iterator i = rights.iterator();
			while (i.hasNext()) {
				String k = (String) i.next();
				if (k.equals(rightsKey))
					return true;
			}
			return false;
		}
		
		public void add(String string) {
			rights.add(string);
		}
	}
		
	public MOID getUserMoid() {
		return userMoid;
	}
	
       /**
 	 * Check if the user is authorized to see the supplied component.
 	 * @param featureID the ID of the component to check
 	 * @return true if the user is authorized to see this component.
 	 */
 	public boolean isAuthorized(String featureID){
 		// A null feature id counts as authorized. An unknown feature counts as not authorized.
 		if (featureID != null){
 			Feature f = MgtUtil.getInstance().getMgtService().getFeature(null,featureID);
 			if (f != null)
 				return f.isAuthorized();
 			else {
 				return false;
 			}
 		}
 		return true;
 	}

	/**
	 * Can the user change the password without answering the old password?
	 * 
	 * @return true if the user can change the password without providing the old password
	 */
	public boolean canChangePasswordWithoutOld() {
		return isAuthorized("usermanager");
	}

    public String getRole(){
      return userMBean.getRole().getLabel();
    }

    public void initEnvironment(){
      // Only role resources whose names end in ".env.xml" are loaded, in the order the role table
      // returns them.
      List envList=getResources(".env.xml");
       for(Iterator i =  envList.iterator() ; i.hasNext() ; ){
          String name = i.next().toString();
          // load preferences
          Env e = UserMgtUtil.getInstance().getUserConfig(name,null);
          if(e!=null)
            Env.getInstance().copy(e);
       }
    }
    
    private final String ROLE_CLASS = "no.dravivio.coreim.usermgt.Role";
    private final String ATTR_ROLE_RESOURCES = "Resources";
    /**
     * Get resources for this role whose names end with the match string.
     * @return names of the matching resources
     */
    public List<String> getResources(String match){
      List<String> list = new ArrayList<String>();
      try {
        MgtUtil mgtUtil = MgtUtil.getInstance();
        // The role MOID uses the user's resource id. If getRole fails, the catch yields an empty
        // list.
        MOID roleMoid = new MOID( ROLE_CLASS, getRole(), userMoid.getResourceId());
        TableRef resources = (TableRef)mgtUtil.getAttribute(roleMoid,ATTR_ROLE_RESOURCES);
        MOID[] rows = ((AxxMBTableMBean)MBeanProxy.createInstance(resources.getMoid(),mgtUtil.getMgtService())).getRows();
        for (int i = 0; i < rows.length; i++) {
          String name = (String)mgtUtil.getMgtService().getAttribute(rows[i], "Name");
          if(name.endsWith(match)){
            list.add(name);
          }
        }
      }
      catch (Exception e) {
        // A failure returns whatever names were gathered so far, possibly none, and is logged only
        // at debug.
        if(log.isDebugEnabled())
          log.debug("Unable to get resource : "+id,e);
      }
      return list;
    }

    public boolean isAdmin(){
        String rolename = this.getRole();

        // Role names are matched exactly, with case.
        return "SystemAdministrator".equals(rolename) ||
                "Administrator".equals(rolename);
    }
}
