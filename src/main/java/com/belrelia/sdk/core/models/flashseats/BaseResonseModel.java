/*
 * Status and error fields that Gson fills for each flashseats reply extending this class, plus a
 * factory for a fallback error reply.
 */
package com.belrelia.sdk.core.models.flashseats;

import android.content.res.Resources;

import com.belrelia.sdk.core.R;
import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.models.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class BaseResonseModel extends BaseModel {

    @SerializedName(value="ErrorCode")
    public int errorCode;

    @SerializedName(value="ErrorMessages")
    public String[] errorMessages;

    @SerializedName(value="StatusCode")
    public String statusCode;

    @SerializedName(value="StatusDescription")
    public String statusDescription;

    /**
     * Builds an error reply with code 400 and one message from the generic_message resource; the
     * status fields stay null, and resources come from the context held by Settings.
     */
    public static BaseResonseModel getGenericResponse() {
        BaseResonseModel response = new BaseResonseModel();
        response.errorCode = HttpURLConnection.HTTP_BAD_REQUEST;
        Resources resources = Settings.getInstance().getContext().getResources();
        response.errorMessages = new String[]{resources.getString(R.string.generic_message)};
        return response;
    }
}
