/* Stand-in for the Facebook SDK 3 cancel exception: see Session. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
