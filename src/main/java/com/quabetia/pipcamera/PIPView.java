package com.quabetia.pipcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalrito.pipcamera.R;
import com.quabetia.pipcamera.stickers.CustomTouch;
import com.quabetia.pipcamera.stickers.ImageObject;
import com.quabetia.pipcamera.stickers.Layer;
import com.quabetia.pipcamera.stickers.PIPConstants;
import com.quabetia.pipcamera.utils.PIPBitmapUTils;
import com.quabetia.pipcamera.utils.PIPUtilityFrames;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * This is the custom view which is used for overlaying photos on the background
 * collage photo
 */
public class PIPView extends View implements CustomTouch.CommonListener {

	public interface ClickListener {
		/**
		 * Perform operations of click here
		 */
		public void onClickListener(Object obj, CustomTouch.PointInfo currTouchPoint, int flag);
	}

	// Collage Piece Arrays
	private ArrayList<Layer> mLayers = new ArrayList<Layer>();
	private ArrayList<Object> mImages = new ArrayList<Object>();

	private ImageObject leftImgObject, rightImgObject;

	// //////////////////////////////////////////////////////////////////////////////
	private CustomTouch multiTouchController = new CustomTouch(this);
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

	private boolean mShowDebugInfo = true;

	// /// Modes
	private int mUIMode;

	private Paint mPaint = new Paint();

	// /// Multi-touch mode constants
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private Context mContext;
	// Frame variables
	private Bitmap mFrameBmp;
	private Path mPath;
	private Rect mRect;
	private Bitmap mBlurImage;

	// Picture placement inside the Background Frame
	private float centerX1, centerY1;
	private float centerX2, centerY2;

	public final float FRAME_SIZE_HEIGHT = 500;
	public final float FRAME_SIZE_WIDTH = 500;
	public final float TRANSPARENT_SIZE = 1000;

	public boolean flagLeftImage;
	public boolean flagRightImage;
	// Rectangular area
	private RectF rectTranparentArea;

	// Image Location in frame
	private Rect rect1, rect2;

	private Rect unScaledRect;

	// Frame Index for Calculating the location and Path
	private int mIndex = 0;
	private ClickListener mListener;

	public PIPView(Context context) {
		super(context);
		this.flagLeftImage = false;
		this.flagRightImage = false;
		mContext = context;
		mUIMode = UI_MODE_ROTATE;
		this.setBackgroundColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// clipPath, used in onDraw, is not supported on hardware-accelerated canvases before
			// API 18, so this view always renders in software.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public PIPView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.flagLeftImage = false;
		this.flagRightImage = false;
		mContext = context;
		mUIMode = UI_MODE_ROTATE;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public PIPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.flagLeftImage = false;
		this.flagRightImage = false;
		mContext = context;
		mUIMode = UI_MODE_ROTATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Add image to the view
	 * 
	 * @param img
	 *            - ImageObject instance that has to be added to the view
	 */
	public void init(Object img) {
		if (img instanceof ImageObject) {
			Layer layer = new Layer();

			for (int i = 0; i < mImages.size(); i++) {
				if (((ImageObject) mImages.get(i)).isSticker() || mImages.size() == (i + 1)) {
					mImages.add(i, img);
					break;
				}
			}
			if (mImages.size() == 0) {
				mImages.add(img);
			}
			layer.setPosition(getLayers().size());
			((ImageObject) img).setPosition(layer.getPosition());
			Bitmap src = ((ImageObject) img).getBitmap();

			// The thumbnail is always 50x50 whatever the source aspect ratio.
			Bitmap dst = Bitmap.createScaledBitmap(src, 50, 50, true);

			layer.setThumb(dst);
			getLayers().add(layer);

		} else {
			mImages.clear();
			mImages.add(img);
		}
	}

	/**
	 * Add Left picture of the collage to the view
	 * 
	 * @param leftImg
	 *            - ImageObject instance that has to be added to the view
	 */
	public void addLeftPic(ImageObject leftImg) {
		leftImgObject = leftImg;
		mImages.add(leftImgObject);
	}

	/**
	 * Add Right picture of the collage to the view
	 * 
	 * @param rightImg
	 *            - ImageObject instance that has to be added to the view
	 */
	public void addRightPic(ImageObject rightImg) {
		rightImgObject = rightImg;
		mImages.add(rightImgObject);
	}

	public void removeLeftPic() {
		delete(leftImgObject);
		invalidate();
	}

	public void removeRightPic() {
		delete(rightImgObject);
		invalidate();
	}

	/**
	 * Method that Load the images in a particular view
	 * 
	 * @param rectF
	 */
	public void loadImages(Context context, float left, float top, RectF rectF) {

		Resources res = context.getResources();
		int n = mImages.size();
		// Only the most recently added entry is loaded, and the list must not be empty.
		if (mImages.get(n - 1) instanceof ImageObject) {
			((ImageObject) mImages.get(n - 1)).load(res, new int[] { (int) left, (int) top });
		}

		// Reinitialize the Frame according to the Height and Width provided
		initFrameVars();
		invalidate();
	}

	@Deprecated
	public int getStickersCount() {
		return mImages.size();
	}

	public int getLayersCount() {
		return mLayers.size();
	}

	public void setOnLongClickListener(ClickListener aClickListener) {
		mListener = aClickListener;
	}

	/**
	 * Custom Draw listener
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// clip rectangle of the background frame
		if (mRect != null) {
			canvas.clipRect(mRect);
		}
		// Draw blur bitmap if processed
		if (mBlurImage != null) {
			canvas.drawBitmap(mBlurImage, 0, 0, null);
		}
		Path pathCip = new Path();
		// onDraw needs initFrameVars to have run first; until then mPath is null and cannot be
		// copied here.
		pathCip.addPath(mPath);
		// Clip Collage picture area
		canvas.clipPath(pathCip);

		// Draw images with clipped area
		int n = mImages.size();
		// Images are drawn in list order, so later entries appear on top;
		// getDraggableObjectAtPoint scans backwards so the topmost visible image takes the touch.
		for (int i = 0; i < n; i++) {
			if (mImages.get(i) instanceof ImageObject) {
				((ImageObject) mImages.get(i)).draw(canvas);
			}
		}
		// Restore the canvas
		canvas.restore();

		// draw the background frame, if it is set
		if (mFrameBmp != null) {
			// The frame is drawn after restore, so only the mRect clip applies to it and it sits
			// above the clipped pictures.
			canvas.drawBitmap(mFrameBmp, null, mRect, null);
		}

		// Draw touch points if enabled
		if (mShowDebugInfo) {
			printOnScreen(canvas);
		}
	}

	/*
	 * Cycles through the multi-touch modes
	 */
	public void trackballClicked() {

		// Modes cycle 0, 1, 2. Bit 1 enables rotation and bit 2 enables anisotropic scaling, so
		// mode 0 is uniform scale only, 1 adds rotation, and 2 stretches without rotating. Both
		// bits are never set together.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * Method that draws touch points relative to each image on the screen.
	 * 
	 * @param canvas
	 */
	private void printOnScreen(Canvas canvas) {

		if (currTouchPoint.isDown()) {
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xvals = currTouchPoint.getXs();
			float[] yvals = currTouchPoint.getYs();
			float[] pressure = currTouchPoint.getPressures();
			// At most two touch points are drawn. Radius is 40 * pressure, e.g. 20 px at pressure
			// 0.5.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xvals[i], yvals[i], 20 * pressure[i] * 2f, mPaint);
			if (numPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xvals[0], yvals[0], xvals[1], yvals[1], mPaint);
			}
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if ((rect1 != null && rect1.contains((int) event.getX(), (int) event.getY()) && !flagLeftImage)
				|| (rect2 != null && rect2.contains((int) event.getX(), (int) event.getY()) && !flagRightImage)) {
			// Implement crop functionality

		} else if ((rect1 != null && rect1.contains((int) event.getX(), (int) event.getY()) && flagLeftImage)
				|| (rect2 != null && rect2.contains((int) event.getX(), (int) event.getY()) && flagRightImage)) {
			// Implement Drag if the image is already placed
		}

		return multiTouchController.onTouchEvent(event);
	}

	// ---get the position and parameters of the object currently being dragged---
	@Override
	public Object getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {
		float x = touchPoint.getX(), y = touchPoint.getY();
		int n = mImages.size();
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof ImageObject) {
				if (((ImageObject) im).containsPoint(x, y)) {
					return im;
				}
			}
		}
		return null;
	}

	// ---called when the image is selected---
	@Override
	public void selectObject(Object img, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	// ---get the current position and scale of the selected image---
	@Override
	public void getPositionAndScale(Object img, ImageObject.PositionAndScale objPosAndScaleOut) {
		ImageObject obj = (ImageObject) img;
		// The uniform scale is the mean of both axes. For example, scaleX 1.0 and scaleY 2.0 give
		// 1.5.
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX() + obj.getScaleY())
				/ 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(), obj.getScaleY(),
				(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
	}

	// --- set the position and scale of the dragged/pinched/stretched image
	// ---
	@Override
	public boolean setPositionAndScale(Object img, ImageObject.PositionAndScale newImgPosAndScale,
			CustomTouch.PointInfo touchPoint) {

		currTouchPoint.set(touchPoint);
		boolean ok = false;
		if (img instanceof ImageObject) {
			ok = ((ImageObject) img).setPos(newImgPosAndScale);
		}
		if (ok) {
			invalidate();
		}
		return ok;

	}

	@Override
	public void onLongClick(Object img, CustomTouch.PointInfo touchPoint) {

		int flag = -1;
		if (img instanceof ImageObject && img.equals(leftImgObject)) {
			// TODO select  leftImage   layer
		} else if (img instanceof ImageObject && img.equals(rightImgObject)) {
			// TODO select   right Image layer
		}
		if (flag != -1 && mListener != null) {
			mListener.onClickListener(img, touchPoint, flag);
		}
	}

	public void rearrange(int currPosition, int newPosition, ImageObject curObj) {
		// newPosition indexes the list after removal. For example, moving A in [A,B,C] to 2 gives
		// [B,C,A]. The renumbering loop needs at least as many entries in mImages as layers, all
		// of them ImageObject.
		mImages.remove(curObj);
		mImages.add(newPosition, curObj);
		for (int index = 0; index < getLayers().size(); index++) {
			((ImageObject) mImages.get(index)).setPosition(index);
			getLayers().get(index).setPosition(index);
		}
		invalidate();
	}

	public void delete(ImageObject imgObj) {
		mImages.remove(imgObj);
		for (int index = 0; index < getLayers().size(); index++) {
			if (getLayers().get(index).getPosition() == imgObj.getPosition()) {
				getLayers().remove(index);
			}
		}
		invalidate();
	}

	public ArrayList<Object> getImages() {
		return mImages;
	}

	public ArrayList<Layer> getLayers() {
		return mLayers;
	}

	public void setLayers(ArrayList<Layer> aLayers) {
		mLayers = aLayers;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mFrameBmp != null) {
			// Clearing the field lets setDefaultBackground decode a fresh default frame on the next size
			// change.
			mFrameBmp.recycle();
			mFrameBmp = null;
		}
		if (leftImgObject != null) {
			delete(leftImgObject);
		}
		System.gc();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		rect1 = new Rect();
		rect2 = new Rect();
		unScaledRect = new Rect();
		// rect1, rect2 and unScaledRect must exist before setDefaultBackground reaches initFrameVars.
		setDefaultBackground();

	}

	/*
	 * Method used to set the Background image of the layout
	 */
	public void setBackground(int index) {
		if (mFrameBmp != null) {
			mFrameBmp.recycle();
			mFrameBmp = null;
		}
		// The old frame is recycled before decoding so that both bitmaps are never held at once.
		// index must lie within BACKGROUND_COLLAGE.
		mFrameBmp = BitmapFactory.decodeResource(getResources(), PIPConstants.BACKGROUND_COLLAGE[index]);
		mIndex = index;
		initFrameVars();
		// adjustPic must follow initFrameVars because it reads the rect1/rect2 just rebuilt there.
		adjustPic();
		invalidate();
	}

	/**
	 * Method used to set Default Background
	 */

	public void setDefaultBackground() {
		if (mFrameBmp == null) {
			// The default frame is one of indices 0 to 4.
			int index = randInt(0, 4);

			mFrameBmp = BitmapFactory.decodeResource(getResources(), PIPConstants.BACKGROUND_COLLAGE[index]);
			mIndex = index;
		}
		initFrameVars();
		adjustPic();
		invalidate();
	}

	public static int randInt(int min, int max) {
		// Usually this can be a field rather than a method variable
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}

	/*
	 * Method used to set the custom Background image of the layout
	 */
	public void setBackground(File file, int index) {
		if (mFrameBmp != null) {
			mFrameBmp.recycle();
			mFrameBmp = null;
		}
		mFrameBmp = BitmapFactory.decodeFile(file.getPath());
		mIndex = index;
		initFrameVars();
		adjustPic();
		invalidate();
	}

	/**
	 * Init variables if background is changed
	 */
	public void initFrameVars() {
		mPaint = new Paint();
		// Centres are in 500x500 frame coordinates, one pair per background index. An index
		// outside 0 to 7 keeps the previous centres.
		switch (mIndex) {
		case 0:
			centerX1 = 229;
			centerY1 = 198;

			centerX2 = 0;
			centerY2 = 0;
			break;

		case 1:
			centerX1 = 333;
			centerY1 = 166;

			centerX2 = 0;
			centerY2 = 0;
			break;

		case 2:
			centerX1 = 319;
			centerY1 = 228;

			centerX2 = 0;
			centerY2 = 0;
			break;

		case 3:
			centerX1 = 334;
			centerY1 = 136;

			centerX2 = 0;
			centerY2 = 0;
			break;

		case 4:
			centerX1 = 285;
			centerY1 = 334;

			centerX2 = 0;
			centerY2 = 0;
			break;

		case 5:
			centerX1 = 189;
			centerY1 = 326;

			centerX2 = 0;
			centerY2 = 0;

			break;

		case 6:
			centerX1 = 244;
			centerY1 = 310;

			centerX2 = 0;
			centerY2 = 0;

			break;

		case 7:
			centerX1 = 254;
			centerY1 = 264;

			centerX2 = 0;
			centerY2 = 0;

			break;

		default:

			break;
		}
		Log.e("Index Value", "" + mIndex);
		// scaleFrameToView scales and offsets mPath in place, so it must follow this reassignment.
		mPath = PIPUtilityFrames.getFrame(mIndex);
		Log.e("Path", "" + mPath);
		// unScaledRect keeps the fitted width in left and height in top as divisors for
		// calculateNewRect. It is created in onSizeChanged, so this method must not run before the
		// first size change, and mRect must be non-empty to avoid division by zero.
		mRect = PIPBitmapUTils.fitToViewByRect(mFrameBmp, getWidth(), getHeight());
		unScaledRect.left = mRect.width();
		unScaledRect.top = mRect.height();
		scaleFrameToView();
		// scaleFrameToView has just rebuilt rect1/rect2, and unScaledRect holds the current mRect
		// size, so here each coordinate is multiplied and divided by the same value.
		calculateNewRect();
	}

	private void calculateNewRect() {
		int left1 = (rect1.left * mRect.width()) / unScaledRect.left;
		int right1 = (rect1.right * mRect.width()) / unScaledRect.left;

		int top1 = (rect1.top * mRect.height()) / unScaledRect.top;
		int bottom1 = (rect1.bottom * mRect.height()) / unScaledRect.top;

		rect1.left = left1;
		rect1.right = right1;
		rect1.top = top1;
		rect1.bottom = bottom1;

		int left2 = (rect2.left * mRect.width()) / unScaledRect.left;
		int right2 = (rect2.right * mRect.width()) / unScaledRect.left;

		int top2 = (rect2.top * mRect.height()) / unScaledRect.top;
		int bottom2 = (rect2.bottom * mRect.height()) / unScaledRect.top;

		rect2.left = left2;
		rect2.right = right2;
		rect2.top = top2;
		rect2.bottom = bottom2;
	}

	public Rect getLeftRect() {
		return rect1;
	}

	public Rect getRightRect() {
		return rect2;
	}

	/**
	 * Get the distance of finger from the transparent image
	 * 
	 * @param x1
	 *            - x coordinate of finger on the screen
	 * @param y1
	 *            - y coordinate of finger on the screen
	 * @param x2
	 *            - x coordinate transparent image on the screen
	 * @param y2
	 *            - y coordinate transparent image on the screen
	 * @return the distance between the two points
	 */
	public float getDistance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
	}

	/**
	 * Set the rect to the View after scaling the corodinates according to the
	 * screen sizes
	 */
	private void scaleFrameToView() {
		// Maps the 500x500 frame space onto the fitted rect. For example, a 1000-wide mRect gives
		// a ratio of 2, so centerX1 = 229 becomes 458 px.
		float centerRatioX = mRect.width() / FRAME_SIZE_WIDTH;
		float centerRatioY = mRect.height() / FRAME_SIZE_HEIGHT;
		// Scale the path according to the screen area and translate it
		// according to the screen rect
		Matrix matrix = new Matrix();
		Log.e("Matrix", "Reached");
		matrix.postScale(centerRatioX, centerRatioY);
		// Scaling comes before the offset so that mRect.left/top is added in screen pixels and is
		// not multiplied by the ratio.
		mPath.transform(matrix);
		mPath.offset(mRect.left, mRect.top);

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Only outWidth/outHeight are filled and no pixels are allocated. The icon's size sets the
		// size of both target rects.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher,bmpFactoryOptions);

		// set the rectangle to the left transparent area
		rect1 = new Rect();
		// The rect is centred on the scaled centre. For example, with a ratio of 2, centerX1 229
		// and outWidth 96, it spans 410 to 506. Width is 2*(outWidth/2), so an odd width of 97
		// yields 96.
		rect1.left = (int) (centerX1 * centerRatioX) - (bmpFactoryOptions.outWidth / 2);
		rect1.top = (int) ((centerY1 * centerRatioY) - (bmpFactoryOptions.outHeight / 2));
		rect1.right = (int) (centerX1 * centerRatioX) + (bmpFactoryOptions.outWidth / 2);
		// Bottom is top plus the full outHeight, so the height is exact even when outHeight is
		// odd.
		rect1.bottom = ((int) ((centerY1 * centerRatioY) - (bmpFactoryOptions.outHeight / 2))) + (bmpFactoryOptions.outHeight);

		// set the rectangle to the right transparent area
		rect2 = new Rect();
		// centerX2/centerY2 are 0 for every handled index, so rect2 straddles the origin, e.g.
		// left = -outWidth/2.
		rect2.left = (int) (centerX2 * centerRatioX) - (bmpFactoryOptions.outWidth / 2);
		rect2.top = (int) ((centerY2 * centerRatioY) - (bmpFactoryOptions.outHeight / 2));
		rect2.right = (int) (centerX2 * centerRatioX) + (bmpFactoryOptions.outWidth / 2);
		rect2.bottom = ((int) ((centerY2 * centerRatioY) - (bmpFactoryOptions.outHeight / 2))) + (bmpFactoryOptions.outHeight);
	}

	public void changeTextProperty(String text, String modeName, int textSize, int textColor) {
		// mFrameBmp must already be set; unlike removeText, there is no null check before recycle.
		mFrameBmp.recycle();
		mFrameBmp = null;
		mFrameBmp = BitmapFactory.decodeResource(getResources(), PIPConstants.BACKGROUND_COLLAGE[mIndex]);
		initFrameVars();
		invalidate();
	}

	public void removeText() {
		mImages.clear();
		if (mFrameBmp != null) {
			mFrameBmp.recycle();
			mFrameBmp = null;
		}
		mFrameBmp = BitmapFactory.decodeResource(getResources(), PIPConstants.BACKGROUND_COLLAGE[mIndex]);
		initFrameVars();
		invalidate();
	}

	public boolean isCollageCreated() {
		return flagLeftImage;
	}

	public void removeListener() {
		mListener = null;
	}

	private void adjustPic() {
		if (leftImgObject != null) {
			// Resets the picture to the rect's top-left corner with scale 1 and angle 0,
			// discarding any user transform.
			leftImgObject.setPos(rect1.left, rect1.top, 1.0f, 1.0f, 0);
		}
		if (rightImgObject != null) {
			rightImgObject.setPos(rect2.left, rect2.top, 1.0f, 1.0f, 0);
		}
	}

	public void setBlurImage(Bitmap mBlurBitmap) {
		mBlurImage = mBlurBitmap;
		invalidate();
	}

	public Bitmap getBlurImage() {
		return mBlurImage;
	}

	public Bitmap getBitmap() {
		// Requires a laid-out view, since Bitmap.createBitmap rejects zero width or height. The
		// capture includes the debug touch marks while a touch is down.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		draw(c);
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		int n = mImages.size();
		// Every entry receives the same bitmap, and all entries must be ImageObject for the cast.
		for(int i=0;i<n;i++){
			((ImageObject) mImages.get(i)).setBitmap(bitmap);
			invalidate();
		}
	}
}
