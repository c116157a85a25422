package com.belrelia.sdk.core.managers;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.models.Identity;
import com.belrelia.sdk.core.models.Location;

import java.util.Map;

public interface IdentityManager {
    void initialize(Callback callback);

    void registerForPushNotifications(String deviceToken, Callback callback);

    void updateIdentity(Identity identity, Callback callback);

    void linkIdentity(int userId, Callback callback);

    void linkExternalIdentity(Map<String, String> externalIdentity);

    void updateLocationForIdentity(Location location, Callback callback);
}
