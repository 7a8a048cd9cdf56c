/*
 * Writes each message's text to standard output without a newline, then prints any attached
 * exception's stack trace; callback does nothing.
 */
package no.dravivio.common.user;

import java.io.Serializable;

import no.dravivio.common.msg.Msg;

public class DefaultCallback implements CallbackObject, Serializable
{
    static final long serialVersionUID = 8165073167803632036L;
    
    public void msg (Msg m) {
	System.out.print(m.getMsg());
	if (m.getException() != null) {
	    m.getException().printStackTrace();
	}
    }
    
	public void callback(Object msgId) {
	}
}
