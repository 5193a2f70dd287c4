/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the launching intent to the shared
 * wxUtils.wx_Api, which calls back onReq or onResp. A successful authorization response passes its
 * code to RecordFileManager.WXLogin, and any other authorization outcome shows a failure message.
 * The activity finishes after every callback.
 */
package ltd.onestep.jzy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.database.RecordFileManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i("WXEntryActivity", "onCreate");
    super.onCreate(savedInstanceState);
    wxUtils.wx_Api.handleIntent(getIntent(), this);
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.i("WXEntryActivity", "微信登录回调 返回错误码:"+resp.errCode + " 错误名称:"+resp.errStr);
    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
      SendAuth.Resp rsp = (SendAuth.Resp)resp;
      if (rsp.errCode == BaseResp.ErrCode.ERR_OK &&
              rsp.state.equals("wechat_sdk_ltd_onestep_jzy")) {
        RecordFileManager.getInstance().WXLogin(rsp.code);
      } else {
        DataBroadcast.showMessage(this, getResources().getString(R.string.wxloginfailed));
      }
    }
    finish();
  }

  @Override
  public void onReq(BaseReq req) {
    Log.i("WXEntryActivity", "onReq");
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.i("WXEntryActivity", "onNewIntent");
    super.onNewIntent(intent);
    // setIntent comes first so that getIntent returns the new intent rather than the one the
    // activity was created with.
    setIntent(intent);
    wxUtils.wx_Api.handleIntent(getIntent(), this);
  }
}
