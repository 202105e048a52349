/*
 * Mutable string wrapper around a StringBuffer whose appends return this, so calls chain. withText
 * clears the buffer before it refills it, while build returns a new Text from a snapshot, so later
 * appends leave the built copy unchanged.
 */
package unnamed;

public final class Text
{
	private StringBuffer chars;

	public Text(String s)
	{
		chars = new StringBuffer(s);
	}

	/**
	 * The byte argument is ignored and the text starts empty.
	 */
	public Text(byte kind)
	{
		chars = new StringBuffer();
	}

	public Text(int capacity)
	{
		chars = new StringBuffer(capacity);
	}

	public final Text withText(String s)
	{
		chars.setLength(0);
		chars.append(s);
		return this;
	}

	public final String getText()
	{
		return chars.toString();
	}

	public final Text append(String s)
	{
		chars.append(s);
		return this;
	}

	public final Text append(int i)
	{
		chars.append(i);
		return this;
	}

	public final Text append(Text t)
	{
		chars.append(t.chars.toString());
		return this;
	}

	public final Text build()
	{
		return new Text(chars.toString());
	}

	public final String toString()
	{
		return chars.toString();
	}
}
