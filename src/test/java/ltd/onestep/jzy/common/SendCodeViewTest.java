/*
 * Phone login against the test AppServer, whose codes map holds the code sent for each phone.
 * Asking for a code starts a 60-second countdown on the button. A wrong code removes the entry
 * without logging in. A freshly requested code then logs in with role 2, and the phone is kept in
 * the login data.
 */
package ltd.onestep.jzy.common;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class SendCodeViewTest {
    @Test
    public void phoneLoginTakesTheServersCodeAndRefusesAWrongOne() throws Exception {
        Map<String, String> codes = AppServer.start().codes;
        MainActivity a = Answers.start();
        Answers.tapLogin(a, R.id.btnphone);
        Launch.settle(600);
        ((EditText) a.findViewById(R.id.edit_phone)).setText("13800000001");
        a.findViewById(R.id.btn_code).performClick();
        // The code appearing in the map shows the request reached the server.
        Answers.await(() -> codes.containsKey("13800000001"));
        Launch.settle(1500);
        String left = ((TextView) a.findViewById(R.id.btn_code)).getText().toString();
        // After about 1.5 s the button reads fifty-something seconds.
        assertTrue(left, left.matches("5\\d秒")); // the 60-second countdown runs
        ((EditText) a.findViewById(R.id.edit_code)).setText("x" + codes.get("13800000001"));
        a.findViewById(R.id.send_btn).performClick();
        // The server drops the code even after a failed attempt, so a new one must be requested.
        Answers.await(() -> !codes.containsKey("13800000001"));
        assertFalse(UserState.getInstance(a).isLogin());

        // Settles before asking for a new code.
        Launch.settle(1100);
        a.findViewById(R.id.btn_code).performClick();
        Answers.await(() -> codes.containsKey("13800000001"));
        ((EditText) a.findViewById(R.id.edit_code)).setText(codes.get("13800000001"));
        a.findViewById(R.id.send_btn).performClick();
        // An account id is set once the login completes.
        Answers.await(() -> !RecordFileManager.getAccount().isEmpty());
        assertEquals(2, RecordFileManager.getInstance().getUserinfo().getRole());
        assertEquals("13800000001", UserState.getInstance(a).getLoginData().getLoginData().getPhone());
    }
}
