package ltd.onestep.jzy.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.userprofile.UserState;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void weChatAnswersThroughWXEntryActivityWithTheStateItWasAsked() throws Exception {
        MainActivity a = Answers.start();
        Answers.tapLogin(a, R.id.btnweixin);
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.code = "wx-a";
        forged.state = "other";
        Answers.fromWeChat(forged, WXEntryActivity.class);
        Launch.settle(600);
        assertFalse(UserState.getInstance(a).isLogin());

        Answers.weChatLogin(a, "wx-a");
        AppServer.Account acct = AppServer.start().accounts.get(RecordFileManager.getAccount());
        assertEquals("wx_wx-a", acct.info.getString("UnionID"));
        assertEquals(0, RecordFileManager.getInstance().getUserinfo().getRole());
        assertEquals("wx_wx-a", ((TextView) a.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnweixin).getVisibility());
    }

    @Test
    public void phoneLoginTakesTheServersCodeAndRefusesAWrongOne() throws Exception {
        MainActivity a = Answers.start();
        Answers.tapLogin(a, R.id.btnphone);
        Launch.settle(600);
        Map<String, String> codes = AppServer.start().codes;
        ((EditText) a.findViewById(R.id.edit_phone)).setText("13800000001");
        a.findViewById(R.id.btn_code).performClick();
        Answers.await(() -> codes.containsKey("13800000001"));
        ((EditText) a.findViewById(R.id.edit_code)).setText("x" + codes.get("13800000001"));
        a.findViewById(R.id.send_btn).performClick();
        Answers.await(() -> !codes.containsKey("13800000001"));
        assertFalse(UserState.getInstance(a).isLogin());

        Launch.settle(1100);
        a.findViewById(R.id.btn_code).performClick();
        Answers.await(() -> codes.containsKey("13800000001"));
        ((EditText) a.findViewById(R.id.edit_code)).setText(codes.get("13800000001"));
        a.findViewById(R.id.send_btn).performClick();
        Answers.await(() -> !RecordFileManager.getAccount().isEmpty());
        assertEquals(2, RecordFileManager.getInstance().getUserinfo().getRole());
        assertEquals("13800000001", UserState.getInstance(a).getLoginData().getLoginData().getPhone());
    }

    @Test
    public void qqAnswersThroughOnActivityResultAndLogoutEndsItsSession() throws Exception {
        MainActivity a = Answers.start();
        Answers.tapLogin(a, R.id.btnqq);
        Intent toQQ = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQQ.getComponent().getPackageName());
        shadowOf(a).receiveResult(toQQ, Activity.RESULT_OK, new Intent()
                .putExtra("openid", "qq-open").putExtra("access_token", "qq-token").putExtra("expires_in", 7776000L));
        Answers.await(() -> !RecordFileManager.getAccount().isEmpty());
        assertEquals(1, RecordFileManager.getInstance().getUserinfo().getRole());
        assertEquals("qq_qq-token", UserState.getInstance(a).getLoginData().getLoginData().getUnionID());
        assertTrue(qqUtils.qq_Api.checkSessionValid(qqUtils.qq_APP_ID));

        a.findViewById(R.id.btnlogout).performClick();
        Launch.dialogAction(a.getString(R.string.confirm));
        assertFalse(UserState.getInstance(a).isLogin());
        assertEquals("", RecordFileManager.getAccount());
        assertFalse(qqUtils.qq_Api.checkSessionValid(qqUtils.qq_APP_ID));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnqq).getVisibility());
    }
}
