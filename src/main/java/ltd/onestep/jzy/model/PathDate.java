/*
 * Builds a JSON object that describes a position in a three-level hierarchy: a User section, a
 * FirstLevel section and a SecondLevel section. Each section has Active, ID and Name, plus fields
 * specific to its level. Because the class extends JSONObject, each setter writes its section
 * directly into this object and replaces any earlier section with the same key. setOperDateTime
 * stamps a time only into sections that already exist, so it must run after the section setters it
 * is meant to cover.
 */
package ltd.onestep.jzy.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PathDate extends JSONObject {

    public PathDate() {
        super();
    }

    /*
{
  "User": {
    "Active": "1",
    "ID": "...",
    "Name": "...",
    "HeadImg": "..."
  },
  "FirstLevel": {
    "Active": "1",
    "OperDateTime": "2017-09-08 15:30:21",
    "ID": "...",
    "Name": "...",
    "CoverImg": "...",
    "BgColor": "#B4E167"
  },
  "SecondLevel": {
    "Active": "1",
    "OperDateTime": "2017-09-08 15:30:21",
    "ID": "...",
    "Name": "..."
  }
}
 */


    public void setUserser(String active, String id, String name, String headImg) {
        // Any exception is swallowed; since the section is built fully before the single put, a
        // failed call leaves this object as it was.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Active", active);
            jsonObject.put("ID", id);
            jsonObject.put("Name", name);
            jsonObject.put("HeadImg", headImg);
            put("User", jsonObject);
        } catch (Exception e) {
        }
    }

    public void setFirstLevel(String active, String id, String name, String coverImg, String bgColor) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Active", active);
            jsonObject.put("ID", id);
            jsonObject.put("Name", name);
            jsonObject.put("CoverImg", coverImg);
            jsonObject.put("BgColor", bgColor);
            put("FirstLevel", jsonObject);
        } catch (Exception e) {
        }
    }

    public void setSecondLevel(String active, String id, String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Active", active);
            jsonObject.put("ID", id);
            jsonObject.put("Name", name);
            put("SecondLevel", jsonObject);
        } catch (Exception e) {
        }
    }

    public void setOperDateTime(Date date) {
        try {
            // The pattern gives a four-digit year, month, day and 24-hour time, formatted in the
            // device's default time zone.
            String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

            // Existing sections are changed in place; a section that is not present gets no time
            // and is not created.
            if(has("User")){
                JSONObject jsonObject = getJSONObject("User");
                jsonObject.put("OperDateTime", timeStr);
                put("User", jsonObject);
            }

            if(has("FirstLevel")) {
                JSONObject jsonObject = getJSONObject("FirstLevel");
                jsonObject.put("OperDateTime", timeStr);
                put("FirstLevel", jsonObject);
            }

            if(has("SecondLevel")) {
                JSONObject jsonObject = getJSONObject("SecondLevel");
                jsonObject.put("OperDateTime", timeStr);
                put("SecondLevel", jsonObject);
            }
        } catch (Exception e) {
        }
    }
}
