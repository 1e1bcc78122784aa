/*
 * Plain in-memory holder for a watermark scene's fields, with no database mapping. Five getters
 * (picPath, sid, sceneId, sceneName, sceneText) return an empty string instead of null. The other
 * getters return whatever was last set, including null.
 */
package com.tencent.zebra.util.data.database;

public class WaterMarkSceneItem {
    private String sid;
    private String sceneId;
    private String sceneName;
    private String sceneText;
    private String picPath;
    private String picKeyName;
    private String txtKeyName;
    private String shareTopic;
    /**
     * Kept as a String here, unlike the int mask in WaterMarkItem, so it cannot be compared with
     * WATERMARK_FOR_VIP_ONLY directly.
     */
    private String mask;
    private String onlineURL;

    public final String getOnlineURL() {
        return onlineURL;
    }

    public final void setOnlineURL(String url) {
        onlineURL = url;
    }

    public final String getMask() {
        return mask;
    }

    public final void setMask(String maskStr) {
        mask = maskStr;
    }

    public final String getShareTopic() {
        return shareTopic;
    }

    public final void setShareTopic(String topic) {
        shareTopic = topic;
    }

    public final String getPicKeyName() {
        return picKeyName;
    }

    public final void setPicKeyName(String name) {
        picKeyName = name;
    }

    public final String getTxtKeyName() {
        return txtKeyName;
    }

    public final void setTxtKeyName(String name) {
        txtKeyName = name;
    }

    /**
     * Returns "" when unset, so callers can use the result without a null check. The value stored
     * in the field is still null.
     */
    public String getPicPath() {
        return picPath == null ? "" : picPath;
    }

    public void setPicPath(String path) {
        picPath = path;
    }

    public String getSid() {
        return sid == null ? "" : sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSceneId() {
        return sceneId == null ? "" : sceneId;
    }

    public void setSceneId(String sceneId) {
       this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName == null ? "" : sceneName;
    }

    public void setSceneName(String name) {
        sceneName = name;
    }

    public String getSceneText() {
        return sceneText == null ? "" : sceneText;
    }

    public void setSceneText(String text) {
        sceneText = text;
    }


    /**
     * Every field starts as null. The getters that substitute "" hide that state, but the others
     * expose it.
     */
    public WaterMarkSceneItem() {

    }
}
