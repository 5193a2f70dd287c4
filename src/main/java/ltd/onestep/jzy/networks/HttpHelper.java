/*
 * Sends form-encoded HTTP requests through one shared OkHttp client and turns the server's JSON
 * replies into success or failure callbacks. makeRequest builds each request: it adds the shared
 * headers and then the caller's headers, adds a POST form body when parameters are given, and
 * stores the listener as the request tag. asyncRequest and syncRequest later read the listener
 * back from that tag. Both paths check connectivity first, then use the numeric "ret" field of the
 * reply to choose between onSuccess, onFailure and a login-timeout broadcast. Cookies set by
 * responses go into a persistent store and are offered back for later requests.
 */
package ltd.onestep.jzy.networks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.userprofile.UserState;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpHelper {

    /**
     * Created eagerly when the class loads, so the constructor and its cookie store run on first
     * use of HttpHelper; RecordFileManager must already be able to return a context by then.
     */
    private static final HttpHelper ourInstance = new HttpHelper();
    private static String TAG ="HttpHelper";
    private OkHttpClient httpClient =null;
    /**
     * Headers added to every request before the per-call headers. Because makeRequest uses
     * addHeader, a name present both here and in the per-call map is sent twice, once with each
     * value.
     */
    private HashMap<String,String> commonHeaders=new HashMap<>();

    public static HttpHelper getInstance() {
        return ourInstance;
    }

    private HttpHelper()
    {
        //构造okhttp客户端
        httpClient=new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar(){
                    // Built from the application context, so the long-lived client holds no
                    // reference to an activity context.
                    private final PersistentCookieStore cookieStore = new PersistentCookieStore(RecordFileManager.getInstance().getContext().getApplicationContext());

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
                        // Each cookie is added under the URL of the response that set it; a null
                        // or empty list stores nothing.
                        if(cookies!=null && cookies.size()>0) {
                            for (Cookie item : cookies) {
                                cookieStore.add(httpUrl, item);
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        // Whatever the store returns for this URL is attached to the outgoing
                        // request.
                        return cookieStore.get(httpUrl);
                    }

                })
                .build();
    }

    //http异步请求回调
    public interface HttpRequestListener
    {
        /**
         * Receives the raw response body, and is called only when the reply's ret value counts as
         * success.
         */
        void onSuccess(String data);
        /**
         * Receives connectivity, HTTP, parse and server-reported errors; the message is either
         * server text or a fixed user-facing string.
         */
        void onFailure(Exception e);
    }

    public Map<String,String> getCommonHeaders()
    {
        // Returns the map itself, not a copy, so entries a caller puts here affect every later
        // request.
        return commonHeaders;
    }

    //http异步请求
    public void getRequest(String url,HttpRequestListener listener,HashMap<String,String> headers,Context context)
    {
        // Null parameters make makeRequest build a GET.
        Request request = makeRequest(url, null, listener, headers);
        asyncRequest(request,context);
    }

    /**
     * Despite the name, null params produce a GET, because makeRequest only adds a POST body when
     * params is non-null.
     */
    public void postAsyncRequest(String url,HashMap<String,String> params,HttpRequestListener listener,HashMap<String,String> headers,Context context)
    {
        Request request = null;
        if(params!=null) {
            // The parameters are converted to JSON only for this log line; the request itself
            // carries them as a form body.
            JSONObject json = new JSONObject(params);
            Log.i("ybyAndroid","请求网络url："+url+"，json："+json.toString());
        }else {
            Log.i("ybyAndroid", "请求网络url：" + url );
        }

        request = makeRequest(url, params, listener, headers);

        asyncRequest(request,context);
    }

    /**
     * Blocks until the reply is handled and calls the listener on the same thread, so it has to
     * run off the Android main thread.
     */
    public void postSyncRequest(String url,HashMap<String,String> params,HttpRequestListener listener,HashMap<String,String> headers,Context context)
    {
        Request request = makeRequest(url, params, listener, headers);
        syncRequest(request,context);
    }

    /**
     * Returns the raw Response without any connectivity check or ret handling, or null if the call
     * failed with an IOException; the caller owns the response and its body.
     */
    public Response getRespose(String url,HashMap<String,String> headers)
    {
        Request request = makeRequest(url, null, null, headers);
        return Request(request);
    }

    /**
     * POST counterpart of getRespose; null params still turn it into a GET.
     */
    public Response postResposeA(String url,HashMap<String,String> params,HashMap<String,String> headers)
    {
        Request request = makeRequest(url, params,null,headers);
        return Request(request);
    }

    private Request makeRequest(String url,HashMap<String,String> params,HttpRequestListener listener,HashMap<String,String> headers)
    {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // The listener travels with the request as its tag, which is how asyncRequest, syncRequest
        // and the enqueue callbacks find it again.
        if(listener!=null)
            requestBuilder.tag(listener);

        Set<String> keys = commonHeaders.keySet();
        for(String key:keys)
            requestBuilder.addHeader(key,commonHeaders.get(key));

        Set<String> keys2 = null;
        if(headers!=null)
        {
            keys2 = headers.keySet();
            for (String key : keys2)
                requestBuilder.addHeader(key, headers.get(key));
        }

        // An empty but non-null map still yields a POST, with an empty form body.
        if(params!=null)
        {
            FormBody.Builder builder = new FormBody.Builder();
            keys2 = params.keySet();
            for(String key:keys2)
                builder.add(key,params.get(key));
            requestBuilder.post(builder.build());
        }
        else
            requestBuilder.get();

        return requestBuilder.build();
    }

    //http 同步请求
    private Response Request(Request request)
    {
        // Only IOException is caught, and it leaves res null; other exceptions from execute reach
        // the caller.
        Call call = httpClient.newCall(request);
        Response res = null;
        try {
            res = call.execute();
        } catch (IOException e) {

        }
        return res;
    }

    /**
     * Returns false for a null context or when there is no active network, so a null context
     * always makes the async and sync paths fail fast with the offline message.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    private void asyncRequest(Request request,Context context)
    {
        // The offline failure is reported on the caller's thread before any call is made. Once
        // this check passes, context is known to be non-null, which the UserState calls in
        // onResponse rely on.
        if(!isNetworkConnected(context))
        {
            HttpRequestListener listener = (HttpRequestListener)request.tag();
            if(listener!=null) {
                HttpRequestListener activity = listener;
                if (activity != null) {
                    Exception ex = new Exception("操作失败，无法连接网络。");
                    activity.onFailure(ex);
                }
            }
            return;
        }

        Call call = httpClient.newCall(request);
        // OkHttp runs these callbacks on its own worker thread, so listeners have to move results
        // to the UI thread themselves.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpRequestListener listener = (HttpRequestListener)call.request().tag();
                if(listener!=null) {
                    HttpRequestListener activity = listener;
                    if (activity != null) {
                        activity.onFailure(e);
                    }
                }
                else
                {
                    Log.i(TAG,"哎哟，回调被释放了");
                }
            }

            public void serviceError(HttpRequestListener activity,String json)
            {
                Log.e("error response","json:"+json);
                if (activity != null) {
                    Exception ex = new Exception("操作失败，请稍后重试。");
                    activity.onFailure(ex);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpRequestListener listener = (HttpRequestListener)call.request().tag();
                if(listener == null)
                {
                    Log.i(TAG,"哎哟，回调被释放了");
                }
                // Reading the body into a string also closes it, so this response needs no
                // explicit close.
                String str = response.body().string();
                // Non-2xx replies pass the body text straight to onFailure, without JSON parsing.
                if(!response.isSuccessful())
                {
                    Exception ex = new Exception(str);
                    if (listener != null) {
                        listener.onFailure(ex);
                    }
                }
                else {
                    try {
                        JSONObject obj = new JSONObject(str);
                        Log.i(TAG, "result:" + str);

                        // A 2xx body without a ret field is treated as a service error.
                        if(obj.has("ret")) {
                            int result = obj.getInt("ret");
                            String errorMsg = "";
                            int errorCode = result;
                            if (obj.has("retMsg")) {
                                errorMsg = obj.getString("retMsg");
                                // A numeric retMsg overrides the code used for the success test:
                                // ret 3 with retMsg "10" gives errorCode 10 and reaches onSuccess.
                                // A digit string too long for an int makes Integer.valueOf throw,
                                // and the catch below turns that into serviceError.
                                if(!TextUtils.isEmpty(errorMsg) && TextUtils.isDigitsOnly(errorMsg))
                                    errorCode = Integer.valueOf(errorMsg);
                            }
                            // ret -1 is checked first, so ret -1 with retMsg "10" still fails. The
                            // listener sees only a fixed message, while the server text goes to
                            // the log.
                            if (result == -1) {
                                serviceError(listener, errorMsg);
                            }
                            else if (result == 0||errorCode==10) {
                                List<String> headerValues = response.headers().values("Set-Cookie");
                                if (headerValues!=null&&headerValues.size() > 0) {
                                    // cookie values are session secrets, only their count is logged
                                    Log.i(TAG, "get session, cookies:" + headerValues.size());
                                }
                                if(listener!=null) {
                                    HttpRequestListener activity = listener;
                                    if (activity != null) {
                                        listener.onSuccess(str);
                                    }
                                }
                            }
                            else if(result==1)
                            {
                                // ret 1 passes the server's retMsg to the listener, or an empty
                                // message if retMsg was absent.
                                if(listener!=null) {
                                    HttpRequestListener activity = listener;
                                    if (activity != null) {
                                        listener.onFailure(new Exception(errorMsg));
                                    }
                                }
                            }
                            else {
                                // Any other ret, such as 2, is taken as an expired session. Login
                                // state and account are cleared, file data is reloaded and a
                                // timeout broadcast is sent, and only then is the listener told to
                                // log in.
                                UserState.getInstance(context).setLogin(false);
                                UserState.getInstance(context).setLoginData(null);
                                RecordFileManager.getInstance().setAccount("");
                                RecordFileManager.getInstance().beginReload();
                                DataBroadcast.SendBroadcast(null, "ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT");

                                if(listener!=null) {
                                    HttpRequestListener activity = listener;
                                    if (activity != null) {
                                        listener.onFailure(new Exception("请先登录"));
                                    }
                                }
                            }
                        } else {
                            serviceError(listener, "error result");
                        }
                    } catch (Exception ex) {
                        // Covers malformed JSON and wrong field types, and also exceptions thrown
                        // inside the listener's onSuccess; all of them are reported as a service
                        // error.
                        serviceError(listener, ex.getLocalizedMessage());
                    }
                }
            }
        });
    }

    //同步请求应现在子线程中调用
    private void syncRequest(Request request,Context context)
    {
        Call call = null;
        HttpRequestListener listener = (HttpRequestListener)request.tag();
        Response res = null;

        // Unlike asyncRequest, every listener call in this method happens on the calling thread.
        if(!isNetworkConnected(context))
        {
            if(listener!=null) {
                HttpRequestListener activity = listener;
                if (activity != null) {
                    activity.onFailure(new Exception("操作失败，无法连接网络。"));
                }
            }
            return;
        }

        try {
            call = httpClient.newCall(request);
            res = call.execute();
            // Non-2xx replies get a fixed failure message. The response is closed here because
            // string() is never called on this path.
            if(!res.isSuccessful())
            {
                if(listener!=null) {
                    HttpRequestListener activity = listener;
                    if (activity != null) {
                        activity.onFailure(new Exception("操作失败，请求没有成功。"));
                    }
                }
                res.close();
                return;
            }

            String str = res.body().string();
            boolean result = res.isSuccessful();
            if (result) {
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.has("ret")) {
                        // When curTime is present, it records the server clock minus the local
                        // clock in milliseconds: server 1,000,500 against local 1,000,000 stores
                        // 500. This happens for every ret value, including failures.
                        if(obj.has("curTime"))
                        {
                            Long nowTime = System.currentTimeMillis();
                            Long servTime = obj.getLong("curTime");
                            RecordFileManager.getInstance().timeDiff = servTime-nowTime;
                        }
                        // Uses the same ret codes as asyncRequest but without the errorCode 10
                        // rule. If ret is 1 or -1 and retMsg is missing, getString throws and the
                        // result ends in serviceError.
                        if (obj.getInt("ret") == -1) {
                            serviceError(listener, obj.getString("retMsg"));
                        } else if (obj.getInt("ret") == 0) {
                            if (listener != null) {
                                HttpRequestListener activity = listener;
                                if (activity != null) {
                                    activity.onSuccess(str);
                                }

                            }
                        } else if (obj.getInt("ret") == 1) {
                            if (listener != null) {
                                HttpRequestListener activity = listener;
                                if (activity != null) {
                                    activity.onFailure(new Exception(obj.getString("retMsg")));
                                }
                            }
                        } else {
                            // Other ret values only send the timeout broadcast; unlike
                            // asyncRequest, login state and account are left unchanged here.
                            DataBroadcast.SendBroadcast(null, "ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT");

                            if (listener != null) {
                                HttpRequestListener activity = listener;
                                if (activity != null) {
                                    activity.onFailure(new Exception("请先登录"));
                                }
                            }
                        }
                    } else {
                        serviceError(listener, "error result");
                    }
                } catch (Exception ex) {
                    serviceError(listener, ex.getLocalizedMessage());
                }
            } else {
                if (listener != null) {
                    HttpRequestListener activity = listener;
                    if (activity != null) {
                        activity.onFailure(new Exception(str));
                    }
                }
            }
        } catch (Exception e) {
            // Reached mainly by an IOException from execute or from reading the body; the
            // exception text is appended to a fixed prefix.
            if(listener!=null) {
                HttpRequestListener activity = listener;
                if (activity != null) {
                    activity.onFailure(new Exception("操作失败，" + e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * Logs the server text but gives the listener only a fixed retry message, so raw error text is
     * not passed on to the user.
     */
    public void serviceError(HttpRequestListener activity,String json)
    {
        Log.e("error response","json:"+json);
        if (activity != null) {
            Exception ex = new Exception("操作失败，请稍后重试。");
            activity.onFailure(ex);
        }
    }
}
