/*
 * Callback that supplies the raw bytes of a numbered record.
 */
package unnamed;

public interface MusicListener
{
	byte[] loadRecord(int id);
}
