/*
 * Wraps a user name as a serializable Principal whose equality and hash depend only on that name.
 */
package no.dravivio.common.user;

import java.io.Serializable;
import java.security.Principal;

/**User principal
 */
public final class DefaultPrincipal implements Principal, Serializable
{
    static final long serialVersionUID = 1839403278081042298L;
    
    private final String name;

    public DefaultPrincipal(String name) {
	this.name = name;
    }

    public boolean equals(Object another){
	if (this == another) return true;
	if (!(another instanceof DefaultPrincipal)) return false;
	// A null name makes equals and toString throw NullPointerException, while hashCode returns 0.
	return name.equals(((DefaultPrincipal) another).name);
    }

    public int hashCode() {
	return name == null ? 0 : name.hashCode();
    }

    public String toString() {
	return name.toString();
    }

    public String getName() {
	return new String(name);
    }

}
