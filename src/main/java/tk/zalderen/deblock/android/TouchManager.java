package tk.zalderen.deblock.android;

import android.util.SparseArray;
import android.view.MotionEvent;

/**
 * Keeps the fingers on the screen, in pixels, keyed by pointer id. A lifted finger is only marked
 * toBeDeleted; the screens drop it once they have handled it.
 */
public class TouchManager {

	private final Deblock deblock;
	private final SparseArray<TouchPoint> activePointers = new SparseArray<TouchPoint>();

	// Finger distance and block scale when the pinch began; 0 while there is no pinch.
	private float pinchDistance;
	private float pinchScale;

	public TouchManager(Deblock deblock) {
		this.deblock = deblock;
	}

	public SparseArray<TouchPoint> getActivePointers() {
		return activePointers;
	}

	public void processTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		TouchPoint point;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			activePointers.put(event.getPointerId(index), new TouchPoint(event.getX(index), event.getY(index)));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				point = activePointers.get(event.getPointerId(i));
				if (point != null) {
					point.x = event.getX(i);
					point.y = event.getY(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			point = activePointers.get(event.getPointerId(index));
			if (point != null) {
				point.x = event.getX(index);
				point.y = event.getY(index);
				point.toBeDeleted = true;
			}
			break;
		}
	}

	/**
	 * While two fingers are down, the block scale follows the change of their distance, within 24
	 * to 96, and is kept as "lastScale".
	 */
	public void scaleScene() {
		if (activePointers.size() == 2 && !activePointers.valueAt(0).toBeDeleted && !activePointers.valueAt(1).toBeDeleted) {
			float distance = (float) Math.hypot(activePointers.valueAt(0).x - activePointers.valueAt(1).x, activePointers.valueAt(0).y - activePointers.valueAt(1).y);
			if (pinchDistance == 0) {
				pinchDistance = distance;
				pinchScale = Constans.BLOCK_SCALE;
			} else {
				deblock.getGLRenderer().setBlockScale(Math.min(Math.max(pinchScale * distance / pinchDistance, 24f), 96f));
				deblock.getSettings().setFloat("lastScale", Constans.BLOCK_SCALE);
			}
		} else {
			pinchDistance = 0;
		}
	}

}
