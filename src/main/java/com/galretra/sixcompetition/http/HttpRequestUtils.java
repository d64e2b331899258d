/*
 * Builds a fresh ApiService whose every request carries the given headers. The map goes to
 * MyInterceptor, a body-level logger follows it, and the resulting OkHttpClient backs a Retrofit
 * instance with the BaseBean-aware Gson converter. Unlike RetrofitUtils, nothing is cached, so
 * each RequestAddHeaderPresent gets its own client.
 */
package com.galretra.sixcompetition.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galretra.sixcompetition.BuildConfig;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.utils.CustomResponseConverter;
import com.galretra.sixcompetition.utils.MyLogUtils;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpRequestUtils {

    public static ApiService createApiService(final HashMap<String, String> hashMap) {
        Gson gson = new GsonBuilder().registerTypeAdapter(BaseBean.class, new CustomResponseConverter()).create();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                MyLogUtils.logDebug("lcb", "OkHttp====Message:" + message);

            }

        });
        loggingInterceptor.setLevel(level);

        // 先添加请求头，再记录日志
        builder.addInterceptor(new MyInterceptor(hashMap));
        // OkHttp runs application interceptors in the order they were added, so the logger sees
        // each request after MyInterceptor has edited it. BODY level prints headers and full
        // bodies.
        builder.addInterceptor(loggingInterceptor);

        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        // A new client and connection pool are made on every call, so the returned service is
        // worth keeping for all requests that share these headers.
        return retrofit.create(ApiService.class);
    }
}
