package ltd.onestep.jzy.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;

/**
 * The account tests' part of the host: the app started on Wi-Fi on its user tab with the
 * agreement accepted, WeChat's answers delivered as the WeChat app sends them (the SDK's own response
 * through its message channel), and a wait for the app's server calls.
 */
public class Answers {
    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = Launch.start();
        activity.findViewById(R.id.btnYES).performClick();
        Launch.text(activity.getWindow().getDecorView(), "我的").performClick();
        Launch.settle(600);
        return activity;
    }

    /** Starts entry (WXEntryActivity or WXPayEntryActivity) as WeChat does to deliver resp. */
    public static void fromWeChat(BaseResp resp, Class<? extends Activity> entry) throws InterruptedException {
        send(resp, entry);
        Robolectric.buildActivity(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Launch.settle(100);
    }

    /** Sends resp as WeChat does: through the SDK's message channel, which asks to start entry. */
    public static void send(BaseResp resp, Class<? extends Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + wxUtils.wx_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
    }

    /** Taps a login button (btnweixin, btnqq, btnphone) of the user tab. */
    public static void tapLogin(Activity activity, int id) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(0).performClick();
    }

    /** Signs in with the user tab's WeChat button, WeChat answering with code. */
    public static void weChatLogin(Activity activity, String code) throws InterruptedException {
        tapLogin(activity, R.id.btnweixin);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk_ltd_onestep_jzy";
        fromWeChat(resp, WXEntryActivity.class);
        await(() -> !RecordFileManager.getAccount().isEmpty());
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
        Launch.settle(300);
    }
}
