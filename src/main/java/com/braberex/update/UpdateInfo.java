/*
 * Parses the version response's JSON into an immutable value. parse returns null when any of
 * comment, name, version, download or list_ver is missing, or when the text cannot be decoded or
 * parsed. list_download is optional.
 */
package com.braberex.update;

import org.json.JSONObject;

public class UpdateInfo {
    private String comment;
    private String downloadUrl;
    private String name;
    private String version;
    private String listDownload;
    private String listVer;

    private UpdateInfo() {
    }

    public static UpdateInfo parse(String data) {
        try {
            // Turns the string back into bytes as ISO-8859-1 and decodes them as UTF-8. This
            // recovers UTF-8 text that was read as Latin-1.
            data = new String(data.getBytes("ISO-8859-1"), "UTF-8");
            JSONObject jsonObj = new JSONObject(data);
            UpdateInfo info = new UpdateInfo();
            if (jsonObj.has("comment")) {
                info.comment = jsonObj.getString("comment");
            } else {
                return null;
            }
            if (jsonObj.has("name")) {
                info.name = jsonObj.getString("name");
            } else {
                return null;
            }
            if (jsonObj.has("list_download")) {
                info.listDownload = jsonObj.getString("list_download");
            }
            if (jsonObj.has("version")) {
                info.version = jsonObj.getString("version");
            } else {
                return null;
            }
            if (jsonObj.has("download")) {
                info.downloadUrl = jsonObj.getString("download");
            } else {
                return null;
            }
            if (jsonObj.has("list_ver")) {
                info.listVer = jsonObj.getString("list_ver");
            } else {
                return null;
            }
            return info;
        } catch (Exception e) {

        }
        return null;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
