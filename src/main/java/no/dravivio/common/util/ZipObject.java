package no.dravivio.common.util;

import java.io.Serializable;

/**
 * Compressed bytes with the size they had before compression.
 */
public class ZipObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] data;
	private int originalSize;

	/** Sets the compressed bytes and the original size. */
	public void setData(byte[] data, int originalSize)
	{
		this.data = data;
		this.originalSize = originalSize;
	}

	/** The compressed bytes. */
	public byte[] getData()
	{
		return data;
	}

	/** The size before compression. */
	public int getOriginalSize()
	{
		return originalSize;
	}
}
