/*
 * Sends in-app broadcasts through LocalBroadcastManager, so only receivers registered with this
 * app's LocalBroadcastManager get them. The string constants are the action names that senders and
 * receivers must match exactly. Each helper builds a fresh Intent for one action, attaches extras
 * and sends it. The message helpers all use SHOW_MESSAGE and differ only in the boolean extras
 * "dialog" and "toBuy", which tell a receiver how to present the text under "msg".
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.Map;

public class DataBroadcast {
    /**
     * Action strings. A receiver filters on the exact text, so changing a value here stops any
     * receiver still registered for the old string from matching.
     */
    public static final String CHECK_UPGRADE = "ltd.onestep.jzy.CHECK_UPGRADE";
    public static final String DOWNLOAD_PROGRESS = "ltd.onestep.jzy.ACTION_DOWNLOAD_PROGRESS";
    public static final String UPLOAD_PROGRESS = "ltd.onestep.jzy.ACTION_UPLOAD_PROGRESS";
    public static final String OSS_CHANGED = "ltd.onestep.jzy.ACTION_OSS_CHANGED";
    public static final String SYNC_BEGIN = "ltd.onestep.jzy.ACTION_SYNC_BEGIN";
    public static final String SYNC_END = "ltd.onestep.jzy.ACTION_SYNC_END";
    public static final String FILE_CHANGED="ltd.onestep.jzy.ACTION_FILECHANGED";
    public static final String PLAY_STATE_CHANGED="ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED";
    public static final String CLS_CHANGED="ltd.onestep.jzy.ACTION_CLSCHANGED";
    public static final String USERIMG_CHANGED="ltd.onestep.jzy.ACTION_USERIMGCHANGED";
    public static final String ROOTCLS_CHANGED="ltd.onestep.jzy.ACTION_ROOTCLSCHANGED";
    public static final String SUBCLS_CHANGED="ltd.onestep.jzy.ACTION_SUBCLSCHANGED";
    public static final String RELOAD_STATE = "ltd.onestep.jzy.ACTION_RELOADSTATE";
    public static final String APK_DOWNLOAD_PROGRESS="ltd.onestep.jzy.APK_DOWNLOAD_PROGRESS";
    public static final String APK_DOWNLOAD_DONE="ltd.onestep.jzy.APK_DOWNLOAD_DONE";
    public static final String RELOAD_DONE="ltd.onestep.jzy.ACTION_RELOAD_DONE";
    public static final String CLOSE_REC_SCREEN="ltd.onestep.jzy.CLOSE_REC_SCREEN";
    public static final String STOP_REC_SCREEN="ltd.onestep.jzy.STOP_REC_SCREEN";
    public static final String RESTART_REC_SCREEN="ltd.onestep.jzy.RESTART_REC_SCREEN";
    public static final String PAUSE_REC_SCREEN="ltd.onestep.jzy.PAUSE_REC_SCREEN";
    public static final String OSS_UPLOAD_IMAGE="ltd.onestep.jzy.ACTION_OSS_UPLOAD_IMAGE";
    public static final String UI_SHOW_LOADING="ltd.onestep.jzy.ACTION_UI_SHOW_LOADING";
    public static final String UI_HIDDEN_LOADING="ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING";
    public static final String SHOW_MESSAGE="ltd.onestep.jzy.ACTION_SHOW_MESSAGE";
    public static final String UI_CHANGED="ltd.onestep.jzy.ACTION_UICHANGED";
    public static final String REALDY_DOWNLOAD="ltd.onestep.jzy.ACTION_REALDY_DOWNLOAD";
    public static final String WX_ONLOGIN="ltd.onestep.jzy.ACTION_WXONLOGIN";
    public static final String WX_ONLOGINOUT="ltd.onestep.jzy.ACTION_WXONLOGINOUT";
    public static final String WX_ONLOGINTIMEOUT="ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT";
    public static final String PAY_SUCCESS="ltd.onestep.jzy.PAY_SUCCESS";

    /**
     * Sends the action with no extras, so receivers learn only that the event happened.
     */
    public static void SendBroadcast(Context context,String action)
    {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Puts the payload under the fixed key "info", which receivers must read. A null info is
     * stored as a null String extra rather than being left out.
     */
    public static void SendBroadcast(Context context,String action,String info)
    {
        Intent intent = new Intent(action);
        intent.putExtra("info",info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Resolves the string resource through the context and then delegates to showMessage. An id
     * with no matching string makes getString throw Resources.NotFoundException.
     */
    public static void showMessageWithResource(Context context,int id)
    {
        showMessage(context,context.getString(id));
    }

    /**
     * dialog=false marks a plain message. No "toBuy" extra is set here, so a receiver reading it
     * gets whatever default it passes.
     */
    public static void showMessage(Context context,String msg)
    {
        Intent intent = new Intent(DataBroadcast.SHOW_MESSAGE);
        intent.putExtra("msg",msg);
        intent.putExtra("dialog",false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same as showMessage but with dialog=true and toBuy=false. Only showDialogToBuy sets toBuy to
     * true.
     */
    public static void showDialog(Context context,String msg)
    {
        Intent intent = new Intent(DataBroadcast.SHOW_MESSAGE);
        intent.putExtra("msg",msg);
        intent.putExtra("dialog",true);
        intent.putExtra("toBuy",false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void showDialogToBuy(Context context,String msg)
    {
        Intent intent = new Intent(DataBroadcast.SHOW_MESSAGE);
        intent.putExtra("msg",msg);
        intent.putExtra("dialog",true);
        intent.putExtra("toBuy",true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Turns a map of strings into String extras on a fresh intent, one extra per entry. A null map
     * sends the bare action, just like the two-argument SendBroadcast.
     */
    public static void SendBroadcastWithObject(Context context,String action, Map<String,String> objInfo)
    {
        Intent intent = new Intent(action);
        if(objInfo!=null)
        {
            // Walks the key set and looks each value up again, so every key present in the map
            // becomes an extra, including keys whose value is null.
            Iterator<String> it = objInfo.keySet().iterator();
            String key;
            while(it.hasNext()){
                key = it.next();
                intent.putExtra(key,objInfo.get(key));
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
