/*
 * Callback contract the presenters report to: success, error text, or no network.
 */
package com.galretra.sixcompetition.http;

import retrofit2.Response;

public interface NetInterface<T> {
    void onSuccess(Response<T> response);
    void onError(String message);
    void onNoNetwork();
}
