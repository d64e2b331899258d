/*
 * Abstract holder shared by presents that send headers: a public apiService field for subclasses
 * and a helper that reports a missing network.
 */
package com.galretra.sixcompetition.mine.present;

import android.app.Dialog;
import android.content.Context;

import co.galretra.commonservice.utils.NetworkUtil;

import com.galretra.sixcompetition.http.ApiService;
import com.galretra.sixcompetition.http.NetInterface;

/**
 * Base of the presents that send request headers: holds their ApiService and the network check.
 */
public abstract class OtherBaseInterface {

    public ApiService apiService;

    /**
     * 无网络时关闭加载框并通知listener
     */
    public void checkNetworkAndDismiss(Context context, NetInterface listener, Dialog dialog) {
        // Does nothing when the network is available; it returns nothing, so the caller cannot
        // tell from the call whether onNoNetwork ran.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // The dialog is optional: a null or already hidden dialog is skipped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onNoNetwork();
        }
    }
}
