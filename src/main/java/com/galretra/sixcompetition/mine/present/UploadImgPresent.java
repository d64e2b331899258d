/*
 * Builds one multipart request from a list of local image paths and passes the Retrofit call to
 * the inherited execute; the present's result type is BaseBean<UploadImgBean>.
 */
package com.galretra.sixcompetition.mine.present;

import android.content.Context;

import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.mine.bean.UploadImgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 图片上传present：每个图片文件作为一个名为file的multipart部分提交到user/upload
 */
public class UploadImgPresent extends RequestAddHeaderPresent<BaseBean<UploadImgBean>> {

    /**
     * Passes context, header map and listener unchanged to RequestAddHeaderPresent.
     */
    public UploadImgPresent(Context context, HashMap<String, String> hashMap, NetInterface listener) {
        super(context, hashMap, listener);
    }

    public void uploadImages(List<String> paths) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Paths are not checked here; an empty list still sends a request with no parts.
        for (String path : paths) {
            File file = new File(path);
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            // All parts share the form name file and differ by filename, e.g. a.jpg and b.png.
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), body));
        }
        execute(apiService.uploadImage(parts));
    }
}
