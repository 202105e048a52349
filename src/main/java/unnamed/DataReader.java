package unnamed;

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
		try
		{
			InputStream in = DataReader.class.getResourceAsStream("/data/" + id);
			if (in == null)
				return null;
			byte[] buffer = new byte[1024];
			byte[] out = new byte[0];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				byte[] grown = new byte[out.length + n];
				System.arraycopy(out, 0, grown, 0, out.length);
				System.arraycopy(buffer, 0, grown, out.length, n);
				out = grown;
			}
			in.close();
			return out;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static Sprite readSprite(int id)
	{
		return new ImageSprite(MediaRenderer.toCharString("/data/" + id));
	}

	public static byte[] openStream(short id, int[] lengthOut)
	{
		byte[] b = readBytes(id);
		lengthOut[0] = b == null ? -1 : b.length;
		return b;
	}
}
