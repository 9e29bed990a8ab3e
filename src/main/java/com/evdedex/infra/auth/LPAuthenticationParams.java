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

    /** The auth code. */
    public String b() {
        return authKey;
    }

    /** The auth type. */
    public AuthType c() {
        return authType;
    }

    /** The custom name-value pairs. */
    public List<NameValueBuilder> d() {
        return customHeaders;
    }

    /** The host's JWT. */
    public String e() {
        return hostAppJwt;
    }

    /** The redirect URI of the code flow. */
    public String f() {
        return hostAppRedirectUri;
    }
}
