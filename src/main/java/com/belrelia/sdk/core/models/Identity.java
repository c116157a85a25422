package com.belrelia.sdk.core.models;

import java.util.Map;

/**
 * This device's identity with the AXS identity API.
 */
public class Identity extends BaseModel implements Cloneable {

    private String axsAppId;
    private String clientId;
    private String type;
    private String deviceName;
    private String operatingSystem;
    private String appVersion;
    private String carrier;
    private String deviceToken;
    private Integer userId;
    private Map<String, String> externalIdentity;

    public String getAxsAppId() {
        return axsAppId;
    }

    public void setAxsAppId(String axsAppId) {
        this.axsAppId = axsAppId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setExternalIdentity(Map<String, String> externalIdentity) {
        this.externalIdentity = externalIdentity;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
