/*
 * Stand-in for the Facebook SDK's FacebookCallback (a sign-in service, not rebuilt here): only the
 * failure a share without a signed-in user can report.
 */
package com.facebook;

public interface FacebookCallback {

    void onError(FacebookException error);
}
