/*
 * Parses a share list response. ret and retMsg are always read, and for ret 0 the data array is
 * turned into Share objects in array order. A JSONException, such as a missing ret, retMsg or
 * data, is logged and gives null; with a nonzero ret, data stays null.
 */
package ltd.onestep.jzy.model;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.base.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareList {
    private int ret;
    private String retMsg;

    private List<Share> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }


    public void setData(List<Share> data) {
        this.data = data;
    }

    public List<Share> getData() {
        return data;
    }


    public static ShareList fromJson(String jsonString){
        ShareList result = null;
        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            result = new ShareList();

            result.setRet(jsonObject.getInt("ret"));
            result.setRetMsg(jsonObject.getString("retMsg"));

            if (result.getRet() == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                List<Share> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Share.fromJson returns null for an item it cannot parse, and that null is
                    // still added, so the list can hold null entries.
                    Share share = Share.fromJson(object);

                    list.add(share);
                }

                result.setData(list);
            }

        } catch (JSONException e) {
            Log.e("ShareList", "get json data error:", e);
            result = null;
        }

        return result;
    }
}
