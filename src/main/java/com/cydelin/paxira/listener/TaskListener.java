/*
 * Callbacks a background task uses to report HTTP errors (task name, message, code), exceptions
 * and token mismatches, and to show toasts and progress.
 */
package com.cydelin.paxira.listener;

public interface TaskListener {
	
	public void onHTTPErrorCatched(String taskName, String message, int code);
	
	public void showToast(String toastMsg);
	
	public void showProgress();
	
	public void hideProgress();
	
	public void onTokenMismatch();
	
	public void onTaskExceptionCatched(Exception e);

}
