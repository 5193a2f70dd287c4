/*
 * Checks WeChat login: a response whose state differs from the one the app asked with leaves the
 * user signed out, and a matching one signs in with a WeChat account.
 */
package ltd.onestep.jzy.wxapi;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
public class WXEntryActivityTest {
    @Test
    public void weChatAnswersThroughWXEntryActivityWithTheStateItWasAsked() throws Exception {
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.code = "wx-a";
        // This differs from the state weChatLogin sends, so this answer must not log in.
        forged.state = "other";
        MainActivity a = Answers.start();
        Answers.tapLogin(a, R.id.btnweixin);
        Answers.fromWeChat(forged, WXEntryActivity.class);
        Launch.settle(600);
        assertFalse(UserState.getInstance(a).isLogin());

        Answers.weChatLogin(a, "wx-a");
        AppServer.Account acct = AppServer.start().accounts.get(RecordFileManager.getAccount());
        // The server stores the union id as "wx_" plus the code, and the user tab shows that name,
        // with role 0, and hides the WeChat button.
        assertEquals("wx_wx-a", acct.info.getString("UnionID"));
        assertEquals(0, RecordFileManager.getInstance().getUserinfo().getRole());
        assertEquals("wx_wx-a", ((TextView) a.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnweixin).getVisibility());
    }
}
