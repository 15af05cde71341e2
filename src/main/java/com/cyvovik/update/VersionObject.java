/*
 * Turns a version file, JSON or XML, into a VersionBean; the XML path flattens element text into a
 * map and then reuses the JSON path, so both formats share the same field names and defaults.
 */
package com.cyvovik.update;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析版本文件（JSON或XML）
 */
public class VersionObject {

    public static VersionBean parseObjFromJson(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        // optInt, optString and optLong give 0 or "" for missing fields instead of throwing, so
        // only malformed JSON throws here.
        return new VersionBean(obj.optInt("versionCode"), obj.optString("versionMsg"), obj.optString("downloadUrl"),
                obj.optInt("forceUpVersionCode"), obj.optLong("fileSize"));
    }

    public static VersionBean parseObjFromXml(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Map<String, String> fields = new HashMap<>();
        String name = null;
        // Text is stored only under the most recent start tag, and the end tag clears the name so
        // whitespace between elements is dropped; <versionCode>3</versionCode> becomes
        // versionCode="3", which optInt later reads as 3.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null) {
                fields.put(name, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                name = null;
            }
        }
        // 与JSON一样交给JSONObject取值，缺少的字段取默认值
        return parseObjFromJson(new JSONObject(fields).toString());
    }
}
