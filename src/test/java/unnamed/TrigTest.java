/*
 * Compares GameCanvas.sinDeg and cosDeg with Math at 15° steps.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TrigTest
{
	@Test
	public void sineAndCosineFollowEveryQuadrantOfTheShippedTable() throws Exception
	{
		Host.start();
		for (int d = -360; d <= 720; d += 15)
		{
			// Results are fixed point, with 65536 meaning 1.0, checked to within 0.001.
			assertEquals(Math.sin(Math.toRadians(d)), GameCanvas.sinDeg(d) / 65536.0, 0.001);
			assertEquals(Math.cos(Math.toRadians(d)), GameCanvas.cosDeg(d) / 65536.0, 0.001);
		}
	}
}
