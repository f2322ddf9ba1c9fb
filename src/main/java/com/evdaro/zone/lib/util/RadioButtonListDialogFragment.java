/*
 * A sliding dialog that shows an optional title, a list of strings with one radio-checked row, and
 * up to three buttons. newInstance packs the ids, list and wrap flag into the arguments bundle and
 * hands the listener over directly. onCreate copies the arguments into fields, and onCreateView
 * inflates the layout and reveals each part only when its id is not -1 or its list is non-null.
 * Row taps change a pending index and redraw the rows; a button click copies that index into the
 * committed one and reports it and its text to the listener.
 */
package com.evdaro.zone.lib.util;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.SlideDialogFragment;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Dialog with list of selectable text items.
 */
public class RadioButtonListDialogFragment extends SlideDialogFragment {

    private static Logger log = Logger.getLogger(RadioButtonListDialogFragment.class);
    
    /**
     * The listener of the last newInstance call. The buttons use the instance's own listener,
     * which is not restored after the fragment is recreated.
     */
    protected static SimpleZoneListDialogListener sDialogListener = null;

    /**
     * Each button's click handler calls this listener; when it is null the click still commits the
     * selection but notifies nobody.
     */
    private SimpleZoneListDialogListener mDialogListener;

    /**
     * A value of -1 hides the title; 0 or any other non-positive value shows the default
     * select-item string instead.
     */
    private int mTitleId;
    private ArrayList<String> mElements;
    /**
     * The committed selection index that is passed to the listener; -1 leaves every radio button
     * unchecked.
     */
    private int mCurSelection;
    /**
     * Button label string ids, where -1 keeps that button hidden; the hasPositiveButton,
     * hasNeutralButton and hasNegativeButton helpers test the same sentinel to place divider
     * lines.
     */
    protected int mPositiveId;
    private int mNeutralId;
    protected int mNegativeId;
    
    /**
     * The pending selection, changed by row taps and copied into mCurSelection only by a button
     * click; onCreateView resets it to mCurSelection each time the view is built.
     */
    private int mTmpSelection;
    private boolean mWrapLines = false;
    /**
     * The list height in dp used for four or more items or for an empty list.
     */
    private int mDefaultDialogHeight = 269;
    /**
     * The length above which a row wraps when mWrapLines is set: a 31-character item wraps, a
     * 30-character one stays on one line.
     */
    private int mDefaultWrapSize = 30;
    /**
     * The per-row height in dp used to size lists of one to three items.
     */
    private int mDefaultRowHeight = 50;
    /**
     * The bottom padding in dp added to wrapped rows.
     */
    private int mDefaultPaddingSize = 11;
    
    /**
     * Creates a new dialog instance without line wrapping.
     * @param titleId
     * @param elements
     * @param curSelection
     * @param positive
     * @param neutral
     * @param negative
     * @param listener
     */
    public static RadioButtonListDialogFragment newInstance(final int titleId, final ArrayList<String> elements, final int curSelection, final int positive, final int neutral, final int negative, final SimpleZoneListDialogListener listener) {
        return newInstance(titleId, elements, curSelection, positive, neutral, negative, false, listener);
    }
    
    /**
     * Creates a new dialog instance.
     * @param titleId
     * @param elements
     * @param curSelection
     * @param positive
     * @param neutral
     * @param negative
     * @param wrapLines
     * @param listener
     */
    public static RadioButtonListDialogFragment newInstance(final int titleId, final ArrayList<String> elements, final int curSelection, final int positive, final int neutral, final int negative, final boolean wrapLines, final SimpleZoneListDialogListener listener) {
    	final RadioButtonListDialogFragment fragment = new RadioButtonListDialogFragment();
        sDialogListener = listener;
        // Everything except the listener goes into the arguments bundle below, and Android keeps
        // fragment arguments when it recreates the fragment.
        fragment.mDialogListener = listener;
        final Bundle args = new Bundle();
        args.putInt("dialog_title", titleId);
        args.putStringArrayList("dialog_list", elements);
        args.putInt("dialog_cur_selection", curSelection);
        args.putInt("dialog_button_positive", positive);
        args.putInt("dialog_button_neutral", neutral);
        args.putInt("dialog_button_negative", negative);
        args.putBoolean("dialog_wrap_lines", wrapLines);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The arguments come from newInstance, and a fragment built without them has a null
        // getArguments here. The -1 defaults mark a missing title or button.
        mTitleId = getArguments().getInt("dialog_title", -1);
        mElements = getArguments().getStringArrayList("dialog_list");
        mCurSelection = getArguments().getInt("dialog_cur_selection", -1);
        mPositiveId = getArguments().getInt("dialog_button_positive", -1);
        mNeutralId = getArguments().getInt("dialog_button_neutral", -1);
        mNegativeId = getArguments().getInt("dialog_button_negative", -1);
        mWrapLines = getArguments().getBoolean("dialog_wrap_lines", false);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Android requires a window feature to be requested before any content is added, so this
        // call has to come before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
    	final View view = inflater.inflate(R.layout.vizd_dialog_05a, container, false);
    	
        // Starting from the committed index drops any row tapped in an earlier view that was
        // closed without pressing a button.
        mTmpSelection = mCurSelection;
        
        if (mTitleId != -1) {
            setTitle(view);
        }
        
        if (mElements != null) {
            setElements(view);
        }
        
        // The button setters check the other ids directly, not which buttons have already been set
        // up, so the order of these calls does not affect the dividers.
        if (mNeutralId != -1) {
            setNeutralButton(view);
        }
        
        if (mNegativeId != -1) {
            setNegativeButton(view);
        }
        
        if (mPositiveId != -1) {
            setPositiveButton(view);
        }
        
        return view;
    }
    
    private void setTitle(final View view) {
        final TextView title = (TextView) view.findViewById(R.id.tv_zone_dialog_title);
        final View headDivider = view.findViewById(R.id.view_zone_dialog_head_divider);
        title.setVisibility(View.VISIBLE);
        headDivider.setVisibility(View.VISIBLE);
        // Example: titleId 0 reaches this check, because only -1 skips setTitle, and it shows
        // select_item_title.
        if (mTitleId > 0) {
            title.setText(getString(mTitleId));
        } else {
            title.setText(getString(R.string.select_item_title));
        }
    }
    
    private void setElements(final View view) {
        final ListView selectView = (ListView) view.findViewById(R.id.lv_zone_dialog_list);
        final View messageDivider = view.findViewById(R.id.view_zone_dialog_message_divider);

        messageDivider.setVisibility(View.VISIBLE);
        
        mTmpSelection = mCurSelection;
        
	    final ViewGroup.LayoutParams svlp = selectView.getLayoutParams();
    	// Worked example: 3 items give 3 * 50 = 150 dp, 4 or more give 269 dp, and an empty list
    	// also gives 269 dp.
    	int dpHeight = 0;
		if (mElements != null && mElements.size() > 0) {
    		if (mElements.size() < 4) {
    			dpHeight += mElements.size() * mDefaultRowHeight;
    		} else {
    			dpHeight = mDefaultDialogHeight;
    		}
    	} else {
    		dpHeight = mDefaultDialogHeight;
    	}
    	// The dp value scales by screen density, so 150 dp becomes 300 px at density 2.0.
    	// setListViewHeight later replaces this height with one measured from the rows.
    	int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
    	svlp.height = pxHeight;
	    selectView.setLayoutParams(svlp);
	    
	    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.vizd_dialog_02_row, mElements) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
            	// A recycled row keeps its earlier listeners, text and visibility, so every
            	// property below is set again on each bind.
            	View row = convertView;
	            if (row == null) {
                    row = getActivity().getLayoutInflater().inflate(R.layout.vizd_dialog_02_row, parent, false);
	            }

                final String elem = getItem(position);
                
                final RelativeLayout rlContainer = (RelativeLayout) row.findViewById(R.id.rl_container);
                final View divider = row.findViewById(R.id.divider_line);
                final RadioButton rb = (RadioButton) row.findViewById(R.id.rb_selector);
                final TextView listItem = (TextView) row.findViewById(R.id.tv_item_text);
                
                // Only the last row hides its divider line. The else branch restores the line on a
                // recycled view that was last used as the final row.
                if (position == getCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                
                listItem.setText(elem);
                
                // Wrapping needs the flag, a non-null item and a length over mDefaultWrapSize. The
                // container switches to wrap_content, and the text view drops ellipsizing and
                // single-line mode so it can grow downward.
                if (mWrapLines && elem != null && elem.length() > mDefaultWrapSize) {
                	final ViewGroup.LayoutParams lp = rlContainer.getLayoutParams();
                	lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                	rlContainer.setLayoutParams(lp);
                	
                	int pxPad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefaultPaddingSize, getResources().getDisplayMetrics());
                	
                	final ViewGroup.LayoutParams tvlp = listItem.getLayoutParams();
                	listItem.setEllipsize(null);
                	listItem.setSingleLine(false);
                	listItem.setPadding(0, 0, 0, pxPad);
                	listItem.setLayoutParams(tvlp);
                }
                
                // The position is stored in the tag so the click handler can read which row was
                // tapped, even after the view has been reused for another position.
                rlContainer.setTag(position);
                rlContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						mTmpSelection = (Integer) v.getTag();
						// Rebinding the visible rows unchecks the previously chosen radio button
						// and checks the new one through the check below.
						notifyDataSetChanged();
					}
				});
                
                // At most one row is checked, the one matching mTmpSelection; an index of -1
                // checks none.
                rb.setChecked(position == mTmpSelection);
                rb.setTag(position);
                rb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                    	mTmpSelection = (Integer) v.getTag();
                        notifyDataSetChanged();
                    }
                });

                return row;
            }
        };
        
        selectView.setAdapter(adapter);
        // This runs after setAdapter, and it calls adapter.getView itself to measure rows.
        setListViewHeight(selectView, adapter);
    }
    
    private void setNeutralButton(final View view) {
        final Button neutral = (Button) view.findViewById(R.id.btn_zone_dialog_neutral);
        
        // The line the code treats as left (divider1) appears when a negative button exists, and
        // the right one (divider2) appears when a positive button exists. Each line sits between
        // neutral and that neighbour.
        if (hasNegativeButton() && hasPositiveButton()) {
            final View leftLine = view.findViewById(R.id.view_zone_dialog_divider1);
            final View rightLine = view.findViewById(R.id.view_zone_dialog_divider2);
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);
        } else if (hasNegativeButton()) {
            final View leftLine = view.findViewById(R.id.view_zone_dialog_divider1);
            leftLine.setVisibility(View.VISIBLE);
        } else if (hasPositiveButton()) {
            final View rightLine = view.findViewById(R.id.view_zone_dialog_divider2);
            rightLine.setVisibility(View.VISIBLE);
        }
        
        // When there is no positive button, the neutral button takes a different background
        // selector.
        if (!hasPositiveButton()) {
            neutral.setBackgroundResource(R.drawable.vizd_dialog_05_selector_right);
        }
        
        neutral.setVisibility(View.VISIBLE);
        neutral.setText(mNeutralId);
        neutral.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                // The handler commits the pending index and reports it with its text, read by
                // index from mElements, so a row must be selected for that lookup to succeed. The
                // dialog is not dismissed here, so closing it is up to the listener.
                if (mTmpSelection != Integer.MIN_VALUE) {
                    mCurSelection = mTmpSelection;
                    if (mDialogListener != null) {
                        mDialogListener.onDialogNeutralClick(getDialog(), mCurSelection, mElements.get(mCurSelection));
                    }
                }
            }
        });
    }
    
    private void setNegativeButton(final View view) {
        final Button negative = (Button) view.findViewById(R.id.btn_zone_dialog_cancel);
        
        // divider1 appears whenever there is any other button, whether neutral or positive.
        if (hasNeutralButton()) {
            final View leftLine = view.findViewById(R.id.view_zone_dialog_divider1);
            leftLine.setVisibility(View.VISIBLE);
        } else if (hasPositiveButton()) {
            final View leftLine = view.findViewById(R.id.view_zone_dialog_divider1);
            leftLine.setVisibility(View.VISIBLE);
        }
        
        // The alternate background is used only when both the neutral and positive buttons are
        // present.
        if (hasNeutralButton() && hasPositiveButton()) {
            negative.setBackgroundResource(R.drawable.vizd_dialog_03_button_selector_right);
        }
        
        negative.setVisibility(View.VISIBLE);
        negative.setText(mNegativeId);
        negative.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                if (mTmpSelection != Integer.MIN_VALUE) {
                    mCurSelection = mTmpSelection;
                    if (mDialogListener != null) {
                        mDialogListener.onDialogNegativeClick(getDialog(), mCurSelection, mElements.get(mCurSelection));
                    }
                }
            }
        });

    }
    
    private void setPositiveButton(final View view) {
        // With a neutral button the positive one shares divider2. Otherwise, with only a negative
        // button, divider1 separates the two.
        if (hasNeutralButton()) {
            final View rightLine = view.findViewById(R.id.view_zone_dialog_divider2);
            rightLine.setVisibility(View.VISIBLE);
        } else if (hasNegativeButton()) {
            final View leftLine = view.findViewById(R.id.view_zone_dialog_divider1);
            leftLine.setVisibility(View.VISIBLE);
        }
        final Button positive = (Button) view.findViewById(R.id.btn_zone_dialog_positive);
        positive.setVisibility(View.VISIBLE);
        positive.setText(mPositiveId);
        positive.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                if (mTmpSelection != Integer.MIN_VALUE) {
                    mCurSelection = mTmpSelection;
                    if (mDialogListener != null) {
                        mDialogListener.onDialogPositiveClick(getDialog(), mCurSelection, mElements.get(mCurSelection));
                    }
                }
            }
        });
    }
    
    private boolean hasPositiveButton() {
        // Each has...Button helper treats -1 as the sentinel for an absent button, matching the
        // default used in onCreate.
        return mPositiveId != -1;
    }
    
    private boolean hasNeutralButton() {
        return mNeutralId != -1;
    }
    
    private boolean hasNegativeButton() {
        return mNegativeId != -1;
    }
    
    // Sizes the list to show at most five full rows plus half of the sixth
    private void setListViewHeight(final ListView lv, ArrayAdapter<String> adapter) {
        if (adapter != null) {
            int totalHeight = 0;
            // The width comes from the list's current width with an UNSPECIFIED mode, so rows are
            // measured without a width limit.
            final int desiredWidth = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.UNSPECIFIED);
            
            final int maxItems;
            if (adapter.getCount() > 5) {
                maxItems = 5;
            } else {
                maxItems = adapter.getCount();
            }
            
            // Fresh row views are built with a null convertView, and each is measured exactly at
            // its fixed layout height if it has one. Otherwise the spec is 0, which is
            // UNSPECIFIED, so the row takes its natural height.
            for (int i = 0; i < maxItems; i++) {
                final View view = adapter.getView(i, null, lv);
                final ViewGroup.LayoutParams p = view.getLayoutParams();
                if (p.height > 0) {
                    final int desiredHeight = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
                    view.measure(desiredWidth, desiredHeight);
                } else {
                    view.measure(desiredWidth, 0);
                }
                totalHeight += view.getMeasuredHeight();
            }
            
            if (adapter.getCount() >= 6) {
                final View view = adapter.getView(5, null, lv);
                final ViewGroup.LayoutParams p = view.getLayoutParams();
                if (p.height > 0) {
                    final int desiredHeight = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
                    view.measure(desiredWidth, desiredHeight);
                } else {
                    view.measure(desiredWidth, 0);
                }
                // Integer division halves the sixth row: a 101 px row adds 50 px.
                totalHeight += view.getMeasuredHeight() / 2;
            }
            
            final ViewGroup.LayoutParams params = lv.getLayoutParams();
            // Dividers are counted for every item, not only those shown. Worked example: 8 rows of
            // 100 px with 2 px dividers give 5*100 + 50 + 7*2 = 564 px.
            totalHeight += (lv.getDividerHeight() * (adapter.getCount() - 1));
            params.height = totalHeight;
            lv.setLayoutParams(params);
        }
    }
    
    /**
     * Interface definition for a callback to be invoked when a dialog button is clicked.
     */
    public interface ZoneListDialogListener {
        
        /**
         * Called when the positive dialog button is clicked.
         * @param dialogInterface
         * @param curSelection
         * @param curSelectionText
         */
        public void onDialogPositiveClick(DialogInterface dialogInterface, int curSelection, String curSelectionText);
        
        /**
         * Called when the neutral dialog button is clicked.
         * @param dialogInterface
         * @param curSelection
         * @param curSelectionText
         */
        public void onDialogNeutralClick(DialogInterface dialogInterface, int curSelection, String curSelectionText);
        
        /**
         * Called when the negative dialog button is clicked.
         * @param dialogInterface
         * @param curSelection
         * @param curSelectionText
         */
        public void onDialogNegativeClick(DialogInterface dialogInterface, int curSelection, String curSelectionText);
        
    }
    
}
