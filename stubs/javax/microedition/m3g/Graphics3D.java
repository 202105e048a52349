/*
 * Stand-in for JSR-184's Graphics3D, which no package registry serves. It holds only the call the
 * game makes (getInstance) and renders nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}
}
