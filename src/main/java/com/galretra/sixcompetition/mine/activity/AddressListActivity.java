/*
 * Shows the signed-in user's shipping addresses in a swipeable list, loads them from the server,
 * and lets any row be deleted through a swipe-out button and a confirmation dialog. initData
 * builds the swipe menu, divider and adapter over the shared addresses list, then starts the first
 * load. The load callbacks and the delete callbacks all change that one list in place. Each then
 * calls notifyDataSetChanged and shows or hides the empty-state layout. Adding and editing both
 * open AddAddressActivity with request code 300, and a result that comes back with an Intent
 * triggers a fresh load.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.customview.MyDialog;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.mine.adapter.AddressAdapter;
import com.galretra.sixcompetition.mine.bean.AddressListBean;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class AddressListActivity extends BaseActivity {

    private SwipeMenuRecyclerView recyclerView;
    private ConstraintLayout emptyLayout;
    private SwipeMenuCreator swipeMenuCreator;
    private AddressAdapter addressAdapter;
    private TextView addAddressButton;
    /**
     * The list handed to AddressAdapter when it is built. It is only changed in place (clear,
     * addAll, remove) and is never reassigned. Each change is followed by notifyDataSetChanged so
     * the rows on screen keep step with it.
     */
    private ArrayList<AddressListBean> addresses = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initViews() {
        emptyLayout = findViewById(R.id.clEmpty);
        recyclerView = findViewById(R.id.recyclerView);
        addAddressButton = (TextView) findViewById(R.id.tvAddAddress);
    }

    //初始化数据
    @Override
    public void initData() {
        setTitleWithBack("收货地址");
        // Every row gets the same single right-side delete item: 180 wide, the full row height,
        // white 16-size text. The position argument is ignored, so no row can have a different
        // menu.
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                /* 右侧创建 */
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                deleteItem.setBackgroundColor(getResources().getColor(R.color.colorAddressDelete)); // 背景。
                deleteItem.setText("删除");// 标题。
                deleteItem.setTextColor(getResources().getColor(R.color.colorWhite)); // 文字颜色。
                deleteItem.setTextSize(16); // 文字大小。
                deleteItem.setWidth(180).setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 宽高。
                rightMenu.addMenuItem(deleteItem);
            }
        };

        // Tapping the delete item closes the swipe menu and keeps the adapter position of the row.
        // It then asks for confirmation. Only the positive button goes on to deleteAddress with
        // that position; the negative button does nothing.
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge bridge) {
                bridge.closeMenu();
                bridge.getDirection();
                final int position = bridge.getAdapterPosition();
                MyDialog myDialog = new MyDialog(activity).builder();
                myDialog.setMsg("确认删除地址信息?")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteAddress(position);
                            }
                        }).show();
            }
        });

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.rectangle_bg));
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter is created over the addresses list before loadAddressList runs, because the
        // load callbacks call addressAdapter.notifyDataSetChanged.
        addressAdapter = new AddressAdapter(activity, R.layout.item_address, addresses);
        recyclerView.setAdapter(addressAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // The first load runs last, once the adapter is attached, so a fast response still has a
        // list view to update.
        loadAddressList();
    }

    //删除地址
    private void deleteAddress(final int position) {
        // The row's id is sent as a string, for example id 42 becomes {"id":"42"}. The sign header
        // is computed from this same map, so every parameter must be put before buildSign is
        // called.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + addresses.get(position).getId());

        HashMap<String, String> header = new HashMap<>();
        header.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        header.put("XX-Device-Type", "mobile");
        header.put("sign", SignUtils.buildSign(params));

        RequestAddHeaderPresent present =
                new RequestAddHeaderPresent<BaseBean>(requestDialog, this.activity, header, new NetInterface<BaseBean>() {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        int code = response.body().getCode();
                        // Only code 1 removes the entry, by the index kept when the swipe item was
                        // tapped. Any other code leaves the list as it was, but the adapter and
                        // the empty view are refreshed either way.
                        if (code == 1) {
                            addresses.remove(position);
                        }
                        addressAdapter.notifyDataSetChanged();

                        // The empty layout depends only on the list size. Deleting the last of one
                        // address leaves size 0, so clEmpty becomes visible; with 3 addresses left
                        // it stays gone.
                        if (addresses.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Failure paths leave the list untouched. They only show a message and
                        // recompute the empty view, so rows already shown stay on screen.
                        ToastUtils.showToast(activity, msg);
                        if (addresses.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(activity, getString(R.string.app_net_error));
                        if (addresses.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
        present.execute(present.apiService.deleteAddress(params));
    }

    //地址列表
    private void loadAddressList() {
        // The list request sends no parameters and, unlike delete, adds no sign header; only the
        // token and device type go in the headers.
        HashMap<String, String> params = new HashMap<>();

        HashMap<String, String> header = new HashMap<>();
        header.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        header.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent<BaseBean<List<AddressListBean>>> present =
                new RequestAddHeaderPresent<BaseBean<List<AddressListBean>>>(requestDialog, activity, header, new NetInterface<BaseBean<List<AddressListBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseBean<List<AddressListBean>>> response) {
                        BaseBean<List<AddressListBean>> data = response.body();
                        int code = data.getCode();
                        // On code 1 the whole list is replaced: it is cleared, then refilled with
                        // the server's entries. Null data leaves it empty. For example, 3 returned
                        // entries give size 3 and hide clEmpty. Any other code keeps the previous
                        // contents.
                        if (code == 1) {
                            addresses.clear();
                            if (data.getData() != null) {
                                addresses.addAll(data.getData());
                            }
                        }
                        addressAdapter.notifyDataSetChanged();

                        if (addresses.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showToast(activity, msg);
                        MyLogUtils.logDebug("failResult", msg);
                        if (addresses.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(activity, getString(R.string.app_net_error));
                        if (addresses.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
        present.execute(present.apiService.getAddresses(params));
    }

    @Override
    public void initListeners() {
        // Edit passes the bean at the tapped position as the "data" extra, with "from" set to
        // "edit"; add sends only "from" set to "add". Both use request code 300, so
        // onActivityResult handles them the same way.
        addressAdapter.setEditInterface(new AddressAdapter.EditInterface() {
            @Override
            public void edit(int position) {
                Intent intent = new Intent(activity, AddAddressActivity.class);
                intent.putExtra("from", "edit");
                intent.putExtra("data", addresses.get(position));
                startActivityForResult(intent, 300);
            }
        });

        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddAddressActivity.class);
                intent.putExtra("from", "add");
                startActivityForResult(intent, 300);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the result carries an Intent and the request code is 300.
        // resultCode is never checked, and a result that comes back with a null Intent skips the
        // reload.
        if (data != null) {
            if (requestCode == 300) {
                loadAddressList();
            }
        }
    }
}
