/*
 * Parses a UTF-8 resource into two parallel arrays: names[i] is the text after "@" in the i-th
 * bank header, and banks[i] maps Integer ids to entry texts. Each line is cut at '\n' and trimmed.
 * Blank lines, lines starting with "#" and entries before the first header are skipped. Any
 * exception stops the parse quietly, and the banks read up to that point are kept.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The text banks: a line "@name" starts a bank, and each line "id text" in it holds one text.
 */
public final class ResourceFile
{
	public String[] names;
	public Hashtable[] banks;

	public static ResourceFile load(String path)
	{
		ResourceFile file = new ResourceFile();
		Vector names = new Vector();
		Vector banks = new Vector();
		try
		{
			String text = new String(DataReader.readResource(path), "UTF-8");
			int start = 0;
			while (start < text.length())
			{
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				String line = text.substring(start, end).trim();
				start = end + 1;
				if (line.startsWith("@"))
				{
					names.addElement(line.substring(1));
					banks.addElement(new Hashtable());
				}
				else if (line.length() > 0 && line.charAt(0) != '#' && !banks.isEmpty())
				{
					// A line without a space gives -1 here, and an id that is not a number fails
					// to parse; either exception ends the whole load.
					int space = line.indexOf(' ');
					((Hashtable) banks.lastElement()).put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
				}
			}
		}
		catch (Exception e)
		{
		}
		file.names = new String[names.size()];
		names.copyInto(file.names);
		file.banks = new Hashtable[banks.size()];
		banks.copyInto(file.banks);
		return file;
	}
}
