/*
 * Base GUI rectangle whose position is relative to an optional parent, so screen placement is the
 * sum of offsets up the parent chain. Touch hit-testing scales these GUI units by RENDER_SCALE
 * into touch coordinates, and press state is stored for subclasses to override with behaviour.
 */
package tk.zalderen.deblock.android.gui;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.TouchPoint;

public class GuiElement {
	
	protected final GuiElement parent;
	
	protected float x;
	protected float y;
	protected float width, height;
	protected boolean isPressed;
	protected boolean isEnabled;
	
	public GuiElement(float x, float y, float width, float height) {
		this(null, x, y, width, height);
	}
	
	public GuiElement(GuiElement parent, float x, float y, float width, float height) {
		this.parent = parent;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		isEnabled = true;
	}
	
	public float getPosX() {
		// Recurses up the chain: a child at x 5 under a root at x 10 reports 15.
		return (parent != null ? parent.getPosX() : 0) + x;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public float getPosY() {
		return (parent != null ? parent.getPosY() : 0) + y;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public float getWidth() {
		return width;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}
	
	public boolean isPressed() {
		return isPressed;
	}
	
	public void setPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	public GuiElement getParent() {
		return parent;
	}
	
	public boolean onTouchEvent(float x, float y) {
		// Strict comparisons exclude the edges, and a disabled element never reports a hit.
		return isEnabled && x > getPosX()*Constans.RENDER_SCALE
			&& y > getPosY()*Constans.RENDER_SCALE
			&& x < (getPosX()+getWidth())*Constans.RENDER_SCALE
			&& y < (getPosY()+getHeight())*Constans.RENDER_SCALE;
	}
	
	/**
	 * The base version ignores touchPoint; overlay buttons override it to react to press and
	 * release.
	 */
	public void setPressState(boolean isPressed, TouchPoint touchPoint) {
		this.isPressed = isPressed;
	}

}
