/*
 * Parses a user object holding an id, an optional account and a list of root categories, and hands
 * the nested parts to OSSAccount.fromJson and OSSRootClassify.fromJson. Only ID is required; a
 * missing ID or any other JSONException is logged and yields null.
 */
package ltd.onestep.jzy.model;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.base.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSSUser {
    /*
    {
    "ID": "...",
    "Acct": {...},
    "UserList": [...]
    }
     */

    private String id;
    private OSSAccount acct;
    private List<OSSRootClassify> userList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<OSSRootClassify> getUserList() {
        return userList;
    }

    public void setUserList(List<OSSRootClassify> userList) {
        this.userList = userList;
    }


    public void setAcct(OSSAccount acct) {
        this.acct = acct;
    }

    public OSSAccount getAcct() {
        return acct;
    }




    public static OSSUser fromJson(JSONObject data) {
        OSSUser user = null;
        try {
            user = new OSSUser();
            user.setId(data.getString("ID"));

            List<OSSRootClassify> classifys = new ArrayList<>();

            // OSSAccount.fromJson returns null on failure instead of throwing, so a bad Acct
            // leaves acct null while the user still parses.
            if (!data.isNull("Acct"))
                user.setAcct(OSSAccount.fromJson(data.getJSONObject("Acct")));

            if (!data.isNull("UserList")) {
                JSONArray jsonArray = data.getJSONArray("UserList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    classifys.add(OSSRootClassify.fromJson(jsonObject));
                }
            }
            // userList is set even when UserList is absent, in which case it is an empty list.
            user.setUserList(classifys);
        } catch (JSONException e) {
            Log.e("OSSUser","get json data error:", e);
            user = null;
        }

        return user;
    }
}
