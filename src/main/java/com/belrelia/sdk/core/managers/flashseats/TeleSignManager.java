package com.belrelia.sdk.core.managers.flashseats;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.flashseats.PhoneVerificationType;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.events.flashseats.OnPhoneVerificationListener;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpClientFactory;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Phone verification: a code is made on the device and sent to the phone by the SMS/voice code
 * service; the member then types it in and it is checked here.
 */
public class TeleSignManager {

    private static TeleSignManager instance;
    private final SecureRandom random = new SecureRandom();
    private Integer pendingCode;

    public static synchronized TeleSignManager getInstance() {
        if (instance == null) {
            instance = new TeleSignManager();
        }
        return instance;
    }

    public void validatePhoneVerificationCode(String phoneNumber, PhoneVerificationType type, final OnPhoneVerificationListener listener) {
        final int code = 10000 + random.nextInt(90000);
        Map<String, Object> body = new HashMap<>();
        body.put("phone_number", phoneNumber);
        body.put("verify_code", String.valueOf(code));
        String channel = type == PhoneVerificationType.VoiceCall ? "call" : "sms";
        Settings settings = Settings.getInstance();
        HttpClientFactory.create(settings.getApiHost(settings.getApiEnvironment()) + "/telesign/v1/verify/")
                .post(channel, null, UserManager.json(body), false, String.class, new HttpClientCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        pendingCode = code;
                        listener.onPhoneVerificationSucess();
                    }

                    @Override
                    public void onFailure(NetworkException e) {
                        pendingCode = null;
                        listener.onPhoneVerificationFailure(BaseResonseModel.getGenericResponse());
                    }
                });
    }

    /** True for the code last sent; a code is good once. */
    public boolean isValidCode(int code) {
        boolean valid = pendingCode != null && pendingCode == code;
        if (valid) pendingCode = null;
        return valid;
    }
}
