package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (outside SDK, not the real one): the
 * login button's outcome, success, cancel or error.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
