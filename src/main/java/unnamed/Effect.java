/*
 * Runs short-lived visual effects, each picked by an integer type. initEffect sets the effect's
 * position, velocity and an optional AnimationPlayer for its type. update then moves it one tick
 * and clears alive when its lifetime ends, and render draws the types that need their own drawing.
 * Most types store positions in 8-bit fixed point (pixels << 8), a few in 6-bit, and drawing
 * shifts them back to pixels. Several types spawn further effects through Settings.addFirst.
 * drawBolt draws a jagged double line from posX/posY to velX/velY, and it keeps two point buffers
 * so that each frame is averaged with the one before.
 */
package unnamed;

public final class Effect
{
	AnimationPlayer anim;
	AnimationPlayer subAnim;
	int spriteId;
	int posX;
	int posY;
	boolean alive;
	int velX;
	int velY;
	int type;
	int param;
	int age;
	private byte phase;
	/**
	 * These list links are set to null only by the constructor here.
	 */
	Effect next;
	Effect prev;
	/**
	 * Point storage for drawBolt, allocated on its first call: eight rows of 64 ints, four
	 * coordinate rows for each buffer half.
	 */
	private int[][] pointRows;
	/**
	 * One 64-byte link row for each buffer half; each entry holds the index of the next point, and
	 * -1 ends the chain.
	 */
	private byte[][] linkRows;
	private int bufferIndex;
	private int[] ptsX0;
	private int[] ptsY0;
	private int[] ptsX1;
	private int[] ptsY1;
	private byte[] links;
	private int[] prevX0;
	private int[] prevY0;
	private int[] prevX1;
	private int[] prevY1;
	private byte[] prevLinks;
	private int pointCount;
	/**
	 * drawBolt's spread and minimum segment length, kept in 6-bit fixed point (pixels shifted left
	 * by 6).
	 */
	private int pairSpread;
	private int tolerance;
	/**
	 * The animation number passed to AnimationPlayer.play; -1 means initEffect creates no anim.
	 */
	private int animKind;
	static short[] sinTable;
	static int counter;
	Text buffer;
	DrawSurface sprite;
	public Effect()
	{
		buffer = new Text((byte) 0);
		prev = null;
		// -1 marks the bolt buffers as not yet allocated, so the first drawBolt call creates them.
		bufferIndex = -1;
		next = null;
		alive = false;
		animKind = 0;
	}

	/**
	 * Resets age and alive, and stores targetX/targetY in velX/velY before the type's case may
	 * overwrite them. The shift binds after the subtraction, so (targetX - x << 8) / 6 splits the
	 * pixel distance, in 8-bit fixed point, into six steps: going from x 10 to 70 gives 15360 / 6
	 * = 2560, which is ten pixels per update.
	 */
	public final void initEffect(int type, int spriteId, int x, int y, int targetX, int targetY, int parameter)
	{
		age = 0;
		alive = true;
		this.type = type;
		this.spriteId = spriteId;
		posX = x;
		posY = y;
		velX = targetX;
		velY = targetY;
		param = parameter;
		animKind = -1;
		boolean restartOnEnd = false;
		boolean loop = true;
		switch (type)
		{
		case 16:
		case 17:
		case 19:
		case 20:
		case 39:
			// These types keep the raw targetX in velX, and update counts it down as a start delay
			// before the animation advances.
			posX = x << 8;
			posY = y << 8;
			loop = false;
			if (type == 16 || type == 39)
			{
				animKind = 5;
			}
			else
			{
				if (type == 17)
				{
					animKind = 6;
				}
				else if (type == 19)
				{
					loop = true;
					animKind = 0;
				}
				else if (type == 20)
				{
					loop = false;
					animKind = 1;
				}
			}
			break;
		case 34:
			velX = (targetX - x << 8) / 6;
			velY = (targetY - y << 8) / 6;
			posX = x << 8;
			posY = y << 8;
			animKind = 2;
			break;
		case 1:
		case 33:
		case 41:
			// For types 1 and 41, update reads velX as a start delay and a positive velY as a tick
			// countdown that ends the effect; the position stays in pixels.
			if (velY > 0)
			{
				restartOnEnd = true;
			}
			animKind = param;
			break;
		case 42:
			if (velY > 0)
			{
				restartOnEnd = true;
			}
			animKind = 2;
			break;
		case 4:
			velX = (targetX - x << 8) / 6;
			velY = (targetY - y << 8) / 6;
			posX = x << 8;
			posY = y << 8;
			// Type 4 plays animation 11 of sprite sheet 9 as subAnim and leaves anim unset; a
			// param of zero or less ends it at once.
			DrawSurface surface = ResourceLoader.sprites[9];
			subAnim = new AnimationPlayer();
			subAnim.play(surface, 11, false, true, false);
			if (param <= 0)
			{
				alive = false;
			}
			break;
		case 9:
			// Pixel positions relative to Settings.originX/originY; params 12 and 8 move the spot,
			// and sprite 3 is swapped for 2.
			posX = Settings.originX + 160;
			posY = Settings.originY + 200;
			if (param == 12)
			{
				posY = Settings.originY + 280;
			}
			if (spriteId == 3)
				this.spriteId = 2;
			if (param == 8)
			{
				posX = GameCanvas.SCREEN_WIDTH >> 1;
				posY = Settings.originY + 240;
			}
			break;
		case 38:
		case 29:
		case 31:
			posX = GameCanvas.SCREEN_WIDTH >> 1;
			posY = GameCanvas.SCREEN_HEIGHT >> 1;
			if (type == 38 && param == 12)
			{
				posY = Settings.originY + 280;
			}
			if (type == 38 && this.spriteId == 3)
				this.spriteId = 2;
			break;
		case 28:
			posX = x << 8;
			posY = y << 8;
			break;
		case 27:
			// Sixteen steps to the target; update ends these types at age 17.
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			this.param = parameter;
			this.spriteId = 12;
			loop = false;
			break;
		case 24:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			// Params 12 to 15 map to frames 26 to 29; any other param is kept as the frame.
			switch (parameter)
			{
			case 12:
				this.param = 26;
				break;
			case 13:
				this.param = 27;
				break;
			case 14:
				this.param = 28;
				break;
			case 15:
				this.param = 29;
				break;
			}
			this.spriteId = 12;
			loop = false;
			break;
		case 11:
		case 35:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			break;
		case 12:
		case 36:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			animKind = param;
			break;
		case 5:
		case 6:
		case 13:
		case 32:
			// These types use 6-bit fixed point and scale the target too, so update shifts
			// velX/velY right by 6 to get the target pixel.
			posX = x << 6;
			posY = y << 6;
			velX = targetX << 6;
			velY = targetY << 6;
			break;
		case 7:
			// dx and dy scale the target offsets by 40: targetX 7 and targetY 8 give 120 and 160,
			// so 40000 goes to integerSqrt.
			int dx = (velX - 4) * 40;
			int dy = (velY - 4) * 40;
			int radius = GameCanvas.integerSqrt(dx * dx + dy * dy);
			posX += radius / 2;
			posY += radius / 2;
			// velX holds the orbit radius in 8-bit fixed point, velY the angle step and phase a
			// random offset added to age.
			velX = radius << 8;
			velY = Settings.randomBetween(5, 17);
			posX = x << 8;
			posY = y << 8;
			phase = (byte) Settings.randomBetween(2, 30);
			break;
		case 10:
			// Compares the pixel x with the goal's pixel x. Left of the goal, velX becomes 64,
			// which is one pixel per tick in 6-bit fixed point; otherwise velX becomes targetX
			// minus 64.
			int goalX = EventTable.getXByType(12);
			if (posX < goalX)
			{
				velX = 64;
			}
			else
			{
				velX -= 64;
			}
			velY = 0;
			posX = x << 6;
			posY = y << 6;
			animKind = 2;
			restartOnEnd = true;
			break;
		case 18:
		case 40:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			this.param = 25;
			this.spriteId = 12;
			loop = false;
			break;
		case 25:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			restartOnEnd = true;
			animKind = 1;
			break;
		case 26:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			restartOnEnd = true;
			animKind = 0;
			break;
		case 22:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			restartOnEnd = true;
			animKind = param;
			break;
		case 21:
			velX = (targetX - x << 8) / 26;
			velY = (targetY - y << 8) / 26;
			posX = x << 8;
			posY = y << 8;
			loop = false;
			animKind = 7;
			break;
		case 3:
			// The position stays in pixels; velY is the rise speed in 8-bit fixed point and velX a
			// random start delay in ticks.
			velY = 256;
			velX = Settings.randomBetween(6, 12);
			break;
		case 14:
			velY = 256;
			break;
		case 15:
			// Moves in sixth steps, but update moves it only from age 8 on.
			velX = (targetX - x << 8) / 6;
			velY = (targetY - y << 8) / 6;
			posX = x << 8;
			posY = y << 8;
			animKind = param;
			break;
		case 2:
			animKind = this.param;
			break;
		case 37:
			velX = (targetX - x << 8) / 6;
			velY = (targetY - y << 8) / 6;
			posX = x << 8;
			posY = y << 8;
			// Type 37 shows param as a number, so a value of zero or less ends it at once.
			if (param <= 0)
			{
				alive = false;
			}
			break;
		case 30:
			velX = (targetX - x << 8) / 16;
			velY = (targetY - y << 8) / 16;
			posX = x << 8;
			posY = y << 8;
			animKind = param;
			break;
		}
		// anim is created only when a case has set animKind, and each such initEffect call
		// replaces it.
		if (animKind != -1)
		{
			anim = new AnimationPlayer();
			anim.play(ResourceLoader.sprites[this.spriteId], animKind, loop, restartOnEnd, false);
		}
	}

	/**
	 * Maps 0..7 to 13..20; any other index throws ArrayIndexOutOfBoundsException. The table is
	 * rebuilt on every call.
	 */
	public static int spriteIndex(int index)
	{
		int[] indices = new int[]
		{ 13, 14, 15, 16, 17, 18, 19, 20 };

		return indices[index];
	}

	/**
	 * Extra lifetime ticks for a type-9 effect, by param: 7 adds 40; 8, 10 and 11 add 20; the rest
	 * add 0.
	 */
	public static int offsetFor(int index)
	{
		if (index == 5)
			return 0;

		if (index == 7)
			return 40;

		if (index == 11 || index == 8 || index == 10)
			return 20;

		return 0;
	}

	/**
	 * Fills in place and returns the same array, so calls can be chained.
	 */
	public static int[] fillArray(int[] array, int value)
	{
		for (int i = 0; i < array.length; i++)
		{
			array[i] = value;
		}

		return array;
	}

	/**
	 * Only the listed types are drawn here. Positions in 8-bit fixed point are shifted right by 8
	 * to get pixels.
	 */
	public final void render()
	{
		switch (type)
		{
		case 34:
			anim.draw(posX >> 8, posY >> 8);
			break;
		case 35:
			Graphics2 g = DrawSurface.getGraphics();
			// Clips to a 160-pixel square that starts 80 pixels left of the anchor of sprite sheet
			// 36 at the screen centre, then restores the full-screen clip.
			int[] rect = ResourceLoader.sprites[36].anchor(7, GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT >> 1, 1);
			g.setClip(rect[0] - 80, rect[1], 160, 160);
			sprite = ResourceLoader.sprites[spriteId];
			sprite.drawAt(param, posX >> 8, posY >> 8, 0);
			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			break;
		case 36:
			g = DrawSurface.getGraphics();
			rect = ResourceLoader.sprites[36].anchor(7, GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT >> 1, 1);
			g.setClip(rect[0] - 80, rect[1], 160, 160);
			anim.draw(posX >> 8, posY >> 8);
			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			break;
		case 40:
			sprite = ResourceLoader.sprites[spriteId];
			sprite.drawAt(param, posX >> 8, posY >> 8, 0);
			break;
		case 37:
			drawNumber(param, posX >> 8, posY >> 8, spriteId, true);
			break;
		case 41:
			// Type 41 is drawn only once its start delay in velX has run out, and at pixel
			// coordinates.
			if (velX == 0)
			{
				anim.draw(posX, posY);
			}
			break;
		case 39:
			anim.draw(posX >> 8, posY >> 8);
			break;
		case 38:
			// Overwrites param with 5, then draws label 5 six times with resources[5] and six
			// times with resources[6], at posX plus velX.
			param = 5;
			Text text = new Text("");
			Renderer.loadText(Loadable.labels[param], text);
			Renderer.selectImage(GameCanvas.resources[5]);
			for (int i = 0; i < 6; i++)
			{
				Renderer.drawText(text, posX + velX, posY, 3);
			}
			Renderer.selectImage(GameCanvas.resources[6]);
			for (int i = 0; i < 6; i++)
			{
				Renderer.drawText(text, posX + velX, posY, 3);
			}
			break;
		}
	}

	/**
	 * Runs one tick. Most types increment age and clear alive at a fixed age, and some spawn new
	 * effects; a type with no case does nothing.
	 */
	public final void update()
	{
		switch (type)
		{
		case 1:
		case 41:
			// Example: velX 2 and velY 3 wait two ticks, then advance the animation three times
			// and end.
			if (velX > 0)
			{
				velX--;
			}
			else
			{
				anim.advance();
				if (velY > 0)
				{
					velY--;
					if (velY == 0)
					{
						alive = false;
					}
				}
				else
				{
					if (!anim.isPlaying())
					{
						alive = false;
					}
				}
			}
			return;
		case 2:
		case 39:
			// Once the animation stops, the effect stays for three more ticks.
			anim.advance();
			if (!anim.isPlaying())
			{
				age++;
				if (age >= 3)
				{
					alive = false;
				}
			}
			break;
		case 3:
			age++;
			// After the delay, velY grows by 156 per tick and posY drops by velY >> 8: values 412
			// and 568 move it up one and then two pixels. It ends at age 16.
			if (age > velX)
			{
				velY += 156;
				posY -= velY >> 8;
				if (age >= 16)
				{
					alive = false;
				}
			}
			return;
		case 13:
			age++;
			// spriteId serves as a delay here. At age 3 + spriteId, startCol is the row index mod
			// 2: a point 100 pixels below originY gives 80 / 40 = 2, so columns 0, 4, 8 and so on,
			// in 40-pixel cells, each get a type-1 effect at the cell centre.
			if (age >= 5 + spriteId)
			{
				alive = false;
			}
			if (age == 3 + spriteId)
			{
				int startCol = ((posY >> 6) - Settings.originY - 20) / 40;
				startCol %= 2;
				for (int i = startCol; i < Settings.COLS; i += 4)
				{
					int xPos = Settings.originX + 20;
					xPos += i * 40;
					Effect newEffect = new Effect();
					newEffect.initEffect(1, 9, xPos, posY >> 6, 0, 0, 2);
					Settings.addFirst(newEffect);
				}
				return;
			}
			break;
		case 6:
			int row;
			int col;
			age++;
			if (age >= 5 + spriteId)
			{
				alive = false;
			}
			// This step runs only when spriteId is at least 4, because age is already 1 on the
			// first tick.
			if (age == spriteId - 3)
			{
				// Grid cell under the target point
				row = (velY >> 6) - Settings.originY - 20;
				// Example: a target 60 pixels below originY gives row (60 - 20) / 40 = 1.
				row /= 40;
				col = (velX >> 6) - Settings.originX - 20;
				col /= 40;
				// Cells flagged 16 are skipped; any other cell has its entity marked hit.
				if (Settings.cellFlags[row][col] != 16)
				{
					Cell cell = Settings.cells[row][col];
					cell.entity.markHit();
				}
			}
			if (age == 3 + spriteId)
			{
				Effect newEffect = new Effect();
				newEffect.initEffect(1, 9, posX >> 6, posY >> 6, 0, 0, 2);
				Settings.addFirst(newEffect);
				return;
			}
			break;
		case 4:
			age++;
			// Moves for seven ticks while the sub-animation advances.
			posX += velX;
			posY += velY;
			if (age >= 7)
			{
				alive = false;
			}
			subAnim.advance();
			return;
		case 34:
		case 37:
			age++;
			posX += velX;
			posY += velY;
			if (age >= 7)
			{
				alive = false;
			}
			return;
		case 33:
			// Type 33 never clears alive in this method.
			anim.advance();
			return;
		case 5:
			age++;
			if (age >= 15)
			{
				alive = false;
			}
			return;
		case 8:
			age++;
			if (age >= 21)
			{
				alive = false;
			}
			return;
		case 7:
			age++;
			// The radius shrinks by a random amount each tick, unless that would make it zero or
			// negative, in which case it keeps its value.
			int shrink = Settings.randomBetween(500, 250);
			if (velX - shrink > 0)
				velX -= shrink;
			// The screen centre in 8-bit fixed point: width << 7 equals (width / 2) << 8.
			int centreX = GameCanvas.SCREEN_WIDTH << 7;
			int centreY = GameCanvas.SCREEN_HEIGHT << 7;
			// The angle velY * (age + phase) turns by velY per tick, and the sine and cosine
			// products are divided by 65536.
			posX = centreX + velX * GameCanvas.sinDeg(velY * (age + phase)) / 65536;
			posY = centreY + velX * GameCanvas.cosDeg(velY * (age + phase)) / 65536;
			if (age >= 50)
			{
				alive = false;
			}
			break;
		case 31:
			age++;
			int exitY = EventTable.getYByType(3);
			int stepY = GameCanvas.SCREEN_HEIGHT / 2;
			// Each step covers an eighth of the distance, and it moves only while subState is 2.
			// Passing exitY marks the exit as reached.
			stepY = Math.abs(stepY - exitY) >> 3;
			// Example: width 240 gives stepX 120 >> 3 = 15; height 320 with exitY 280 gives stepY
			// 15, so posY moves 30 per tick.
			int stepX = GameCanvas.SCREEN_WIDTH / 2;
			stepX = Math.abs(stepX - GameCanvas.SCREEN_WIDTH) >> 3;
			if (Settings.subState == 2)
			{
				posX += stepX;
				posY += stepY << 1;
			}
			if (posY > exitY)
			{
				Settings.exitReached = true;
				alive = false;
			}
			return;
		case 14:
			age++;
			// Works like type 3, but with a fixed three-tick delay.
			if (age > 3)
			{
				velY += 156;
				posY -= velY >> 8;
				if (age >= 16)
					alive = false;
			}
			return;
		case 12:
		case 36:
			// Sixteen steps of 1/16 reach the target, and age 17 ends it; types 11 and 35 move the
			// same way.
			age++;
			posX += velX;
			posY += velY;
			if (age >= 17)
			{
				alive = false;
			}
			return;
		case 11:
		case 35:
			age++;
			posX += velX;
			posY += velY;
			if (age >= 17)
			{
				alive = false;
			}
			return;
		case 16:
		case 17:
		case 19:
		case 20:
			age++;
			// velX holds the raw targetX from initEffect and is counted down as a delay before the
			// animation plays.
			if (velX > 0)
			{
				velX--;
			}
			else
			{
				anim.advance();
				if (!anim.isPlaying())
					alive = false;
			}
			return;
		case 18:
		case 24:
		case 40:
			age++;
			posX += velX;
			posY += velY;
			if (age >= 17)
			{
				alive = false;
			}
			// Every third tick this drops a type-21 effect 40 pixels below its pixel position; the
			// new effect's target equals its start, so it stays in place.
			if (age % 3 == 0)
			{
				Effect newEffect = new Effect();
				newEffect.initEffect(21, 31, posX >> 8, (posY >> 8) + 40, posX >> 8, (posY >> 8) + 40, 0);
				Settings.addFirst(newEffect);
				return;
			}
			break;
		case 25:
			age++;
			posX += velX;
			posY += velY;
			anim.advance();
			// Ends when the animation stops or Settings.animating turns false; types 22 and 26 end
			// the same way.
			if (!anim.isPlaying() || !Settings.animating)
			{
				alive = false;
			}
			// On the first tick this spawns a type-26 effect aimed 80 pixels higher.
			if (age == 1)
			{
				Effect newEffect = new Effect();
				newEffect.initEffect(26, 10, posX >> 8, posY >> 8, posX >> 8, (posY >> 8) - 80, 0);
				Settings.addFirst(newEffect);
				return;
			}
			break;
		case 27:
			age++;
			posX += velX;
			posY += velY;
			if (age >= 17)
			{
				alive = false;
			}
			return;
		case 9:
			age++;
			// Example: param 7 gives 50 ticks, or 70 past the right edge, where with width 240
			// velX drops by (240 / 70) << 1 = 6 per tick.
			int lifetime = 10 + offsetFor(param);
			if (posX > GameCanvas.SCREEN_WIDTH)
				lifetime += 20;
			if (posX > GameCanvas.SCREEN_WIDTH)
			{
				velX -= GameCanvas.SCREEN_WIDTH / lifetime << 1;
			}
			if (age >= lifetime)
			{
				// Ending clears Settings.alertShown, and param 9 also clears
				// Settings.alarmPlaying.
				alive = false;
				Settings.alertShown = false;
				if (param == 9)
					Settings.alarmPlaying = false;
			}
			return;
		case 28:
			age++;
			if (age >= 5)
			{
				alive = false;
			}
			return;
		case 22:
			age++;
			posX += velX;
			posY += velY;
			anim.advance();
			if (!anim.isPlaying() || !Settings.animating)
			{
				alive = false;
			}
			return;
		case 21:
			age++;
			posX += velX;
			posY += velY;
			anim.advance();
			if (!anim.isPlaying())
			{
				alive = false;
			}
			return;
		case 30:
			age++;
			posX += velX;
			posY += velY;
			anim.advance();
			if (!anim.isPlaying())
			{
				alive = false;
			}
			return;
		case 29:
		case 38:
			age++;
			if (age >= 50)
			{
				alive = false;
			}
			return;
		case 26:
			age++;
			posX += velX;
			posY += velY;
			anim.advance();
			if (!anim.isPlaying() || !Settings.animating)
			{
				alive = false;
			}
			return;
		case 15:
			age++;
			// Waits seven ticks, then moves in sixth steps until age 17.
			if (age > 7)
			{
				posX += velX;
				posY += velY;
			}
			if (age >= 17)
			{
				alive = false;
			}
			return;
		case 10:
			// Arc in 6-bit fixed point. Through age 15 it moves and speeds up, rising while age is
			// below 12. At 16 it aims at sprite sheet 28's anchor at the goal, covers an eighth of
			// the distance per tick through age 24, and ends once age passes 26.
			age++;
			anim.advance();
			// Every third tick this leaves a type-1 effect with param 12 at its pixel position.
			if (age % 3 == 0)
			{
				Effect newEffect = new Effect();
				newEffect.initEffect(1, 9, posX >> 6, posY >> 6, 0, 0, 12);
				Settings.addFirst(newEffect);
			}
			if (age < 16)
			{
				posX += velX;
				if (age < 12)
				{
					posY -= velY;
				}
				else
				{
					posY += velY;
				}
				if (velX > 0)
				{
					velX += 32;
				}
				else
				{
					velX -= 32;
				}
				velY += 64;
				// Dropping below the goal's row sets age to 15, so the next tick starts the homing
				// phase.
				if (posY > EventTable.getYByType(12) << 6)
				{
					age = 15;
				}
			}
			else
				if (age == 16)
				{
					int goalX = EventTable.getXByType(12);
					int goalY = EventTable.getYByType(12);
					int[] rect = ResourceLoader.sprites[28].anchor(14, goalX, goalY, 0);
					// Eight steps of one eighth each, at ages 17 to 24, land on the anchor.
					velX = ((rect[0] << 6) - posX) / 8;
					velY = ((rect[1] << 6) - posY) / 8;
				}
				else
					if (age <= 24)
					{
						posX += velX;
						posY += velY;
					}
					else if (age > 26) alive = false;
			return;
		case 42:
			// velX counts down. At 4 it spawns a type-1 effect whose velY becomes that effect's
			// tick countdown, and at 0 this effect ends.
			if (velX == 4)
			{
				Effect newEffect = new Effect();
				newEffect.initEffect(1, 9, posX, posY, 0, velY, 2);
				Settings.addFirst(newEffect);
			}
			if (velX > 0)
			{
				velX--;
				return;
			}
			alive = false;
			return;
		case 32:
			age++;
			if (age >= 45)
			{
				alive = false;
			}
			return;
		}
	}

	/**
	 * Draws abs(number) glyph by glyph from the sprite's font, moving x on by each width read as
	 * 0..255; zero draws nothing. Example: -42 with withSign draws glyph 11, then 4 and 2.
	 */
	public static void drawNumber(long number, int x, int y, int spriteId, boolean withSign)
	{
		if (number == 0L)
			return;

		char[] digits = String.valueOf(Math.abs(number)).toCharArray();
		DrawSurface sprite = ResourceLoader.sprites[spriteId];
		// Glyph 10 or 11 is chosen by sign and drawn only when withSign is set. Glyphs 0..9 are
		// the digits.
		int i = number >= 0L ? 10 : 11;
		int w;
		if (withSign)
		{
			w = sprite.charWidths[i] & 255;
			sprite.drawChar(i, x, y, 0);
			x += w;
		}
		for (i = 0; i < digits.length; i++)
		{
			int digit = digits[i] - '0';
			w = sprite.charWidths[digit] & 255;

			sprite.drawChar(digit, x, y, 0);

			x += w;
		}
	}

	/**
	 * Double buffering: the current index uses linkRows[i] and pointRows[4i..4i+3], and the other
	 * half holds the previous frame's points. For bufferIndex 1 that is rows 4..7.
	 */
	private void selectBuffers()
	{
		int row = bufferIndex;

		links = linkRows[row];
		row <<= 2;
		ptsX0 = pointRows[row++];
		ptsY0 = pointRows[row++];
		ptsX1 = pointRows[row++];
		ptsY1 = pointRows[row];
		// The other half is always 1 - bufferIndex and holds the previous frame.
		row = 1 - bufferIndex;

		prevLinks = linkRows[row];
		row <<= 2;
		prevX0 = pointRows[row++];
		prevY0 = pointRows[row++];
		prevX1 = pointRows[row++];
		prevY1 = pointRows[row];
	}

	/**
	 * posX/posY and velX/velY are the ends, in 6-bit fixed point, while spread, minLength and
	 * maxDisplacement are in pixels. Each call builds fresh points, averages them with the
	 * previous call's points, draws them, then swaps the buffer halves.
	 */
	public final void drawBolt(int spread, int minLength, int maxDisplacement, int frame)
	{
		if (bufferIndex < 0)
		{
			this.pointRows = new int[8][];
			for (int i = 0; i < 8; i++)
			{
				this.pointRows[i] = new int[64];
			}
			this.linkRows = new byte[2][];
			for (int i = 0; i < 2; i++)
			{
				this.linkRows[i] = new byte[64];
			}
			this.bufferIndex = 0;
			this.selectBuffers();
			// Empty chains in both halves make the first frame skip the averaging.
			this.links[0] = -1;
			this.prevLinks[0] = -1;
		}
		Graphics2 g = DrawSurface.getGraphics();
		pairSpread = spread << 6;
		tolerance = minLength << 6;
		ptsX0[0] = posX;
		ptsY0[0] = posY;
		ptsX1[0] = posX;
		ptsY1[0] = posY;
		links[0] = 1;
		ptsX0[1] = velX;
		ptsY0[1] = velY;
		ptsX1[1] = velX;
		ptsY1[1] = velY;
		links[1] = -1;
		// The chain starts as start to end, and subdivide inserts points between them.
		pointCount = 2;
		subdivide(0, 1, maxDisplacement << 6);
		DrawSurface sheet = ResourceLoader.sprites[9];
		int point = 0;
		int prevPoint = 0;
		// Average the new points with the previous frame's points
		while (links[point] >= 0 && prevLinks[prevPoint] >= 0)
		{
			byte nextPoint = links[point];
			byte nextPrevPoint = prevLinks[prevPoint];
			// The walk stops at the end of the shorter chain; + binds before >>, so each
			// coordinate becomes the halved sum.
			ptsX0[point] = ptsX0[point] + prevX0[prevPoint] >> 1;
			ptsY0[point] = ptsY0[point] + prevY0[prevPoint] >> 1;
			ptsX1[point] = ptsX1[point] + prevX1[prevPoint] >> 1;
			ptsY1[point] = ptsY1[point] + prevY1[prevPoint] >> 1;
			point = nextPoint;
			prevPoint = nextPrevPoint;
		}
		int from = 0;
		while (links[from] >= 0)
		{
			int to = links[from];
			// Each link draws the frame midway between the two point sets, then a white line
			// (0xFFFFFF) and a grey line (0xC0C0C0) that cross from one set to the other.
			sheet.drawAt(frame, ptsX0[to] + ptsX1[from] >> 1 >> 6, ptsY0[to] + ptsY1[from] >> 1 >> 6, 0);
			g.setColor(16777215);
			g.drawLine(ptsX0[from] >> 6, ptsY0[from] >> 6, ptsX1[to] >> 6, ptsY1[to] >> 6);
			g.setColor(12632256);
			g.drawLine(ptsX1[from] >> 6, ptsY1[from] >> 6, ptsX0[to] >> 6, ptsY0[to] >> 6);
			from = to;
		}
		// Swapping makes this frame's points the previous ones for the next call.
		bufferIndex = 1 - bufferIndex;
		selectBuffers();
	}

	// Splits the segment p-q with randomly displaced midpoints until it is short enough
	private void subdivide(int p, int q, int maxRange)
	{
		// Stops once 64 points exist or the Manhattan distance from p to q in the first set is
		// within tolerance. Each pass inserts a midpoint displaced by up to maxRange, halves
		// maxRange, recurses on p to mid and loops on mid to q. Example: a 100-pixel segment with
		// minLength 10 splits about four levels deep.
		while (pointCount < 64)
		{
			int xP = ptsX0[p];
			int yP = ptsY0[p];
			int xQ = ptsX0[q];
			int yQ = ptsY0[q];
			if (Math.abs(xQ - xP) + Math.abs(yQ - yP) <= tolerance)
			{
				return;
			}
			int midX = xP + xQ >> 1;
			int midY = yP + yQ >> 1;
			midX += Settings.randomBetween(-maxRange, maxRange);
			midY += Settings.randomBetween(-maxRange, maxRange);
			// The second point set is offset from the first by up to ±pairSpread.
			int pairX = Settings.randomBetween(-pairSpread, pairSpread);
			int pairY = Settings.randomBetween(-pairSpread, pairSpread);
			pairX += midX;
			pairY += midY;
			int mid = pointCount++;
			ptsX0[mid] = midX;
			ptsY0[mid] = midY;
			ptsX1[mid] = pairX;
			ptsY1[mid] = pairY;
			// Inserts mid between p and q; indices stay below 64, so the byte cast holds them.
			links[p] = (byte) mid;
			links[mid] = (byte) q;
			maxRange >>= 1;
			subdivide(p, mid, maxRange);
			p = mid;
		}
	}
}
