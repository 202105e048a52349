package unnamed;

/**
 * One board cell: the tile under it (piece: 0/1 the two plain colours, 2/3 a block, 7/8 a block
 * holding a treasure) and the piece on it (e).
 */
public final class Cell
{
	public Hero e = new Hero();
	// What a bolt (Effect type 6) strikes.
	public Cell entity;
	public byte piece;
	boolean hit;
	private int row;
	private int col;
	private int x;
	private int y;

	public Cell(int row, int col)
	{
		this.entity = this;
		this.place(row, col, 0, 0);
	}

	public final void place(int row, int col, int originX, int originY)
	{
		this.row = row;
		this.col = col;
		// Cells are 40 pixels square: row 2, column 3 from origin (10, 20) sits at (130, 100).
		this.x = originX + col * 40;
		this.y = originY + row * 40;
		this.e.setPosition(row, col, originX, originY);
	}

	public final void setup(byte frameIndex, int state, byte mode)
	{
		this.e.enterState(frameIndex, state, mode);
	}

	/**
	 * A struck piece clears on the cell's next update.
	 */
	public final void update()
	{
		if (this.hit)
		{
			this.hit = false;
			Settings.clearPiece(this.row, this.col);
		}
	}

	public final void refresh()
	{
		ResourceLoader.sprites[12].drawAt(this.piece, this.x, this.y, 0);
	}

	public final boolean isOccupied()
	{
		// Blocks and treasure blocks count as occupied; the plain colours 0 and 1 do not.
		return this.piece >= 2;
	}

	public final void markHit()
	{
		this.hit = true;
	}
}
