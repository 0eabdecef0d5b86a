/*
 * Hosts one child view, renders it into an offscreen bitmap and draws that bitmap through a paint
 * whose colour filter carries the saturation the cover flow sets on each pass. When the
 * hardwareLayer flag is on, the child is measured smaller by a scale derived from clipRatio and
 * reflectionGap, and a flipped, faded reflection is painted below it in the same bitmap. onLayout
 * allocates the bitmap, so a layout pass must come before dispatchDraw.
 */
package com.alnolia.pad.support.widget.fancycoverflow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

class FancyCoverFlowItemWrapper extends ViewGroup {

	private float saturation;
	private float clipRatio;
	private int reflectionGap;
	private float scale;
	private ColorMatrix colorMatrix;
	private Paint paint;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private boolean hardwareLayer = false;

	public FancyCoverFlowItemWrapper(Context context) {
		super(context);
		initPaint();
	}
	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	private void initPaint() {
		paint = new Paint();

		colorMatrix = new ColorMatrix();
		// saturation starts at 0, so setSaturation(1) passes the change check and installs a
		// neutral colour filter on the paint.
		setSaturation(1);
	}

	void setHardwareLayerEnabled(boolean hardwareLayer) {

		if (hardwareLayer != this.hardwareLayer) {
			this.hardwareLayer = hardwareLayer;
			if (Build.VERSION.SDK_INT >= 11) {
				setLayerType(hardwareLayer ? View.LAYER_TYPE_SOFTWARE
						: View.LAYER_TYPE_HARDWARE, null);
			}
			// Changing the flag changes the child's scale, so the child is remeasured at once.
			updateChildSize();
		}
	}

	void setClipRatio(float clipRatio) {

		if (clipRatio != this.clipRatio) {
			this.clipRatio = clipRatio;
			updateChildSize();
		}
	}

	void setReflectionGap(int reflectionGap) {

		if (reflectionGap != this.reflectionGap) {
			this.reflectionGap = reflectionGap;
			updateChildSize();
		}
	}

	public void setSaturation(float saturation) {

		// Equal values return early, so no new filter is allocated on transform passes where the
		// saturation is unchanged.
		if (saturation != this.saturation) {
			this.saturation = saturation;
			colorMatrix.setSaturation(saturation);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateChildSize();
		// With the flag on, the wrapper's own width shrinks by the same scale as the child, while
		// its height keeps room for the reflection.
		if (hardwareLayer) {
			setMeasuredDimension(
					(int) (getMeasuredWidth() * scale),
					getMeasuredHeight());
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (changed) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// The bitmap is reallocated only when the measured size changes, so repeated layouts
			// reuse it.
			if (bitmap == null || bitmap.getWidth() != width
					|| bitmap.getHeight() != height) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmapCanvas = new Canvas(bitmap);
			}

			final View child = getChildAt(0);
			int offset;
			// The child is centred horizontally; a width of 300 with a child of 200 gives offset
			// 50 and a right edge of 250.
			offset = ((width - child.getMeasuredWidth()) / 2);
			int childHeight = child.getMeasuredHeight();
			child.layout(offset, 0, width - offset, childHeight);
		}
	}

	@TargetApi(11)
	@Override
	protected void dispatchDraw(Canvas canvas) {

		View child = getChildAt(0);

		if (child != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				// On API 11 and later the bitmap is repainted only when the child is dirty, and
				// otherwise the last rendering is reused; older versions repaint every time.
				if (child.isDirty()) {
					child.draw(bitmapCanvas);
					if (hardwareLayer) {
						drawReflection();
					}
				}
			} else {
				child.draw(bitmapCanvas);
			}
		}

		// The paint carries the saturation filter, so each draw applies the current saturation
		// even when the bitmap is reused.
		canvas.drawBitmap(bitmap, (getWidth() - child.getWidth()) / 2, 0, paint);
	}

	private void updateChildSize() {
		View child = getChildAt(0);
		if (child != null) {
			scale = 1f;
			int cHeight = getMeasuredHeight();
			if (hardwareLayer) {
				// For example clipRatio 0.4, height 500 and gap 20 give (0.6 * 500 - 20) / 500 =
				// 0.56, so the child gets at most 280 px of height and 56% of the width.
				scale = (((1 - clipRatio) * cHeight) - reflectionGap)
						/ cHeight;
			}
			int childHeightSpec = MeasureSpec.makeMeasureSpec(
					(int) (cHeight * scale),
					MeasureSpec.AT_MOST);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(
					(int) (getMeasuredWidth() * scale),
					MeasureSpec.AT_MOST);
			getChildAt(0).measure(childWidthSpec, childHeightSpec);
		}
	}

	private void drawReflection() {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix flip = new Matrix();
		flip.postScale(1f, -1f);
		// Continuing that example: hc is 280 and cropHeight is 500 - 280 - 20 = 200, so rows 80 to
		// 280 are flipped and drawn from y 300, just below the gap.
		int hc = (int) (h * scale);
		int cropHeight = h - hc - reflectionGap;
		Bitmap refl = Bitmap.createBitmap(bitmap, 0,
				hc - cropHeight, w, cropHeight, flip, true);
		bitmapCanvas.drawBitmap(refl, 0, hc + reflectionGap, null);

		Paint shaderPaint = new Paint();
		LinearGradient shader = new LinearGradient(0, h * clipRatio
				+ reflectionGap, 0, h, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		shaderPaint.setShader(shader);
		// DST_IN keeps the pixels already drawn and scales their alpha by the gradient's alpha,
		// fading the reflection toward the bottom.
		shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		bitmapCanvas.drawRect(0, h * (1 - clipRatio), w, h, shaderPaint);
	}
}
