package no.dravivio.common;

/**
 * A call back with one argument.
 */
public interface ICallback
{
	/** Called with the result or event. */
	void call(Object o);
}
