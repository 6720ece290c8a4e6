/*
 * Stand-in for the Facebook SDK's ShareApi (a sign-in service, not rebuilt here): nobody is signed
 * in, so a share posts nothing and reports that failure to the callback, when one is given.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(SharePhotoContent content, FacebookCallback callback) {
        if (callback != null) callback.onError(new FacebookException("No user is signed in to share " + content.getPhotos().size() + " photo(s)"));
    }
}
