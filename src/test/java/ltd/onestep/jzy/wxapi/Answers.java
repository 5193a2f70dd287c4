package ltd.onestep.jzy.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;

/**
 * The account tests' host part: the app started with its agreement accepted, WeChat's answers
 * delivered the way the WeChat app sends them (the SDK's response through its message channel),
 * and waits for the app's server calls.
 */
public class Answers {
    public static MainActivity start() throws Exception {
        MainActivity activity = Launch.start();
        View agree = activity.getWindow().getDecorView().findViewById(R.id.btnYES);
        if (agree != null && agree.isShown()) {
            agree.performClick();
        }
        Launch.settle(600);
        return activity;
    }

    /** Starts entry (WXEntryActivity or WXPayEntryActivity) as WeChat does to deliver resp. */
    public static void fromWeChat(BaseResp resp, Class<? extends android.app.Activity> entry) throws InterruptedException {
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
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(entry, intent).setup();
        Launch.settle(100);
    }

    /** Signs in through the user tab's WeChat button, WeChat answering with code. */
    public static void weChatLogin(MainActivity activity, String code) throws Exception {
        userTab(activity).findViewById(R.id.btnweixin).performClick();
        ((ViewGroup) userTab(activity).findViewById(R.id.btnweixin)).getChildAt(0).performClick();
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk_ltd_onestep_jzy";
        fromWeChat(resp, WXEntryActivity.class);
        await(() -> !RecordFileManager.getAccount().isEmpty());
    }

    /** The user tab, shown. */
    public static View userTab(MainActivity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Launch.text(decor, "我的").performClick();
        Launch.settle(600);
        return decor.findViewById(R.id.btnweixin).getRootView();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
        Launch.settle(300);
    }
}
