package no.dravivio.common.user;

import java.io.Serializable;
import java.security.AccessController;
import java.util.Set;

import javax.security.auth.Subject;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.msg.Msg;

/**Default user context
 */
public class DefaultUserContext implements UserContext, Serializable, ICleanUp
{
    static final long serialVersionUID = 3670454318960916580L;
    
	private CallbackObject callbackObject;
	private String name;
	private static UserContext origDefaultContext = null;
	/**
	 * Static fields are shared by every instance in the JVM and are skipped by serialization, so a
	 * deserialized context never becomes the default.
	 */
	private static UserContext defaultContext;

	public DefaultUserContext(String userName) {
		this(userName, new DefaultCallback());
	}

	/**
	 * Every construction replaces the process-wide default. A null cb is accepted, and sendMessage
	 * and callback then drop everything silently.
	 */
	public DefaultUserContext(String userName, CallbackObject cb) {
		this.name = userName;
		this.callbackObject = cb;

		// Remember the most recently created context as the default one.
		// It is not registered in the Subject.
		defaultContext = this;
		
		// Never lose the first context created..
		if (origDefaultContext == null) origDefaultContext = this;
	}

	/* (non-Javadoc)
	 * @see no.dravivio.common.user.UserContext#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see no.dravivio.common.user.UserContext#getCallback()
	 */
	public CallbackObject getCallback() {
		return callbackObject;
	}

	/* (non-Javadoc)
	 * @see no.dravivio.common.user.UserContext#callback(java.lang.Object)
	 */
	public void callback (Object msgId) {
		if (callbackObject != null) {
			callbackObject.callback(msgId);
		}
	}

	/* (non-Javadoc)
	 * @see no.dravivio.common.user.UserContext#sendMessage(no.dravivio.common.msg.Msg)
	 */
	public void sendMessage (Msg m) {
		if (callbackObject != null) {
			callbackObject.msg(m);
		}			
	}
		
	/** 
	 * Extracts user context registered for a particular Subject
	 */
	public static UserContext getUserContext ()
	{
		UserContext ctx = null;
		// This only finds a context stored as a public credential of the current Subject; the
		// constructor never registers one there.
		Subject sub = Subject.getSubject(AccessController.getContext());
		if (sub != null) {
			Set set = sub.getPublicCredentials(UserContext.class);
			// If a Subject is present but holds no UserContext, null is returned rather than the
			// default. With several registered, the set's iteration order decides which one is
			// returned.
			if (!set.isEmpty())
				// extract first credential
				ctx = (UserContext)set.iterator().next();
		} else {
			// No Subject is currently set, fall back to the default context.
			ctx = defaultContext;
		}			
		return ctx;
	}


	/** Returns the default UserContext instance, i.e. the most recently created one.
	 */
	public static UserContext getDefaultUserContext() {
		return defaultContext;
	}
	
	 public String toString() {
		return "DefaultUserContext[" + name + "]";
	}

    /* (non-Javadoc)
     * @see no.dravivio.common.ICleanUp#cleanUp()
     */
    public void cleanUp()
    {
        // Order matters. Clearing origDefaultContext first means a context that is both first and
        // current leaves the default null instead of pointing back at itself. Cleaning up a later
        // default restores the first context.
        if (origDefaultContext == this) {
            origDefaultContext = null;    
        }
        if (defaultContext == this) {
            defaultContext = origDefaultContext;
        }
        callbackObject = null;
    }
    
	 
}
