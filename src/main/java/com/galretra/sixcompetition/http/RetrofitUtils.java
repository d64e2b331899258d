/*
 * Lazily builds and caches one ApiService shared by RequestPresent and BaseInterface. It uses the
 * same base URL, BaseBean-aware Gson converter and body-level logging as HttpRequestUtils. It has
 * no header interceptor, so its requests carry only what each ApiService method adds.
 */
package com.galretra.sixcompetition.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galretra.sixcompetition.BuildConfig;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.utils.CustomResponseConverter;
import com.galretra.sixcompetition.utils.MyLogUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * volatile makes the fully built proxy visible to other threads once assigned, and the
     * unlocked first check in getInstance relies on that.
     */
    private volatile static ApiService instance;

    private RetrofitUtils() {

    }

    public static ApiService getInstance() {
        // Double-checked locking: the outer test skips the lock once the proxy exists, and the
        // inner test keeps two threads that both saw null from building it twice.
        if (instance == null) {
            synchronized (RetrofitUtils.class) {
                if (instance == null) {
                    Gson gson = new GsonBuilder().registerTypeAdapter(BaseBean.class, new CustomResponseConverter()).create();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            MyLogUtils.logDebug("zcb", "OkHttp====Message:" + message);

                        }

                    });
                    loggingInterceptor.setLevel(level);
                    builder.addInterceptor(loggingInterceptor);

                    OkHttpClient client = builder.build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BuildConfig.API_URL)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(client)
                            .build();
                    instance = retrofit.create(ApiService.class);
                }
            }
        }
        return instance;
    }
}
