package com.midador.helper;

/**
 * This holds the value and the error object for application level async tasks. 
 * So that the return value and error can be used by the receiver. 
 *
 * @param <T>
 */
public class AsyncTaskResult<T> {
	private T result;
	private USCISException error;

	public T getResult() {
		return result;
	}

	public USCISException getError() {
		return error;
	}

	/**
	 * Neither argument is checked, so the result and the error may each be null.
	 */
	public AsyncTaskResult(T res, USCISException e) {
		result = res;
		error = e;
	}
}
