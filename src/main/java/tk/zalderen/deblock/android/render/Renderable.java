/*
 * Contract for drawable objects: draw with an MVP matrix, scale, copy.
 */
package tk.zalderen.deblock.android.render;

public interface Renderable {
	public void draw(float[] mvpMatrix);
	
	public void scale(Object scale);
	
	public float[] getmModelMatrix();
	
	public Renderable copy();
}
