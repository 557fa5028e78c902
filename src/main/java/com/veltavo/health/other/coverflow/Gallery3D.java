/*
 * Turns each item of a Gallery with a camera transform, worked out from how far the item's centre
 * is from the gallery's centre. Turning on static transformations in the constructor makes the
 * framework call getChildStaticTransformation for each child as it is drawn.
 */
package com.veltavo.health.other.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery drawn as a cover flow: items away from the centre turn about their vertical axis and
 * recede.
 */
public class Gallery3D extends Gallery {

    private static final int MAX_ROTATION = 60;
    private static final int MAX_ZOOM = -120;

    private final Camera mCamera = new Camera();

    public Gallery3D(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    /**
     * Colour that the item drawing caches are filled with; 0 keeps them transparent.
     */
    public void setCacheHintColor(int color) {
        setDrawingCacheBackgroundColor(color);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // The centre of the content area, midway between the left and right paddings.
        int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCentre = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // A child that has not been laid out has no width to divide by, so false leaves it
        // untransformed.
        if (childWidth == 0) {
            return false;
        }
        // The offset is the distance from the centre measured in item widths, clamped to [-1, 1].
        // An item one width or more to the right gives -1: it turns -60 degrees and is pushed 120
        // units away by the negated MAX_ZOOM. A centred item gives 0 and is left unchanged.
        float offset = Math.max(-1f, Math.min(1f, (float) (centre - childCentre) / childWidth));
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.translate(0f, 0f, -MAX_ZOOM * Math.abs(offset));
        mCamera.rotateY(offset * MAX_ROTATION);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // The camera turns about the origin. Moving the child so its centre sits at the origin,
        // then moving it back, makes it turn about its own vertical centre line.
        matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
        return true;
    }
}
