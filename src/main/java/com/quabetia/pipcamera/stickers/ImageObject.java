/*
 * Holds one picture's bitmap, centre, per-axis scale and angle, and uses one transform three ways.
 * draw maps the bitmap onto the canvas, containsPoint maps a touch back into bitmap space, and
 * setPos takes new values but refuses any scale that is not positive and finite. PositionAndScale
 * carries a change proposed by the touch controller, and its flags say whether setPos applies the
 * uniform scale, the stretch and the angle.
 */
package com.quabetia.pipcamera.stickers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picture placed on PIPView: its bitmap drawn about its centre, scaled and rotated.
 */
public class ImageObject {

	private Bitmap mBitmap;
	private float centerX, centerY;
	private float scaleX = 1, scaleY = 1;
	// Radians
	private float angle;
	// Layer index: set by PIPView's init and rearrange, matched by its delete
	private int position;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageObject(Bitmap bitmap, Resources res) {
		mBitmap = bitmap;
	}

	/**
	 * Puts the top-left corner at (pos[0], pos[1]) at scale 1 and angle 0.
	 */
	public void load(Resources res, int[] pos) {
		// The centre is half the bitmap past the corner: a 200x100 bitmap at (10, 20) is centred
		// at (110, 70).
		setPos(pos[0] + mBitmap.getWidth() / 2f, pos[1] + mBitmap.getHeight() / 2f, 1, 1, 0);
	}

	/**
	 * Sets the centre, scales and angle; a scale that cannot be drawn is not taken.
	 */
	public boolean setPos(float x, float y, float scaleX, float scaleY, float angle) {
		// The test is written as a negated positive check, so NaN, which fails every comparison,
		// is refused as well.
		if (!(scaleX > 0 && scaleY > 0 && scaleX < Float.POSITIVE_INFINITY && scaleY < Float.POSITIVE_INFINITY)) {
			return false;
		}
		this.centerX = x;
		this.centerY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
		return true;
	}

	/**
	 * Applies what the touch controller computed: the centre always, the scales and the angle as
	 * its flags say.
	 */
	public boolean setPos(PositionAndScale pos) {
		float newScaleX = scaleX, newScaleY = scaleY;
		// The stretch flag wins over the uniform one; with neither set, both scales stay as they
		// were.
		if (pos.isUpdateScaleXY()) {
			newScaleX = pos.getScaleX();
			newScaleY = pos.getScaleY();
		} else if (pos.isUpdateScale()) {
			newScaleX = newScaleY = pos.getScale();
		}
		// A refused scale leaves the centre and angle unchanged too, because the five-argument
		// setPos then sets nothing.
		return setPos(pos.getXOff(), pos.getYOff(), newScaleX, newScaleY, pos.isUpdateAngle() ? pos.getAngle() : angle);
	}

	public void draw(Canvas canvas) {
		// Canvas applies the last call first, so the bitmap is scaled, then rotated, then moved to
		// the centre. Drawing it at minus half its size puts its middle at the origin.
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
		canvas.restore();
	}

	/**
	 * Whether (x, y) falls on the picture as drawn.
	 */
	public boolean containsPoint(float x, float y) {
		double dx = x - centerX, dy = y - centerY;
		// Undoes draw in reverse: shift by the centre, rotate by minus the angle, divide by the
		// scales, then test against the half-size box. At angle 0 and scale 2, with a 100-wide
		// bitmap centred at 0, x 90 maps to 45 (inside) and x 110 maps to 55 (outside).
		double cos = Math.cos(-angle), sin = Math.sin(-angle);
		double localX = (dx * cos - dy * sin) / scaleX;
		double localY = (dx * sin + dy * cos) / scaleY;
		return Math.abs(localX) <= mBitmap.getWidth() / 2.0 && Math.abs(localY) <= mBitmap.getHeight() / 2.0;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The app places only photos, never stickers.
	 */
	public boolean isSticker() {
		return false;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * A position, scales and angle, with flags telling which of them a move changes.
	 */
	public static class PositionAndScale {
		/**
		 * xOff and yOff are taken by setPos as the centre.
		 */
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public boolean isUpdateScale() {
			return updateScale;
		}

		public boolean isUpdateScaleXY() {
			return updateScaleXY;
		}

		public boolean isUpdateAngle() {
			return updateAngle;
		}
	}
}
