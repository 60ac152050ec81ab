// Stand-in for the Facebook Android SDK, which cannot be had: a login dialog error.
package com.facebook.android;

public class DialogError extends Throwable {
}
