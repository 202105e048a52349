/*
 * Shares twelve consecutive ints, 154 through 165, as the constant labels.
 */
package unnamed;

public interface Loadable
{
	public static final int[] labels = {
		154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165
	};
}
