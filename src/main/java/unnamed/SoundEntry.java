/*
 * Holds one sound's bytes, its id and its player, and picks a MIME type from the first bytes of
 * the data. Data over four bytes that starts with "MT" becomes "audio/midi", and data that starts
 * with "#!" becomes "audio/amr". Null, short or other data falls back to "audio/x-wav".
 */
package unnamed;

import javax.microedition.media.Player;

public final class SoundEntry
{
	public int id;
	public Player player;
	public String mimeType;
	public SoundEntry linked;
	public SoundEntry source;
	public byte[] data;
	public int position;

	public SoundEntry(byte[] data, int id)
	{
		this.id = id;
		this.data = data;
		// Both links start as self-references, so a new entry points at no other entry.
		this.linked = this;
		this.source = this;
		// The type is read from the file's own header.
		if (data != null && data.length > 4 && data[0] == 'M' && data[1] == 'T')
			mimeType = "audio/midi";
		else if (data != null && data.length > 4 && data[0] == '#' && data[1] == '!')
			mimeType = "audio/amr";
		else
			mimeType = "audio/x-wav";
	}
}
