// Stand-in for the Facebook SDK's error from the service (see Facebook).
package com.facebook.android;

/**
 * Unlike the SDK's FacebookError, this one takes no message, error type or code.
 */
public class FacebookError extends RuntimeException {
}
