// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members this app
// calls, written from its calls (not the library's code).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the gallery or the camera for a result; the picture that comes back is centre-cropped to
 * the CropOptions aspect and, with a CompressConfig, scaled to at most maxPixel on its long side and
 * saved as JPEG with the quality lowered until the file is at most maxSize bytes. The result is
 * written to outPutUri, whose path is the TImage's compress path. All of it runs in this process,
 * on the calling thread.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int RC_PICK_FROM_GALLERY = 1001;
    private static final int RC_PICK_FROM_CAPTURE = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("compressConfig", compressConfig);
    }

    // 压缩与裁剪同步完成, 不另显示压缩对话框
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, RC_PICK_FROM_GALLERY, outPutUri, options);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // 与系统为拍照意图补上的相同: 授权相机写入该 uri
        intent.setClipData(ClipData.newRawUri(null, outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, RC_PICK_FROM_CAPTURE, outPutUri, options);
    }

    private void start(Intent intent, int requestCode, Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(new TImage(outPutUri.getPath())), "没有找到可用的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_FROM_GALLERY && requestCode != RC_PICK_FROM_CAPTURE) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        // 相册返回所选图片, 相机已写入 outPutUri
        Uri source = requestCode == RC_PICK_FROM_GALLERY ? (data == null ? null : data.getData()) : outPutUri;
        TImage image = new TImage(outPutUri.getPath());
        if (source == null) {
            listener.takeFail(new TResult(image), "没有获取到图片");
            return;
        }
        try {
            cropAndCompress(source);
        } catch (IOException | RuntimeException e) {
            listener.takeFail(new TResult(image), "图片处理失败: " + e.getMessage());
            return;
        }
        listener.takeSuccess(new TResult(image));
    }

    private void cropAndCompress(Uri source) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = resolver.openInputStream(source)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        // 压缩时先按短边降采样, 裁剪后的长边仍不小于 maxPixel
        int sample = 1;
        int shortSide = Math.min(opts.outWidth, opts.outHeight);
        while (compressConfig != null && shortSide / (sample * 2) >= compressConfig.getMaxPixel()) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) throw new IOException("无法解码图片");

        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int ax = cropOptions == null ? 0 : cropOptions.getAspectX();
        int ay = cropOptions == null ? 0 : cropOptions.getAspectY();
        if (ax > 0 && ay > 0) { // 居中裁成 ax:ay
            int cw = w, ch = h;
            if ((long) w * ay > (long) h * ax) cw = h * ax / ay;
            else ch = w * ay / ax;
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            w = cw;
            h = ch;
        }
        int quality = 100;
        if (compressConfig != null && Math.max(w, h) > compressConfig.getMaxPixel()) {
            float scale = compressConfig.getMaxPixel() / (float) Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        bytes.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (compressConfig != null && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (OutputStream out = new FileOutputStream(outPutUri.getPath())) {
            bytes.writeTo(out);
        }
    }
}
