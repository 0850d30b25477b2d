/*
 * Generic callback through which presenters hand results back; each call may carry any number of
 * values, such as a status code followed by extra strings.
 */
package com.pritevo.anycam.presenter;

public interface PresnenterCallBack<Result> {
	public void onAcivityResult(Result... messages);
}
