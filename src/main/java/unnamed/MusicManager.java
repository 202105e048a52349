/*
 * Plays numbered sounds through one shared player handle. Each sound's data is loaded once through
 * the listener and cached as a SoundEntry, and play switches the handle's track only when the id
 * changes. setEnabled(false) stops playback and makes play do nothing. A single instance lives on
 * the game context and is created on the first getInstance call.
 */
package unnamed;

import java.util.Vector;

public final class MusicManager {
	private Vector entries;
	private MusicListener listener;
	private boolean enabled;
	private int currentId;
	private PlayerTrack handle;

	public static MusicManager getInstance() {
		GameContext ctx;
		if ((ctx = MediaRenderer.getGameContext()).musicManager == null) {
			ctx.musicManager = new MusicManager();
		}

		return ctx.musicManager;
	}

	public final void setListener(MusicListener listener) {
		this.listener = listener;
	}

	/**
	 * Requires setListener to have been called first; an id already cached is skipped, so each
	 * sound is loaded only once.
	 */
	public final void register(int soundId) {
		if (this.indexOf(soundId) != -1) {
			return;
		}

		SoundEntry entry = new SoundEntry(this.listener.loadRecord(soundId), soundId);
		this.entries.addElement(entry);
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			this.stopCurrent();
		}
	}

	/**
	 * Counts 0 and 1 mean play once; any other count, including negatives, turns looping on.
	 */
	public final void setLooped(int loopCount) {
		boolean looped;
		if (loopCount != 0 && loopCount != 1) {
			looped = true;
		} else {
			looped = false;
		}
		
		MediaRenderer.setLooping(looped, this.handle);
	}

	public final boolean isPlaying() {
		return MediaRenderer.isPlaying(this.handle);
	}

	public final void play(int soundId) {
		if (!this.enabled) return;
		
		this.stopCurrent();
		this.register(soundId);
		if (soundId != this.currentId) {
			int idx = this.indexOf(soundId);
			MediaRenderer.setTrack((SoundEntry) this.entries.elementAt(idx), this.handle);
			this.currentId = soundId;
		}

		MediaRenderer.runPlayer(this.handle);
	}

	public final void stopCurrent() {
		// -1 means no track was ever assigned, so there is nothing to stop.
		if (this.currentId == -1) return;
		
		MediaRenderer.stopPlayer(this.handle);
	}

	public static void vibrate(int duration) {
		if (duration == 0) {
			MediaRenderer.stopVibration(MediaRenderer.getTrackList());
		} else {
			MediaRenderer.startVibration(duration, MediaRenderer.getTrackList());
		}
	}

	public MusicManager() {
		this.handle = MediaRenderer.getFirstChild(MediaRenderer.getGlobalState());
		this.entries = new Vector();
		this.enabled = true;
		this.currentId = -1;
	}

	private int indexOf(int soundId) {
		for (int idx = 0; idx < this.entries.size(); idx++) {
			if (((SoundEntry) this.entries.elementAt(idx)).id == soundId) {
				return idx;
			}
		}

		return -1;
	}
}
