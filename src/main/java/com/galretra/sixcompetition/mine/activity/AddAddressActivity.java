/*
 * Collects a shipping address and sends it to the server as either a new address or an edit of an
 * existing one. initData reads the "from" extra; for "edit" it fills every field from the
 * AddressListBean passed as "data". Tapping the province, city or county text fetches that level's
 * areas and shows them in a popup built on one shared inflated view. Picking an item stores its
 * name in the text view and its area id in the matching id field, and clears the levels below it.
 * The confirm button validates the fields and then calls submitAddress, which sets result 99 and
 * finishes when the server returns code 1.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.mine.bean.AddressListBean;
import com.galretra.sixcompetition.mine.bean.CityBean;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.PopupWindowUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import retrofit2.Response;

public class AddAddressActivity extends BaseActivity {

    /**
     * Set only in edit mode; submitAddress reads its id only when actionType is "edit", so in add
     * mode it stays null and is never read.
     */
    private AddressListBean addressBean;
    private EditText nameEdit,phoneEdit,detailEdit,qqEdit;
    private TextView provinceText, cityText, countyText;
    /**
     * Each popup is replaced by a new PopupWindowUtils every time its level loads successfully.
     */
    private PopupWindowUtils provincePopup,cityPopup,countyPopup;
    /**
     * Holds the area most recently picked in a province or city popup, used only inside the
     * selection listeners.
     */
    private CityBean selectedCity;
    /**
     * The three area lists are filled from the server responses, and each popup listener indexes
     * into them with the position it is given. A list must therefore still hold the same items the
     * popup showed when a selection arrives.
     */
    private ArrayList<CityBean> provinces = new ArrayList<CityBean>();
    private ArrayList<CityBean> cities = new ArrayList<CityBean>();
    private ArrayList<CityBean> counties = new ArrayList<CityBean>();
    /**
     * Set by each area click handler before its load starts; the province and city popup listeners
     * branch on it to decide which list an index refers to and which fields to update.
     */
    private String pickerLevel = "province";
    /**
     * Sent as province, city and county in submitAddress; an empty string means that level has not
     * been chosen or was cleared by a higher-level pick.
     */
    private String provinceId = "",cityId="",countyId = "";
    private ImageView defaultImage;
    /**
     * isDefault is sent as is_default and holds either "0" or "1". actionType decides whether
     * submit calls editAddress or saveAddress.
     */
    private String isDefault = "0",actionType = "add";
    /**
     * Inflated once in initData and handed to every popup, so all three pickers share one view and
     * popupTitle is retitled before each popup is shown.
     */
    private View popupView;
    private TextView popupTitle;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.etName);
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        provinceText = (TextView) findViewById(R.id.tvProvince);
        cityText = (TextView) findViewById(R.id.tvCity);
        countyText = (TextView) findViewById(R.id.tvCountry);
        detailEdit = (EditText) findViewById(R.id.etDetailAddress);
        qqEdit = (EditText) findViewById(R.id.etQQ);
        defaultImage = (ImageView) findViewById(R.id.ivSetDefault);
    }

    @Override
    public void initData() {
        popupView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_city,null);
        popupTitle = (TextView) popupView.findViewById(R.id.tvCountry);
        // Callers must start this screen with a "from" string extra. "edit" selects edit mode and
        // any other value selects add mode; if there are no extras or no "from" value, the equals
        // call below throws.
        actionType = getIntent().getExtras().getString("from");

        if(actionType.equals("edit")){
            setTitleWithBack("编辑收货地址");
            // In edit mode the "data" extra must be a Serializable AddressListBean, since every
            // field below is read from it.
            addressBean = (AddressListBean) getIntent().getExtras().getSerializable("data");
            nameEdit.setText(addressBean.getUser_name());
            phoneEdit.setText(addressBean.getUser_phone());
            provinceText.setText(addressBean.getProvince_name());
            // Concatenating with "" turns the bean's id values into the strings that the params
            // map needs.
            provinceId = ""+addressBean.getProvince();
            cityText.setText(addressBean.getCity_name());
            cityId = ""+addressBean.getCity();
            countyText.setText(addressBean.getCounty_name());
            countyId = ""+addressBean.getCounty();
            detailEdit.setText(addressBean.getAddress());
            qqEdit.setText(addressBean.getUser_qq());

            // Only an is_default of 1 selects the image and sets isDefault to "1"; any other value
            // leaves it at the "0" from its initializer.
            if(addressBean.getIs_default() == 1){
                defaultImage.setSelected(true);
                isDefault = "1";
            }else {
                defaultImage.setSelected(false);
            }
        }else {
            setTitleWithBack("新增收货地址");
        }
        
        // rightText is the confirm control; its click handler is attached in initListeners.
        rightText.setText("确定");
    }

    @Override
    public void initListeners() {

        // The checks run in order and stop at the first failure with a toast, so submitAddress
        // runs only when all of them pass. Lengths are measured after trimming, but the untrimmed
        // text is what gets sent. For example, a phone of "1380000" is not empty but has length 7,
        // so it fails the 11-digit check.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请输入姓名");
                    return;
                }
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请输入手机号");
                    return;
                }
                if (phoneEdit.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                    return;
                }
                // The area checks look at the text views, not the id fields; in edit mode the text
                // comes from the bean, so an unchanged address passes without reopening the
                // pickers.
                if (provinceText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请选择省份");
                    return;
                }
                if (cityText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请选择城市");
                    return;
                }
                if (countyText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请选择区/县");
                    return;
                }
                if (detailEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请输入详细地址");
                    return;
                }
                // A trimmed detail address of 31 characters is rejected; 30 is accepted.
                if (detailEdit.getText().toString().trim().length() > 30) {
                    ToastUtils.showToast(activity, "详细地址字数不可超过30个");
                    return;
                }
                if (qqEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请输入QQ号码");
                    return;
                }
                if (qqEdit.getText().toString().trim().length() > 15) {
                    ToastUtils.showToast(activity, "QQ数不可超过15位");
                    return;
                }
                submitAddress();
            }
        });

        // The county picker needs both a province and a city on screen. It loads the counties for
        // the current cityId field.
        countyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provinceText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请选择省份");
                    return;
                }
                if (cityText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请选择城市");
                    return;
                }
                // pickerLevel is set before the request starts so that the listener of whichever
                // popup opens sees the level the user tapped.
                pickerLevel = "county";
                loadCounties(cityId);
            }
        });

        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provinceText.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, "请选择省份");
                    return;
                }
                // The city picker needs only a province on screen and loads the cities for the
                // current provinceId field.
                pickerLevel = "city";
                loadCities(provinceId);
            }
        });

        provinceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerLevel = "province";
                loadProvinces();
            }
        });

        defaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the image's selected state and keeps isDefault in step with it, so the
                // value sent is "1" exactly when the image is selected.
                defaultImage.setSelected(!defaultImage.isSelected());
                if(defaultImage.isSelected()){
                    isDefault = "1";
                }else {
                    isDefault = "0";
                }
            }
        });
    }

    private void submitAddress() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", nameEdit.getText().toString());
        params.put("user_phone", phoneEdit.getText().toString());
        params.put("province", provinceId);
        params.put("city", cityId);
        params.put("county", countyId);
        params.put("address", detailEdit.getText().toString());
        params.put("user_qq", qqEdit.getText().toString());
        params.put("is_default", isDefault);
        
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headers.put("XX-Device-Type", "mobile");
        // buildSign is given params as they stand at this call, so every field must be put into
        // params before this line to be covered by the sign header.
        headers.put("sign", SignUtils.buildSign(params));
        
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                // The body is treated as a BaseBean. Any message is shown whatever the code, but
                // only code 1 returns result 99 to the caller and closes the screen; other codes
                // leave the form open for correction.
                BaseBean data = (BaseBean) response.body();
                if (data.getMsg() != null) {
                    ToastUtils.showToast(activity, data.getMsg());
                }
                if (data.getCode() == 1) {
                    Intent intent = new Intent();
                    setResult(99, intent); // 返回结果并关闭
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(activity, error);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        
        // Edit mode sends the same params together with the existing address id as a string; every
        // other actionType creates a new address.
        if(actionType.equals("edit")){
            present.execute(present.apiService.editAddress(""+addressBean.getId(), params));
        }else {
            present.execute(present.apiService.saveAddress(params));
        }
    }

    /**
     * Clears counties before the request, so a failed load leaves the list empty. On code 1 it
     * fills the list, retitles the shared view and shows a fresh popup. Its listener writes the
     * county name and id directly, without consulting pickerLevel.
     */
    private void loadCounties(String cityId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", cityId);
        HashMap<String, String> token = new HashMap<String, String>();
        token.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        token.put("XX-Device-Type", "mobile");
        counties.clear();
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity,token, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean data = (BaseBean) response.body();
                if (data.getCode() == 1) {
                    // A null data payload still opens the popup, just with an empty list.
                    if (data.getData() != null) {
                        counties.addAll((Collection) data.getData());
                    }
                    popupTitle.setText("请选择区/县");
                    countyPopup = new PopupWindowUtils(activity, popupView, counties);
                    countyPopup.initViews();
                    countyPopup.bindTouchListener();
                    countyPopup.show();
                    countyPopup.setListener(new PopupWindowUtils.PopupWindowInterface() {
                        @Override
                        public void onItemSelected(int i, String s) {
                            MyLogUtils.logDebug("popupWindowUtils3",counties.get(i).getArea_name());
                            countyText.setText(counties.get(i).getArea_name());
                            countyId = counties.get(i).getArea_id();
                        }
                    });
                    
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(activity, error);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        present.execute(present.apiService.getCounties(params));
    }

    /**
     * Follows the same pattern as loadCounties. The list is cleared before the request and a new
     * popup is built on code 1. The city click handler sets pickerLevel to "city" first, so the
     * city branch of this listener is the one reached.
     */
    private void loadCities(String provinceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", provinceId);
        HashMap<String, String> token = new HashMap<String, String>();
        token.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        token.put("XX-Device-Type", "mobile");
        cities.clear();
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity,token, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean data = (BaseBean) response.body();
                if (data.getCode() == 1) {
                    if (data.getData() != null) {
                        cities.addAll((Collection) data.getData());
                    }

                    popupTitle.setText("请选择城市");
                    cityPopup = new PopupWindowUtils(activity, popupView, cities);
                    cityPopup.initViews();
                    cityPopup.bindTouchListener();
                    cityPopup.show();
                    cityPopup.setListener(new PopupWindowUtils.PopupWindowInterface() {
                        @Override
                        public void onItemSelected(int i, String s) {
                            if (pickerLevel.equals("province")) {
                                selectedCity = provinces.get(i);
                                provinceText.setText(selectedCity.getArea_name());
                                // The provinceId parameter shadows the field, so the qualified
                                // name is needed to update the field; a plain provinceId would
                                // only change the parameter.
                                AddAddressActivity.this.provinceId = selectedCity.getArea_id();
                                cityText.setText("");
                                countyText.setText("");
                                cityId = "";
                                countyId = "";
                            } else if(pickerLevel.equals("city")){
                                // Picking position 1, for example, stores cities.get(1)'s name and
                                // id and clears the county, because that county belonged to the
                                // previous city.
                                selectedCity = cities.get(i);
                                cityText.setText(selectedCity.getArea_name());
                                cityId = selectedCity.getArea_id();
                                countyText.setText("");
                                countyId = "";
                            }
                            if (pickerLevel.equals("country")) {
                                selectedCity = counties.get(i);
                                countyText.setText(selectedCity.getArea_name());
                                countyId = selectedCity.getArea_id();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(activity, error);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        present.execute(present.apiService.getCities(params));
    }

    /**
     * No query parameters are sent, since provinces are the top level. Unlike the other loaders,
     * it clears the list only after a code-1 response, so a failed reload keeps the previous
     * provinces.
     */
    private void loadProvinces() {

        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> token = new HashMap<String, String>();
        token.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        token.put("XX-Device-Type", "mobile");
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, token,new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean data = (BaseBean) response.body();
                if (data.getCode() == 1) {
                    provinces.clear();
                    if(data.getData() != null){
                        provinces.addAll((Collection) data.getData());
                    }
                    popupTitle.setText("请选择省份");
                    provincePopup = new PopupWindowUtils(activity, popupView, provinces);
                    provincePopup.initViews();
                    provincePopup.bindTouchListener();
                    provincePopup.show();
                    provincePopup.setListener(new PopupWindowUtils.PopupWindowInterface() {
                        @Override
                        public void onItemSelected(int i, String s) {
                            // A new province clears both the city and the county, text and id. A
                            // county tap then fails its city-text check and asks for a city first,
                            // so no county can stay paired with the wrong province.
                            if (pickerLevel.equals("province")) {
                                selectedCity = provinces.get(i);
                                provinceText.setText(selectedCity.getArea_name());
                                provinceId = selectedCity.getArea_id();
                                cityText.setText("");
                                countyText.setText("");
                                cityId = "";
                                countyId = "";
                            } else if(pickerLevel.equals("city")){
                                selectedCity = cities.get(i);
                                cityText.setText(selectedCity.getArea_name());
                                cityId = selectedCity.getArea_id();
                                countyText.setText("");
                                countyId = "";
                            }
                            if (pickerLevel.equals("country")) {
                                selectedCity = counties.get(i);
                                countyText.setText(selectedCity.getArea_name());
                                countyId = selectedCity.getArea_id();
                            }
                        }
                    });
                    
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(activity, error);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        // Each tap on the province text sends a new request and builds a new popup; no earlier
        // result is reused.
        present.execute(present.apiService.getProvinces(params));
    }
}
