/*
 * Compound view that inflates a layout holding a GaugeView and three text views for amount used,
 * total and label. Setters push values into the gauge first, then reformat the texts, recolor them
 * and recompute the overage state, so the gauge holds the current and maximum values.
 * Accessibility descriptions are built from string resources plus the number last formatted, which
 * formatToString leaves in mNumDesc.
 */
package com.evdaro.zone.lib.core.ui.gauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.util.ZoneUtils;

public class GaugeComponent extends RelativeLayout {
    /**
     * Chooses how formatToString turns a float into text.
     */
    public enum DisplayType {
        SIMPLE_COUNT,
        DECIMAL_WITH_UNITS,
        PLAIN_DECIMAL
    }

    private DisplayType mDisplayType = DisplayType.SIMPLE_COUNT;
    /**
     * Unit code passed to ZoneUtils.getCalculatedData, only used in DECIMAL_WITH_UNITS mode.
     */
    private String mAmountUOM = "K";

    private GaugeView mGauge;
    private TextView mAmountUsed;
    private TextView mAmountTotal;
    private TextView mLabel;
    private int mLabelTextColor;
    private int mAlertTextColor;
    private int mUsageTextColor;
    private String mUnlimitedDesc;
    private String mUnlimitedShort;
    private String mOfDesc;
    private String mOutOfDesc;
    private String mUsedDesc;
    private String mIndividualDesc;
    private String mWarningDesc;
    private String mOverageDesc;
    /**
     * Holds the digits of the most recent formatToString call; descriptions read it just after
     * formatting, so it refers to whichever value was formatted last.
     */
    private String mNumDesc;

    /**
     * This constructor skips initStyle, so no label is taken from XML.
     */
    public GaugeComponent(Context context) {
        super(context);
        initComponent(context);
    }

    public GaugeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
        initStyle(context, attrs);
    }

    public GaugeComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent(context);
        initStyle(context, attrs);
    }

    private void initComponent(Context context) {
        // Attaches the layout to this view; the child lookups that follow depend on it and must
        // finish before any setter is called.
        inflate(context, R.layout.component_usage_gauge, this);
        mGauge = (GaugeView) findViewById(R.id.gaugeView);
        mAmountUsed = (TextView) findViewById(R.id.textAmountUsed);
        mAmountTotal = (TextView) findViewById(R.id.textAmountTotal);
        mLabel = (TextView) findViewById(R.id.textLabel);
        mLabelTextColor = context.getResources().getColor(R.color.gray_shade);
        mAlertTextColor = context.getResources().getColor(R.color.alert_inner_color);
        mUsageTextColor = context.getResources().getColor(R.color.usage_text_color);
        mUnlimitedDesc = getContext().getResources().getString(R.string.usage_unlimited_desc);
        mUnlimitedShort = getContext().getResources().getString(R.string.usage_unlimited_short);
        mOfDesc = getContext().getResources().getString(R.string.usage_of_desc);
        mOutOfDesc = getContext().getResources().getString(R.string.usage_out_of_contentdesc);
        mUsedDesc = getContext().getResources().getString(R.string.usage_gauge_used_contentdesc);
        mIndividualDesc = getContext().getResources().getString(R.string.usage_individual_cat_contentdesc);
        mWarningDesc = getContext().getResources().getString(R.string.usage_warning_contentdesc);
        mOverageDesc = getContext().getResources().getString(R.string.usage_gauge_over_contentdesc);
    }

    private void initStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.GaugeComponent);

        String label = a.getString(R.styleable.GaugeComponent_label);
        // The XML label is applied with a null type, so its description uses the label text.
        if (label != null) {
            setLabel(label, null);
        }

        a.recycle();
    }

    public float getCurrentValue() {
        return mGauge.getCurrentValue();
    }

    /**
     * Example in SIMPLE_COUNT mode: 12.7 shows "12", and with type "MB" the description is the
     * used text followed by "12 MB".
     */
    public void setCurrentValue(float currentValue, String type) {
        mGauge.setCurrentValue(currentValue);
        mAmountUsed.setText(formatToString(currentValue, false));

        if (type != null){
            mAmountUsed.setContentDescription(mUsedDesc  + mNumDesc + " " + type);
        } else {
            mAmountUsed.setContentDescription(mUsedDesc  + mNumDesc);
        }

        setTextColors();
        processOverageCondition();
    }

    public float getMaximumValue() {
        return mGauge.getMaximumValue();
    }

    /**
     * A negative maximum means unlimited and shows "/" with the short unlimited text; otherwise,
     * e.g. 5 in DECIMAL_WITH_UNITS mode shows "/" plus the converted number plus "GB".
     */
    public void setMaximumValue(float maximumValue, String type) {
        mGauge.setMaximumValue(maximumValue);
        if (maximumValue < 0) {
            mAmountTotal.setText("/" + mUnlimitedShort);
            mAmountTotal.setContentDescription(mOutOfDesc + " " + mUnlimitedDesc);
        } else {
            mAmountTotal.setText("/" + formatToString(maximumValue, true));
            if (type !=null) {
                mAmountTotal.setContentDescription(mOutOfDesc + " " + mNumDesc + type + " " + mOfDesc);
            } else {
                mAmountTotal.setContentDescription(mOutOfDesc + " " + mNumDesc);
            }
        }
        setTextColors();
        processOverageCondition();
    }

    public String getLabel() {
        return mLabel.getText().toString();
    }

    /**
     * A non-null type replaces the label text in the description.
     */
    public void setLabel(String labelText, String type) {
        mLabel.setText(labelText);
        if (type != null) {
            mLabel.setContentDescription(mIndividualDesc + type);
        } else {
            mLabel.setContentDescription(mIndividualDesc + labelText);
        }
    }

    public boolean getOverageCondition() {
        return mGauge.isOverageCondition();
    }

    public void setForceOverage(boolean indicator) {
        mGauge.setForceOverage(indicator);
        processOverageCondition();
    }

    /**
     * The used amount turns to the alert color once current reaches the maximum, e.g. 10 of 10;
     * with an unlimited (negative) maximum it always keeps the usage color.
     */
    private void setTextColors() {
        if (mGauge.getMaximumValue() < 0) {
            mAmountUsed.setTextColor(mUsageTextColor);
        } else if (mGauge.getCurrentValue() >= mGauge.getMaximumValue()) {
            mAmountUsed.setTextColor(mAlertTextColor);
        } else {
            mAmountUsed.setTextColor(mUsageTextColor);
        }

        mAmountTotal.setTextColor(mLabelTextColor);
        mLabel.setTextColor(mLabelTextColor);
    }

    /**
     * In overage both amounts are hidden and the label description becomes warning text, label
     * text and overage text; the other branch does not reset that description, which only setLabel
     * rewrites.
     */
    private void processOverageCondition() {
        if (mGauge.isOverageCondition()) {
            mAmountUsed.setVisibility(View.GONE);
            mAmountTotal.setVisibility(View.GONE);
            mLabel.setContentDescription(mWarningDesc + mLabel.getText() + mOverageDesc);
        } else {
            mAmountUsed.setVisibility(View.VISIBLE);
            mAmountTotal.setVisibility(View.VISIBLE);
        }
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    public void setDisplayType(DisplayType displayType) {
        mDisplayType = displayType;
    }

    public String getAmountUOM() {
        return mAmountUOM;
    }

    public void setAmountUOM(String UOM) {
        mAmountUOM = UOM;
    }

    /**
     * The units flag only matters for DECIMAL_WITH_UNITS, which appends "GB"; SIMPLE_COUNT
     * truncates toward zero through an int cast (12.7 gives "12"), and PLAIN_DECIMAL uses
     * Float.toString (3 gives "3.0").
     */
    private String formatToString(float number, boolean units) {
        switch (mDisplayType) {
            case SIMPLE_COUNT:
                mNumDesc = Integer.toString((int)number);
                if (units) {
                    return mNumDesc;
                } else {
                    return mNumDesc;
                }
            case DECIMAL_WITH_UNITS:
                // Converts the number from mAmountUOM units and formats with at most two decimals,
                // per the "#.##" pattern.
                mNumDesc = ZoneUtils.getCalculatedData(mAmountUOM, number, "#.##");
                if (units) {
                    return mNumDesc + "GB";
                } else {
                    return mNumDesc;
                }
            case PLAIN_DECIMAL:
            // A null mDisplayType makes the switch throw NullPointerException instead of reaching
            // default.
            default:
                mNumDesc = Float.toString(number);
                if (units) {
                    return mNumDesc;
                } else {
                    return mNumDesc;
                }
        }
    }
}
