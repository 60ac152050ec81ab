// Stand-in for the Facebook Android SDK, which cannot be had: an error answer.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
