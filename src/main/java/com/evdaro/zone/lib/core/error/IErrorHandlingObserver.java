/*
 * Callback that receives an error code and its user message once handling has finished.
 */
package com.evdaro.zone.lib.core.error;

public interface IErrorHandlingObserver{
	public void onErrorHandlingCompleted(int errorId, String message);
}
