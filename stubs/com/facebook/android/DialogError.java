// Stand-in for the Facebook SDK's error from the sign-in dialog (see Facebook).
package com.facebook.android;

/**
 * Has no message, error code or failing URL, unlike the SDK class.
 */
public class DialogError extends Throwable {
}
