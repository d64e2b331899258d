package com.galretra.sixcompetition.http;

import android.content.Context;

public abstract class BaseInterface {

    public ApiService apiService;

    public void prepareRequest(Context context, NetInterface listener) {
        apiService = RetrofitUtils.getInstance();
        if (!NetUtils.isNetworkAvailable(context)) {
            listener.onNoNetwork();
        }
    }
}
