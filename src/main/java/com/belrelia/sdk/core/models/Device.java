package com.belrelia.sdk.core.models;

/**
 * The device the SDK runs on, as sent to the identity and user APIs.
 */
public class Device extends BaseModel {

    private String id;
    private String type;
    private String name;
    private String os;
    private String appVersion;
    private String pushId;

    public Device(String id, String type, String name, String os, String appVersion) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.os = os;
        this.appVersion = appVersion;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
