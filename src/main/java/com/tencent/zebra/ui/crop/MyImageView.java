/*
 * Shows a bitmap on a SurfaceView under a dimmed mask with a clear 4:3 or 3:4 crop frame. The user
 * can pan, pinch-zoom and rotate the picture, and the part inside the frame can be saved. mMatrix
 * places the bitmap on screen, while mPicCenterX, mPicCenterY and mPicScale track the picture's
 * center and scale separately, so every change to the matrix must update them too. initDrawParms
 * sets the first layout on the first surface creation; gestures, rotate and changeMaskType then
 * edit the matrix, and scaleFrame rebuilds it from scratch. Each change ends in reDraw, and
 * saveImage renders the same matrix off screen to cut out the frame.
 */
package com.tencent.zebra.ui.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.camera.Util;
import com.tencent.zebra.ui.camera.CameraMainActivity;

public class MyImageView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int MASK_MARGIN = 10;

	/**
	 * Mask types held in currentMask: a frame 4 wide by 3 tall, or 3 wide by 4 tall.
	 */
	private static final int MASK_FOUR_THREE = 0;
	private static final int MASK_THREE_FOUR = 1;
	private PictureCropActivity mContext; 
	private Bitmap mBitmap;

	private Matrix mMatrix;
	private Rect mImageRect;
	private Rect mInnerRect;

	private Paint paint;

	/**
	 * bitmapWidth and bitmapHeight keep the bitmap's own size, while baseWidth and baseHeight hold
	 * the size as shown after rotation, swapped at 90 and 270 degrees.
	 */
	private int baseWidth;
	private int baseHeight;
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Rotation in degrees, kept to 0, 90, 180 or 270 by rotate, so it always matches a case in
	 * scaleFrame's switch.
	 */
	int totalAngle = 0;

	/**
	 * Scale and view position of the picture's center, kept in step with mMatrix by every pan,
	 * zoom and reset; updatePositon4Rect reads these instead of the matrix.
	 */
	private float mPicScale;
	private float mPicCenterX;
	private float mPicCenterY;

	private int mImageViewWidth;
	private int mImageViewHeight;
	private Bitmap btSave;

	private float minScale;
	/**
	 * Cover scale from the last layout reset; a gesture ending below it makes ACTION_UP call
	 * scaleFrame.
	 */
	private float mInitialScale;
	private float mInitialCenterX;
	private float mInitialCenterY;
	private boolean isFirstIn = true;
	private boolean isHorizontal = true;
	/**
	 * False while a finger is down and true again after release.
	 */
	private boolean confirmAvailable = true;
	private int currentMask;
	private Matrix mInitialHoriMatrix;
	private Matrix mInitialVerMatrix;
	
	public boolean isConfirmAvailable() {
		return confirmAvailable;
	}
	public MyImageView(PictureCropActivity activity, Bitmap bitmap) {
		super(activity.getThisActivity());
		mContext = activity;
		mBitmap = bitmap;
		getHolder().addCallback(this);
		
		paint = new Paint();
		
		init();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// initDrawParms runs only once, so a recreated surface keeps the current pan and zoom and
		// only repaints.
		if (mBitmap != null) {
			if (isFirstIn) {
				initDrawParms();
				isFirstIn = false;
			}
			reDraw();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	final private int INVALID = -1;

	private float mDownX = INVALID;
	private float mDownY = INVALID;
	
	private void init() {
		OnTouchListener listenrer = new OnTouchListener() {

			float moveBaseX;
			float moveBaseY;
			float baseDistance;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					mDownY = event.getY();

					moveBaseX = mDownX;
					moveBaseY = mDownY;
					baseDistance = 0;
					confirmAvailable = false;
					result = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// With two pointers, the index not lifted is the finger still down; rebasing
					// the pan on it stops the picture jumping on the next one-finger move.
					int remaining = event.getActionIndex() == 0 ? 1 : 0;
					moveBaseX = event.getX(remaining);
					moveBaseY = event.getY(remaining);
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() == 2) {
						float distanceX = event.getX(0) - event.getX(1);
						float distanceY = event.getY(0) - event.getY(1);
						float x = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
						// The first two-finger move only records the finger spacing. Later moves
						// rescale only once the spacing changes by 10 pixels or more, by a factor
						// relative to the last applied spacing: 200 to 220 gives s = 1.1 about the
						// picture's center, and 220 becomes the new base.
						if (baseDistance == 0) {
							baseDistance = x;
						} else {

							if ((x - baseDistance >= 10) || (x - baseDistance <= -10)) {
								float s = x / baseDistance;
								baseDistance = x;
								if (mMatrix != null) {
									mMatrix.postScale(s, s, mPicCenterX, mPicCenterY);
								}
								mPicScale *= s;
								reDraw();
							}
						}

					} else if (event.getPointerCount() == 1) {
						// Each move adds only its delta since the last event to both the matrix
						// and the tracked center, then rebases.
						float newX = event.getX();
						float newY = event.getY();
						float dX = newX - moveBaseX;
						float dY = newY - moveBaseY;
						if (mMatrix != null) {
							mMatrix.postTranslate(dX, dY);
						}
						mPicCenterX += dX;
						mPicCenterY += dY;
						moveBaseX = event.getX();
						moveBaseY = event.getY();
						reDraw();
					}
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					// Zooming out past the cover scale resets the layout; the picture is then
					// shifted so it covers the frame.
					if (mInitialScale > mPicScale) {
						scaleFrame();
					}
					updatePositon4Rect();
					confirmAvailable = true;
					result = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return result;
			}
		};
		
		setOnTouchListener(listenrer);
	}

	private void updatePositon4Rect() {
		float transX = 0;
		float transY = 0;
		if (mInnerRect == null) {
			initInnerRect();
		}
		// Shift the picture so that its edges do not leave the inner rect uncovered
		float realLeft = mInnerRect.left + baseWidth * mPicScale / 2;
		float realRight = mInnerRect.right - baseWidth * mPicScale / 2;
		float realTop = mInnerRect.top + baseHeight * mPicScale / 2;
		float realBottom = mInnerRect.bottom - baseHeight * mPicScale / 2;

			// realLeft is the largest center X that keeps the picture's left edge at or before the
			// frame's left, and realRight is the smallest that keeps its right edge past the
			// frame's right. A frame 10..710 and a picture width of 800 give 410 and 310, so a
			// center at 450 shifts by -40. Both tests read the old center, so when both hold the
			// second assignment wins.
			if (mPicCenterX > realLeft) {
				transX = realLeft - mPicCenterX;
			}

			if (mPicCenterX <= realRight) {
				transX = realRight - mPicCenterX;
			}

			if (mPicCenterY > realTop) {
				transY = realTop - mPicCenterY;
			}

			if (mPicCenterY <= realBottom) {
				transY = realBottom - mPicCenterY;
			}
		if (mMatrix != null)
			mMatrix.postTranslate(transX, transY);
		mPicCenterX += transX;
		mPicCenterY += transY;
		reDraw();
	}

	private boolean isSmall() {
		return (mInnerRect.width() > baseWidth * mPicScale || mInnerRect.height() > baseHeight * mPicScale);
	}

	public void initDrawParms() {
			mImageViewWidth = mContext.getImageViewWidth();
			mImageViewHeight = mContext.getImageViewHeight();

		mMatrix = new Matrix();
		mMatrix.setScale(1.0f, 1.0f);

			// Landscape bitmaps get a 4:3 frame, and portrait or square ones get 3:4; setMask then
			// builds the frame that the cover scale is fitted to.
			if (mBitmap != null) {
				bitmapWidth = mBitmap.getWidth();
				bitmapHeight = mBitmap.getHeight();
				baseWidth = bitmapWidth;
				baseHeight = bitmapHeight;
			if (baseWidth > baseHeight) currentMask = MASK_FOUR_THREE;
			else currentMask = MASK_THREE_FOUR;
			mContext.setRatioIcon();

			setMask();

			mPicScale = calculatePicScale(bitmapWidth, bitmapHeight, mInnerRect.width(), mInnerRect.height());
			mMatrix.postScale(mPicScale, mPicScale);
			mInitialScale = mPicScale;
				mPicCenterX = mImageViewWidth / 2;
				mPicCenterY = mImageViewHeight / 2;

				// Translating by the center minus half the scaled size puts the bitmap's middle on
				// the view's middle. A 720x1000 view and a 4000x3000 bitmap scaled by 0.175 to
				// 700x525 give moveX 10 and moveY 237.5.
				float moveX = mPicCenterX - bitmapWidth * mPicScale / 2;
				float moveY = mPicCenterY - bitmapHeight * mPicScale / 2;
				mMatrix.postTranslate(moveX, moveY);
			mInitialHoriMatrix = new Matrix(mMatrix);
			mInitialCenterX = mPicCenterX;
			mInitialCenterY = mPicCenterY;
			}
	}

	/**
	 * Returns the larger of the two fit scales, so the scaled bitmap covers the frame both ways. A
	 * 1000x500 bitmap on a 400x300 frame has ratio 0.5, below 0.75, so the scale is 300/500 = 0.6,
	 * giving 600x300.
	 */
	private float calculatePicScale(float bm_w, float bm_h, float im_w, float im_h) {
		float bm_ratio = bm_h / bm_w;
		float base_ratio = im_h / im_w;
		float scale;
		if (bm_ratio >= base_ratio) {
			scale = im_w / bm_w;
		} else {
			scale = im_h / bm_h;
		}
		return scale;
	}

	public void reDraw() {
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);

		// lockCanvas returns null while the surface is not ready; a canvas that was locked is
		// always posted back, even when nothing is drawn.
		Canvas canvas = holder.lockCanvas(null);
		if (canvas == null || mBitmap == null) {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
			return;
		}
		// CLEAR wipes the last frame, so a moved picture leaves no trail on the transparent
		// surface.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (mBitmap != null && mMatrix != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
		drawMask(canvas);
		holder.unlockCanvasAndPost(canvas);
	}

	private void drawMask(Canvas canvas) {

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(160);

		Paint paint_ext = new Paint();
		paint_ext.setColor(Color.WHITE);
		paint_ext.setStyle(Paint.Style.STROKE);
		paint_ext.setStrokeWidth(5);
		paint_ext.setAlpha(255);

		// save and restore keep the DIFFERENCE clip from affecting later draws on this canvas.
		canvas.save();
		setMask();
		// Clipping out the frame (the frame lies inside the view) limits the dark fill to outside
		// it. setMask just above recomputes the frame, so a mask change shows on this draw.
		canvas.clipRect(mInnerRect, Region.Op.DIFFERENCE);

		canvas.drawRect(mImageRect, paint);

		// The white border is stroked while the frame's inside is clipped out, so only the outer
		// half of the 5-pixel stroke shows.
		Path path = new Path();
		path.moveTo(mInnerRect.left, mInnerRect.top);
		path.lineTo(mInnerRect.right, mInnerRect.top);
		path.lineTo(mInnerRect.right, mInnerRect.bottom);
		path.lineTo(mInnerRect.left, mInnerRect.bottom);
		path.close();
		canvas.drawPath(path, paint_ext);
		canvas.restore();
	}

	private void setMask() {
		if (mImageRect == null) {
			mImageRect = new Rect(0, 0, mImageViewWidth, mImageViewHeight);
		}
		initInnerRect();
	}

	/**
	 * Builds a frame centered in the view with a 10-pixel margin, using integer math. In 4:3 the
	 * width fills the view and the height follows from it. In 3:4 the height fills first, and if
	 * the width would be too wide the width is fixed instead: a 720x1000 view gives 735, so the
	 * frame becomes 700 by 933, from (10, 34) to (710, 966).
	 */
	private void initInnerRect() {
		if (currentMask == MASK_FOUR_THREE) {
			int tmpHeight = (mImageViewWidth - MASK_MARGIN * 2) * 3 / 4;
			mInnerRect = new Rect(MASK_MARGIN, mImageViewHeight / 2 - tmpHeight / 2,
					mImageViewWidth - MASK_MARGIN, mImageViewHeight / 2 + tmpHeight / 2);
		} else {
			int tmpHeight = (mImageViewHeight - MASK_MARGIN * 2);
			int tmpWidth = tmpHeight * 3 / 4;
			if (tmpWidth > mImageViewWidth) {
				tmpWidth = mImageViewWidth - MASK_MARGIN * 2;
				tmpHeight = tmpWidth * 4 / 3;
			}
			mInnerRect = new Rect(mImageViewWidth / 2 - tmpWidth / 2, mImageViewHeight / 2
					- tmpHeight / 2, mImageViewWidth / 2 + tmpWidth / 2, mImageViewHeight / 2 + tmpHeight / 2);
		}
	}

	public String saveImage() {
		String fileName = null;
		try {
			// These sizes are zero when initDrawParms never ran, so they are read from the
			// activity here.
			if (mImageViewWidth == 0) {
						mImageViewWidth = mContext.getImageViewWidth();
					}
					if (mImageViewHeight == 0) {
						mImageViewHeight = mContext.getImageViewHeight();
					}
			
			// Only the bitmap is drawn off screen, not the mask, so the crop holds the plain
			// picture under the frame.
			Bitmap mDstBmp = Bitmap.createBitmap(mImageViewWidth, mImageViewHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mDstBmp);
			if (mBitmap != null && mMatrix != null)
				canvas.drawBitmap(mBitmap, mMatrix, null);

			if (mInnerRect == null) {
				initInnerRect();
			}
			
			btSave = Bitmap.createBitmap(mDstBmp, mInnerRect.left, mInnerRect.top, mInnerRect.right
					- mInnerRect.left, mInnerRect.bottom - mInnerRect.top);

			// The view-sized copy is freed at once; btSave stays in the field so recycleImage can
			// free it.
			if (mDstBmp != null)
				mDstBmp.recycle();

			try {
				// Any exception from the save is swallowed and leaves fileName null.
				fileName = Util.saveBitmap("test", btSave);
			} catch (Exception e) {
			}
			
			return fileName;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CameraMainActivity.SHOULD_KILL_PROCESS = true;
			return fileName;
		} 
	}

	public void rotate() {
		// Does nothing until initDrawParms has built the matrix.
		if (mMatrix != null) {
			mMatrix.postRotate(90, mPicCenterX, mPicCenterY);
			totalAngle += 90;
			totalAngle = (totalAngle % 360);
			isHorizontal = !isHorizontal;

			if (isHorizontal) {
				baseHeight = bitmapHeight;
				baseWidth = bitmapWidth;
			} else {
				baseWidth = bitmapHeight;
				baseHeight = bitmapWidth;
			}
			// scaleFrame rebuilds the matrix from totalAngle, replacing the rotation just applied
			// and dropping any pan or zoom.
			scaleFrame();
			updatePositon4Rect();
		}
	}
	
	public void changeMaskType() {
		// When reDraw gets a canvas, it recomputes mInnerRect for the new mask through drawMask
		// and setMask, before the later steps read the frame.
		currentMask = currentMask == MASK_FOUR_THREE ? MASK_THREE_FOUR: MASK_FOUR_THREE;
		reDraw();
		updatePositon4Rect();
		scaleFrame();
	}

	private void scaleFrame() {
		// Rebuilt in order: center the unscaled bitmap on the view's middle, rotate about that
		// point, then scale about it to cover the frame. A 700x525 frame and a quarter-turned
		// 3000x4000 bitmap give 0.233 and 0.131, so 0.233 is used and the picture becomes 700 by
		// about 933.
		mMatrix = new Matrix();
		mMatrix.setScale(1.0f, 1.0f);

			mPicCenterX = mImageViewWidth / 2;
			mPicCenterY = mImageViewHeight / 2;

			float moveX = mPicCenterX - bitmapWidth / 2;
			float moveY = mPicCenterY - bitmapHeight / 2;
			mMatrix.postTranslate(moveX, moveY);
		switch (totalAngle) {
			case 90:
				mMatrix.postRotate(90, mPicCenterX, mPicCenterY);
				break;
			case 180:
				mMatrix.postRotate(180, mPicCenterX, mPicCenterY);
				break;
			case 270:
				mMatrix.postRotate(270, mPicCenterX, mPicCenterY);
				break;
			default:
				break;
		}

		if (mInnerRect == null) {
			initInnerRect();
		}
		if (mMatrix != null) {
			float scale_x = (float) mInnerRect.width() / (float) baseWidth;
			float scale_y = (float) mInnerRect.height() / (float) baseHeight;
			if (scale_x >= scale_y) {
				mMatrix.postScale(scale_x, scale_x, mPicCenterX, mPicCenterY);
				mPicScale = scale_x;
			} else {
				mMatrix.postScale(scale_y, scale_y, mPicCenterX, mPicCenterY);
				mPicScale = scale_y;
			}
			// The new scale becomes the zoom-out floor checked on ACTION_UP.
			mInitialScale = mPicScale;
			reDraw();
		}
	}
	
	public boolean beFourAndThree() {
		return currentMask == MASK_FOUR_THREE;
	}
	
	public void recycleImage() {
		// After this, reDraw paints only the mask and saveImage crops a blank image.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (btSave != null && !btSave.isRecycled()) {
			btSave.recycle();
			btSave = null;
		}
		System.gc();
	}
}
