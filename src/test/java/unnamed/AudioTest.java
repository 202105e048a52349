package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class AudioTest
{
	private static PlayerTrack handle()
	{
		return MediaRenderer.getFirstChild(MediaRenderer.getGlobalState());
	}

	private static int playing()
	{
		return GameCanvas.audio.isReady() ? handle().nestedNode.track.id : -1;
	}

	@Test
	public void priorityDecidesWhichTrackPlaysAndSoundOffIsSilent() throws Exception
	{
		Host.toMenus();
		GameCanvas.stopAudio();
		GameCanvas.openMusic((short) 3, 1);
		assertEquals(17, playing());
		GameCanvas.openMusic((short) 0, 2);
		assertEquals(17, playing());
		GameCanvas.openMusic((short) 4, 1);
		assertEquals(18, playing());
		GameCanvas.openMusic((short) 6, 1);
		assertEquals(18, playing());
		GameCanvas.openMusic((short) 5, 1);
		assertEquals(19, playing());
		GameCanvas.stopAudio();
		assertEquals(-1, playing());
		GameCanvas.playAudio(false);
		GameCanvas.openMusic((short) 5, 1);
		assertEquals(-1, playing());
		GameCanvas.playAudio(true);
	}

	@Test
	public void loopingFlagFollowsTheLoopArgument() throws Exception
	{
		Host.toMenus();
		GameCanvas.stopAudio();
		GameCanvas.openMusic((short) 0, 2);
		assertTrue(handle().nestedNode.active);
		GameCanvas.stopAudio();
		GameCanvas.openMusic((short) 1, 1);
		assertFalse(handle().nestedNode.active);
		GameCanvas.stopAudio();
	}

	@Test
	public void slotTableReusesASlotAndEvictsTheLeastRecentlyUsed() throws Exception
	{
		Host.toMenus();
		GameCanvas.stopAudio();
		SoundEntry[] tracks = MediaRenderer.getGlobalState().auxNode.tracks;
		SoundEntry[] entries = new SoundEntry[MediaRenderer.indices + 1];
		for (int i = 0; i < entries.length; i++)
		{
			entries[i] = new SoundEntry(DataReader.readBytes(18), 200 + i);
			MediaRenderer.setTrack(entries[i], handle());
			MediaRenderer.runPlayer(handle());
			MediaRenderer.runPlayer(handle());
			int held = 0;
			for (int s = 0; s < tracks.length; s++)
			{
				if (tracks[s] == entries[i])
					held++;
			}
			assertEquals(1, held);
		}
		assertNull(entries[0].player);
		assertNotNull(entries[1].player);
		GameCanvas.stopAudio();
	}

	@Test
	public void vibrationFollowsTheOption() throws Exception
	{
		Host.toMenus();
		GameCanvas.vibrationOn = true;
		GameCanvas.setVolume(100);
		assertTrue(MediaRenderer.getTrackList().haptics.enabled);
		GameCanvas.vibrationOn = false;
		GameCanvas.setVolume(0);
		assertFalse(MediaRenderer.getTrackList().haptics.enabled);
	}
}
