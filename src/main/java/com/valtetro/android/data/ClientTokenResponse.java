/*
 * Maps a JSON reply that carries a success flag and a client token.
 */
package com.valtetro.android.data;

import org.codehaus.jackson.annotate.JsonProperty;

public final class ClientTokenResponse {
    @JsonProperty("success")
    public boolean success;
    @JsonProperty("client_token")
    public String clientToken;
}
