/*
 * Shows a membership screen with two products, loads their prices from the server on each resume,
 * and starts a WeChat or Alipay payment when a product is tapped. A tap goes to payWithLocal,
 * which checks which payment app is installed and either picks it directly or asks the user.
 * payWithWeixin or payWithAlipay then posts a pay request to the server and hands the returned
 * data to the payment client. The product id and the server's order id are kept on the shared
 * RecordFileManager instance, and showAlipay reads them back after Alipay reports success so it
 * can store the order.
 */
package ltd.onestep.jzy.fragment.user;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbOrderInfo;
import ltd.onestep.jzy.model.PayResult;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.wxUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberFragment extends BaseFragment {
    /**
     * Product ids sent to the server as ProductID and matched against each product's ID in the
     * price list; VIP_PID drives the first card and SVIP_PID the second.
     */
    private static String VIP_PID = "ltd.onestep.jzy.monthly";
    private static String SVIP_PID = "ltd.onestep.jzy.yearly";


    /**
     * These fields are filled by ButterKnife.bind in onCreateView and stay null until then.
     */
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.main_scrollview)
    ScrollView scrollView;
    @BindView(R.id.vip_layout)
    QMUILinearLayout viplayout;
    @BindView(R.id.super_vip_layout)
    QMUILinearLayout superviplayout;
    @BindView(R.id.vip_buy_btn)
    QMUIRoundButton btn_vip;
    @BindView(R.id.super_vip_buy_btn)
    QMUIRoundButton btn_svip;
    @BindView(R.id.vip_features_layout1)
    QMUILinearLayout vip_features_layout1;
    @BindView(R.id.vip_features_layout2)
    QMUILinearLayout vip_features_layout2;
    @BindView(R.id.vip_features_layout3)
    QMUILinearLayout vip_features_layout3;
    @BindView(R.id.vip_features_layout4)
    QMUILinearLayout vip_features_layout4;
    /**
     * Unit labels under each price, which getPrice overwrites with a month label for the first
     * product and a year label for the second.
     */
    @BindView(R.id.vip_eachyear_txt)
    TextView vipUnitTitle;
    @BindView(R.id.super_vip_eachyear_txt)
    TextView svipUnitTitle;
    @BindView(R.id.super_vip_price_txt)
    TextView svipPrice;
    @BindView(R.id.vip_price_txt)
    TextView vipPrice;
    /**
     * Despite the ids, getPrice writes each product's storage size text into these labels.
     */
    @BindView(R.id.vip_free_txt)
    TextView vipCapacity;
    @BindView(R.id.super_vip_free_txt)
    TextView svipCapacity;

    @Override
    protected View onCreateView() {
        // Inflates without a parent and binds the fields before any of them is used below; without
        // the bind call every field here would still be null.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.member_layout, null);
        ButterKnife.bind(this, view);
        // Makes the top bar transparent and gives it a back button that pops this fragment off the
        // stack.
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mTopBar.addLeftImageButton(R.drawable.ic_navigate_before_orange, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                popBackStack();

            }
        });
        mTopBar.setTitle(getString(R.string.settingaccount));
        // Rounds the four feature panels with an 8dp corner radius converted to pixels for the
        // screen density, e.g. 16px at density 2.
        vip_features_layout1.setRadius(QMUIDisplayHelper.dp2px(getContext(), 8));
        vip_features_layout2.setRadius(QMUIDisplayHelper.dp2px(getContext(), 8));
        vip_features_layout3.setRadius(QMUIDisplayHelper.dp2px(getContext(), 8));
        vip_features_layout4.setRadius(QMUIDisplayHelper.dp2px(getContext(), 8));
        // The whole card and its buy button share one listener, so tapping either one starts the
        // same purchase.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWithLocal(VIP_PID);
            }
        };
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWithLocal(SVIP_PID);
            }
        };
        viplayout.setOnClickListener(listener);
        btn_vip.setOnClickListener(listener);
        superviplayout.setOnClickListener(listener1);
        btn_svip.setOnClickListener(listener1);
        return view;
    }

    // 检查是否安装了支付宝
    private boolean isAlipayAvilible() {
        // Asks the package manager whether any activity handles an alipays: URI; a non-null
        // component means such an app is installed, without needing its package name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(this.getActivity().getPackageManager());
        return componentName != null;
    }

    private boolean isWeixinAvilible() {
        // Scans every installed package for the name com.tencent.mm, logging each one it checks,
        // and returns false when the list is null or no entry matches.
        List<PackageInfo> packageInfos = getActivity().getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo p = packageInfos.get(i);
                Log.d("ybyAndroid", "check app:" + p.packageName);
                if (p.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Despite the parameter name, strOrderID receives a product id from the click listeners; it is
     * copied into a final local so the dialog listener can use it.
     */
    private void payWithLocal(String strOrderID) {
        final String strProductID = strOrderID;
        boolean isWeixinInstall = isWeixinAvilible();
        boolean isAliPayInstall = isAlipayAvilible();
        // If checkOrder returns true, no payment is started and no message is shown.
        if (RecordFileManager.getInstance().checkOrder())
            return;

        // With both apps present the user chooses: item 0 pays by WeChat, item 1 by Alipay, and
        // item 2 only dismisses, and taps outside don't close the dialog. With one app the choice
        // is skipped, and with neither a message is shown.
        if (isAliPayInstall && isWeixinInstall) {
            CharSequence[] items = {"微信", "支付宝", "取消"};
            QMUIDialog.CheckableDialogBuilder builder = new QMUIDialog.CheckableDialogBuilder(getContext());
            builder.setCanceledOnTouchOutside(false);
            builder.addItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        payWithWeixin(strProductID);
                    } else if (which == 1) {
                        payWithAlipay(strProductID);
                    }
                    dialog.dismiss();
                }
            });
            builder.create(R.style.QMUI_Dialog).show();

        } else if (isAliPayInstall) {
            payWithAlipay(strProductID);
        } else if (isWeixinInstall) {
            payWithWeixin(strProductID);
        } else {
            DataBroadcast.showMessage(getContext(), "只支持微信或支付宝支付");
        }
    }

    //关闭支付进度条
    private void payFiald() {
        // Sends the hide-loading broadcast that pairs with the show-loading one sent before each
        // pay request.
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
    }

    private void payWithAlipay(String strProductID) {
        Log.i("ybyAndroid", "获取支付宝凭证");
        // Starts from the user's base parameters and adds the payment type and product id for the
        // BEGIN_PAY request.
        final HashMap<String, String> params = UserState.getInstance(getContext()).getBaseParm();
        params.put("PayType", "alipay");
        params.put("ProductID", strProductID);

        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        // Stores the product id on the shared manager before the request, so showAlipay can record
        // it with the order later.
        RecordFileManager.getInstance().strProductID = strProductID;
        HttpHelper.getInstance().postAsyncRequest(Constants.BEGIN_PAY, params, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(final Exception exception) {
                payFiald();
                Log.e("ybyAndroid", "get shareMusic list error:", exception);
            }

            @Override
            public void onSuccess(final String responseBody) {
                try {
                    JSONObject jsonObjectRoot = new JSONObject(responseBody);
                    JSONObject resData = jsonObjectRoot.getJSONObject("data");
                    String strPrePay = "";
                    // Payment starts only when data carries both strPrePay and orderid; if either
                    // is missing the loading is hidden and nothing is paid. A response without a
                    // data object throws, and the exception is caught below.
                    if (resData.has("strPrePay")) {
                        strPrePay = resData.getString("strPrePay");
                        if (resData.has("orderid")) {
                            RecordFileManager.getInstance().strOrderID = resData.getString("orderid");
                            Log.i("ybyAndroid", "alipay sign:" + strPrePay);
                            // The order id is saved before showAlipay starts, because the payment
                            // thread reads it when it builds the order record.
                            showAlipay(strPrePay);
                        } else {
                            payFiald();
                        }
                    } else {
                        payFiald();
                    }


                } catch (Exception e) {
                    Log.e("ybyAndroid", "pay error:", e);
                }
                // Runs after every outcome of the parse, including a caught exception, so the
                // loading indicator is hidden whatever the response held.
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            }
        }, null, getActivity());

    }

    private void payWithWeixin(String strProductID) {
        Log.i("ybyAndroid", "获取微信凭证");
        final HashMap<String, String> params = UserState.getInstance(getContext()).getBaseParm();
        // Builds the same request as the Alipay path except for the PayType value, and likewise
        // stores the product id on the shared manager first.
        params.put("PayType", "WeiXin");
        params.put("ProductID", strProductID);

        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        RecordFileManager.getInstance().strProductID = strProductID;
        HttpHelper.getInstance().postAsyncRequest(Constants.BEGIN_PAY, params, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(final Exception exception) {
                payFiald();
                Log.e("ybyAndroid", "payWithWeixin error:", exception);
            }

            @Override
            public void onSuccess(final String responseBody) {
                try {
                    JSONObject jsonObjectRoot = new JSONObject(responseBody);
                    JSONObject resData = jsonObjectRoot.getJSONObject("data");
                    //调用微信支付客户端，传入请求参数
                    PayReq request = new PayReq();
                    // Each PayReq field is copied only when its key is present, so a missing key
                    // leaves that field unset while the request is still sent to wxUtils.startPay.
                    if (resData.has("partnerid")) {
                        request.partnerId = resData.getString("partnerid");
                    }
                    if (resData.has("orderid")) {
                        // Stores the order id on the shared manager, as the Alipay path does.
                        RecordFileManager.getInstance().strOrderID = resData.getString("orderid");
                    }

                    if (resData.has("appid")) {
                        request.appId = resData.getString("appid");
                        Log.d("WXPay", "appid:" + request.appId);
                    }
                    if (resData.has("prepayid")) {
                        request.prepayId = resData.getString("prepayid");
                    }
                    if (resData.has("noncestr")) {
                        request.nonceStr = resData.getString("noncestr");
                    }
                    if (resData.has("sign")) {
                        request.sign = resData.getString("sign");
                    }
                    if (resData.has("timestamp")) {
                        request.timeStamp = resData.getString("timestamp");
                    }
                    if (resData.has("wxpackage")) {
                        request.packageValue = resData.getString("wxpackage");
                    }

                    // startPay is reached whenever the response parses with a data object; an
                    // exception anywhere above skips it and is only logged.
                    wxUtils.startPay(request);
                } catch (Exception e) {
                    Log.e("ybyAndroid", "pay error:", e);
                }
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            }
        }, null, getActivity());
    }


    /**
     * Runs the Alipay client on a new thread because payV2 waits until the user finishes or leaves
     * the payment; that thread then records the order or shows the failure memo.
     */
    private void showAlipay(String orderInfo) {
        final String orderInfotmp = orderInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // 第一个参数为订单信息，第二个参数表示是否显示加载框
                Map<String, String> result = alipay.payV2(orderInfotmp, true);
                // Reads the product and order ids that payWithAlipay stored before and after its
                // request.
                RecordFileManager mRecordFileManager = RecordFileManager.getInstance();
                // 将结果通过构造方法解析
                PayResult mPayResult = new PayResult(result);

                // 9000为成功，其他都是失败
                if (mPayResult.getResultStatus().equals("9000")) {
                    //order info入库，支付状态为已创建
                    DbOrderInfo orderinfo = new DbOrderInfo();
                    // On success an order row is created from the stored ids with status
                    // STATUS_CREATE, and then AliPay is called on the manager.
                    orderinfo.setPaytype("Alipay");
                    orderinfo.setProductid(mRecordFileManager.strProductID);
                    orderinfo.setOrderid(mRecordFileManager.strOrderID);
                    orderinfo.setStatus(DbOrderInfo.STATUS_CREATE);
                    RecordDbManager.getInstance(getContext()).createOrderinfo(orderinfo);
                    mRecordFileManager.AliPay();
                } else {
                    Log.d("alipay", "result:" + mPayResult.getResult() + ";memo:" + mPayResult.getMemo());

                    // Any status other than 9000 logs the result and shows the payment client's
                    // memo text to the user.
                    DataBroadcast.showMessage(getContext(), mPayResult.getMemo());
                }
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private void getPrice() {//拉取商品价格
        Log.i("ybyAndroid", "获取产品价格");
        // Sends only the base parameters to GET_PRODUCT; the response is read as ret plus a data
        // array of products, each with ID, dPrice and iCapacity.
        final HashMap<String, String> params = UserState.getInstance(getContext()).getBaseParm();
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");

        HttpHelper.getInstance().postAsyncRequest(Constants.GET_PRODUCT, params, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(final Exception exception) {
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.e("ybyAndroid", "get product error:", exception);
            }

            @Override
            public void onSuccess(final String responseBody) {
                // The response is parsed inside a runnable posted to the main looper because the
                // parsing writes to text views.
                Handler handlerthree = new Handler(Looper.getMainLooper());
                handlerthree.post(new Runnable() {
                    public void run() {
                        String strProductID = "";
                        int iPrice = 0;
                        long iCapacity = 0;
                        try {
                            JSONObject jsonObjectRoot = new JSONObject(responseBody);
                            // When ret is 0 the data array is read; any other value logs retMsg if
                            // present and leaves the views unchanged.
                            int iRet = jsonObjectRoot.getInt("ret");

                            if (iRet == 0) {
                                JSONArray resData = jsonObjectRoot.getJSONArray("data");

                                JSONObject product = null;
                                // Each product whose ID matches one of the two constants updates
                                // its card and any other product is skipped; if an ID appears
                                // twice, the later entry overwrites the earlier one.
                                for (int j = 0; j < resData.length(); j++) {
                                    product = resData.getJSONObject(j);
                                    strProductID = product.getString("ID");
                                    // The price is truncated to whole units, e.g. dPrice 18.8
                                    // becomes 18 and is shown as ¥18.
                                    iPrice = (int) product.getDouble("dPrice");
                                    iCapacity = product.getLong("iCapacity");
if(strProductID.equals(VIP_PID)){
    vipPrice.setText("¥"+iPrice);
    vipCapacity.setText(ToolUtils.getIntegerMbSize(iCapacity) + "存储空间");
    vipUnitTitle.setText("一个月");

}else if(strProductID.equals(SVIP_PID)){
    svipPrice.setText("¥"+iPrice);
    svipCapacity.setText(ToolUtils.getIntegerMbSize(iCapacity) + "超大存储空间");
    svipUnitTitle.setText("一年");
}
                                }
                            } else {
                                if (jsonObjectRoot.has("retMsg")) {
                                    String errMsg = jsonObjectRoot.getString("retMsg");
                                    Log.e("ybyAndroid", "get product error:" + errMsg);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing key ends the loop here; products handled
                            // before it keep their new text and the rest keep the old.
                            Log.e("ybyAndroid", "get product error:", e);
                        }
                    }
                });
                // Sent right after the runnable is posted, so the loading indicator can be hidden
                // before the prices are filled in.
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            }
        }, null, getActivity());
    }

    @Override
    public void onResume() {

        // Each resume asks the host to check the login panel and then reloads the prices; the cast
        // requires the fragment to be hosted in MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).checkLoginPanel();
        getPrice();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns an empty string for null and the input unchanged otherwise, e.g. null gives "" and
     * "abc" gives "abc".
     */
    private String SafeString(String strIn) {
        if (strIn == null) {
            return "";
        } else {
            return strIn;
        }
    }

}
