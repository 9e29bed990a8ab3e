package com.evdedex.infra.auth;

import app.request2.NameValueBuilder;

import authentication.AuthType;

import java.util.List;

/**
 * How the host authenticates its consumer: the type, the host's auth code or JWT, the redirect
 * URI of a code flow, and custom name-value pairs sent with the SDK's requests.
 */
public class LPAuthenticationParams {
    public AuthType authType;
    public String authKey;
    public String hostAppJwt;
    public String hostAppRedirectUri;
    public List<NameValueBuilder> customHeaders;

    public LPAuthenticationParams(AuthType authType) {
        this.authType = authType;
    }

    public String getAuthKey() {
        return authKey;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public List<NameValueBuilder> getCustomHeaders() {
        return customHeaders;
    }

    public String getJwt() {
        return hostAppJwt;
    }

    public String getHostAppRedirectUri() {
        return hostAppRedirectUri;
    }
}
