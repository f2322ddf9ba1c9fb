package com.evdaro.zone.lib.core.ui.gauge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdaro.zone.lib.core.R;

/**
 * This is a custom RelativeLayout which delegates the UI implementation to an inflated
 * layout and delegates the java implementation to a GaugeView.
 *
 */
public class MiniGaugeComponent extends RelativeLayout {

	private GaugeView mGauge;
	private ImageView mOverageIcon;

	public MiniGaugeComponent(Context pContext) {
		super(pContext);
		initComponent(pContext);
	}

	public MiniGaugeComponent(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		initComponent(pContext);
	}

	public MiniGaugeComponent(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		initComponent(pContext);
	}

	private void initComponent(Context pContext) {
		// The layout must contain views with ids gaugeView and overageIcon, or the casts below
		// yield null and later calls fail.
		inflate(pContext, R.layout.component_mini_usage, this);
		mGauge = (GaugeView)findViewById(R.id.gaugeView);
		mOverageIcon = (ImageView)findViewById(R.id.overageIcon);
		// Turns off the gauge's built-in indicator. The icon in the layout is shown instead.
		mGauge.setOverageIndicator(0);
	}
	
	/**
	 * @return the currentValue
	 */
	public float getCurrentValue() {
		return mGauge.getCurrentValue();
	}

	/**
	 * @param pCurrentValue the currentValue to set
	 */
	public void setCurrentValue(float pCurrentValue) {
		mGauge.setCurrentValue(pCurrentValue);
		this.processOverageCondition();
	}

	/**
	 * @return the maximumValue
	 */
	public float getMaximumValue() {
		return mGauge.getMaximumValue();
	}

	/**
	 * @param pMaximumValue the maximumValue to set
	 */
	public void setMaximumValue(float pMaximumValue) {
		mGauge.setMaximumValue(pMaximumValue);
		this.processOverageCondition();
	}

	public boolean getOverageCondition() {
		return mGauge.isOverageCondition();
	}
	
	/**
	 * @param pForceOverage
	 */
	public void setForceOverage(boolean pForceOverage) {
		mGauge.setForceOverage(pForceOverage);
		this.processOverageCondition();
    }
	/**
	 * Runs after every change made through this component. Changes made directly on the inner
	 * GaugeView skip it, and the icon and gauge visibility can then go stale. In overage the gauge
	 * is removed from layout, not just hidden.
	 */
	private void processOverageCondition() {
		if (mGauge.isOverageCondition()) {
			mGauge.setVisibility(GONE);
			mOverageIcon.setVisibility(VISIBLE);
		} else {
			mGauge.setVisibility(VISIBLE);
			mOverageIcon.setVisibility(GONE);
		}
	}
}
