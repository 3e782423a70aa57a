/*
 * Hosts the game's GL view. It requests an OpenGL ES 2.0 context and attaches a continuously
 * redrawing GLRenderer, forwarding pause, resume and every touch event to that renderer.
 */
package tk.zalderen.deblock.android.render;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import tk.zalderen.deblock.android.Deblock;

public class GLSurface extends GLSurfaceView {

	public final GLRenderer renderer;
	private Deblock deblock;

	public GLSurface(Context context, Deblock deblock, Resources resources, int[] textures) {
		super(context);

		this.deblock = deblock;

		setEGLContextClientVersion(2);

		renderer = new GLRenderer(deblock, resources, textures);
		setRenderer(renderer);

		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public void onPause() {
		renderer.onPause();
	}

	public void onResume() {
		renderer.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		renderer.getTouchManager().processTouchEvent(event);

		// Every event is consumed, so the later events of the same gesture keep arriving here.
		return true;
	}
}
