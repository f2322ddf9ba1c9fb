package com.evdaro.zone.lib.entertainment.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose children turn about their vertical axis and shrink the further they are from
 * the centre; the centred child faces front at full size.
 */
public class CoverFlow extends Gallery {

    private static final float MAX_ROTATION = 60f;
    private static final float MAX_ZOOM_OUT = 120f;

    private final Camera mCamera = new Camera();

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        int height = child.getHeight();
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // Distance from the gallery's centre in child widths: a 100 px child whose centre is 50 px
        // right of it gives -0.5, so -30° and 60 back. A child with no width yet counts as
        // centred.
        float offset = width == 0 ? 0f : (center - (child.getLeft() + width / 2f)) / width;
        // Children more than one width away stay at 60° and 120 back.
        offset = Math.max(-1f, Math.min(1f, offset));

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        // The camera is shared by all children; save and restore leave it at rest for the next
        // one.
        mCamera.save();
        mCamera.translate(0f, 0f, Math.abs(offset) * MAX_ZOOM_OUT);
        mCamera.rotateY(offset * MAX_ROTATION);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Turn and shrink about the child's centre rather than its top-left corner.
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);
        return true;
    }
}
