package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class ClientConfigsResponse extends BaseResonseModel {

    /**
     * Client name.
     */
    @SerializedName(value = "client_name")
    public String client_name;

    /**
     * Random id.
     */
    @SerializedName(value = "random_id")
    public String random_id;

    /**
     * Client secret.
     */
    @SerializedName(value = "secret")
    public String secret;

    /**
     * Redirect URLs.
     */
    @SerializedName(value = "redirect_uris")
    public ArrayList<String> redirect_uris;

    /**
     * Configurations.
     */
    @SerializedName(value = "configs")
    public String configs;

    /**
     * Extracts the site skin id.
     * @return the site skin id, or "1" if it is not configured.
     */
    public String getSiteConfigId() {
        if (configs != null) {
            // Gson reads JSON numbers into an untyped Map as doubles, so an id of 28 comes back as
            // 28.0.
            Map<String, Object> map = new Gson().fromJson(configs, Map.class);

            if (map != null) {
                Map<String, Object> map2 = (Map<String, Object>) map.get("flashSeats");
                if (map2 != null && map2.get("siteSkinId") != null) {
                    // If "siteSkinId" is missing, the default below is returned.
                    String id = String.valueOf(map2.get("siteSkinId"));
                    // Drops the decimal part Gson adds, for example "28.0" becomes "28".
                    return id.split("\\.")[0];
                }
            }
        }

        return "1";
    }
}
