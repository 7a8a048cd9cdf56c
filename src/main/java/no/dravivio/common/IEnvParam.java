package no.dravivio.common;

/**
 * Something that takes its parameters from an Env.
 */
public interface IEnvParam
{
	/** Sets the parameters. */
	void setParams(Env params);

	/**
	 * Writes the current parameters into an Env.
	 *
	 * @param params the Env to fill
	 * @return the filled Env
	 */
	Env getParams(Env params);
}
