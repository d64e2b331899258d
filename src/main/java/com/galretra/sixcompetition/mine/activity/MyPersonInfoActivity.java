/*
 * Shows the signed-in user's avatar and display name, and lets the user replace the avatar or open
 * a nickname screen. The activity extends the photo library's activity base, which runs picking,
 * cropping and compressing and reports back through the take callbacks. A successful pick starts a
 * chain of three requests: upload the file, update the profile with the returned URL and the
 * current nickname, then refetch the user. The refetch stores the user JSON in shared preferences,
 * redraws the avatar and posts the user on RxBus. The display data is reread through LocalConfig
 * on every resume, and the back handler posts a refresh event before finishing.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.bean.UploadImgBean;
import com.galretra.sixcompetition.mine.present.UploadImgPresent;
import com.galretra.sixcompetition.utils.GlideCircleTransform;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class MyPersonInfoActivity extends TakePhotoActivity {

    private ImageView headImage;
    private TextView nicknameText;
    private LinearLayout headLayout;
    private LinearLayout nickLayout;

    /**
     * Both are built once in initView and reused for every gallery or camera pick.
     */
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    /**
     * Target of the current pick, replaced by a new timestamped file on each pick.
     */
    private Uri imageUri;

    /**
     * Same object that getTakePhoto() returns, cached in initView.
     */
    private TakePhoto takePhoto;
    View photoDialogView;

    BottomSheetDialog bottomSheetDialog;
    private File imageFile;
    /**
     * Loaded in refreshUserInfo; the upload callback later reads the nickname from it, so the
     * profile update keeps the nickname while changing the avatar.
     */
    private LoginBean.UserBean userInfo;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Gives the photo helper the same bundle that onCreate later hands back to it, so its
        // pending pick state can be restored after the activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The helper gets the saved bundle first, matching the save order in onSaveInstanceState.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_person_info);
        // initView must run before setClickListeners, because the listeners use headLayout,
        // nickLayout and bottomSheetDialog, which are all created there.
        this.initView();
        this.setClickListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored user each time the screen returns to the foreground, so changes made
        // on other screens show here.
        refreshUserInfo();
    }

    public void initView(){
        headImage = (ImageView) findViewById(R.id.iv_head);
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        nickLayout = (LinearLayout) findViewById(R.id.nick_layout);

        takePhoto = getTakePhoto();
        // Square 1:1 crop, using the library's own crop screen.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
        // The size limit is 1024 * 900 = 921,600, and the longest side is capped at 800 pixels;
        // compression then applies to every pick that takeSuccess receives.
        compressConfig = new CompressConfig.Builder().setMaxSize(1024 * 900).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
        this.initPhotoDialog();
    }

    public void refreshUserInfo() {
        // The title and back listener are set again on each resume. This is harmless because
        // setText and setOnClickListener just replace the old values.
        this.setTitleBar("个人信息");

        userInfo = LocalConfig.getUserInfo(this);
        Glide.with(this)
                .load(userInfo.getAvatar())
                .error(R.drawable.head_default)
                .transform(new GlideCircleTransform(this))
                .into(headImage);

        String text;
        // With no nickname, the mobile number is shown, masked when it has exactly 11 characters.
        // For example "12345678901" keeps substring(0,3) "123", adds "****", then keeps
        // substring(7) "8901", giving "123****8901". Any other length is shown unmasked.
        if (TextUtils.isEmpty(userInfo.getUser_nickname())) {
            text = userInfo.getMobile();
            if (text.length() == 11) {
                String temp = text.substring(0, 3);
                temp += "****";
                temp += text.substring(7, text.length());
                text = temp;
            }
        } else text = userInfo.getUser_nickname();

        nicknameText.setText(text);
    }

    public void setTitleBar(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        // The back arrow goes through onBackPressed, so it also posts the refresh event.
        findViewById(R.id.llBack).setOnClickListener(v -> onBackPressed());
    }

    /**
     * The sheet is built once and reused. Each choice dismisses it right after starting the pick,
     * and cancel only dismisses.
     */
    private void initPhotoDialog() {
        this.bottomSheetDialog = new BottomSheetDialog(this, R.style.AlertDialogStyle);
        photoDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
        photoDialogView.findViewById(R.id.tv_photo_album).setOnClickListener(view -> {
            pickFromAlbum();
            bottomSheetDialog.dismiss();
        });
        photoDialogView.findViewById(R.id.tv_take_photo).setOnClickListener(view -> {
            takePhotoWithCamera();
            bottomSheetDialog.dismiss();
        });
        photoDialogView.findViewById(R.id.tv_cancel).setOnClickListener(view -> bottomSheetDialog.dismiss());
        this.bottomSheetDialog.setContentView(this.photoDialogView);
    }

    public void setClickListeners(){
        headLayout.setOnClickListener(v -> bottomSheetDialog.show());
        // Request code 300 is the value that onActivityResult checks to copy the returned "nick"
        // extra into the label.
        nickLayout.setOnClickListener(v -> startActivityForResult(new Intent(MyPersonInfoActivity.this,ChangeNickActivity.class),300));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any returned intent with request code 300 sets the
        // label.
        if(data != null){
            MyLogUtils.logDebug("-=-=-",data.getStringExtra("nick")+"  "+requestCode);
            if(requestCode == 300){
                nicknameText.setText(data.getExtras().getString("nick"));
            }
        }
    }

    private void pickFromAlbum() {
        // Each album or camera pick writes to a fresh file, so earlier results are not
        // overwritten.
        imageUri = createImageUri();
        takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
    }
    private void takePhotoWithCamera() {
        imageUri = createImageUri();
        takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
    }

    private Uri createImageUri() {
        // The file goes under the external storage root, in a "competition" folder named by the
        // current millisecond time, for example competition/<millis>.jpg.
        imageFile = new File(Environment.getExternalStorageDirectory(), "/competition/" + System.currentTimeMillis() + ".jpg");
        // Creates the folder on first use so the library can write the cropped image there.
        if (!imageFile.getParentFile().exists()) imageFile.getParentFile().mkdirs();
        return Uri.fromFile(imageFile);
    }

    /**
     * Cancel and failure only defer to the base class. No message is shown here.
     */
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * The value of result.getImage().getCompressPath() is wrapped in a one-item list and passed to uploadImages.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        ArrayList<String> list = new ArrayList();
        list.add(result.getImage().getCompressPath());
        MyLogUtils.logDebug("takeSuccess",result.getImage().getCompressPath());
        uploadImages(list);
    }

    /**
     * First step of the avatar change: upload, then updateUserInfo with the returned URL, then
     * fetchUserInfo. The chain continues only on code 1 with non-null data. The upload and fetch
     * drop any other successful response without a message; updateUserInfo shows the server's msg.
     */
    private void uploadImages(ArrayList<String> images) {
        // Every request in the chain sends this token-and-device header pair, built the same way
        // in uploadImages, updateUserInfo and fetchUserInfo.
        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token",SharedPreferenceUtils.getString(this,"token"));
        params.put("XX-Device-Type", "mobile");
        UploadImgPresent present = new UploadImgPresent(this, params, new NetInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response response) {
                BaseBean<UploadImgBean> baseBean = (BaseBean<UploadImgBean>) response.body();
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        UploadImgBean bean = baseBean.getData();
                        updateUserInfo(bean.getUrl(), userInfo.getUser_nickname());
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast(MyPersonInfoActivity.this, errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(MyPersonInfoActivity.this, getString(R.string.app_net_error));
            }
        });
        present.uploadImages(images);
    }

    /**
     * Called only from the upload callback. The avatar URL and nickname go both in the request
     * body and into the "sign" header computed over that same map, so both must come from
     * localParams.
     */
    private void updateUserInfo(String avatar, String nickname) {
        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("avatar",avatar);
        localParams.put("user_nickname",nickname);

        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token",SharedPreferenceUtils.getString(this,"token"));
        params.put("XX-Device-Type", "mobile");
        // The signature covers only avatar and nickname, not the token or device type.
        params.put("sign", SignUtils.buildSign(localParams));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(this, params, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean baseBean = (BaseBean) response.body();
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        fetchUserInfo();
                    }
                } else if (baseBean.getMsg() != null) {
                    ToastUtils.showToast(MyPersonInfoActivity.this, baseBean.getMsg());
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Failures are logged and shown as a toast. Unlike fetchUserInfo, the user sees
                // the error.
                Log.d("1231231", errorMsg);
                ToastUtils.showToast(MyPersonInfoActivity.this, errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(MyPersonInfoActivity.this, getString(R.string.app_net_error));
            }
        });
        present.execute(present.apiService.updateUserInfo(localParams));
    }

    /**
     * Last step of the avatar chain. It persists the fresh user under the "userInfo" preference
     * key and broadcasts it, so later reads through refreshUserInfo and other subscribers see the
     * new avatar.
     */
    private void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token", SharedPreferenceUtils.getString(this, "token") );
        params.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(this, params, new NetInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response response) {
                BaseBean<LoginBean.UserBean> baseBean = (BaseBean<LoginBean.UserBean>) response.body();
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        LoginBean.UserBean userBean = baseBean.getData();
                        if (userBean != null) {
                            SharedPreferenceUtils.putString(MyPersonInfoActivity.this, "userInfo", new Gson().toJson(userBean));
                            // Draws the new avatar directly. A placeholder is used here, unlike in
                            // refreshUserInfo.
                            Glide.with(MyPersonInfoActivity.this)
                                    .load(baseBean.getData().getAvatar())
                                    .placeholder(R.drawable.head_default)
                                    .error(R.drawable.head_default)
                                    .transform(new GlideCircleTransform(MyPersonInfoActivity.this))
                                    .into(headImage);

                            // The tag "refresh_user_info" (singular) is separate from
                            // "refresh_user_infos" posted on back. Only subscribers using this
                            // exact string receive the user object.
                            RxBus.get().post("refresh_user_info", userBean);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Fetch errors are only logged, not shown to the user.
                MyLogUtils.logInfo("1231231", errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(MyPersonInfoActivity.this, getString(R.string.app_net_error));
            }
        });

        // The body is empty and no sign header is added, unlike updateUserInfo.
        HashMap<String, String> localParams = new HashMap<>();
        present.execute(present.apiService.getUserInfo(localParams));
    }

    @Override
    public void onBackPressed() {
        // Notifies RxBus subscribers of "refresh_user_infos" with a plain string payload, then
        // finishes without calling super.onBackPressed.
        RxBus.get().post("refresh_user_infos","refresh");
        finish();
    }
}
