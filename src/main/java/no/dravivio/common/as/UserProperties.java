package no.dravivio.common.as;

import java.util.Properties;

/**
 * Per-user settings handed to the client as a public credential of the logged-on subject.
 */
public class UserProperties extends Properties
{
	private static final long serialVersionUID = 1L;
}
