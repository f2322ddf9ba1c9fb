package com.evdaro.zone.lib.core.ui.gauge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evdaro.zone.lib.core.R;

/**
 * Provides an animated gauge to display a current value relative to a maximum value.
 * The gauge can show standard, overage, and unlimited states.
 *
 */
public class GaugeView extends View {
	private static final int HALF_CIRCLE_DEGREES = 180;
	private static final int DEFAULT_COLOR = Color.BLACK;
	private static final float DEFAULT_MAX = 100;
	private static final int MS_PER_SEC = 1000;
	private static final int FULL_CIRCLE_DEGREES = 360;
	private static final int ONE_QUARTER_CIRCLE_DEGREES = 90;
	private static final int INDICATOR_TOP = 20;  // dp
	
	private int mRadius;
	private int mBarWidth;
	private int mBarStandardColor;
	private int mBarOverageColor;
	private int mBarUnlimitedColor;
	private int mRimWidth;
	private int mRimStandardColor;
	private int mRimOverageColor;
	private int mRimUnlimitedColor;
	private float mMaximumValue = DEFAULT_MAX;
	private float mCurrentValue = 0;
	private float mArcAngleRemovedDegrees;
	private int mOverageIndicator = R.drawable.and_ic_alert_gage;
	private boolean mForceOverage;
	
	private Paint mPaint;
	private final RectF mBounds = new RectF();
	private final RectF mBoundsRim = new RectF();
	private final RectF mBoundsBar = new RectF();

	public GaugeView(Context pContext) {
		super(pContext);
		initGaugeView();
	}

	public GaugeView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		initGaugeView();
		initStyle(pContext, pAttrs);
	}

	public GaugeView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		initGaugeView();
		initStyle(pContext, pAttrs);
	}
	
	private void initGaugeView() {
		mPaint = new Paint();
    	mPaint.setAntiAlias(true);
	}
	
	private void initStyle(Context pContext, AttributeSet pAttrs) {
		TypedArray attributes = pContext.obtainStyledAttributes(pAttrs, R.styleable.GaugeView);
		
		// load view specific attributes
		int radius = attributes.getDimensionPixelOffset(R.styleable.GaugeView_radius, 0);
		// Only positive dimensions are applied, so a zero or missing attribute leaves the field at
		// 0 and skips the bounds recalculation.
		if (radius > 0) {
			setRadius(radius);
		}
		int barWidth = attributes.getDimensionPixelOffset(R.styleable.GaugeView_barWidth, 0);
		if (barWidth > 0) {
			setBarWidth(barWidth);
		}
		mBarStandardColor = attributes.getColor(R.styleable.GaugeView_barStandardColor, DEFAULT_COLOR);
		mBarOverageColor = attributes.getColor(R.styleable.GaugeView_barOverageColor, DEFAULT_COLOR);
		mBarUnlimitedColor = attributes.getColor(R.styleable.GaugeView_barUnlimitedColor, DEFAULT_COLOR);
		int rimWidth = attributes.getDimensionPixelOffset(R.styleable.GaugeView_rimWidth, 0);
		if (rimWidth > 0) {
			setRimWidth(rimWidth);
		}
		mRimStandardColor = attributes.getColor(R.styleable.GaugeView_rimStandardColor, DEFAULT_COLOR);
		mRimOverageColor = attributes.getColor(R.styleable.GaugeView_rimOverageColor, DEFAULT_COLOR);
		mRimUnlimitedColor = attributes.getColor(R.styleable.GaugeView_rimUnlimitedColor, DEFAULT_COLOR);
		float arcAngleRemoved = attributes.getFloat(R.styleable.GaugeView_arcAngleRemovedDegrees, 0);
		if (arcAngleRemoved > 0) {
			setArcAngleRemovedDegrees(arcAngleRemoved);
		}
		
		// optionally initialize the values if provided
		float fractionFull = attributes.getFloat(R.styleable.GaugeView_fractionFull, 0);
		// A positive fraction fills the gauge to that share of the default maximum, e.g. 0.25
		// gives a current value of 25. A negative fraction turns the maximum negative, which
		// selects the unlimited state.
		if (fractionFull > 0) {
			setCurrentValue(mMaximumValue * fractionFull);
		} else if (fractionFull < 0) {
			setMaximumValue(mMaximumValue * fractionFull);
		}
		
		attributes.recycle();
	}
	
	/**
	 * Bounds only follow radius, rim width and bar width; a padding change alone does not move the
	 * arcs until one of those setters runs again.
	 */
	private void initializeBounds() {
		mBounds.set(0, 0, mRadius * 2, mRadius * 2);
        mBounds.offsetTo(getPaddingLeft(), getPaddingTop());
        mBoundsRim.set(mBounds);
        // Strokes are centered on their path, so each rect is inset by half its stroke width to
        // keep the stroke inside the diameter. With integer division an odd width loses half a
        // pixel.
        mBoundsRim.inset(mRimWidth / 2, mRimWidth / 2);
        mBoundsBar.set(mBounds);
        // The bar's path sits half a rim plus half a bar in from the outer edge, so it runs just
        // inside the rim. With rim 4 and bar 10, the inset is 7.
        mBoundsBar.inset((mRimWidth + mBarWidth) / 2, (mRimWidth + mBarWidth) / 2);
	}

	/**
	 * @return the mRadius
	 */
	public int getRadius() {
		return mRadius;
	}

	/**
	 * @param pRadius the radius to set
	 */
	public void setRadius(int pRadius) {
		mRadius = pRadius;
		this.initializeBounds();
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * @return the mBarStandardColor
	 */
	public int getBarStandardColor() {
		return mBarStandardColor;
	}

	/**
	 * @param pBarStandardColor the mBarStandardColor to set
	 */
	public void setBarStandardColor(int pBarStandardColor) {
		mBarStandardColor = pBarStandardColor;
		this.invalidate();
	}

	/**
	 * @return the mBarOverageColor
	 */
	public int getBarOverageColor() {
		return mBarOverageColor;
	}

	/**
	 * @param pBarOverageColor the mBarOverageColor to set
	 */
	public void setBarOverageColor(int pBarOverageColor) {
		mBarOverageColor = pBarOverageColor;
		this.invalidate();
	}

	/**
	 * @return the mBarUnlimitedColor
	 */
	public int getBarUnlimitedColor() {
		return mBarUnlimitedColor;
	}

	/**
	 * @param pBarUnlimitedColor the mBarUnlimitedColor to set
	 */
	public void setBarUnlimitedColor(int pBarUnlimitedColor) {
		mBarUnlimitedColor = pBarUnlimitedColor;
		this.invalidate();
	}

	/**
	 * @return the mBarWidth
	 */
	public int getBarWidth() {
		return mBarWidth;
	}

	/**
	 * @param pBarWidth the mBarWidth to set
	 */
	public void setBarWidth(int pBarWidth) {
		mBarWidth = pBarWidth;
		this.initializeBounds();
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * @return the mRimStandardColor
	 */
	public int getRimStandardColor() {
		return mRimStandardColor;
	}

	/**
	 * @param pRimStandardColor the mRimStandardColor to set
	 */
	public void setRimStandardColor(int pRimStandardColor) {
		mRimStandardColor = pRimStandardColor;
		this.invalidate();
	}

	/**
	 * @return the mRimOverageColor
	 */
	public int getRimOverageColor() {
		return mRimOverageColor;
	}

	/**
	 * @param pRimOverageColor the mRimOverageColor to set
	 */
	public void setRimOverageColor(int pRimOverageColor) {
		mRimOverageColor = pRimOverageColor;
		this.invalidate();
	}

	/**
	 * @return the mRimUnlimitedColor
	 */
	public int getRimUnlimitedColor() {
		return mRimUnlimitedColor;
	}

	/**
	 * @param pRimUnlimitedColor the mRimUnlimitedColor to set
	 */
	public void setRimUnlimitedColor(int pRimUnlimitedColor) {
		mRimUnlimitedColor = pRimUnlimitedColor;
		this.invalidate();
	}

	/**
	 * @return the mRimWidth
	 */
	public int getRimWidth() {
		return mRimWidth;
	}

	/**
	 * @param pRimWidth the mRimWidth to set
	 */
	public void setRimWidth(int pRimWidth) {
		mRimWidth = pRimWidth;
		this.initializeBounds();
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * @return the mMaximumValue
	 */
	public float getMaximumValue() {
		return mMaximumValue;
	}

	/**
	 * @param pMaximumValue the mMaximumValue to set
	 */
	public void setMaximumValue(float pMaximumValue) {
		mMaximumValue = pMaximumValue;
		this.invalidate();
	}

	/**
	 * @return the mCurrentValue
	 */
	public float getCurrentValue() {
		return mCurrentValue;
	}

	/**
	 * @param pCurrentValue the mCurrentValue to set
	 */
	public void setCurrentValue(float pCurrentValue) {
		mCurrentValue = pCurrentValue;
		this.invalidate();
	}

	/**
	 * @return the mArcAngleRemovedDegrees
	 */
	public float getArcAngleRemovedDegrees() {
		return mArcAngleRemovedDegrees;
	}

	/**
	 * @param pArcAngleRemovedDegrees the size in degrees of the gap removed from the arc,
	 * centered at the bottom
	 */
	public void setArcAngleRemovedDegrees(float pArcAngleRemovedDegrees) {
		mArcAngleRemovedDegrees = pArcAngleRemovedDegrees;
		this.invalidate();
	}

	/**
	 * @return the mOverageIndicator
	 */
	public int getOverageIndicator() {
		return mOverageIndicator;
	}

	/**
	 * @param pOverageIndicator the mOverageIndicator to set
	 */
	public void setOverageIndicator(int pOverageIndicator) {
		mOverageIndicator = pOverageIndicator;
		this.invalidate();
	}

	/**
	 * @return the mForceOverage
	 */
	public boolean isForceOverage() {
		return mForceOverage;
	}

	/**
	 * @param pForceOverage the mForceOverage to set
	 */
	public void setForceOverage(boolean pForceOverage) {
		// No invalidate here, so the gauge's own drawing only changes on the next redraw from
		// another cause.
		mForceOverage = pForceOverage;
	}

	/**
	 * A negative maximum never counts as overage unless overage is forced, so unlimited and
	 * overage stay exclusive unless forced.
	 */
	public boolean isOverageCondition() {
		return (mForceOverage
				|| ((mCurrentValue >= mMaximumValue) && (mMaximumValue >= 0)));
	}

	@Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		int width = this.measureWidth(pWidthMeasureSpec);
		int height = this.measureHeight(pHeightMeasureSpec);
        setMeasuredDimension(width, height);
    }
	
	private int measureWidth(int pMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(pMeasureSpec);
        int specSize = MeasureSpec.getSize(pMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // full diameter of the gauge
            result = 2 * mRadius;
            // The extra pixel keeps the antialiased stroke at the far edge from being clipped.
            result += getPaddingLeft() + getPaddingRight() + 1;
        }
 
        return result;
	}
	
	private int measureHeight(int pMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(pMeasureSpec);
        int specSize = MeasureSpec.getSize(pMeasureSpec);
 
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // height of the circle down to the ends of the arc at the removed gap
            double beta = Math.toRadians(mArcAngleRemovedDegrees) / 2;
            result = (int)(mRadius * (1 + Math.cos(beta)));
            // Above 180° the ends rise above the center, and their stroke thickness then extends
            // upward beyond the measured span. The extra bar-plus-rim times sin(beta) leaves room
            // for it.
            if (mArcAngleRemovedDegrees > HALF_CIRCLE_DEGREES) {
                result += (int)((mBarWidth + mRimWidth) * Math.sin(beta));
            }
            result += getPaddingTop() + getPaddingBottom() + 1;
        }
        
        return result;
    }

	@Override
	protected void onDraw(Canvas pCanvas) {
		int barColor;
		int rimColor;
		float sweepAngleDegrees;
		
		// start at the edge of the removed gap, which is centered at the bottom
		float startAngleDegrees = ONE_QUARTER_CIRCLE_DEGREES 
				+ mArcAngleRemovedDegrees / 2;
		float availableAngleDegrees = FULL_CIRCLE_DEGREES 
				- mArcAngleRemovedDegrees;

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float scale = displayMetrics.density;
		int indicatorTopPx = (int)(INDICATOR_TOP * scale);
		
		// Unlimited is tested first, so a negative maximum wins over forced overage for the arc
		// colors, though the overage indicator below can still be drawn.
		if (mMaximumValue < 0) {
			// unlimited state
			barColor = mBarUnlimitedColor;
			rimColor = mRimUnlimitedColor;
			sweepAngleDegrees = availableAngleDegrees;
		} else if (isOverageCondition()) {
			// overage state
			barColor = mBarOverageColor;
			rimColor = mRimOverageColor;
			sweepAngleDegrees = availableAngleDegrees;
		} else {
			// standard state
			barColor = mBarStandardColor;
			rimColor = mRimStandardColor;
			// The maximum here is non-negative and greater than the current value. A current value
			// below zero gives a negative sweep, and the check below then skips the bar.
			float fractionUsed = mCurrentValue/mMaximumValue;
			sweepAngleDegrees = availableAngleDegrees * fractionUsed;
		}
		
		// The bar is drawn before the rim, so where the two overlap the rim stroke paints over the
		// bar.
		if (sweepAngleDegrees > 0) {
			// draw the usage arc
			mPaint.setColor(barColor);
            mPaint.setStrokeWidth(mBarWidth);
            mPaint.setStyle(Paint.Style.STROKE);
			pCanvas.drawArc(mBoundsBar, 
					startAngleDegrees, 
					sweepAngleDegrees, 
					false,
					mPaint);
		}
    
        // draw the background arc (no fill)
    	mPaint.setColor(rimColor);
        mPaint.setStrokeWidth(mRimWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        pCanvas.drawArc(mBoundsRim, 
        		startAngleDegrees, 
        		availableAngleDegrees, 
        		false, 
        		mPaint);
        
        if ((mOverageIndicator != 0) && isOverageCondition()) {
        	// in the overage condition, show an indication to the user
        	Drawable overageIndicatorDrawable = getResources().getDrawable(mOverageIndicator);
        	int indicatorHeight = overageIndicatorDrawable.getIntrinsicHeight();
        	int indicatorWidth = overageIndicatorDrawable.getIntrinsicWidth();
        	// Centered horizontally on the whole view width, and placed a fixed 20 dp below the
        	// top padding.
        	int left = (getWidth() - indicatorWidth)/2;
        	int right = left + indicatorWidth;
        	int top = indicatorTopPx + getPaddingTop();
        	int bottom = top + indicatorHeight;
        	overageIndicatorDrawable.setBounds(left, top, right, bottom);
        	overageIndicatorDrawable.draw(pCanvas);
        }	
	}

	@Override
	public void onWindowFocusChanged(boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		// Every time focus is regained, the value replays from 0 up to the current value.
		if (pHasWindowFocus) {
			// now that the component is visible, start animating towards the current value 
			this.animateCurrentValueFromTo(0, mCurrentValue);
		}
	}

	/**
	 * Animates the current value from the given value to the new value using a velocity
	 * based algorithm and an accelerate/decelerate interpolator
	 * @param pCurrentValue
	 * @param pNewValue
	 */
	public void animateCurrentValueFromTo(float pCurrentValue, float pNewValue) {
		if (pCurrentValue == pNewValue) {
			// there is nothing to do
			return;
		}
		// Only values below the maximum animate. Duration scales with the distance as a share of
		// the maximum: from 0 to 50 of 100 takes 500 ms, so the speed stays constant. When the
		// maximum is negative every value takes this path, and the setCurrentValue branch runs
		// only when the new value is at or above the maximum.
		if (pNewValue < mMaximumValue) {
            long duration = (long)(MS_PER_SEC * Math.abs(pNewValue - pCurrentValue) / mMaximumValue);
			// define what to animate, the current value, give it the start and end points, and duration
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "currentValue", pCurrentValue, pNewValue);
            anim.setDuration(duration);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            // start the automatic incremental animation of the current value
            anim.start();
		} else {
			// don't animate this
            this.setCurrentValue(pNewValue);
		}
	}
	
	/**
	 * Animates the current value from the current value to the new value using a velocity
	 * based algorithm and an accelerate/decelerate interpolator
	 * @param pNewValue
	 */
	public void animateCurrentValueTo(float pNewValue) {
		// Starting from the stored value means a jump already in progress is not picked up. The
		// animator drives mCurrentValue itself.
		this.animateCurrentValueFromTo(mCurrentValue, pNewValue);
	}
}
