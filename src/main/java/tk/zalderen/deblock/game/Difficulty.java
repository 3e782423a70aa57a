/*
 * Ordered difficulty tiers, each with a display name and an RGB color triple. getColor returns the
 * constant's own array, so writing into it changes the color for every later caller.
 */
package tk.zalderen.deblock.game;

public enum Difficulty {

	BASIC("Basic", new float[]{0,0.8f,0.05f}),
	CASUAL("Casual", new float[]{0.4f,0.72f,0}),
	MODERATE("Moderate", new float[]{0,0.72f,0.46f}),
	FAIR("Fair", new float[]{0,0.72f,0.75f}),
	/**
	 * From this tier on, every tier uses the same gray 0.3 triple.
	 */
	PROBLEMATIC("Problematic", new float[]{0.3f,0.3f,0.3f}),
	DIFFICULT("Difficult", new float[]{0.3f,0.3f,0.3f}),
	CHALLENGING("Challenging", new float[]{0.3f,0.3f,0.3f}),
	TOUGH("Tough", new float[]{0.3f,0.3f,0.3f}),
	VERYHARD("Very Hard", new float[]{0.3f,0.3f,0.3f}),
	HARDCORE("Hardcore", new float[]{0.3f,0.3f,0.3f}),
	INSANE("Insane", new float[]{0.3f,0.3f,0.3f}),
	IMPOSSIBLE("Impossible", new float[]{0.3f,0.3f,0.3f}),
	EXTREME("Extreme", new float[]{0.3f,0.3f,0.3f}),
	NIGHTMARE("Nightmare", new float[]{0.3f,0.3f,0.3f});
	
	private String name;
	private float[] color;
	
	Difficulty(String name, float[] color) {
		this.name = name;
		this.color = color;
	}
	
	public String getName() {
		return this.name;
	}
	
	public float[] getColor() {
		return this.color;
	}
	
}
