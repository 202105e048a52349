package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsAndShowsHeaderMenu() throws Exception
	{
		Host.start();
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return GameCanvas.gameState == 1;
			}
		});
		assertEquals(2, GameCanvas.headerCount);
	}
}
