/*
 * Reads a whole numbered resource into memory when constructed, then hands it out one unsigned
 * byte at a time. The static helpers load resources directly, without keeping a reader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one numbered data file, "/data/<id>", from the application's resources.
 */
public final class DataReader
{
	private byte[] bytes;
	private int offset;

	public DataReader(int id) throws IOException
	{
		bytes = readBytes(id);
		if (bytes == null)
			throw new IOException("/data/" + id);
	}

	public final int read()
	{
		// Returns 0 to 255, or -1 once every byte has been consumed, like InputStream.read.
		return offset < bytes.length ? bytes[offset++] & 0xff : -1;
	}

	public final int available()
	{
		return bytes.length - offset;
	}

	public final void close()
	{
		bytes = null;
	}

	public static byte[] readBytes(int id)
	{
		return readResource("/data/" + id);
	}

	/**
	 * The whole of a resource of the application, or null when it is missing.
	 */
	public static byte[] readResource(String path)
	{
		try
		{
			InputStream in = DataReader.class.getResourceAsStream(path);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Copies in 1024-byte chunks until read returns 0 or -1.
			while ((count = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			// A read failure is reported the same way as a missing resource, as null.
			return null;
		}
	}

	public static Sprite readSprite(int id)
	{
		return new ImageSprite(MediaRenderer.toCharString("/data/" + id));
	}

	public static byte[] openStream(short id, int[] lengthOut)
	{
		byte[] data = readBytes(id);
		// lengthOut[0] is set to -1 when the file is missing, and to its byte count otherwise.
		lengthOut[0] = data == null ? -1 : data.length;
		return data;
	}
}
