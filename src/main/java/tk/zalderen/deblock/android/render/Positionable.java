/*
 * Exposes an object's x and y position as floats.
 */
package tk.zalderen.deblock.android.render;

public interface Positionable {

	public abstract float getPosX();
	public abstract float getPosY();

}
