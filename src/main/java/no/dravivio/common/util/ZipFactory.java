package no.dravivio.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import no.dravivio.common.Logger;

/**
 * ZipFactory is an object compressor and decompressor.
 * User can use this factory to compress objects, and
 * decompress the compressed objects.
 * The user may use different compression level by providing
 * integer values between 0 and 9.
 */
public class ZipFactory
{
	private static Logger log = Logger.getLogger();
	private int iCompressLevel = 9;
	
	/**
	 * Construct the factory with a given compression level.
	 * 
	 * @param iCompLevel Compression level, a value between 0 and 9.
	 */
	public ZipFactory(int iCompLevel)
	{
		iCompressLevel = iCompLevel;
	}
	
	/**
	 * Compress an object.
	 * 
	 * @param inObj Object to be compressed.
	 * @return ZipObject The returned compressed result.
	 */
	public ZipObject compress(Serializable inObj)
	{
		ZipObject cZip = new ZipObject();
		
		try
		{
			// Create an object stream to deal with the input object
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(inObj);
			// Get the binary array from the stream
			byte[] DataArray = byteOut.toByteArray();
			int iOrigSize = DataArray.length;
			// Compress the binary array
			cZip.setData(compressBytes(DataArray), iOrigSize);
		}
		catch (Exception e)
		{
			log.error(e);
			throw new IllegalStateException(e);
		}
		
		return cZip;
	}
	
	/**
	 * Compress a byte array.
	 * 
	 * @param array The byte array to be compressed.
	 * @return byte[] The result of the compression.
	 */
	public byte[] compressBytes(byte[] array)
	{
		// working buffer for the compressed output
		byte[] testBytes = new byte[Math.max(array.length, 1)];
		Deflater cDef = new Deflater(iCompressLevel);
		// set the data to be compressed
		cDef.setInput(array);
		cDef.finish();
		
		// run the compression until all output has been collected,
		// since the compressed data may be larger than the input
		ByteArrayOutputStream retStream = new ByteArrayOutputStream();
		while (!cDef.finished())
		{
			int iLen = cDef.deflate(testBytes);
			retStream.write(testBytes, 0, iLen);
		}
		cDef.end();
		
		return retStream.toByteArray();
	}
	
	public Object decompress(ZipObject cZip)
	{
		byte[] unzipped = decompressBytes(cZip.getData(), cZip.getOriginalSize());
		return convertByteToObject(unzipped);
	}
	
	public Object convertByteToObject(byte[] data)
	{
		Object objCache = null;
		
		try
		{
			ByteArrayInputStream fIn = new ByteArrayInputStream(data);
			ObjectInputStream objInput = new ObjectInputStream(fIn);
			objCache = objInput.readObject();
			fIn.close();
		}
		catch (Exception e)
		{
			log.error(e);
		}
		
		return objCache;
	}
	
	public byte[] decompressBytes(byte[] array, int iLen)
	{
		byte[] retBytes = new byte[iLen];
		
		Inflater decompresser = new Inflater();
		try
		{
			decompresser.setInput(array);
			int iOut = decompresser.inflate(retBytes);
			if (iOut != iLen)
			{
				throw new DataFormatException("Incomplete compressed data");
			}
		}
		catch (Exception e)
		{
			log.error(e);
			throw new IllegalStateException(e);
		}
		finally
		{
			decompresser.end();
		}
		
		return retBytes;
	}
}
