package no.dravivio.mgt.notification;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out increasing notification sequence numbers.
 */
public class SequenceNumberGenerator
{
	private static final SequenceNumberGenerator instance = new SequenceNumberGenerator();

	private final AtomicLong next = new AtomicLong(1);

	private SequenceNumberGenerator()
	{
	}

	/** @return the generator */
	public static SequenceNumberGenerator getInstance()
	{
		return instance;
	}

	/** @return the next sequence number */
	public long getSequnceNumber()
	{
		return next.getAndIncrement();
	}
}
