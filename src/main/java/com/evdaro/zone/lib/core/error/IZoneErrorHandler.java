/*
 * Contract for error handlers: check connectivity, handle codes or response strings, and report
 * completion to an observer.
 */
package com.evdaro.zone.lib.core.error;

public interface IZoneErrorHandler{
	public void setErrorHandlerObserver(IErrorHandlingObserver observer);
	public int checkNetworkAvailablity();
	public void handleError(int errorId);
	public boolean isError(String response);
	public void handleError (String data);
}
