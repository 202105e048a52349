/*
 * Tests the game's sound through its running instance: which music track plays, the looping flag,
 * the slot table of loaded sounds and vibration at the end of a level. The playing track is read
 * through the first child of MediaRenderer's global state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class AudioTest
{
	private static PlayerTrack handle()
	{
		return MediaRenderer.getFirstChild(MediaRenderer.getGlobalState());
	}

	/**
	 * Gives -1 when nothing plays, otherwise the id of the track in the first child's nested node.
	 */
	private static int playing()
	{
		return GameCanvas.audio.isPlaying() ? handle().nestedNode.track.id : -1;
	}

	@Test
	public void priorityDecidesWhichTrackPlaysAndSoundOffIsSilent() throws Exception
	{
		Host.toMenus();
		GameCanvas.stopAudio();
		GameCanvas.openMusic((short) 3, 1);
		assertEquals(17, playing());
		// Opening index 0 here leaves id 17 playing, and index 6 later leaves 18, so not every
		// request replaces the current track.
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
		// With audio off, openMusic starts nothing; it is switched back on so later tests can
		// play.
		GameCanvas.setAudioEnabled(false);
		GameCanvas.openMusic((short) 5, 1);
		assertEquals(-1, playing());
		GameCanvas.setAudioEnabled(true);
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
		// One entry more than there are slots, so the last insertion must evict an earlier one.
		SoundEntry[] entries = new SoundEntry[MediaRenderer.slotCount + 1];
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
			// Each entry is held in exactly one slot, never twice.
			assertEquals(1, held);
		}
		// After slotCount + 1 entries the first, least recently used entry has lost its player
		// while the second keeps one.
		assertNull(entries[0].player);
		assertNotNull(entries[1].player);
		GameCanvas.stopAudio();
	}

	@Test
	public void levelEndVibratesWhenTheOptionIsOn() throws Exception
	{
		Host.start();
		final int[] asked = new int[1];
		final Device device = DeviceFactory.getDevice();
		// the host's device, but for the vibration asked of it
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				if (m.getName().equals("vibrate"))
					asked[0] = ((Integer) args[0]).intValue();
				if (m.getName().equals("init") || m.getName().equals("destroy"))
					return null;
				return m.invoke(device, args);
			}
		}));
		// Runs off first, then on: asked is never reset, so the zero check is only sound while no
		// vibration has happened yet.
		for (int on = 0; on < 2; on++)
		{
			Host.toMenus();
			GameCanvas.vibrationOn = on == 1;
			Settings.gameMode = 1;
			GameCanvas.startLevel((byte) 1, false);
			// A level that opens in state 9 first is moved on by one key press.
			if (GameCanvas.gameState == 9)
				Host.press(0x80000);
			Host.waitFor(new Host.Condition()
			{
				public boolean holds()
				{
					return Settings.subState == 1;
				}
			});
			// Emptying the clock ends the level, and the wait lasts until the game leaves state 8.
			Settings.timeLeft = 0;
			Host.waitFor(new Host.Condition()
			{
				public boolean holds()
				{
					return GameCanvas.gameState != 8;
				}
			});
			assertEquals(on == 1 ? 300 : 0, asked[0]);
		}
	}
}
