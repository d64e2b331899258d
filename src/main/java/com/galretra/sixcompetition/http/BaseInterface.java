/*
 * Holds the ApiService a presenter uses; prepareRequest swaps in the shared RetrofitUtils instance
 * and reports onNoNetwork without stopping the caller.
 */
package com.galretra.sixcompetition.http;

import android.content.Context;

import co.galretra.commonservice.utils.NetworkUtil;

public abstract class BaseInterface {

    public ApiService apiService;

    public void prepareRequest(Context context, NetInterface listener) {
        apiService = RetrofitUtils.getInstance();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            listener.onNoNetwork();
        }
    }
}
