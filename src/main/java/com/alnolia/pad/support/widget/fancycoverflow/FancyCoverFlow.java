/*
 * A Gallery that tilts, fades, desaturates and shrinks each child according to how far its centre
 * lies from the gallery's centre, and reports taps on the selected child. setAdapter accepts only
 * a FancyCoverFlowAdapter, and getChildStaticTransformation casts every child to
 * FancyCoverFlowItemWrapper and sets its saturation on each pass. The reflection setters only
 * store their value and tell the adapter to refresh; nothing here applies them. In the XML
 * constructors, values read by readAttributes replace the defaults set just before.
 */
package com.alnolia.pad.support.widget.fancycoverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.cyvolio.kankan.pad.R;

public class FancyCoverFlow extends Gallery {

	public static interface OnCenterTapListener {
		void onCenterTapped();
	}

	/**
	 * One shared Camera does the 3D Y rotation; save and restore bracket each use so that
	 * rotations do not accumulate.
	 */
	private Camera camera;

	private float unselectedAlpha;
	private float unselectedSaturation;
	private float unselectedScale;
	private int maxRotation;
	private float scaleDownGravity;
	private int actionDistance;

	private float reflectionRatio = 0.4f;
	private int reflectionGap = 20;
	private boolean reflectionEnabled = false;

	private OnCenterTapListener centerTapListener;

	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	public FancyCoverFlow(Context context) {
		super(context);
		maxRotation = 75;
		scaleDownGravity = 0.5f;
		init();
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxRotation = 75;
		scaleDownGravity = 0.5f;
		init();
		readAttributes(attrs);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxRotation = 75;
		scaleDownGravity = 0.5f;
		init();
		readAttributes(attrs);
	}

	private void init() {
		camera = new Camera();
		setSpacing(0);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray arr = getContext().obtainStyledAttributes(attrs,
				R.styleable.FancyCoverFlow);
		// Each attribute is read by its index in the styleable, with a fallback when it is
		// missing; an absent action distance stays Integer.MAX_VALUE, which the transform treats
		// as a request to derive the distance from the widths.
		actionDistance = arr.getInteger(5, Integer.MAX_VALUE);
		scaleDownGravity = arr.getFloat(4, 1f);
		maxRotation = arr.getInteger(3, 45);
		unselectedAlpha = arr.getFloat(0, 0.3f);
		unselectedSaturation = arr.getFloat(1, 0);
		unselectedScale = arr.getFloat(2, .75f);
	}

	public float getReflectionRatio() {
		return reflectionRatio;
	}

	public void setReflectionRatio(float reflectionRatio) {
		// Accepts values above 0 up to 0.5, so 0 or 0.6 throws.
		if (reflectionRatio <= 0 || reflectionRatio > 0.5f) {
			throw new IllegalArgumentException(
					"reflectionRatio may only be in the interval (0, 0.5]");
		}

		this.reflectionRatio = reflectionRatio;
		if (getAdapter() != null) {
			((FancyCoverFlowAdapter) getAdapter())
					.notifyDataSetChanged();
		}
	}

	public int getReflectionGap() {
		return reflectionGap;
	}

	public void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;
		if (getAdapter() != null) {
			((FancyCoverFlowAdapter) getAdapter())
					.notifyDataSetChanged();
		}
	}

	public boolean isReflectionEnabled() {
		return reflectionEnabled;
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
		if (getAdapter() != null) {
			((FancyCoverFlowAdapter) getAdapter())
					.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Other adapters are rejected at once, because the transform casts every child to the
		// wrapper type.
		if (!(adapter instanceof FancyCoverFlowAdapter))
			throw new ClassCastException(FancyCoverFlow.class.getSimpleName()
					+ " only works in conjunction with a "
					+ FancyCoverFlowAdapter.class.getSimpleName());

		super.setAdapter(adapter);
	}

	public int getMaxRotation() {
		return maxRotation;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public float getUnselectedAlpha() {
		return unselectedAlpha;
	}

	public float getUnselectedScale() {
		return unselectedScale;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public float getScaleDownGravity() {
		return scaleDownGravity;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public int getActionDistance() {
		return actionDistance;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		// The value is stored both in Gallery and here; the transform below reads the local copy.
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public float getUnselectedSaturation() {
		return unselectedSaturation;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	protected boolean getChildStaticTransformation(View child,
			Transformation t) {

		final FancyCoverFlowItemWrapper item = (FancyCoverFlowItemWrapper) child;

		// On API 16 and later the wrapper is invalidated so that it redraws whenever its transform
		// is recomputed.
		if (Build.VERSION.SDK_INT >= 16) {

			item.invalidate();
		}

		final int coverFlowWidth = getWidth();
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = item.getWidth();
		final int childHeight = item.getHeight();

		final int childCenter = item.getLeft() + childWidth / 2;

		// Signed distance of the child's centre from the gallery's centre, divided by
		// actionDistance or, by default, by half of the gallery width plus the child width, then
		// clamped to [-1, 1]. With width 1000, child 200 and child centre at 800: (800 - 500) /
		// 600 = 0.5; negative values lie left of centre.
		final float transformationRatio = Math.min(
				1.0f,
				Math.max(
						-1.0f,
						1.0f
								/ (actionDistance == Integer.MAX_VALUE ? (int) ((coverFlowWidth + childWidth) / 2.0f)
										: actionDistance)
								* (childCenter - coverFlowCenter)));

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		// Alpha, saturation and scale each run from their unselected value at ratio ±1 to 1 at
		// ratio 0; with unselectedAlpha 0.3 and ratio 0.5, alpha is 0.3 + 0.7 * 0.5 = 0.65. A
		// setting of exactly 1 skips its step.
		if (unselectedAlpha != 1) {
			final float alphaValue = unselectedAlpha
					+ (1 - unselectedAlpha) * (1 - Math.abs(transformationRatio));
			t.setAlpha(alphaValue);
		}

		if (unselectedSaturation != 1) {
			final float saturation = unselectedSaturation
					+ (1 - unselectedSaturation)
					* (1 - Math.abs(transformationRatio));

			item.setSaturation(saturation);
		}

		// The camera writes its rotation into the transformation's own matrix, and the scaling
		// below is composed onto that same matrix.
		final Matrix imageMatrix = t.getMatrix();

		if (maxRotation != 0) {
			// The sign flip turns items on the right one way and items on the left the other;
			// ratio 0.5 with maxRotation 45 gives -22 after truncation.
			final int rotationAngle = (int) (-(transformationRatio)
					* maxRotation);

			camera.save();
			camera.rotateY(rotationAngle);
			camera.getMatrix(imageMatrix);
			camera.restore();
		}

		if (unselectedScale != 1) {
			final float scale = unselectedScale
					+ (1 - unselectedScale) * (1 - Math.abs(transformationRatio));

			// The pivot is the child's horizontal centre and a fraction of its height set by
			// scaleDownGravity, so 1 keeps the bottom edge fixed and 0.5 shrinks toward the
			// middle; ratio 0.5 with unselectedScale 0.75 gives a scale of 0.875.
			final float xScaleOffset = childWidth / 2.0f;
			final float yScaleOffset = childHeight * scaleDownGravity;

			imageMatrix.preTranslate(-xScaleOffset, -yScaleOffset);
			imageMatrix.postScale(scale, scale);
			imageMatrix.postTranslate(xScaleOffset, yScaleOffset);
		}

		// Returning true tells Gallery to apply this transformation when it draws the child.
		return true;
	}

	public void setOnSingleTapUpHandler(OnCenterTapListener handler) {
		this.centerTapListener = handler;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		final boolean ret;

		// The selected child is treated as the centre item. Taps inside it fire the listener and are
		// consumed; all other taps go to Gallery.
		final View selectedView = getSelectedView();

		Rect viewRect = new Rect();
		// With no selected view the rect stays empty, so contains is false and the tap goes to
		// Gallery.
		if (selectedView != null) {
			selectedView.getHitRect(viewRect);
		}

		if (viewRect.contains((int) e.getX(), (int) e.getY())) {
			if (centerTapListener != null) {
				centerTapListener.onCenterTapped();
			}
			ret = true;
		} else {
			ret = super.onSingleTapUp(e);
		}

		return ret;
	}
}
