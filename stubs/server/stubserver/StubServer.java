package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stands in for the pharmacy back end the app talks to (the MFA gateway, the XML services under
 * host_api_base_url, secure chat, the live chat token and web request, the chat engagement
 * lookup, app info, the account-recovery services and the MFA component).
 * One JDK HttpServer on 127.0.0.1, port from the system property stubserver.port (default 18431,
 * the port of the app's base-URL strings). Every reply is computed from {@link State}.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18431;

    // experience ids the app appends to the MFA gateway URL (host_api_mfa_base_url + path + "/v2/")
    static final String EXP_GUEST = "64ddbeb1-9b2a-4c74-8037-e98701f10f2b";
    static final String EXP_LOGIN = "59d81933-9e6b-4b1f-8893-788e5e0d344b";
    static final String EXP_REFRESH = "0ecad10e-2939-4d5d-a27d-b246b9fbdb1f";
    static final String EXP_LOGOUT = "bee34bae-d82c-4a3b-af8c-a222c86b4e0b";
    static final String EXP_OTP_GENERATE = "6497c2a8-b1a3-4f9b-bd7a-7d3d2c21c900";
    static final String EXP_OTP_VALIDATE = "fc35e9fa-78c4-4b34-81f6-4aa299df96a8";
    static final String EXP_DEVICE_AUTH = "YOUR_AUTH_EXPERIENCE_ID";
    static final String EXP_DEVICE_ENROLL = "YOUR_ENROLL_EXPERIENCE_ID";
    static final String EXP_UPDATE_PASSWORD = "YOUR_EXPERIENCE_ID";
    static final String EXP_BALANCE = "b915d806-1dae-40e3-9433-8d343100aeb9";
    static final String EXP_CLIENT_NAME = "380953c7-0a9d-4f58-9377-acb9a1729062";

    // paths of the account-recovery services (strings_server.xml) and the MFA component
    static final String RECOVER = "/apims/user/security/specialty/recover/account/v2/";
    static final String MFA_COMPONENT = "/apims/user-security/v1/mfa/";

    private static StubServer instance;

    private final State state = new State();
    private final Messaging messaging = new Messaging(state);
    private final int port;
    private HttpServer http;
    private Front front;

    private StubServer(int port) { this.port = port; }

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            instance = new StubServer(Integer.getInteger("stubserver.port", DEFAULT_PORT));
            try {
                // the HTTP server sits behind the front, which owns the port (plain, TLS and WebSocket)
                instance.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                instance.front = new Front(instance.port, instance.http.getAddress().getPort(), instance.messaging);
                // the SDK's https/wss calls trust the stand-in's localhost certificate
                System.setProperty("javax.net.ssl.trustStore", Front.keyStore().getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", Front.KEYSTORE_PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                // tests restart the server: a kept-alive connection to the last one must not be reused
                System.setProperty("http.keepAlive", "false");
            } catch (IOException e) {
                if (instance.http != null) instance.http.stop(0);
                instance = null;
                throw new IllegalStateException("stub server cannot listen", e);
            }
            instance.http.createContext("/", instance::handle);
            instance.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            instance.http.start();
        }
        return instance;
    }

    /** Stops the server; the next start() begins with freshly seeded state. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.front.close();
            instance.http.stop(0);
            instance = null;
        }
    }

    public State state() { return state; }

    public int port() { return port; }

    public String baseUrl() { return "http://127.0.0.1:" + port; }

    /** Entry point for a hand run: java stubserver.StubServer (needs org.json on the class path). */
    public static void main(String[] args) {
        System.out.println("stub server on " + start().baseUrl());
    }

    // ---- request plumbing ----

    /** One request as the handlers see it. */
    static final class Call {
        final String method, path, body;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange ex;
        int status = 200;
        String contentType = "application/json";

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        JSONObject json() {
            try {
                return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        Element xml() { return Xml.parse(body); }

        /** The token in a "Bearer x" authorization header or an access_token cookie. */
        String bearerOrCookie() {
            String auth = header("authorization");
            if (auth != null && auth.startsWith("Bearer ")) return auth.substring(7).trim();
            String cookie = header("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("access_token=")) return p.substring("access_token=".length());
                }
            }
            return null;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getRawPath().startsWith("/v1/files/")) {
            fileStore(ex);
            return;
        }
        String reply;
        Call c = new Call(ex);
        try {
            reply = route(c);
        } catch (RuntimeException | JSONException e) {
            c.status = 500;
            c.contentType = "application/json";
            reply = "{\"statusCode\":\"9999\",\"statusDescription\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        if (reply == null) {
            c.status = 404;
            c.contentType = "text/plain";
            reply = "no such endpoint: " + c.method + " " + c.path;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", c.contentType + ";charset=utf-8");
        ex.sendResponseHeaders(c.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String route(Call c) throws JSONException {
        String p = c.path;
        if (p.startsWith("/mfa/auth/v2/")) return mfaAuth(c, p.substring("/mfa/auth/v2/".length()));
        if (p.startsWith("/mfa/client/v2/")) return mfaClient(c, p.substring("/mfa/client/v2/".length()));
        if (p.startsWith(MFA_COMPONENT)) return mfaComponent(c, p.substring(MFA_COMPONENT.length()));
        if (p.startsWith(RECOVER)) return recover(c, p.substring(RECOVER.length()));
        if (p.startsWith("/web/") || p.startsWith("/pharmacy/")) return webPage(c);
        if (p.startsWith(AGENT_PROFILES)) return agentProfile(c, p.substring(AGENT_PROFILES.length()));
        switch (p) {
            case "/specialty/getRXHistoryDetails": return rxHistory(c);
            case "/specialty/placeOrder": return placeOrder(c);
            case "/specialty/getStoreLocations": return storeLocations(c);
            case "/specialty/getAddressSuggestions": return addressSuggestions(c);
            case "/specialty/getFavoriteStores": return favouriteStores(c);
            case "/specialty/manageFavoriteStores": return manageFavourites(c);
            case "/specialty/refreshToken": return refreshTokenXml(c);
            case "/touchID/devicePreference": return devicePreference(c);
            case "/specialty/deepLinking/validateLink/3.0": return validateLink(c);
            case "/specialty/appInfo": return appInfo(c);
            case "/secureChat/1.0/trustedAuthenticate": return trustedAuthenticate(c);
            case "/secureChat/1.0/badgeCount": return badgeCount(c);
            case "/SPLAGPv1/liveChat/token/v1": return liveChatToken(c);
            case "/monitoring/api/engagement": return engagement(c);
            case "/csdr/account/" + CHAT_ACCOUNT + "/service/baseURI.json": return csds(c);
            case "/api/account/" + CHAT_ACCOUNT + "/app/default/authenticate": return idpAuthenticate(c);
            case "/thirdparty-services-0.1/webview": return chatWebview(c);
            case "/SPLAGPv1/patientDetails/getRxHistoryDetails/v7": return rxHistoryJson(c);
            case "/SPLAGPv1/digitalPatientAccount/getChallengeQuestions/v1": return challengeQuestions(c);
            case "/specialty/digitalPatientAccount/updateChallengeAnswer/V1": return updateChallengeAnswer(c);
            case "/specialty/digitalPatientAccount/updateEmail/V1": return updateEmail(c);
            case "/specialty/userAuthentication/unlockUserChallengeQuestions/v1": return unlockQuestions(c);
            case "/SPLAGPv1/userAuthentication/verifyAnswers/v3": return verifyAnswers(c);
            case "/SPLAGPv1/userAuthentication/resetPassword/v1": return resetPasswordXml(c);
            case "/registration/demographic": return registrationDemographic(c);
            case "/registration/validateChoices": return validateChoices(c);
            case "/registration/confirmIdentity": return confirmIdentity(c);
            case "/registration/createAccount": return createAccount(c);
            case "/stub/chat/agentMessage": return agentMessage(c);
            case "/stub/chat/agentStructuredContent": return agentStructuredContent(c);
            case "/stub/chat/agentTyping": return agentTyping(c);
            case "/stub/chat/linkPage": return linkPage(c);
            case "/messaging_history/api/account/" + CHAT_ACCOUNT + "/conversations/consumer/metadata/search": return historyConversations(c);
            case "/messaging_history/api/account/" + CHAT_ACCOUNT + "/conversations/conversation/content/search": return historyMessages(c);
            case "/stub/chat/agentRead": return agentRead(c);
            default: return null;
        }
    }

    // ---- MFA gateway (JSON) ----

    private String mfaAuth(Call c, String exp) throws JSONException {
        JSONObject body = c.json();
        JSONObject data = body.optJSONObject("data");
        if (data == null) data = new JSONObject();
        switch (exp) {
            case EXP_GUEST: {
                String visitor = c.header("x-visitor-id");
                JSONObject r = new JSONObject().put("bfp", state.newKey()).put("bfp_cp", data.optString("cp"))
                        .put("visitorId", visitor == null || visitor.isEmpty() ? state.newKey() : visitor)
                        .put("fpId", state.newKey());
                return ok(new JSONObject().put("response", r));
            }
            case EXP_LOGIN: {
                JSONObject in = data.optJSONObject("inputReq");
                if (in == null) return fault(c, 400, "0002", "Bad request", "DATA_ERROR", "inputReq");
                return "mfa_token".equals(in.optString("grantType")) ? mfaTokenGrant(c, in) : login(c, in);
            }
            case EXP_REFRESH: {
                State.Account a = state.accountForToken(c.bearerOrCookie());
                if (a == null) return fault(c, 401, "0001", "Invalid token", "INVALID_TOKEN", null);
                state.tokens.remove(c.bearerOrCookie());
                JSONObject r = new JSONObject().put("iceTokenId", state.newKey()).put("encId", a.patientId)
                        .put("token", token(state.issueToken(a)));
                return ok(new JSONObject().put("response", r));
            }
            case EXP_LOGOUT: {
                JSONArray tokens = data.optJSONObject("input") == null ? new JSONArray()
                        : data.getJSONObject("input").optJSONArray("tokens");
                boolean any = state.tokens.remove(c.bearerOrCookie()) != null;
                for (int i = 0; tokens != null && i < tokens.length(); i++) {
                    any |= state.tokens.remove(tokens.getJSONObject(i).optString("value")) != null;
                }
                return ok(new JSONObject().put("logout", any));
            }
            case EXP_OTP_GENERATE: {
                JSONObject in = data.optJSONObject("generateOtpInput");
                State.Otp otp = in == null ? null : state.otp(in.optString("mfaOTPSessionKey"));
                if (otp == null) return fault(c, 400, "5002", "Unknown session", "INVALID_SESSION", "mfaOTPSessionKey");
                generate(otp, in.optString("communicationChannelType"));
                JSONObject g = otpGenerated(otp).put("mno", new JSONObject().put("mnoValidationCount", 0)
                        .put("isMnoLastAttempt", false).put("isMnoValidationAllowed", false));
                return ok(new JSONObject().put("generateOtp", g));
            }
            case EXP_OTP_VALIDATE: {
                JSONObject in = data.optJSONObject("validateOtpInput");
                JSONObject v = validate(c, in == null ? null : in.optString("mfaOTPSessionKey"), in == null ? null : in.optString("otp"));
                JSONObject reply = new JSONObject().put("statusCode", v.getString("statusCode"))
                        .put("statusDescription", v.getString("statusDescription"))
                        .put("data", new JSONObject().put("validateOtp", v));
                if (v.has("fault")) reply.put("fault", v.get("fault"));
                return reply.toString();
            }
            case EXP_DEVICE_AUTH: {
                JSONObject in = data.optJSONObject("inputReq");
                String device = in == null ? c.header("x-client-fingerprint-id") : in.optString("deviceId");
                State.Account a = accountOfDevice(device);
                if (a == null) return fault(c, 401, "0001", "Device not enrolled", "DEVICE_NOT_ENROLLED", "deviceId");
                if (a.locked) return fault(c, 401, "0005", "Account locked", "ACCOUNT_LOCKED", null);
                JSONObject r = new JSONObject().put("token", token(state.issueToken(a))).put("additionalData", additional(a));
                return ok(new JSONObject().put("response", r));
            }
            case EXP_DEVICE_ENROLL: {
                State.Account a = state.accountForToken(c.bearerOrCookie());
                if (a == null) return fault(c, 401, "0001", "Invalid token", "INVALID_TOKEN", null);
                JSONObject in = data.optJSONObject("appAuthnEnrollmentInput");
                String device = in == null ? c.header("x-client-fingerprint-id") : in.optString("deviceID");
                if (device == null || device.isEmpty()) return fault(c, 400, "0002", "No device", "DATA_ERROR", "deviceID");
                if (!a.enrolledDevices.contains(device)) a.enrolledDevices.add(device);
                JSONObject r = new JSONObject().put("id", device).put("incrementalKey", String.valueOf(a.enrolledDevices.size()))
                        .put("randomKey", state.newKey()).put("registrationKey", state.newKey()).put("userName", a.email);
                return ok(new JSONObject().put("response", r));
            }
            case EXP_UPDATE_PASSWORD: return updatePassword(c, data);
            default: return fault(c, 404, "0404", "Unknown experience", "UNKNOWN_EXPERIENCE", null);
        }
    }

    private String login(Call c, JSONObject in) throws JSONException {
        State.Account a = state.account(in.optString("userName"));
        if (a == null) return fault(c, 401, "0001", "Invalid credentials", "INVALID_LDAP_CRED", "userName");
        if (a.locked) return fault(c, 401, "0005", "Account locked", "ACCOUNT_LOCKED", "userName");
        if (!a.password.equals(in.optString("password"))) {
            if (++a.failedLogins >= State.MAX_LOGIN_FAILURES) a.locked = true;
            return fault(c, 401, "0001", "Invalid credentials", "INVALID_LDAP_CRED", "password");
        }
        a.failedLogins = 0;
        JSONObject r = new JSONObject().put("additionalData", additional(a)).put("kmsi", "N")
                .put("encId", a.patientId).put("maskUserId", State.mask(a.email)).put("mnoEnabled", "N");
        if (a.mfa) {
            State.Otp otp = state.newOtpSession(a);
            r.put("responseStatusCode", "0003").put("responseStatusDescription", "MFA required")
                    .put("mfaOTPSessionKey", otp.sessionKey).put("communicationDetails", communication(a));
        } else {
            r.put("responseStatusCode", "0000").put("responseStatusDescription", "Success")
                    .put("token", token(state.issueToken(a)));
        }
        return ok(new JSONObject().put("response", r));
    }

    private String mfaTokenGrant(Call c, JSONObject in) throws JSONException {
        String email = state.mfaTokens.remove(in.optString("authCode"));
        State.Account a = state.account(email);
        if (a == null) return fault(c, 401, "0001", "Invalid MFA token", "INVALID_MFA_TOKEN", "authCode");
        JSONObject r = new JSONObject().put("responseStatusCode", "0000").put("responseStatusDescription", "Success")
                .put("token", token(state.issueToken(a))).put("additionalData", additional(a)).put("encId", a.patientId);
        return ok(new JSONObject().put("response", r));
    }

    private String updatePassword(Call c, JSONObject data) throws JSONException {
        State.Account a = state.accountForToken(c.bearerOrCookie());
        if (a == null) return fault(c, 401, "0001", "Invalid token", "INVALID_TOKEN", null);
        JSONObject in = data.optJSONObject("updatePasswordInput");
        if (in == null) return fault(c, 400, "0002", "Bad request", "DATA_ERROR", "updatePasswordInput");
        String current = in.optString("currentPassword"), next = in.optString("newPassword");
        if (isJwe(current) || isJwe(next)) {
            // JWE values are sealed with the app's fixed public key; this server has no private key
            // to open them, so it can only check their form.
            if (!isJwe(current) || !isJwe(next)) return fault(c, 400, "0002", "Bad request", "DATA_ERROR", "newPassword");
            return ok(new JSONObject().put("updatePassword", new JSONObject().put("status", "SUCCESS")));
        }
        if (!a.password.equals(current)) return fault(c, 400, "0001", "Wrong password", "INVALID_LDAP_CRED", "currentPassword");
        if (next.equals(a.password)) return fault(c, 400, "0006", "Password reused", "specialty.resetpasswordservice.LDAP_PASSWORD_IN_HISTORY", "newPassword");
        if (next.length() < 8) return fault(c, 400, "0007", "Weak password", "DATA_ERROR", "newPassword");
        a.password = next;
        return ok(new JSONObject().put("updatePassword", new JSONObject().put("status", "SUCCESS")));
    }

    private String mfaClient(Call c, String exp) throws JSONException {
        State.Account a = state.accountForToken(c.bearerOrCookie());
        if (a == null) return fault(c, 401, "0001", "Invalid token", "INVALID_TOKEN", null);
        if (EXP_BALANCE.equals(exp)) {
            JSONObject history = new JSONObject().put("currentBalanceAmount", a.balance)
                    .put("fsaEligibleAmount", "0.00").put("recentPaymentIndicator", "false")
                    .put("achAuthRequiredInd", "N").put("paymentAllowed", "true");
            JSONObject balance = new JSONObject().put("statusCode", "0000").put("statusDescription", "Success")
                    .put("paymentsHistory", history);
            return ok(new JSONObject().put("getAccountBalance", balance));
        }
        if (EXP_CLIENT_NAME.equals(exp)) {
            JSONObject branding = new JSONObject().put("clientInfo", new JSONObject().put("clientName", a.clientName));
            return ok(new JSONObject().put("getPatientV2", new JSONObject().put("brandingInfos", new JSONArray().put(branding))));
        }
        return fault(c, 404, "0404", "Unknown experience", "UNKNOWN_EXPERIENCE", null);
    }

    // ---- one-time codes: the app's OTP screens and the MFA component ----

    private void generate(State.Otp otp, String channel) {
        otp.code = state.newCode();
        otp.channel = channel;
        otp.generated++;
        otp.attempts = 0;
    }

    private JSONObject otpGenerated(State.Otp otp) throws JSONException {
        return new JSONObject().put("statusCode", "0000").put("statusDescription", "Success")
                .put("mfaOTPSessionKey", otp.sessionKey).put("generatedOTPCount", otp.generated)
                .put("isOtpRegenerationAllowed", otp.generated < 3).put("userConsentNeeded", false);
    }

    /** Checks a code; a wrong one counts an attempt and answers non-2xx with the fault type. */
    private JSONObject validate(Call c, String sessionKey, String code) throws JSONException {
        State.Otp otp = sessionKey == null ? null : state.otp(sessionKey);
        JSONObject v = new JSONObject().put("mfaOTPSessionKey", sessionKey == null ? "" : sessionKey);
        if (otp == null || otp.code == null) {
            c.status = 400;
            return v.put("statusCode", "5002").put("statusDescription", "No code was sent for this session")
                    .put("validatedOTPCount", "0").put("isLastAttempt", true)
                    .put("fault", new JSONObject().put("type", "INVALID_SESSION").put("title", "Unknown session"));
        }
        if (otp.attempts >= State.MAX_OTP_ATTEMPTS) {
            c.status = 400;
            return v.put("statusCode", "5004").put("statusDescription", "Maximum attempts reached")
                    .put("validatedOTPCount", String.valueOf(otp.attempts)).put("isLastAttempt", true)
                    .put("fault", new JSONObject().put("type", "MAX_ALLOWED_VALIDATION").put("title", "Too many attempts"));
        }
        if (!otp.code.equals(code)) {
            c.status = 400;
            if (++otp.attempts >= State.MAX_OTP_ATTEMPTS) return validate(c, sessionKey, code);
            boolean last = otp.attempts == State.MAX_OTP_ATTEMPTS - 1;
            return v.put("statusCode", "5001").put("statusDescription", "The code does not match")
                    .put("validatedOTPCount", String.valueOf(otp.attempts)).put("isLastAttempt", last)
                    .put("fault", new JSONObject().put("type", "OTP_MISMATCH").put("title", "The code does not match"));
        }
        otp.attempts++;
        state.otps.remove(sessionKey);
        String mfaToken = state.newKey();
        state.mfaTokens.put(mfaToken, otp.email);
        return v.put("statusCode", "0000").put("statusDescription", "Success").put("mfaToken", mfaToken)
                .put("mfaBypassToken", state.newKey()).put("validatedOTPCount", String.valueOf(otp.attempts))
                .put("isLastAttempt", false);
    }

    private String mfaComponent(Call c, String op) throws JSONException {
        JSONObject in = c.json();
        if ("otp-generation".equals(op)) {
            State.Otp otp = state.otp(in.optString("mfaOTPSessionKey"));
            if (otp == null) {
                c.status = 400;
                return new JSONObject().put("statusCode", "5002").put("statusDescription", "Unknown session").toString();
            }
            generate(otp, in.optString("communicationChannelType"));
            return otpGenerated(otp).toString();
        }
        if ("otp-validation".equals(op)) {
            return validate(c, in.optString("mfaOTPSessionKey", null), in.optString("otp")).toString();
        }
        return null;
    }

    // ---- account recovery (JSON, apigee_services_url) ----

    private String recover(Call c, String op) throws JSONException {
        JSONObject in = c.json();
        JSONObject r = new JSONObject();
        switch (op) {
            case "user-validation": {
                // failures go out non-2xx; the screen reads statusCode and the first error type
                State.Account a = state.account(in.optString("emailAddress"));
                boolean unlock = "unlock".equals(in.optString("flowType"));
                if (a == null) return fault(c, 400, "5001", "User not found", "specialty.resetpasswordservice.USER_NOT_FOUND_UDB", "emailAddress");
                boolean match = a.dateOfBirth.equals(in.optString("dateOfBirth"))
                        && (!unlock || (a.firstName.equalsIgnoreCase(in.optString("firstName"))
                        && a.lastName.equalsIgnoreCase(in.optString("lastName"))));
                if (!match) return fault(c, 400, "5001", "Details do not match", "specialty.resetpasswordservice.USER_NOT_MATCH_UDB", "dateOfBirth");
                if (a.locked && !unlock) return fault(c, 400, "7702", "Account locked", "ACCOUNT_LOCKED", "emailAddress");
                State.Otp otp = state.newOtpSession(a);
                JSONArray details = new JSONArray()
                        .put(new JSONObject().put("key", "email").put("value", State.mask(a.email)))
                        .put(new JSONObject().put("key", "sms").put("value", State.maskPhone(a.phone)));
                return status(r, "0", "Success").put("firstName", a.firstName)
                        .put("mfaOTPSessionKey", otp.sessionKey).put("communicationDetails", details).toString();
            }
            case "token-validation": {
                String email = state.mfaTokens.remove(in.optString("mfaToken"));
                if (email == null) return fault(c, 400, "5003", "Invalid MFA token", "INVALID_MFA_TOKEN", "mfaToken");
                String key = state.newKey();
                state.clientStateKeys.put(key, email);
                return status(r, "0", "Success").put("clientStateKey", key).toString();
            }
            case "reset-password": {
                State.Account a = state.account(state.clientStateKeys.remove(in.optString("clientStateKey")));
                if (a == null) return fault(c, 400, "5003", "Invalid client state", "INVALID_CLIENT_STATE", "clientStateKey");
                String password = in.optString("password");
                if (password.length() < 8) return fault(c, 400, "7002", "Password does not meet the rules", "DATA_ERROR", "password");
                a.password = password;
                if ("unlock".equals(in.optString("flowType"))) {
                    a.locked = false;
                    a.failedLogins = 0;
                }
                return status(r, "0", "Success").toString();
            }
            default: return null;
        }
    }

    private static JSONObject status(JSONObject r, String code, String desc) throws JSONException {
        return r.put("statusCode", code).put("statusDescription", desc);
    }

    // ---- XML services under host_api_base_url ----

    /** The signed-in account of an XML call (tokenID in the query or the body), or null. */
    private State.Account xmlUser(Call c) {
        String token = c.query.get("tokenID");
        if (token == null) token = Xml.first(c.xml(), "tokenID");
        return state.accountForToken(token);
    }

    private String xml(Call c, String reply) {
        c.contentType = "application/xml";
        return reply;
    }

    private String expired(Call c, String root) {
        return xml(c, Xml.status(root, 3004, "Session expired"));
    }

    private String rxHistory(Call c) {
        State.Account a = xmlUser(c);
        if (a == null) return expired(c, "response");
        List<State.Prescription> list = state.prescriptionsOf(a);
        Xml x = new Xml().open("response").header(0, "Success").open("details")
                .el("readyForRefillCount", readyForRefill(list)).open("rxHistory");
        for (State.Prescription p : list) {
            x.open("rxDetails").el("rxNumber", p.rxNumber).el("drugName", p.drugName).el("dosageForm", p.dosageForm)
                    .el("drugStrength", p.drugStrength).el("availableRefills", p.availableRefills)
                    .el("daysSupply", p.daysSupply).el("rxStatus", p.rxStatus).el("fillStatus", p.fillStatus)
                    .el("UIDisplaySection", p.uiDisplaySection).el("rxIssueDate", p.issueDate)
                    .el("rxExpirationDate", p.expirationDate).el("rxLastFilledDate", p.lastFilledDate)
                    .el("prescriberFirstName", p.prescriberFirstName).el("prescriberLastName", p.prescriberLastName)
                    .el("prescriberPhone", p.prescriberPhone).el("excludedDrugIndicator", "N");
            State.Order o = p.order;
            if (o != null) {
                x.open("shippingInfo").open("trackingDetails").el("trackingNumber", o.number)
                        .el("carrierName", o.storeNumber == null ? "UPS" : "Store")
                        .el("shipmentCarrierKey", o.storeNumber == null ? "UPS" : "STORE")
                        .el("trackingUrl", baseUrl() + "/track/" + o.number).el("carrierPhoneNumber", "8005550199")
                        .end("trackingDetails").el("shipToStoreNumber", o.storeNumber)
                        .el("shipToCity", o.city).el("shipToState", o.state).el("shipToZip", o.zip).end("shippingInfo");
            }
            x.end("rxDetails");
        }
        return xml(c, x.end("rxHistory").end("details").end("response").toString());
    }

    private static int readyForRefill(List<State.Prescription> list) {
        int n = 0;
        for (State.Prescription p : list) if ("Ready for Refill".equals(p.uiDisplaySection)) n++;
        return n;
    }

    private String placeOrder(Call c) {
        State.Account a = xmlUser(c);
        if (a == null) return expired(c, "response");
        Element order = c.xml();
        List<String> rxNumbers = new ArrayList<>();
        for (Element e : Xml.all(order, "prescriptionNo")) rxNumbers.add(e.getTextContent().trim());
        List<State.Prescription> own = state.prescriptionsOf(a);
        List<State.Prescription> chosen = new ArrayList<>();
        for (String rx : rxNumbers) {
            for (State.Prescription p : own) if (p.rxNumber.equals(rx)) chosen.add(p);
        }
        if (chosen.isEmpty() || chosen.size() != rxNumbers.size()) {
            return xml(c, Xml.status("response", 5010, "Unknown prescription"));
        }
        String storeNumber = null;
        Element where = Xml.all(order, "storePickupDetails").isEmpty() ? null : Xml.all(order, "storePickupDetails").get(0);
        if (where != null) {
            storeNumber = Xml.first(where, "storeNumber");
            if (state.store(storeNumber) == null) return xml(c, Xml.status("response", 5011, "Unknown store"));
        } else if (!Xml.all(order, "shippingDetails").isEmpty()) {
            where = Xml.all(order, "shippingDetails").get(0);
        } else {
            return xml(c, Xml.status("response", 5012, "No delivery details"));
        }
        State.Order o = new State.Order(state.nextOrderNumber(), a.patientId, rxNumbers, storeNumber,
                Xml.first(where, "city"), Xml.first(where, "stateCode"), Xml.first(where, "zipCode"));
        o.insurer = Xml.first(order, "insuranceProvider");
        o.physician = Xml.first(order, "physicianName");
        state.orders.add(o);
        for (State.Prescription p : chosen) {
            p.order = o;
            p.fillStatus = "In Process";
            p.uiDisplaySection = "Recent Prescription";
            if (p.availableRefills > 0) p.availableRefills--;
        }
        return xml(c, new Xml().open("response").header(0, "Success").open("details")
                .el("orderNumber", o.number).end("details").end("response").toString());
    }

    private String storeLocations(Call c) {
        String address = c.query.get("address");
        double radius = number(c.query.get("radius"), 10);
        int max = (int) number(c.query.get("maxResults"), 25);
        double[] from = null;
        if (c.query.containsKey("latitude") && c.query.containsKey("longitude")) {
            from = new double[]{number(c.query.get("latitude"), 0), number(c.query.get("longitude"), 0)};
        }
        List<State.Store> found = new ArrayList<>();
        if (from == null && address != null) {
            for (State.Store s : state.stores) if (matches(s, address)) found.add(s);
            if (!found.isEmpty()) from = new double[]{found.get(0).latitude, found.get(0).longitude};
        }
        if (from != null) {
            for (State.Store s : state.stores) {
                if (!found.contains(s) && miles(from, s) <= radius) found.add(s);
            }
            final double[] origin = from;
            found.sort((l, r) -> Double.compare(miles(origin, l), miles(origin, r)));
        }
        if (found.size() > max) found = found.subList(0, max);
        // the store screens read status 8300 as "no locations found"
        if (found.isEmpty()) return xml(c, Xml.status("response", 8300, "No stores found"));
        Xml x = new Xml().open("response", "xmlns:m=\"urn:m\" xmlns:d=\"urn:d\"").header(0, "Success").open("storeDetails");
        for (State.Store s : found) storeProperties(x, s, from == null ? 0 : miles(from, s));
        return xml(c, x.end("storeDetails").end("response").toString());
    }

    private static boolean matches(State.Store s, String address) {
        String a = address.toLowerCase(Locale.US);
        return a.contains(s.zip) || a.contains(s.city.toLowerCase(Locale.US));
    }

    /** Great-circle distance in miles. */
    static double miles(double[] from, State.Store s) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(s.latitude);
        double dLat = lat2 - lat1, dLon = Math.toRadians(s.longitude - from[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double number(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void storeProperties(Xml x, State.Store s, double distance) {
        x.open("entry").open("content").open("m:properties")
                .el("d:EntityID", s.number).el("d:AddressLine", s.address).el("d:Locality", s.city)
                .el("d:AdminDistrict", s.state).el("d:PostalCode", s.zip).el("d:Fs_Phone_Num", s.phone)
                .el("d:Latitude", s.latitude).el("d:Longitude", s.longitude)
                .el("d:__Distance", String.format(Locale.US, "%.2f", distance));
        for (String day : new String[]{"Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun"}) {
            boolean weekend = day.startsWith("S");
            x.el("d:Fs_" + day + "_Hours", weekend ? "09:00 AM - 06:00 PM" : "08:00 AM - 10:00 PM")
                    .el("d:Rx_" + day + "_Hours", weekend ? "10:00 AM - 05:00 PM" : "09:00 AM - 09:00 PM");
        }
        x.el("d:Hr24_Flag", "N").el("d:Rx24_Flag", "N").el("d:CarePlus_Store_Flag", "N").el("d:Drive_Thru", "Y").el("d:Photo_Flag", "Y")
                .el("d:Flu_Flag", "Y").el("d:InStore_Pickup_Flag", "Y").el("d:Min_Clin_Flag", "N")
                .el("d:Rx_Flu_Flag", "Y").el("d:Timezone", "EST").el("d:Store_Type", "R")
                .end("m:properties").end("content").end("entry");
    }

    private String addressSuggestions(Call c) {
        String text = c.query.getOrDefault("searchText", "").toLowerCase(Locale.US).trim();
        Xml x = new Xml().open("response").header(0, "Success").open("details");
        List<String> seen = new ArrayList<>();
        for (State.Store s : state.stores) {
            String name = s.city + ", " + s.state + " " + s.zip;
            if (text.isEmpty() || seen.contains(name) || !name.toLowerCase(Locale.US).contains(text)) continue;
            seen.add(name);
            // each place carries two coordinate pairs (its point and its geocode point); the app reads every second one
            x.open("Address").el("Name", name).open("Point").el("Latitude", s.latitude).el("Longitude", s.longitude).end("Point")
                    .open("GeocodePoint").el("Latitude", s.latitude).el("Longitude", s.longitude).end("GeocodePoint")
                    .el("AdminDistrict", s.state).el("AdminDistrict2", s.county).end("Address");
        }
        return xml(c, x.end("details").end("response").toString());
    }

    private String favouriteStores(Call c) {
        State.Account a = xmlUser(c);
        if (a == null) return expired(c, "response");
        Xml x = new Xml().open("response", "xmlns:m=\"urn:m\" xmlns:d=\"urn:d\"").header(0, "Success").open("favoriteStores");
        for (State.Favourite f : state.favourites(a.patientId).values()) {
            State.Store s = state.store(f.storeNumber);
            if (s == null) continue;
            // the app reads these three before the entry they belong to
            x.open("favoriteStore").el("storeNumber", f.storeNumber).el("userDefinedStoreName", f.name)
                    .el("isDefaultStore", f.isDefault);
            storeProperties(x, s, 0);
            x.end("favoriteStore");
        }
        return xml(c, x.end("favoriteStores").end("response").toString());
    }

    private String manageFavourites(Call c) {
        State.Account a = xmlUser(c);
        if (a == null) return expired(c, "response");
        String number = c.query.get("storeNumber");
        String action = c.query.getOrDefault("action", "");
        if (state.store(number) == null) return xml(c, Xml.status("response", 7800, "Unknown store"));
        if ("addStore".equals(action)) {
            if (state.favourites(a.patientId).containsKey(number)) {
                return xml(c, Xml.status("response", 7804, "Store is already a favorite"));
            }
            state.addFavourite(a.patientId, number, c.query.getOrDefault("storeName", ""),
                    "true".equalsIgnoreCase(c.query.get("defaultStore")));
        } else if ("deleteStore".equals(action)) {
            if (state.favourites(a.patientId).remove(number) == null) {
                return xml(c, Xml.status("response", 7800, "Store is not a favorite"));
            }
        } else {
            return xml(c, Xml.status("response", 7800, "Unknown action"));
        }
        return xml(c, Xml.status("response", 0, "Success"));
    }

    private String refreshTokenXml(Call c) {
        String old = Xml.first(c.xml(), "tokenID");
        if (old == null) old = c.bearerOrCookie();
        State.Account a = state.accountForToken(old);
        if (a == null) return expired(c, "response");
        state.tokens.remove(old);
        String token = state.issueToken(a);
        return xml(c, new Xml().open("response").open("header").el("statusCode", 0).el("statusDesc", "Success")
                .el("tokenID", token).el("access_token", token).el("exp", 900).end("header").end("response").toString());
    }

    private String devicePreference(Call c) {
        Element body = c.xml();
        // serviceParams holds "name=^value" pairs joined by "~^"
        Map<String, String> params = new HashMap<>(c.query);
        String packed = Xml.first(body, "serviceParams");
        for (String pair : packed == null ? new String[0] : packed.split("~\\^")) {
            int eq = pair.indexOf("=^");
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 2));
        }
        State.Account a = state.accountForToken(params.get("tokenID"));
        if (a == null) return expired(c, "response");
        String action = Xml.first(body, "action"), device = params.get("deviceID");
        if (device != null && !device.isEmpty()) {
            if ("enable".equalsIgnoreCase(action)) {
                if (!a.enrolledDevices.contains(device)) a.enrolledDevices.add(device);
            } else if ("disable".equalsIgnoreCase(action)) {
                a.enrolledDevices.remove(device);
            }
        }
        return xml(c, new Xml().open("response").header(0, "Success")
                .el("operationName", params.get("operationName")).end("response").toString());
    }

    private String validateLink(Call c) {
        String xid = Xml.first(c.xml(), "xid");
        State.DeepLink link = xid == null ? null : state.deepLinks.get(xid);
        if (link == null) return xml(c, Xml.status("validateLinkResponse", 4001, "Invalid link"));
        // the app's header reader steps one event past </header>, so a line break must follow it
        return xml(c, new Xml().open("validateLinkResponse").header(0, "Success").text("\n").open("details")
                .open("xidInfo").el("message_id", link.messageId).el("campaign_name", link.campaignName).end("xidInfo")
                .open("memberInfoEnc").el("xidChannel", link.channel).el("sourceSystemKeyValueEnc", xid).end("memberInfoEnc")
                .end("details").end("validateLinkResponse").toString());
    }

    private String challengeQuestions(Call c) {
        // with a signed-in token, the user's own questions are marked "select"
        State.Account a = xmlUser(c);
        Xml x = new Xml().open("getChallengeQuestionsResponse").header(0, "Success").open("details").open("challengeQuestions");
        for (Map.Entry<Long, String> q : State.QUESTIONS.entrySet()) {
            x.open("question").el("questionId", q.getKey()).el("categoryId", 1).el("description", q.getValue())
                    .el("select", a != null && a.answers.containsKey(q.getKey())).end("question");
        }
        return xml(c, x.end("challengeQuestions").end("details").end("getChallengeQuestionsResponse").toString());
    }

    private String updateChallengeAnswer(Call c) {
        State.Account a = xmlUser(c);
        if (a == null) return expired(c, "response");
        Element body = c.xml();
        long id = (long) number(Xml.first(body, "questionId"), -1);
        String answer = decrypt(Xml.first(body, "answerText"));
        if (!State.QUESTIONS.containsKey(id) || answer == null || answer.isEmpty()) {
            return xml(c, Xml.status("response", 6001, "Invalid question or answer"));
        }
        Long old = (long) number(Xml.first(body, "oldQuestionId"), -1);
        a.answers.remove(old);
        a.answers.put(id, answer.toLowerCase(Locale.US));
        return xml(c, Xml.status("response", 0, "Success"));
    }

    private String updateEmail(Call c) {
        State.Account a = xmlUser(c);
        if (a == null) return expired(c, "response");
        String email = decrypt(Xml.first(c.xml(), "emailAddress"));
        if (email == null) email = c.query.get("emailAddress");
        if (email == null || !email.contains("@")) return xml(c, Xml.status("response", 6002, "Invalid e-mail address"));
        if (state.account(email) != null) return xml(c, Xml.status("response", 6003, "E-mail address already in use"));
        String oldKey = a.email.toLowerCase(), newKey = email.toLowerCase();
        a.email = email;
        state.accounts.put(newKey, a);
        state.tokens.replaceAll((t, e) -> e.equals(oldKey) ? newKey : e);
        state.accounts.remove(oldKey);
        return xml(c, Xml.status("response", 0, "Success"));
    }

    private String unlockQuestions(Call c) {
        Element body = c.xml();
        State.Account a = state.account(Xml.first(body, "emailAddress"));
        boolean match = a != null && a.dateOfBirth.equals(Xml.first(body, "dateOfBirth"))
                && a.firstName.equalsIgnoreCase(String.valueOf(Xml.first(body, "firstName")))
                && a.lastName.equalsIgnoreCase(String.valueOf(Xml.first(body, "lastName")));
        // the unlock screen shows its member-not-found text for 8002
        if (!match) return xml(c, Xml.status("response", 8002, "User not found"));
        String token = state.newKey();
        state.unlockTokens.put(token, a.email.toLowerCase());
        Xml x = new Xml().open("response").open("header").el("statusCode", 0).el("statusDesc", "Success")
                .el("tokenID", token).end("header").open("details").el("digitalUserID", a.patientId)
                .el("emailAddress", a.email).open("challengeQuestions");
        for (Long id : a.answers.keySet()) {
            x.open("question").el("questionId", id).el("description", State.QUESTIONS.get(id)).end("question");
        }
        return xml(c, x.end("challengeQuestions").end("details").end("response").toString());
    }

    /** The account of an unlock-flow token (from unlockUserChallengeQuestions), or null. */
    private String unlockToken(Call c) {
        String token = Xml.first(c.xml(), "tokenID");
        return token != null && state.unlockTokens.containsKey(token) ? token : null;
    }

    private String verifyAnswers(Call c) {
        String token = unlockToken(c);
        State.Account a = token == null ? null : state.account(state.unlockTokens.get(token));
        if (a == null) return expired(c, "response");
        Element body = c.xml();
        List<Element> answers = Xml.all(body, "answer");
        if (answers.isEmpty()) return xml(c, Xml.status("response", 6004, "No answer"));
        for (Element e : answers) {
            long id = (long) number(Xml.first(e, "questionId"), -1);
            String given = String.valueOf(decrypt(Xml.first(e, "answerText"))).toLowerCase(Locale.US);
            // the unlock screen reads 2004 (delivered as a response) as a wrong answer
            if (!given.equals(a.answers.get(id))) return xml(c, Xml.status("response", 2004, "Incorrect answer"));
        }
        state.verifiedUnlockTokens.add(token);
        return xml(c, Xml.status("response", 0, "Success"));
    }

    private String resetPasswordXml(Call c) {
        String token = unlockToken(c);
        if (token == null || !state.verifiedUnlockTokens.contains(token)) return expired(c, "response");
        State.Account a = state.account(state.unlockTokens.remove(token));
        state.verifiedUnlockTokens.remove(token);
        Element body = c.xml();
        String password = decrypt(Xml.first(body, "newPassword"));
        if (password == null || password.length() < 8) return xml(c, Xml.status("response", 7002, "Password does not meet the rules"));
        a.password = password;
        // the answered question unlocks the account (the body's token type SPLUNL names the unlock flow)
        a.locked = false;
        a.failedLogins = 0;
        return xml(c, Xml.status("response", 0, "Success"));
    }

    // ---- home: app info, secure chat, rx history (JSON) ----

    private String appInfo(Call c) throws JSONException {
        JSONObject attrs = new JSONObject();
        for (Map.Entry<String, String> f : state.flags.entrySet()) attrs.put(f.getKey(), f.getValue());
        attrs.put("logging", Boolean.parseBoolean(state.flags.getOrDefault("logging", "false")));
        Map<String, String> r = state.release;
        JSONObject details = new JSONObject().put("appVersion", r.get("appVersion")).put("appName", c.query.getOrDefault("appName", "SPECIALTY_ANDROID"))
                .put("type", r.get("type")).put("messageTitle", r.get("messageTitle")).put("messageContent", r.get("messageContent"))
                .put("location", r.get("location"))
                .put("scheduleInfo", new JSONObject().put("message", r.get("scheduleMessage")).put("enable", Boolean.parseBoolean(r.get("scheduleEnabled"))))
                .put("additionalAttribute", attrs).put("featureUpgradeInfo", components(c));
        JSONObject header = new JSONObject().put("statusCode", "0000").put("statusDesc", "Success").put("refId", state.newKey());
        return new JSONObject().put("response", new JSONObject().put("header", header).put("details", details)).toString();
    }

    private String trustedAuthenticate(Call c) throws JSONException {
        State.Account a = state.accountForToken(c.json().optString("tokenID"));
        JSONObject meta = new JSONObject();
        JSONObject payload = new JSONObject();
        if (a == null) {
            meta.put("statusCode", "3004").put("statusDesc", "Invalid token");
        } else {
            String trusted = state.newKey();
            state.trustedTokens.put(trusted, a.email.toLowerCase());
            meta.put("statusCode", "0000").put("statusDesc", "Success");
            payload.put("tokenID", trusted);
        }
        return new JSONObject().put("responseMetaData", meta).put("responsePayloadData", payload).toString();
    }

    private String badgeCount(Call c) throws JSONException {
        String email = state.trustedTokens.get(c.json().optString("tokenID"));
        JSONObject meta = new JSONObject();
        JSONObject payload = new JSONObject();
        if (email == null) {
            meta.put("statusCode", "3004").put("statusDesc", "Invalid token");
        } else {
            int unread = 0;
            for (State.AgentMessage m : state.agentMessages) if (email.equals(m.conversationId) || m.conversationId == null) unread++;
            meta.put("statusCode", "0000").put("statusDesc", "Success");
            payload.put("badgeCount", String.valueOf(unread));
        }
        return new JSONObject().put("responseMetaData", meta).put("responsePayloadData", payload).toString();
    }

    // ---- live chat ----

    /** GET with the signed-in bearer token: a chat JWT (unsigned) for the account and its subject. */
    private String liveChatToken(Call c) throws JSONException {
        State.Account a = state.accountForToken(c.bearerOrCookie());
        if (a == null || state.chatTokenRefused) {
            c.status = 401;
            return new JSONObject().put("error", "invalid_token").toString();
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = new JSONObject().put("alg", "none").put("typ", "JWT").toString();
        String claims = new JSONObject().put("sub", a.patientId).put("iat", System.currentTimeMillis() / 1000)
                .put("jti", state.newKey()).toString();
        String jwt = b64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
        return new JSONObject().put("token", jwt).put("subject", a.patientId).toString();
    }

    /**
     * POST of an engagement lookup (pageId, identities [{consumerId, issuer}], entryPoints,
     * engagementAttributes): the consumer's monitoring session (sessionId, visitorId, pageId, kept
     * per consumer) and, when an entry point has a chat engagement, engagementDetails with the
     * first one (campaignId, engagementId, engagementRevision, contextId, conversationId, status,
     * connectorId).
     */
    private String engagement(Call c) throws JSONException {
        if (!"POST".equals(c.method)) return null;
        JSONObject in = c.json();
        JSONArray entryPoints = in.optJSONArray("entryPoints");
        if (entryPoints == null) {
            c.status = 400;
            return new JSONObject().put("error", "entryPoints missing").toString();
        }
        JSONArray identities = in.optJSONArray("identities");
        String consumer = identities == null || identities.length() == 0 ? ""
                : identities.getJSONObject(0).optString("consumerId", "");
        String[] session = state.monitoringSessions.computeIfAbsent(consumer,
                k -> new String[] {state.newKey(), state.newKey()});
        String pageId = in.isNull("pageId") ? "" : in.optString("pageId");
        JSONObject out = new JSONObject().put("sessionId", session[0]).put("visitorId", session[1])
                .put("pageId", pageId.isEmpty() ? state.newKey() : pageId);
        for (int i = 0; i < entryPoints.length(); i++) {
            State.Engagement e = state.engagements.get(entryPoints.optString(i));
            if (e != null) {
                out.put("engagementDetails", new JSONArray().put(new JSONObject()
                        .put("campaignId", e.campaignId).put("engagementId", e.engagementId)
                        .put("engagementRevision", "1").put("contextId", e.contextId)
                        .put("conversationId", "").put("status", e.status).put("connectorId", "")));
                break;
            }
        }
        return out.toString();
    }

    /** POST of a chat web request (botId, conversationId, userId, message) with its hash as Authorization. */
    private String chatWebview(Call c) throws JSONException {
        JSONObject in = c.json();
        String auth = c.header("Authorization");
        if (auth == null || auth.isEmpty() || in.optString("conversationId").isEmpty()) {
            c.status = 400;
            return new JSONObject().put("error", "bad_request").toString();
        }
        return new JSONObject().put("conversationId", in.optString("conversationId"))
                .put("message", in.optString("message")).put("status", "accepted").toString();
    }

    private String rxHistoryJson(Call c) throws JSONException {
        JSONObject req = c.json().optJSONObject("getRxHistoryDetailsRequest");
        JSONObject ctx = req == null || req.optJSONObject("header") == null ? null
                : req.getJSONObject("header").optJSONObject("serviceContext");
        State.Account a = state.accountForToken(ctx == null ? null : ctx.optString("tokenID"));
        JSONObject header = new JSONObject();
        JSONObject details = new JSONObject();
        if (a == null) {
            header.put("statusCode", "3004").put("statusDescription", "Session expired");
        } else if (!state.prescriptions.containsKey(a.patientId)) { // a new user: no pharmacy record yet
            header.put("statusCode", "ERROR").put("statusDescription", "No prescription record");
        } else {
            header.put("statusCode", "0000").put("statusDescription", "Success");
            details.put("readyForRefillCount", readyForRefill(state.prescriptionsOf(a)));
        }
        return new JSONObject().put("getRxHistoryDetailsResponse", new JSONObject().put("header", header).put("details", details)).toString();
    }

    // ---- JSON pieces ----

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("statusCode", "0000").put("statusDescription", "Success").put("data", data).toString();
    }

    /** A non-2xx gateway error in the shape of ServiceErrorModel / I90ErrorResponse. */
    private static String fault(Call c, int http, String code, String title, String type, String field) throws JSONException {
        c.status = http;
        JSONObject error = new JSONObject().put("type", type).put("title", title);
        if (field != null) error.put("field", field);
        JSONObject fault = new JSONObject().put("type", type).put("title", title).put("moreInfo", "")
                .put("errors", new JSONArray().put(error));
        return new JSONObject().put("source", "stubserver").put("statusCode", code)
                .put("statusDescription", title).put("fault", fault).toString();
    }

    private static JSONObject token(String access) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("issued_at", String.valueOf(now)).put("expires_at", String.valueOf(now + 900))
                .put("expires_in", "900").put("expire_at", String.valueOf(now + 900));
    }

    private static JSONObject additional(State.Account a) throws JSONException {
        return new JSONObject().put("firstName", a.firstName).put("lastName", a.lastName)
                .put("emailAddress", a.email).put("careTeamPatientIndicator", "N")
                .put("dualHBSIndicator", "N").put("lastLoginTs", "2026-12-01T10:00:00Z");
    }

    private static JSONArray communication(State.Account a) throws JSONException {
        return new JSONArray().put(new JSONObject().put("key", "email").put("value", State.mask(a.email)))
                .put(new JSONObject().put("key", "sms").put("value", State.maskPhone(a.phone)));
    }

    private State.Account accountOfDevice(String device) {
        if (device == null || device.isEmpty()) return null;
        for (State.Account a : state.accounts.values()) if (a.enrolledDevices.contains(device)) return a;
        return null;
    }

    /** A compact JWE: five base64url parts whose header names an algorithm. */
    static boolean isJwe(String s) {
        String[] parts = s == null ? new String[0] : s.split("\\.", -1);
        if (parts.length != 5) return false;
        try {
            String header = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
            return new JSONObject(header).has("alg");
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
    }

    /**
     * The app encrypts answers, passwords and e-mail addresses in its XML bodies (ServiceRequest.encrypt):
     * AES-CBC with the API secret of its settings and a zero IV, Base64-encoded. Plain values pass.
     */
    static String decrypt(String value) {
        if (value == null) return null;
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(API_SECRET.getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return value;
        }
    }

    /** The app's api_secret setting (res/values/strings_store.xml). */
    static final String API_SECRET = "local-api-secret";

    // ---- registration (JSON, apigee_services_url + /registration/...) ----

    /**
     * The registration form (and the confirm-identity screen's Rx and quiz steps, which post it
     * again): an e-mail that has an account gets 7707; without an Rx number it answers 0023 (the
     * Rx step); with one, 0000 and a quiz built from the form; after too many failed quizzes 0025.
     */
    private String registrationDemographic(Call c) throws JSONException {
        JSONObject in = c.json();
        String email = in.optString("email").toLowerCase(Locale.US), dob = in.optString("dateOfBirth");
        if (email.isEmpty() || in.optString("firstName").isEmpty() || in.optString("lastName").isEmpty() || dob.length() < 4) {
            return fault(c, 400, "7700", "Identity cannot be verified", "DATA_ERROR", "email");
        }
        if (state.account(email) != null) return fault(c, 400, "7707", "User already exists", "USER_EXISTS", "email");
        State.Registration r = state.registrations.computeIfAbsent(email, k -> new State.Registration(k, state.newKey(), state.newKey()));
        r.firstName = in.optString("firstName"); r.lastName = in.optString("lastName"); r.dateOfBirth = dob; r.phone = in.optString("phoneNumber");
        JSONObject quiz = new JSONObject().put("referenceId", r.referenceId);
        JSONObject out = new JSONObject().put("registrationDetailsInfo",
                new JSONObject().put("appRefNumber", r.appRefNumber).put("quiz", quiz));
        if (r.failedQuizzes >= State.MAX_QUIZ_FAILURES) return status(out, "0025", "Too many attempts").toString();
        if (in.optString("rxNumber").isEmpty()) return status(out, "0023", "Rx number needed").toString();
        r.questionSetId = state.newKey();
        r.rightChoices.clear();
        int year = (int) number(dob.substring(0, 4), 1980);
        JSONArray questions = new JSONArray()
                .put(quizQuestion(r, "1", "Which of these cities have you lived in?", in.optString("city"), "Riverton", "Lakeside"))
                .put(quizQuestion(r, "2", "In which year were you born?", String.valueOf(year), String.valueOf(year + 3), String.valueOf(year - 4)));
        quiz.put("questionSet", new JSONObject().put("questionSetId", r.questionSetId).put("questions", questions));
        return status(out, "0000", "Success").toString();
    }

    private static JSONObject quizQuestion(State.Registration r, String id, String text, String right, String... wrong) throws JSONException {
        JSONArray choices = new JSONArray().put(new JSONObject().put("choiceId", id + "1").put("text", right));
        for (int i = 0; i < wrong.length; i++) choices.put(new JSONObject().put("choiceId", id + (i + 2)).put("text", wrong[i]));
        r.rightChoices.put(id, id + "1");
        return new JSONObject().put("questionId", id).put("text", text).put("choices", choices);
    }

    /** The quiz's answers: a score token that records whether all were right. */
    private String validateChoices(Call c) throws JSONException {
        JSONObject in = c.json();
        State.Registration r = null;
        for (State.Registration x : state.registrations.values()) if (x.appRefNumber.equals(in.optString("transactionId"))) r = x;
        if (r == null || !in.optString("questionSetId").equals(r.questionSetId)) {
            return fault(c, 400, "7711", "Transaction expired", "TRANSACTION_EXPIRED", "transactionId");
        }
        JSONArray answers = in.optJSONArray("answers");
        boolean right = answers != null && answers.length() == r.rightChoices.size();
        for (int i = 0; right && i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            right = String.valueOf(a.opt("choiceId")).equals(r.rightChoices.get(String.valueOf(a.opt("questionId"))));
        }
        r.questionSetId = null;
        r.scoreToken = state.newKey();
        r.scorePassed = right;
        return status(new JSONObject().put("scoreToken", r.scoreToken), "0000", "Success").toString();
    }

    /** The score token of the quiz: verifies the registration, or 7712 (answers not good) counts a failed quiz. */
    private String confirmIdentity(Call c) throws JSONException {
        JSONObject in = c.json();
        State.Registration r = null;
        for (State.Registration x : state.registrations.values()) if (in.optString("scoreToken").equals(x.scoreToken)) r = x;
        if (r == null || !r.referenceId.equals(in.optString("referenceId"))) {
            return fault(c, 400, "7711", "Reference expired", "REFERENCE_ID_TIMEOUT", "referenceId");
        }
        r.scoreToken = null;
        if (!r.scorePassed) {
            r.failedQuizzes++;
            return fault(c, 400, "7712", "Answers do not match", "QUIZ_FAILED", "answers");
        }
        r.verified = true;
        return status(new JSONObject(), "0000", "Identity confirmed").toString();
    }

    /**
     * The account step: the registration whose quiz passed (its reference id is the token) becomes an
     * account with the password and the two security answers, and the token is spent; a token whose
     * quiz did not pass gets 7711, a missing password or answer 7700.
     */
    private String createAccount(Call c) throws JSONException {
        JSONObject in = c.json();
        State.Registration r = null;
        for (State.Registration x : state.registrations.values()) if (x.referenceId.equals(in.optString("tokenId"))) r = x;
        if (r == null || !r.verified || !r.email.equalsIgnoreCase(in.optString("email"))) {
            return fault(c, 400, "7711", "Identity not confirmed", "IDENTITY_NOT_CONFIRMED", "tokenId");
        }
        JSONArray questions = in.optJSONArray("challengeQuestions");
        Map<Long, String> answers = new java.util.LinkedHashMap<>();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (State.QUESTIONS.containsKey(q.optLong("questionId")) && !q.optString("answer").isEmpty()) {
                answers.put(q.optLong("questionId"), q.optString("answer").toLowerCase(Locale.US));
            }
        }
        if (in.optString("password").isEmpty() || answers.size() != 2) {
            return fault(c, 400, "7700", "Password and two security answers needed", "DATA_ERROR", "password");
        }
        State.Account a = state.addAccount(new State.Account(r.email, in.optString("password"), r.firstName, r.lastName,
                String.valueOf(100200600 + state.accounts.size()), r.phone, r.dateOfBirth, false));
        a.answers.putAll(answers);
        state.registrations.remove(r.email);
        return status(new JSONObject(), "0000", "Account created").toString();
    }

    // ---- the app's web pages (config components, payments) ----

    /** The config components as featureUpgradeInfo entries whose ref is a page of this server. */
    private JSONArray components(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : state.components.entrySet()) {
            list.put(new JSONObject().put("name", e.getKey()).put("version", "1").put("showFast", true)
                    .put("ref", "http://" + c.header("Host") + "/web/" + e.getValue()).put("method", "2"));
        }
        return list;
    }

    /**
     * GET of a web page the app opens in WebBasedActivity: plain HTML that sets the app's header
     * through the "native" bridge; the refill page's confirmation offers a medication reminder
     * through the "reminder" bridge.
     */
    private String webPage(Call c) {
        if (!"GET".equals(c.method)) return null;
        c.contentType = "text/html";
        String page = c.path.substring(c.path.lastIndexOf('/') + 1);
        String reminder = !page.equals("refill") ? "" : "<p>Your refill order is placed.</p>"
                + "<button onclick=\"reminder.setMedicationsReminderWithFrequency('"
                + java.time.LocalDate.now().plusDays(2) + "', 'Every Day')\">Set a medication reminder</button>";
        return "<!DOCTYPE html><html><head><title>" + page + "</title></head><body><h1>" + page + "</h1>" + reminder
                + "<script>native.setDefaultHeader('" + page + "', true, false); native.hideLoading();</script>"
                + "</body></html>";
    }

    // ---- messaging back end (the chat SDK) ----

    /** The messaging account of the app's live chat (string live_chat_account_id). */
    static final String CHAT_ACCOUNT = "stand-in-chat-account";

    /** GET of an account's service domains: every service is this server. */
    private String csds(Call c) throws JSONException {
        JSONArray uris = new JSONArray();
        for (String service : new String[] {"idp", "asyncMessagingEnt", "acCdnDomain", "msgHist", "swift"}) {
            uris.put(new JSONObject().put("service", service).put("account", CHAT_ACCOUNT).put("baseURI", "localhost:" + port));
        }
        return new JSONObject().put("baseURIs", uris).toString();
    }

    /**
     * POST of the IDP authentication ({id_token} with the host app's chat JWT): a consumer token
     * (an unsigned JWT whose subject is the consumer id) that opens the messaging socket.
     */
    private String idpAuthenticate(Call c) throws JSONException {
        String idToken = c.json().optString("id_token");
        String subject = null;
        try {
            String[] parts = idToken.split("\\.");
            subject = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).optString("sub", null);
        } catch (RuntimeException | JSONException ignored) {
        }
        if (subject == null || state.chatIdpRefuses) {
            c.status = 401;
            return new JSONObject().put("error", "unauthorized").put("internalErrorCode", "1001").toString();
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = new JSONObject().put("sub", state.newKey()).toString();
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
        state.chatConsumers.put(token, subject);
        return new JSONObject().put("token", token).toString();
    }

    /** POST {text}: the agent writes in the newest conversation; the consumer's open sockets get it. */
    private String agentMessage(Call c) throws JSONException {
        if (!"POST".equals(c.method)) return null;
        try {
            messaging.agentMessage(c.json().optString("text"), c.json().optString("role", "ASSIGNED_AGENT"));
        } catch (java.io.IOException e) {
            c.status = 502;
        }
        return "{}";
    }

    /** POST of the agent's structured content (the JSON body is the content) into the open conversation. */
    private String agentStructuredContent(Call c) throws JSONException {
        if (!"POST".equals(c.method)) return null;
        try {
            messaging.agentStructuredContent(c.json());
        } catch (java.io.IOException e) {
            c.status = 502;
        }
        return "{}";
    }

    /** The consumer whose IDP token is the request's bearer (null: unknown, the request is refused with 401). */
    private String historyConsumer(Call c) {
        String auth = c.header("Authorization");
        String consumer = auth == null || !auth.startsWith("Bearer ") ? null : state.chatConsumers.get(auth.substring(7).trim());
        if (consumer == null) c.status = 401;
        return consumer;
    }

    /** The account's agent profiles, by agent id. */
    static final String AGENT_PROFILES = "/api/account/" + CHAT_ACCOUNT + "/configuration/le-users/users/";

    /** GET of an agent's profile: {id, firstName, nickname, avatarUrl, role}; 404 for an unknown agent. */
    private String agentProfile(Call c, String agentId) throws JSONException {
        String[] agent = state.chatAgents.get(agentId);
        if (agent == null) {
            c.status = 404;
            return "{}";
        }
        return new JSONObject().put("id", agentId).put("firstName", agent[0]).put("nickname", agent[0])
                .put("avatarUrl", agent[1]).put("role", "ASSIGNED_AGENT").toString();
    }

    /** GET of the message history's closed conversations: {total, nextToken:"", conversations:[{conversationId, state}]}. */
    private String historyConversations(Call c) throws JSONException {
        if (historyConsumer(c) == null) return "{}";
        try {
            Thread.sleep(state.chatHistoryDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> conversation : state.chatConversations.entrySet()) {
            if ("CLOSE".equals(conversation.getValue())) list.put(new JSONObject().put("conversationId", conversation.getKey()).put("state", "CLOSE"));
        }
        return new JSONObject().put("total", list.length()).put("nextToken", "").put("conversations", list).toString();
    }

    /**
     * GET of a conversation's messages (?conversationId): {messageEventRecords:[{sequence, dialogId, originatorId,
     * originatorMetadata{role}, serverTimestamp, event{type:ContentEvent, contentType, message}}]}; the consumer's own
     * messages carry the consumer id of the bearer token (its subject).
     */
    private String historyMessages(Call c) throws JSONException {
        String consumer = historyConsumer(c);
        if (consumer == null) return "{}";
        String token = c.header("Authorization").substring(7).trim();
        String consumerId = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).optString("sub");
        JSONArray records = new JSONArray();
        for (int i = 0; i < state.chatMessages.size(); i++) {
            String[] message = state.chatMessages.get(i);
            if (!c.query.getOrDefault("conversationId", "").equals(message[0])) continue;
            boolean own = consumer.equals(message[1]);
            records.put(new JSONObject().put("sequence", i + 1).put("dialogId", message[0]).put("originatorId", own ? consumerId : message[1])
                    .put("originatorMetadata", new JSONObject().put("role", own ? "CONSUMER" : "ASSIGNED_AGENT"))
                    .put("serverTimestamp", System.currentTimeMillis() - 60000L * (state.chatMessages.size() - i))
                    .put("event", new JSONObject().put("type", "ContentEvent").put("contentType", "text/plain").put("message", message[2])));
        }
        return new JSONObject().put("messageEventRecords", records).toString();
    }

    /** POST: the agent reads the newest conversation; the consumer's open sockets get the READ status of its messages. */
    private String agentRead(Call c) throws JSONException {
        if (!"POST".equals(c.method)) return null;
        try {
            messaging.agentRead();
        } catch (java.io.IOException e) {
            c.status = 502;
        }
        return "{}";
    }

    /** POST {typing: true|false}: the agent starts or stops typing (a chat-state push to the consumer's sockets). */
    private String agentTyping(Call c) throws JSONException {
        if (!"POST".equals(c.method)) return null;
        try {
            messaging.agentTyping(c.json().optBoolean("typing"));
        } catch (java.io.IOException e) {
            c.status = 502;
        }
        return "{}";
    }

    /** GET: a small web page whose meta tags give a link preview (Open Graph title, description, image, site name). */
    private String linkPage(Call c) {
        if (!"GET".equals(c.method)) return null;
        c.contentType = "text/html";
        return "<!DOCTYPE html><html><head><title>Specialty pharmacy</title>"
                + "<meta property=\"og:title\" content=\"Refill reminders\">"
                + "<meta property=\"og:description\" content=\"Never miss a refill of your specialty medication.\">"
                + "<meta property=\"og:image\" content=\"/stub/chat/linkPage.png\">"
                + "<meta property=\"og:site_name\" content=\"Specialty Pharmacy\">"
                + "</head><body><p>Refill reminders</p></body></html>";
    }

    /**
     * The messaging file store (its "swift" domain): PUT stores the bytes at the path and GET gives
     * them back, each only with the signature (temp_url_sig) that the socket generated for the path.
     */
    private void fileStore(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] in = ex.getRequestBody().readAllBytes();
        byte[] reply = new byte[0];
        int status;
        if (query == null || !query.equals("temp_url_sig=" + state.chatFileSignatures.get(path))) {
            status = 401;
        } else if ("PUT".equals(ex.getRequestMethod())) {
            state.chatFiles.put(path, in);
            status = 201;
        } else if ("GET".equals(ex.getRequestMethod()) && state.chatFiles.containsKey(path)) {
            reply = state.chatFiles.get(path);
            status = 200;
        } else {
            status = 404;
        }
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }
}
