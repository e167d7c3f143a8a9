/*
 * A Gallery that turns on static transformations, so each child is drawn through a Camera rotation
 * about its vertical axis. The angle grows linearly with the child's distance from the gallery's
 * horizontal center.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：居中的封面正对，两侧的封面按离中心的距离向里转。
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private final Camera mCamera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int angle = 0;
		if (center > 0 && childCenter != center) {
			// Example: width 800 gives center 400, and a child centered at 200 gets
			// (400-200)*60/400 = 30 degrees. Children farther away than the center distance are
			// clamped to ±60.
			angle = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, (center - childCenter) * MAX_ROTATION / center));
		}
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moves the pivot of the rotation from the child's top-left corner to its middle.
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		return true;
	}
}
