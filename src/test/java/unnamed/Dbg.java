package unnamed;
public class Dbg {
	public static void main(String[] a) {
		for (int slot = 1; slot < 37; slot++) ResourceLoader.loadSprite(slot);
		Settings.gameMode = 0; Settings.startLevel((byte)1,false); Settings.newBoard();
		for (int r = 0; r < 8; r++) for (int c = 0; c < 8; c++) Settings.cells[r][c].setup((byte) ((c + 3 * r + 3 * (c / 3)) % 7), 0, (byte) 0);
		Settings.cells[2][0].setup((byte)6,0,(byte)0);Settings.cells[2][1].setup((byte)6,0,(byte)0);Settings.cells[1][2].setup((byte)6,0,(byte)0);
		System.out.println(Settings.trySwap(1,2,2,2));
		Settings.subState = 1;
		for (int i = 0; i < 30; i++) {
			new Settings().update(0);
			StringBuffer sb = new StringBuffer();
			for (int c = 0; c < 4; c++) sb.append(Settings.cells[2][c].e.getCurrentState()+"/"+Settings.kind(2,c)+" ");
			System.out.println(i+" phase "+Settings.phase+" score "+Settings.score+" "+sb+" fx "+(Settings.effects!=null));
		}
	}
}
