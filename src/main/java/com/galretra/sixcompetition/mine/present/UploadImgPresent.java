package com.galretra.sixcompetition.mine.present;

import android.content.Context;
import android.content.Intent;

import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.HttpRequestUtils;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.mine.bean.UploadImgBean;
import com.galretra.sixcompetition.utils.LoginService;
import com.galretra.sixcompetition.utils.MyLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 图片上传present：每个图片文件作为一个名为file的multipart部分提交到user/upload
 */
public class UploadImgPresent extends OtherBaseInterface {

    private NetInterface listener;
    private Context context;

    public UploadImgPresent(Context context, HashMap<String, String> hashMap, NetInterface listener) {
        this.listener = listener;
        this.context = context;
        this.apiService = HttpRequestUtils.createApiService(hashMap);
    }

    @SuppressWarnings("unchecked")
    public void uploadImages(List<String> paths) {
        checkNetworkAndDismiss(context, listener, null);
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), body));
        }
        apiService.uploadImage(parts).enqueue(new Callback<BaseBean<UploadImgBean>>() {
            @Override
            public void onResponse(Call<BaseBean<UploadImgBean>> call, Response<BaseBean<UploadImgBean>> response) {
                if (response.code() != 200) {
                    listener.onError("返回错误码:" + response.code());
                } else if (response.body() != null) {
                    // 10001：登录失效，交给登录服务处理
                    if (response.body().getCode() == 10001) {
                        Intent intent = new Intent(context, LoginService.class);
                        intent.putExtra("from", context.getClass().getSimpleName());
                        context.startService(intent);
                    } else {
                        listener.onSuccess(response);
                    }
                } else {
                    listener.onError("数据返回有误");
                }
            }

            @Override
            public void onFailure(Call<BaseBean<UploadImgBean>> call, Throwable t) {
                MyLogUtils.logDebug("UploadImgPresent", t.toString());
                if (t.toString().contains("SocketTimeoutException")) {
                    listener.onError("网络连接超时");
                }
            }
        });
    }
}
