package com.evdaro.zone.lib.core.action;

import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.RefreshDialogActivity;
import com.evdaro.zone.lib.core.RefreshDialogActivityFromFun;
import com.evdaro.zone.lib.util.Utils;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class RefreshAction implements ActionHandler {
	private static Logger log = Logger.getLogger(RefreshAction.class);
	
	/**
	 * Static and unsynchronized; add and remove are not guarded by the lock refresh takes.
	 */
	public static LinkedList<Handler> mHandlers = new LinkedList<Handler>();

	public static void addRefreshHandler(Handler handler) {
		// Skips duplicates, so a handler registered twice is still asked once and the count below
		// matches.
		if (!mHandlers.contains(handler))
			mHandlers.add(handler);
	}

	public static void removeRefreshHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * refreshes all pages
	 */
	public static synchronized void refresh(Context context) {
        //Create and start the refresh dialog
		Intent i = new Intent();
		if(Utils.checkIsFun()){
			i.setClass(context, RefreshDialogActivityFromFun.class);
		}
		else{
			i.setClass(context, RefreshDialogActivity.class);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		// The dialog starts before any handler runs, so it is up even if a handler calls back at
		// once.
		context.startActivity(i);
		
		//Create callback handler for when all the refresh operations complete.
		Runnable callback = new RefreshCallback(context, mHandlers.size());
		
		//loop through handlers and tell each to do a refresh operation
		for (Handler handler : mHandlers) {
			// A throwing handler is logged and skipped, but its callback may never run, leaving
			// the dialog open.
			try {
				handler.refresh(context, callback);
			} catch (Throwable t) {
				log.error("Refresh handler " + handler.getName(), t);
			}
		}
	}

	@Override
	public boolean doAction(Context context, Params params) {
		refresh(context);
		return true;
	}

	/**
	 * Callback that sends the "finished" message to the refresh dialog 
	 * after all the refresh handlers has completed their work.
	 */
	private static class RefreshCallback implements Runnable {
		Context context;
		int completedCount = 0;
		int handlerCount ;
		
		public RefreshCallback(Context context, int handlerCount) {
			this.context = context;
			this.handlerCount = handlerCount;
		}

		@Override
		public void run() {
			//each handler calls the callback when it finishes.
			completedCount++;
			
			//only proceed once we hear from ALL the handlers.
			if ( completedCount == handlerCount ){
				//tell the refresh dialog we're done.
				Intent i = new Intent("com.evdaro.zone.lib.core.RefreshDialogActivity.ACTION_FINISH");
				if(Utils.checkIsFun()){
					i.setClass(context, RefreshDialogActivityFromFun.class);
				}
				else{
					i.setClass(context, RefreshDialogActivity.class);
				}
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		}
	}
	
	public interface Handler {
		/**
		 * Let's all of the lib components know we want to refresh. 
		 */
		void refresh(Context context, Runnable callback);
		
		String getName();
	}

}
