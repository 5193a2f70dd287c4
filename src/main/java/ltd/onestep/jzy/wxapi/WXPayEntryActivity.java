/*
 * Receives WeChat payment results through the shared wxUtils.wx_Api, the same way WXEntryActivity
 * receives login results. On a successful pay response it records a local order built from the
 * product and order IDs held in RecordFileManager, then calls RecordFileManager.WXPay. A failed
 * pay response only shows a message. The activity finishes after every callback.
 */
package ltd.onestep.jzy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbOrderInfo;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i("WXPayEntryActivity", "onCreate");
    super.onCreate(savedInstanceState);
    wxUtils.wx_Api.handleIntent(getIntent(), this);
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.i("WXPayEntryActivity", "微信支付回调 返回错误码:"+resp.errCode + " 错误名称:"+resp.errStr);
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      //支付成功，记录订单
      if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
        RecordFileManager fileManager = RecordFileManager.getInstance();
        // The order is saved with STATUS_CREATE before WXPay runs, so it exists in the local
        // database even when the debug flag below skips WXPay. strProductID and strOrderID are
        // taken from RecordFileManager as they stand when the callback arrives.
        DbOrderInfo orderInfo = new DbOrderInfo();
        orderInfo.setPaytype("WeiXin");
        orderInfo.setProductid(fileManager.strProductID);
        orderInfo.setOrderid(fileManager.strOrderID);
        orderInfo.setStatus(DbOrderInfo.STATUS_CREATE);
        RecordDbManager.getInstance(this).createOrderinfo(orderInfo);
        // With Constants.debugPayFaild set, a successful payment still stores the order but skips
        // WXPay and reports failure to the user.
        if (!Constants.debugPayFaild) {
          fileManager.WXPay();
        } else {
          //测试，只生成订单，按支付失败提示
          DataBroadcast.showMessage(this, getResources().getString(R.string.wxpayfailed));
        }
      } else {
        DataBroadcast.showMessage(this, getResources().getString(R.string.wxpayfailed));
      }
    }
    finish();
  }

  @Override
  public void onReq(BaseReq req) {
    Log.i("WXPayEntryActivity", "onReq");
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.i("WXPayEntryActivity", "onNewIntent");
    super.onNewIntent(intent);
    setIntent(intent);
    wxUtils.wx_Api.handleIntent(getIntent(), this);
  }
}
