package com.galretra.sixcompetition.http;

import retrofit2.Response;

public interface NetInterface {
    void onSuccess(Response response);
    void onError(String message);
    void onNoNetwork();
}
