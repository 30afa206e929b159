/*
 * Turns raw MotionEvents into moves of one picked object. ACTION_DOWN asks the listener for the
 * object under the finger. Each later move sends it a new PositionAndScale: the state snapshotted
 * at the last anchor, plus how far the fingers have travelled, spread and turned since then. Every
 * change in finger count re-anchors, so changes are always measured from the current set of
 * fingers. A Runnable posted on the main looper reports a long click unless a second finger, a
 * move past the touch slop or a lift cancels it first.
 */
package com.quabetia.pipcamera.stickers;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Multi-touch controller: one finger drags the object under it, two fingers scale it (uniformly or
 * along X and Y apart) and rotate it, as the flags of the object's PositionAndScale say. A press
 * held in place reports a long click.
 */
public class CustomTouch {

	/**
	 * The controller keeps no object geometry of its own, only what getPositionAndScale fills in
	 * at each anchor.
	 */
	public interface CommonListener {
		/** The object under the touch point, or null. */
		public Object getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills objPosAndScaleOut with the object's current position, scales, angle and flags. */
		public void getPositionAndScale(Object obj, ImageObject.PositionAndScale objPosAndScaleOut);

		/** Moves the object; answers whether it took the new position. */
		public boolean setPositionAndScale(Object obj, ImageObject.PositionAndScale newObjPosAndScale,
				PointInfo touchPoint);

		/** Called with the object when a touch picks it up, and with null when the last finger lifts. */
		public void selectObject(Object obj, PointInfo touchPoint);

		/**
		 * Runs from the main looper once the long-press timeout passes with no second finger, no
		 * lift and no move past the touch slop.
		 */
		public void onLongClick(Object obj, PointInfo touchPoint);
	}

	/**
	 * PointInfo keeps at most this many pointers, so a third finger neither moves nor scales the
	 * object.
	 */
	private static final int MAX_TOUCH_POINTS = 2;
	// Below this spread along an axis, in pixels, a stretch keeps that axis's scale
	private static final float MIN_STRETCH_DISTANCE = 20;

	private final CommonListener listener;
	/**
	 * One reused instance, refilled from every event and also handed to the listener, so a kept
	 * reference changes with the next event.
	 */
	private final PointInfo currPt = new PointInfo();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null from an ACTION_DOWN that hit an object until ACTION_UP or ACTION_CANCEL; while it
	 * is null, moves are ignored.
	 */
	private Object selectedObject;

	// Where the current gesture was anchored: the object's state and the fingers' geometry
	private final ImageObject.PositionAndScale anchorPos = new ImageObject.PositionAndScale();
	/**
	 * Reused for every move, so a listener keeping this reference sees it overwritten by the next
	 * move.
	 */
	private final ImageObject.PositionAndScale newPos = new ImageObject.PositionAndScale();
	/**
	 * anchorX and anchorY are the finger centroid; the distance and angle fields are refreshed
	 * only with two fingers down and are read only then.
	 */
	private float anchorX, anchorY, anchorDist, anchorDistX, anchorDistY, anchorAngle;
	/**
	 * Where the press began: the origin of the slop test that cancels the long press. Re-anchoring
	 * does not move it.
	 */
	private float downX, downY;

	/**
	 * Reports with currPt as the last event left it.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (selectedObject != null) {
				listener.onLongClick(selectedObject, currPt);
			}
		}
	};

	public CustomTouch(CommonListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers true while an object is held, and true once more for the UP that releases it; a DOWN
	 * that hits nothing answers false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Read before the switch so every branch, and the listener, see the fingers still down
		// after this event; on POINTER_UP the lifting finger is already left out.
		currPt.set(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selectedObject = listener.getDraggableObjectAtPoint(currPt);
			if (selectedObject != null) {
				listener.selectObject(selectedObject, currPt);
				anchor();
				downX = currPt.getX();
				downY = currPt.getY();
				// Starts the long-press timer; a second finger, a move past the slop or a lift
				// removes it.
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		// Re-anchors on any change of finger count. For example, lifting one of two fingers shifts
		// the centroid by half their spread, and without a new anchor the object would jump by
		// that much.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			handler.removeCallbacks(longPress);
			if (selectedObject != null) {
				anchor();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedObject != null) {
				// Measures the centroid against the press origin, so jitter inside the slop keeps
				// the long press alive while the object still follows it.
				if (Math.hypot(currPt.getX() - downX, currPt.getY() - downY) > ViewConfiguration.getTouchSlop()) {
					handler.removeCallbacks(longPress);
				}
				move();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPress);
			if (selectedObject != null) {
				selectedObject = null;
				listener.selectObject(null, currPt);
				return true;
			}
			break;
		}
		// For DOWN, POINTER and MOVE events this is true only while an object is held.
		return selectedObject != null;
	}

	/** Re-reads the object and the fingers, so that a finger added or lifted does not make it jump. */
	private void anchor() {
		// Fills anchorPos in place; move builds on this snapshot, not on the object's live values.
		listener.getPositionAndScale(selectedObject, anchorPos);
		anchorX = currPt.getX();
		anchorY = currPt.getY();
		if (currPt.getNumTouchPoints() == 2) {
			anchorDistX = currPt.spreadX();
			anchorDistY = currPt.spreadY();
			anchorDist = (float) Math.hypot(anchorDistX, anchorDistY);
			anchorAngle = currPt.angle();
		}
	}

	/**
	 * New state = anchor state plus change. The offset follows the centroid's travel, the scale
	 * follows the ratio of finger spreads, and the angle follows the turn of the line between the
	 * fingers.
	 */
	private void move() {
		float scale = anchorPos.getScale(), scaleX = anchorPos.getScaleX(), scaleY = anchorPos.getScaleY();
		float angle = anchorPos.getAngle();
		if (currPt.getNumTouchPoints() == 2) {
			float distX = currPt.spreadX(), distY = currPt.spreadY();
			// The uniform scale follows the diagonal spread: an anchor spread of 30,40 (50 px)
			// growing to 60,80 (100 px) doubles it.
			scale *= (float) Math.hypot(distX, distY) / anchorDist;
			// An axis whose anchor spread was under 20 px keeps its scale, because dividing by so
			// small a spread would turn jitter into huge stretches. With fingers side by side
			// (spread Y of 0), only scaleX changes.
			if (anchorDistX >= MIN_STRETCH_DISTANCE) {
				scaleX *= distX / anchorDistX;
			}
			if (anchorDistY >= MIN_STRETCH_DISTANCE) {
				scaleY *= distY / anchorDistY;
			}
			// Angles come from atan2 in radians and are added as a delta. Crossing ±π can give a
			// delta near 2π, which is a full turn and draws the same.
			angle += currPt.angle() - anchorAngle;
		}
		// The flags are copied from the anchor, so the object's own PositionAndScale decides what
		// applies. A refused move leaves anchorPos as it was, and the next move starts from it
		// again.
		newPos.set(anchorPos.getXOff() + currPt.getX() - anchorX, anchorPos.getYOff() + currPt.getY() - anchorY,
				anchorPos.isUpdateScale(), scale, anchorPos.isUpdateScaleXY(), scaleX, scaleY,
				anchorPos.isUpdateAngle(), angle);
		listener.setPositionAndScale(selectedObject, newPos, currPt);
	}

	/**
	 * The fingers down at one moment: up to two points, and their middle.
	 */
	public static class PointInfo {
		/**
		 * From 0 to 2; slots at or past it hold values from an earlier event.
		 */
		private int numPoints;
		/**
		 * The getters return these live arrays, not copies.
		 */
		private final float[] xs = new float[MAX_TOUCH_POINTS];
		private final float[] ys = new float[MAX_TOUCH_POINTS];
		private final float[] pressures = new float[MAX_TOUCH_POINTS];
		private float x, y;
		private boolean isDown;

		/**
		 * Copies every slot, stale ones too, so the copy no longer changes with later events.
		 */
		public void set(PointInfo other) {
			numPoints = other.numPoints;
			System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
			x = other.x;
			y = other.y;
			isDown = other.isDown;
		}

		/** Reads the fingers that stay down after the event; a lifting finger is left out. */
		private void set(MotionEvent event) {
			int action = event.getActionMasked();
			// Only POINTER_UP leaves a finger out; on ACTION_UP the last finger still counts, so
			// the centroid is where it lifted.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			numPoints = 0;
			x = y = 0;
			// Stops at two kept points; with three fingers and the second lifting, pointers 0 and
			// 2 are kept.
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_TOUCH_POINTS; i++) {
				if (i == lifted) {
					continue;
				}
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				x += xs[numPoints];
				y += ys[numPoints];
				numPoints++;
			}
			if (numPoints > 0) {
				x /= numPoints;
				y /= numPoints;
			}
		}

		/**
		 * Meaningful only with two points; an absolute value, so fingers that cross over read as
		 * the same spread.
		 */
		private float spreadX() {
			return Math.abs(xs[1] - xs[0]);
		}

		private float spreadY() {
			return Math.abs(ys[1] - ys[0]);
		}

		/**
		 * Direction from the first kept point to the second, in radians within -π to π.
		 */
		private float angle() {
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}

		public boolean isDown() {
			return isDown;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}
}
