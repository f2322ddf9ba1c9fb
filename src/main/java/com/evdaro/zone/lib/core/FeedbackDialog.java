/*
 * Shows a star-rating feedback dialog over an otherwise empty activity, appends each submitted
 * rating to a private app file, then sends the user back to the page they came from. onCreate
 * reads the caller's page id and turns it into a relaunch intent held in a static field. The
 * dialog fragment's buttons start that intent, then close both the fragment and the host. The
 * static helpers cover the file's lifecycle: saveFeedbackToFile appends one record per submission,
 * readFeedbackFromLocalFile returns all stored records, and deleteFeedbackFile clears them.
 */
package com.evdaro.zone.lib.core;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Hosts a non-cancelable rating dialog; back is swallowed, so the dialog's two buttons are the
 * only way out, and both close this host too.
 */
public class FeedbackDialog extends FragmentActivity {
	
    private static Logger log = Logger.getLogger(FeedbackDialog.class);

    /**
     * Application context kept statically so the fragment's OK handler can write the file; it is
     * set only in onCreate, so saving depends on a host having been created first.
     */
    private static Context ctxt;
    
    private String prevPageId = null;
	/**
	 * Static so the nested fragment can read it without holding a reference to the host activity.
	 */
	private static Intent launchIntent;
	
	public static final String FEEDBACK_RATING_FILENAME = "Feedback_Rating.txt";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ctxt = getApplicationContext();
        
        setContentView(R.layout.feedback_dialog_main);

        Bundle b = getIntent().getExtras();
        if (b != null) {
        	// Without a page id there is no return intent and both buttons only close the dialog.
        	prevPageId = b.getString("currentPageId");
        	log.debug("FeedbackFormActivityDialog :: prevPageId == "+prevPageId);
        	if (prevPageId != null) {
        		Params params = new Params("page", prevPageId, null, null, null);
        		launchIntent = Action.instance().createIntent(getBaseContext(), params);
        		// NEW_TASK together with CLEAR_TASK makes starting this intent replace the whole
        		// current task with the previous page instead of stacking on top of it.
        		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	}
        }
       
        // On recreation the fragment manager restores the existing dialog fragment, so showing a
        // new one here as well would produce two dialogs.
        if (savedInstanceState == null) {
            DialogFragment newFragment = MyDialogFragment.newInstance();
            // Non-cancelable means neither back nor a touch outside can dismiss the dialog; only
            // its two buttons close it.
            newFragment.setCancelable(false);
            newFragment.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
    
    
    /**
     * Appends one record: the three values, each followed by a U+00A1 separator character, then a
     * newline. For example rating "3.5", summary "Good" and comment "Nice" become 3.5, separator,
     * Good, separator, Nice, separator, newline. MODE_APPEND creates the file when it is missing
     * and keeps earlier records.
     */
    public static void saveFeedbackToFile(Context ctx, String num, String summ, String comment) {

    	try {
			PrintStream ps;
			ps = new PrintStream( ctx.openFileOutput(FEEDBACK_RATING_FILENAME, Context.MODE_APPEND) );
	        
	        ps.append(num);
	        ps.append('\u00A1');
	        ps.append(summ);
	        ps.append('\u00A1');
	        ps.append(comment);
	        ps.append('\u00A1');
	        ps.append("\n");
	        
	    	ps.close();
	
		} catch (Exception ex) {
			// Any failure, including opening the file, is logged and rethrown unchecked, so it
			// reaches the OK button's click handler.
			log.warn("Error saving file version of downloaded content.", ex);
			throw new RuntimeException(ex);
		}
    	
    }
    
    /**
     * Returns each stored line with a "]" appended after it, so two records read back as
     * "rec1]rec2]". A missing file, because nothing was saved yet or it was deleted, yields an
     * empty builder; other read errors are printed and whatever was read so far is returned.
     */
    public static StringBuilder readFeedbackFromLocalFile(Context context) {
    	
    	StringBuilder text = new StringBuilder();
		try {
			FileInputStream fis = context.openFileInput(FEEDBACK_RATING_FILENAME);
			InputStreamReader ir = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(ir);
			String line;
			while (( line = br.readLine()) != null ) {
				text.append(line);
				text.append("]");
			}	
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		log.debug("CoreZoneParser :: Feedback :: readFeedbackFromLocalFile (" + text.toString()+")");
		
        return text;
    }
    
    public static void deleteFeedbackFile(Context context) {
    	// After deletion the next read returns an empty builder and the next save starts a fresh
    	// file.
    	context.deleteFile(FEEDBACK_RATING_FILENAME);
    	log.debug("CoreZoneParser :: Feedback :: deleteFeedbackFile ");
    }
    
    public static class MyDialogFragment extends DialogFragment {

        private RatingBar mRatingBar;
        private EditText mSummary;
        private EditText mComment;
        private TextView mRatedText;

        static MyDialogFragment newInstance() {
            return new MyDialogFragment();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // getDialog is non-null here because the host shows this fragment as a dialog.
            getDialog().setTitle(getString(R.string.rate_this_app));
            View v = inflater.inflate(R.layout.feedback_dialog, container, false);
            
            mSummary = (EditText)v.findViewById(R.id.editText);
            mSummary.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            
            mComment = (EditText)v.findViewById(R.id.editText2);   
            mComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            
            mRatedText = (TextView)v.findViewById(R.id.textView2);
            
            mRatingBar = (RatingBar)v.findViewById(R.id.ratingBar); 
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					
						System.out.println("rating value == " + String.valueOf(rating) );
						// A rating of zero, the cleared state, shows the unrated label; any
						// positive value shows the rated label.
						if (rating > 0) {
							mRatedText.setText(getString(R.string.rated));
						} else {
							mRatedText.setText(getString(R.string.unrated));
						}
				}
            });
            
            Button dismissButton = (Button)v.findViewById(R.id.button);
            // Cancel path: nothing is saved; it only relaunches the previous page when one was
            // given, then closes the dialog and its host.
            dismissButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    dismiss();
                    getActivity().finish();
                }
            });
            
            Button okButton = (Button)v.findViewById(R.id.button2);
            okButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    log.debug("FeedbackFormActivityDialog ::  RatingBar == " + mRatingBar.getRating());
                    log.debug("FeedbackFormActivityDialog ::  Summary == " + mSummary.getText());
                    log.debug("FeedbackFormActivityDialog ::  Comment == " + mComment.getText());
                    
                    // The rating float is stored as its String.valueOf text, so 4 stars becomes
                    // "4.0". Saving runs before the relaunch, so an exception thrown here leaves
                    // the dialog open.
                    saveFeedbackToFile(ctxt, String.valueOf(mRatingBar.getRating()), mSummary.getText().toString(), mComment.getText().toString());
                    
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                	dismiss();
                	// The host must be finished too, because its back handler ignores presses and
                	// it has no other content to leave by.
                	getActivity().finish();
                }
            });
            return v;
        }
    }
}
