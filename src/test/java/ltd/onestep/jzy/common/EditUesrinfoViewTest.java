/*
 * Edits the signed-in WeChat user's profile through the edit view, then checks that nickname,
 * email and address reach the test AppServer's account record. It also checks that the new name
 * shows in the username view and in RecordFileManager's user info.
 */
package ltd.onestep.jzy.common;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class EditUesrinfoViewTest {
    @Test
    public void anEditedProfileReachesTheServer() throws Exception {
        MainActivity a = Answers.start();
        Answers.weChatLogin(a, "wx-profile");
        a.findViewById(R.id.edit_btn).performClick();
        // Gives the edit view time to appear before its fields are filled.
        Launch.settle(600);
        ((EditText) a.findViewById(R.id.name_edit)).setText("Li Lei");
        ((EditText) a.findViewById(R.id.email_edit)).setText("li@example.com");
        ((EditText) a.findViewById(R.id.add_edit)).setText("Road 1");
        a.findViewById(R.id.finish_btn).performClick();
        // Fetched once and then polled, so the wait relies on the server updating this same
        // object.
        JSONObject info = AppServer.start().accounts.get(RecordFileManager.getAccount()).info;
        Answers.await(() -> "Li Lei".equals(info.optString("NickName")));
        assertEquals("li@example.com", info.getString("Email"));
        assertEquals("Road 1", info.getString("Address"));
        assertEquals("Li Lei", ((TextView) a.findViewById(R.id.username)).getText().toString());
        assertEquals("Li Lei", RecordFileManager.getInstance().getUserinfo().getName());
    }
}
