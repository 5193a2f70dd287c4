/*
 * Checks QQ login and logout. Tapping the QQ button starts QQ for a result, and that result signs
 * the user in; logout then clears the session in the app and in the QQ SDK and shows the QQ button
 * again.
 */
package ltd.onestep.jzy.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.userprofile.UserState;

@RunWith(RobolectricTestRunner.class)
public class qqUtilsTest {
    @Test
    public void qqAnswersThroughOnActivityResultAndLogoutEndsItsSession() throws Exception {
        MainActivity a = Answers.start();
        Answers.tapLogin(a, R.id.btnqq);
        Intent toQQ = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQQ.getComponent().getPackageName());
        // The result carries openid, access_token and expires_in the way QQ returns them.
        shadowOf(a).receiveResult(toQQ, Activity.RESULT_OK, new Intent()
                .putExtra("openid", "qq-open").putExtra("access_token", "qq-token").putExtra("expires_in", 7776000L));
        Answers.await(() -> !RecordFileManager.getAccount().isEmpty());
        assertEquals(1, RecordFileManager.getInstance().getUserinfo().getRole());
        // The union id is built as "qq_" plus the access token, and the role is 1 for this login.
        assertEquals("qq_qq-token", UserState.getInstance(a).getLoginData().getLoginData().getUnionID());
        assertTrue(qqUtils.qq_Api.checkSessionValid(qqUtils.qq_APP_ID));

        a.findViewById(R.id.btnlogout).performClick();
        // Logout asks for confirmation, so the dialog's confirm action is pressed before the
        // checks.
        Launch.dialogAction(a.getString(R.string.confirm));
        assertFalse(UserState.getInstance(a).isLogin());
        assertEquals("", RecordFileManager.getAccount());
        // The QQ SDK's own session must end too, not only the app's login state.
        assertFalse(qqUtils.qq_Api.checkSessionValid(qqUtils.qq_APP_ID));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnqq).getVisibility());
    }
}
