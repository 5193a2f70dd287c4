/*
 * One Robolectric test of buying a membership. It signs in through WeChat, registers a package so
 * WeChat appears installed, opens the member page and waits for the server's price. Buying yields
 * an order id, and a WeChat pay response for that id is delivered to WXPayEntryActivity. The
 * account stays without a membership until AccountRoutes.pay marks the order paid on the test
 * server; another tap on buy then moves the expiry into the future, and the user page shows the
 * remaining days.
 */
package ltd.onestep.jzy.fragment.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.server.AccountRoutes;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.Answers;
import ltd.onestep.jzy.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest {
    @Test
    public void anOrderStaysUnpaidUntilPaidThenTheAccountShowsTheMembership() throws Exception {
        MainActivity a = Answers.start();
        Answers.weChatLogin(a, "wx-buyer");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with this name through the shadow package manager makes WeChat look
        // installed to the app.
        shadowOf(a.getPackageManager()).installPackage(weChat);
        a.findViewById(R.id.setting_vip).performClick();
        Launch.settle(600);
        TextView price = a.findViewById(R.id.vip_price_txt);
        Answers.await(() -> "¥12".equals(price.getText().toString()));

        a.findViewById(R.id.vip_buy_btn).performClick();
        RecordFileManager files = RecordFileManager.getInstance();
        // strOrderID is filled in by the buy flow, so the test polls until it is non-empty.
        Answers.await(() -> files.strOrderID != null && !files.strOrderID.isEmpty());
        String order = files.strOrderID;
        PayResp paid = new PayResp();
        // The response carries the order id as prepayId. It is delivered as if it came from
        // WeChat, and the order is then stored locally.
        paid.prepayId = order;
        Answers.fromWeChat(paid, WXPayEntryActivity.class);
        Launch.settle(1000);
        assertEquals(order, RecordDbManager.getInstance(a).getOrderInfo().getOrderid());
        UserState user = UserState.getInstance(a);
        // Until the server marks the order paid, the expiration time is not after now.
        assertFalse(user.getLoginData().getLoginData().getExpirationTime().after(new Date()));

        AccountRoutes.pay(order);
        // The second tap on buy, after the order is marked paid on the server, is what lets the
        // account pick up the new expiry and the Vip flag.
        a.findViewById(R.id.vip_buy_btn).performClick();
        Answers.await(() -> user.getLoginData().getLoginData().getExpirationTime().after(new Date()));
        assertEquals("Vip", user.getLoginData().getLoginData().getIsVip());
        a.onBackPressed();
        // Back on the user page, the info text starts with the 31 remaining days.
        Answers.await(() -> ((TextView) a.findViewById(R.id.userinfo)).getText().toString().startsWith("会员剩余 31 天"));
    }
}
