/*
 * Stand-in for afinal's AjaxCallBack, written from this app's calls; not the original.
 *
 * Receives the outcome of a FinalHttp request on the main thread: onStart first, then either
 * onSuccess with the response body or onFailure. Every method does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The request is about to be sent. */
	public void onStart() {
	}

	/** Progress: current of count bytes done. */
	public void onLoading(long count, long current) {
	}

	/** The server answered with a 2xx status; t is the response body. */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed. For an HTTP error status errorNo is the status and strMsg the response
	 * body; for a network error errorNo is 0, t the exception and strMsg its message.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
