/*
 * Steps a clip frame by frame on a DrawSurface and draws the current frame. play picks the clip
 * and loop mode, advance runs once per tick and moves the tick and frame counters using the
 * surface's per-frame durations and frame count, and draw paints whichever frame is current.
 */
package unnamed;

public final class AnimationPlayer {
	DrawSurface anim;
	int animId;
	private int tick;
	int frame;
	boolean playing;
	private boolean loop;
	private boolean restartOnEnd;

	public AnimationPlayer() {
		this.anim = null;
		this.animId = 0;
		this.tick = 0;
		this.frame = 0;
		this.playing = false;
		this.loop = false;
		this.restartOnEnd = false;
	}

	/**
	 * With a frame duration of 3, the frame index moves on every third call. Past the last frame
	 * it wraps to 0 and stops unless looping; restartOnEnd then keeps it playing but held on the
	 * last frame.
	 */
	public final void advance() {
		if (this.playing && this.anim != null) {
			++this.tick;
			if (this.tick >= this.anim.getFrameDuration(this.animId, this.frame)) {
				this.tick = 0;
				++this.frame;
				if (this.frame >= this.anim.getFrameCount(this.animId)) {
					this.frame = 0;
					if (!this.loop) {
						this.playing = false;
					}

					if (this.restartOnEnd) {
						this.playing = true;
						this.frame = this.anim.getFrameCount(this.animId) - 1;
					}
				}
			}

		}
	}

	public final void play(DrawSurface anim, int animId, boolean restart, boolean loop, boolean restartOnEnd) {
		this.anim = anim;
		this.restartOnEnd = restartOnEnd;
		// Clip id -1 only stops playback; the surface, previous clip id and frame stay.
		if (animId == -1) {
			this.playing = false;
		} else {
			if (restart || this.animId != animId) {
				this.animId = animId;
				this.frame = 0;
			} else if (this.frame >= this.anim.getFrameCount(this.animId)) {
				this.frame = 0;
			} else if (this.frame < 0) {
				this.frame = 0;
			}

			this.playing = true;
			this.loop = loop;
		}
	}

	public final void draw(int x, int y) {
		if (this.anim == null) {
			return;
		} else {
			if (this.animId >= 0) {
				this.anim.drawFrame(this.animId, this.frame, x, y, 0);
			}
		}
	}

	public final boolean isPlaying() {
		return this.playing;
	}
}
