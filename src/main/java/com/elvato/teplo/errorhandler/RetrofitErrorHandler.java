/*
 * Turns Retrofit failures into user-facing exceptions: a network-kind error becomes a credentials,
 * timeout or no-connection message, and any other kind is returned unchanged.
 */
package com.elvato.teplo.errorhandler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class RetrofitErrorHandler implements ErrorHandler {
	@Override
	public Throwable handleError(retrofit.RetrofitError cause) {
		if(cause.getKind().equals(RetrofitError.Kind.NETWORK)) {
			// The message check comes first, so an authentication failure reports credentials even
			// when its cause is a timeout.
			if(cause.getMessage() != null && cause.getMessage().contains("authentication")) {
				return new Exception("Invalid credentials. Please verify login info.");
			}
			else if(cause.getCause() instanceof SocketTimeoutException) {
				return new SocketTimeoutException("Connection Timeout. Please verify your internet connection.");
			}
			else {
				return  new ConnectException("No connection. Please verify your internet connection.");
			}
		}

		// HTTP, conversion and unexpected errors reach callers as the original RetrofitError.
		return cause;
	}
}
