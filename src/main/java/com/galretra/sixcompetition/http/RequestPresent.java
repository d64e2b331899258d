/*
 * Runs one ApiService Call against the shared RetrofitUtils service and reports the result to a
 * NetInterface listener, optionally showing a Dialog meanwhile. execute checks connectivity
 * through prepareRequest, then enqueues the call. The callbacks dismiss the dialog and route HTTP
 * errors, empty bodies, the 10001 code and success as RequestAddHeaderPresent does, except that
 * LoginService starts without a caller name.
 */
package com.galretra.sixcompetition.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import co.galretra.commonservice.utils.NetworkUtil;

import com.google.gson.Gson;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.utils.LoginService;
import com.galretra.sixcompetition.utils.MyLogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestPresent<T> extends BaseInterface {

    private Dialog dialog;
    private NetInterface listener;
    private Context context;

    public RequestPresent(Context context, NetInterface listener) {
        this(null,context,listener);
    }
    public RequestPresent(Dialog dialog,Context context, NetInterface listener) {
        this.listener = listener;
        this.context = context;
        this.dialog = dialog;
        apiService = RetrofitUtils.getInstance();
        MyLogUtils.logDebug("RequestPresent",context.getClass().getSimpleName());
    }



    public void execute(Call<T> response) {

        // With no network, onNoNetwork fires here, yet the call is still enqueued. Its later
        // failure stays silent because onFailure reports only while a network is present.
        prepareRequest(context,listener);
        if (dialog != null) {
            if (!dialog.isShowing()) dialog.show();
        }

        response.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                MyLogUtils.logDebug("-onResponse--", new Gson().toJson(response.body()));
                if (dialog != null) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
                if (response.code() != 200) {
                    listener.onError("返回错误码:" + response.code());
                } else {
                    if (response != null && response.body() != null) {
                        // The body is cast to BaseBean at run time, so every T passed through here
                        // must be a BaseBean subtype or the cast throws.
                        BaseBean baseBean = (BaseBean)response.body();
                        // 10001：登录失效，交给登录服务处理
                        if (baseBean.getCode() == 10001) {
                            Intent intent = new Intent(context, LoginService.class);
                            // No extras are attached, and the listener is not called for this
                            // code.
                            context.startService(intent);
                        } else {
                            listener.onSuccess(response);
                        }
                    } else {
                        listener.onError("数据返回有误");
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {

                if (dialog != null) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
                MyLogUtils.logDebug("-=onFailure-=-=", (t.toString() == null) + "," + t.toString());
                // A timeout gives "网络连接超时"; any other failure gives the app_net_error string, and
                // only while NetworkUtil still reports a connection.
                if (t.toString().contains("SocketTimeoutException")) {
                    listener.onError("网络连接超时");
                } else if (NetworkUtil.isNetworkAvailable(context)) {
                    // 无网络时已由onNoNetwork通知
                    listener.onError(context.getString(R.string.app_net_error));
                }
            }
        });
    }
}
