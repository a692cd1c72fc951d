package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginButton (outside SDK, not the real one): a plain Button,
 * usable in XML layouts, that on a click posts the stand-in sign-in to the main thread and hands
 * its outcome to the registered callback (see {@link LoginManager} for how it ends). Without a
 * text from the layout it reads "Log in with Facebook", as the real button does.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered, a click does nothing. The real button still starts
                // the login, and once signed in it shows a log-out button instead.
                if (callback == null) {
                    return;
                }
                final FacebookCallback<LoginResult> clickCallback = callback;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance().logIn(clickCallback);
                    }
                });
            }
        });
    }

    /** The stand-in asks for no permissions; the "me" request answers the fields it is given. */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The callbackManager argument is ignored here. The real button registers the callback with
     * it, so results arrive through its onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
