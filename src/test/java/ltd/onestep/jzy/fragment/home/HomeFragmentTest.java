/*
 * One Robolectric test signs in through the WeChat helper, removes that account from the
 * in-process AppServer and asks RecordFileManager to refresh the user info. It then waits until
 * the app treats the session as signed out and shows the WeChat sign-in button again.
 */
package ltd.onestep.jzy.fragment.home;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Test
    public void anExpiredSessionShowsTheSignedOutUserPage() throws Exception {
        MainActivity a = Answers.start();
        Answers.weChatLogin(a, "wx-expired");
        // A GONE button proves the login took effect before the account is removed on the server
        // side.
        assertEquals(View.GONE, a.findViewById(R.id.btnweixin).getVisibility());
        AppServer.start().accounts.remove(RecordFileManager.getAccount());
        RecordFileManager.getInstance().updateUserInfo(false);
        Answers.await(() -> !UserState.getInstance(a).isLogin() && a.findViewById(R.id.btnweixin).getVisibility() == View.VISIBLE);
    }
}
