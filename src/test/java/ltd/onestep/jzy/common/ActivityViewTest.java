/*
 * Checks the invitation flow against the test AppServer: a WeChat inviter's code, held in its
 * server account, is copied to the clipboard from the activity page. After a logout, a second
 * WeChat user goes through a pause and resume, which must move the login's expiration time past
 * now. A second pause and resume must leave that time unchanged, so a code is claimed only once.
 */
package ltd.onestep.jzy.common;

import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class ActivityViewTest {
    @Test
    public void anInvitationCodeIsClaimedOnce() throws Exception {
        MainActivity a = Answers.start();
        Answers.weChatLogin(a, "wx-inviter");
        // The signed-in account's server record holds the code to compare with the clipboard.
        String code = AppServer.start().accounts.get(RecordFileManager.getAccount()).info.getString("InvitationCode");
        a.findViewById(R.id.btnActivity).performClick();
        Launch.settle(600);
        a.findViewById(R.id.btnBegin).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A confirmed logout makes room for the second account.
        a.findViewById(R.id.btnlogout).performClick();
        Launch.dialogAction(a.getString(R.string.confirm));

        Answers.weChatLogin(a, "wx-invitee");
        UserState user = UserState.getInstance(a);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(a);
        host.callActivityOnResume(a);
        // The expiration time moving past now is the sign that the claim succeeded.
        Answers.await(() -> user.getLoginData().getLoginData().getExpirationTime().after(new Date()));
        Date claimed = user.getLoginData().getLoginData().getExpirationTime();
        // A second cycle with the same clipboard must not move the expiration again.
        host.callActivityOnPause(a);
        host.callActivityOnResume(a);
        Launch.settle(1500);
        assertEquals(claimed, user.getLoginData().getLoginData().getExpirationTime());
    }
}
