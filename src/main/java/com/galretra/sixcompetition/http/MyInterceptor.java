/*
 * Adds a fixed set of headers to every outgoing request, then passes it down the OkHttp chain. The
 * map is held by reference, so later edits by its owner show up on later requests.
 */
package com.galretra.sixcompetition.http;

import com.galretra.sixcompetition.utils.MyLogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyInterceptor implements Interceptor {

    private HashMap<String,String> headers;

    public MyInterceptor(HashMap<String,String> header){
        headers = header;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addHeader appends instead of replacing, so a header name already on the request is
            // sent twice. The map must not be null.
            builder.addHeader(entry.getKey(), entry.getValue());
            MyLogUtils.logDebug("head",entry.getKey() + "  "+ entry.getValue());
        }
        builder.method(request.method(), request.body());
        return chain.proceed(builder.build());

    }
}
