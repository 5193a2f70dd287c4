/*
 * Builds WeChat SDK requests and sends them through the shared wx_Api: login and payment go out
 * directly, while each share method fills a media object and passes it to send, which adds title,
 * description, thumbnail and scene. wx_Api must be set before any call, or sendReq throws
 * NullPointerException.
 */
package ltd.onestep.jzy.wxapi;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Static helpers around the WeChat SDK for login, payment and sharing; qqUtils is the QQ
 * counterpart. wx_Api is created by MainActivity.
 */
public class wxUtils {
    public static String wx_APP_ID = "YOUR_WX_APP_ID";
    public static String wx_MINI_ID = "YOUR_WX_MINI_ID";
    public static IWXAPI wx_Api;

    /**
     * The answer comes back to WXEntryActivity, which checks this state.
     */
    public static void startLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile, not only the openid.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_ltd_onestep_jzy";
        wx_Api.sendReq(req);
    }

    public static void startPay(PayReq request) {
        wx_Api.sendReq(request);
    }

    public static void shareMusic(int tag, Bitmap thumb, String title, String desc, String musicDataUrl, String musicUrl) {
        WXMusicObject music = new WXMusicObject();
        // musicDataUrl is the stream that plays, musicUrl the page that opens.
        music.musicDataUrl = musicDataUrl;
        music.musicUrl = musicUrl;
        send(tag, new WXMediaMessage(music), thumb, title, desc, "music");
    }

    public static void shareWeb(int tag, Bitmap thumb, String title, String desc, String webUrl, String shareUrl) {
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = webUrl;
        send(tag, new WXMediaMessage(web), thumb, title, desc, "webpage");
    }

    /**
     * Sent as text so the receiver can copy the message, e.g. an invitation code.
     */
    public static void shareMessage(int tag, Bitmap thumb, String title, String desc, String webUrl, String shareUrl) {
        WXTextObject text = new WXTextObject(title + " " + desc + " " + webUrl);
        // No thumbnail is sent for text, and the joined text also becomes the description.
        send(tag, new WXMediaMessage(text), null, title, text.text, "text");
    }

    public static void shareApp(String fileId, Bitmap thumb, String title, String desc) {
        WXMiniProgramObject mini = new WXMiniProgramObject();
        mini.userName = wx_MINI_ID;
        // The file id travels in the mini program page's query.
        mini.path = "pages/index/index?id=" + fileId;
        mini.webpageUrl = "https://www.share-app.example";
        // Mini programs always go to a chat.
        send(0, new WXMediaMessage(mini), thumb, title, desc, "miniProgram");
    }

    // tag 0 is a chat, 1 the moments, 8 the favourites
    private static void send(int tag, WXMediaMessage msg, Bitmap thumb, String title, String desc, String type) {
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            // WeChat refuses thumbnails above 64 KB
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A type prefix plus the time makes each transaction distinct, for example
        // music1517492177000.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Any tag other than 1 or 8 falls back to a chat.
        req.scene = tag == 1 ? SendMessageToWX.Req.WXSceneTimeline
                : tag == 8 ? SendMessageToWX.Req.WXSceneFavorite : SendMessageToWX.Req.WXSceneSession;
        wx_Api.sendReq(req);
    }
}
