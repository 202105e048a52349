/*
 * Wraps a short array that MediaRenderer.copyInto fills, either from a one-element zero array or
 * from a given array up to its stringLength; equals compares only the first stringLength entries
 * of each.
 */
package unnamed;

public final class Resource
{
	public short[] data;

	public Resource()
	{
		MediaRenderer.copyInto(new short[]
		{
			0
		}, 0, this);
	}

	public Resource(short[] data)
	{
		MediaRenderer.copyInto(data, MediaRenderer.stringLength(data), this);
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj instanceof Resource)
		{
			Resource other = (Resource) obj;
			int len = MediaRenderer.stringLength(data);
			if (MediaRenderer.stringLength(other.data) == len)
			{
				short[] otherValues = other.data;
				for (int i = 0; i < len; i++)
				{
					if (data[i] != otherValues[i])
					{
						return false;
					}

				}

				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
}
