/*
 * Loads numbered sprite surfaces into the static sprites slots that Hero reads. For a slot,
 * loadSprite reads its frames resource, then either decodes the palette resource or keeps it open
 * as a stream, depending on flag bits. freeSprite releases the slot and empties it. The frames,
 * flags and palette tables are indexed by slot, 0 to 39.
 */
package unnamed;

import java.io.IOException;

public final class ResourceLoader implements Loadable {
	private static short[] SPRITE_FRAMES_RES = new short[] {
		77, 79, 81, 75, 31, 33, 35, 37, 39, 89, 91, 83, 85, 55, 53,
		51, 49, 47, 45, 43, 41, 59, 63, 61, 69, 65, 71, 67, 73, 97,
		95, 87, 57, 99, 93, 29, 101, 103, 105, 107
	};
	/**
	 * Every slot has flags 1, so with these tables the palette is kept as a stream and the pixel
	 * and buffer-release steps are skipped.
	 */
	private static byte[] SPRITE_FLAGS = new byte[] {
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
	};
	private static short[] SPRITE_PALETTE_RES = new short[] {
		78, 80, 82, 76, 32, 34, 36, 38, 40, 90, 92, 84, 86, 56, 54,
		52, 50, 48, 46, 44, 42, 60, 64, 62, 70, 66, 72, 68, 74, 98,
		96, 88, 58, 100, 94, 30, 102, 104, 106, 108
	};
	static DrawSurface[] sprites = new DrawSurface[40];

	/**
	 * The frames and palette tables are parallel arrays indexed by sprite slot. Load errors are
	 * swallowed, so a slot can hold a partly filled surface.
	 */
	public static void loadSprite(int index) {
		int[] lengthOut = new int[] {-1};
		byte flags = SPRITE_FLAGS[index];
		short framesRes = SPRITE_FRAMES_RES[index];
		short paletteRes = SPRITE_PALETTE_RES[index];
		DrawSurface surface = new DrawSurface(flags);

		try {
			DataReader reader = new DataReader(framesRes);
			surface.readFrames(reader);
			reader.close();
		} catch (IOException e) {
		}

		// Flag 2 decodes the palette resource now; otherwise it is kept as a raw stream on the surface.
		if ((flags & 2) != 0) {
			try {
				DataReader reader = new DataReader(paletteRes);
				surface.readPalette(reader);
				reader.close();
			} catch (IOException e) {
			}

			System.gc();
		} else {
			surface.data = DataReader.openStream(paletteRes, lengthOut);
		}

		// Flag 16 reads pixel data through a reader opened with -1.
		if ((flags & 16) != 0) {
			try {
				DataReader reader = new DataReader(-1);
				surface.readPixels(reader);
				reader.close();
			} catch (IOException e) {
			}

			System.gc();
		}

		// Independently of flag 16, flag 8 releases buffers, and with flag 4 it also drops the
		// palette, frames, pixels and clips.
		if ((flags & 8) != 0) {
			surface.releaseBuffers();
			if ((flags & 4) != 0) {
				surface.palette = null;
				if (surface.frames != null) {
					for (int i = 0; i < surface.frames.length; i++) {
						surface.frames[i] = null;
					}
				}

				surface.frames = null;
				surface.pixels = null;
				if (surface.clips != null) {
					for (int i = 0; i < surface.clips.length; i++) {
						surface.clips[i] = null;
					}
				}

				surface.clips = null;
			}
		}

		sprites[index] = surface;
	}

	/**
	 * An empty slot is left unchanged; a filled one is released and set to null, so loadSprite
	 * must run again before the slot is used.
	 */
	public static void freeSprite(int index) {
		if (sprites[index] != null) {
			sprites[index].release();
			sprites[index] = null;
		}
	}
}
