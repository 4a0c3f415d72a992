// Stand-in for the Facebook SDK (com.facebook.FacebookCallback): the answer of a Facebook dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
