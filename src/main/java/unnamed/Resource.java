package unnamed;

public final class Resource
{
	public short[] values;

	public Resource()
	{
		// Copies zero elements from a single-element array.
		MediaRenderer.copyString(new short[]
		{
			0
		}, 0, this);
	}

	public Resource(short[] values)
	{
		MediaRenderer.copyString(values, MediaRenderer.stringLength(values), this);
	}

	/**
	 * Compares only the first stringLength elements, so arrays that differ beyond that length
	 * still compare equal.
	 */
	@Override
	public final boolean equals(Object obj)
	{
		if (obj instanceof Resource)
		{
			Resource other = (Resource) obj;
			int len = MediaRenderer.stringLength(values);
			if (MediaRenderer.stringLength(other.values) == len)
			{
				short[] otherValues = other.values;
				for (int i = 0; i < len; i++)
				{
					if (values[i] != otherValues[i])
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
