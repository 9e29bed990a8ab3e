/*
 * Runs one authentication exchange against an identity endpoint for a brand and reports the
 * outcome through an AuthCallBack. authenticate picks a path from the auth type. buildRequest
 * pairs a URL from generateIdpRequestUrl with a body from buildRequestBody and attaches a response
 * callback, and sendGeneralRequest adds headers and a timeout before handing the request to
 * RequestExecutor. The mutable flags anonymous and stepUp are shared across calls, so one response
 * can trigger a follow-up request: an idToken fetch is followed by an UN_AUTH token request, and a
 * step-up saves a fresh token and then retries AUTH. Tokens persist in AppPreferences keyed by
 * brandId, and failures funnel into sendErrorCallback.
 */
package app.request2

import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.auth.AuthSuccess
import app.errors.ErrorCode
import app.http.body.JsonEntity
import app.http.executor.RequestExecutor
import app.http.request.PostRequest
import app.jwt.JwtParser
import app.logging.Logger
import authentication.AuthType
import app.model.AuthFailureReason
import app.preferences.AppPreferences
import com.evdedex.infra.ICallback
import com.evdedex.infra.auth.LPAuthenticationParams
import com.evdedex.infra.callbacks.AuthCallBack
import com.evdedex.infra.network.http.HttpException
import org.json.JSONObject
import result.FailedResult
import java.net.HttpURLConnection
import java.net.UnknownHostException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * authParams decides the auth type, and null means UN_AUTH. useLpJwt switches AUTH to the
 * app-scoped URL and adds the stored JWT to its body. connectorId must be non-empty for step-up to
 * run.
 */
class AuthRequest(
    private val applicationContext: Context,
    private val brandId: String,
    private val domain: String?,
    private val authParams: LPAuthenticationParams?,
    private val sdkVersion: String?,
    private val customHeaders: List<NameValueBuilder>?,
    private val connectorId: String?,
    private val appId: String?,
    private val useLpJwt: Boolean,
    private val callback: AuthCallBack?
) {

    /**
     * Set by cancel and reset by authenticate. It is checked only in sendGeneralRequest and
     * handleSuccess, so it stops new sends and success reports within this class.
     */
    private var cancelled = false
    /**
     * While true, the next UN_AUTH request goes to the anonymous authorize URL to obtain an
     * idToken. It is cleared when that token arrives or when an UN_AUTH response fails.
     */
    private var anonymous = false
    /**
     * Set by refreshUnAuthToken and kept through the UN_AUTH requests and the retried AUTH. It is
     * cleared when AUTH succeeds or when the AUTH error path finds it set.
     */
    private var stepUp = false

    // Sends general HTTP request.
    private fun sendGeneralRequest(request: PostRequest?) {
        // A null request here means buildRequest found no AUTH body, and buildRequestBody has
        // already sent the error callback.
        if (request == null || cancelled) {
            return
        }
        // customHeaders are attached as query parameters, not as HTTP headers.
        request.queryParams = customHeaders
        Logger.debug(TAG, "sendGeneralRequest: IDP request url : " + request.url)
        request.timeout = HTTP_POST_REQUEST_TIMEOUT_MS
        addRequestHeaders(request)
        RequestExecutor.execute(request)
    }

    /**
     * A null token is ignored. An empty string is stored as-is.
     */
    private fun saveJwt(jwt: String?) {
        jwt?.let {
            AppPreferences.getInstance(applicationContext).putJwt(brandId, it)
        }
    }

    /**
     * A null token is ignored. The UN_AUTH error path passes an empty string to clear the saved
     * idToken.
     */
    private fun saveIdToken(idToken: String?) {
        idToken?.let {
            AppPreferences.getInstance(applicationContext).putIdToken(brandId, it)
        }
    }

    private fun addRequestHeaders(request: PostRequest) {
        request.addHeader(X_LP_SDK_VERSION_HEADER_NAME, sdkVersion)
        request.addHeader(X_LP_SDK_PLATFORM_HEADER_NAME, OS_NAME)
        request.addHeader(X_LP_SDK_PLATFORM_VERSION_HEADER_NAME, Build.VERSION.SDK_INT.toString())
        request.addHeader(X_LP_SDK_DEVICE_HEADER_NAME, Build.MODEL)
        // Newlines are stripped from brandId so the header value stays on a single line.
        request.addHeader(X_LP_SDK_APP_NAME_HEADER_NAME, brandId.replace("\n", ""))
    }

    // Sends a JWT/idToken/auth_key request and returns back the auth callback.
    fun authenticate() {
        // Get authentication type from the authentication params
        val consumerType = if (authParams != null) authParams.getAuthType() else AuthType.UN_AUTH
        // Resetting here lets an instance that was cancelled earlier run again.
        cancelled = false
        // consumerType is null only when authParams returns a null type. The else branch below
        // also marks types other than the three handled ones as unknown.
        var isUnknownConsumer = consumerType == null

        when (consumerType) {
            AuthType.AUTH -> {
                // With useLpJwt, the AUTH body must carry the stored JWT. If none is stored,
                // step-up fetches one through UN_AUTH and AUTH is sent later from the success
                // callback, not from here.
                if (useLpJwt) {
                    val jwt = readJwt()
                    // Refresh UnAuth token if LP jwt is missing
                    if (TextUtils.isEmpty(jwt)) {
                        refreshUnAuthToken(Exception("Missing authentication token."))
                        return
                    }
                }
            }
            AuthType.UN_AUTH -> {
                // UN_AUTH starts at the anonymous authorize URL. The token that comes back is
                // saved as the idToken before the connector request is sent.
                anonymous = true
            }
            // ANONYMOUS needs no setup. It gets no body and the signup URL.
            AuthType.ANONYMOUS -> {
            }
            null -> {
            }
            else -> {
                isUnknownConsumer = true
            }
        }

        // If unknown authentication type: return error
        if (consumerType == null || isUnknownConsumer) {
            val exception =
                Exception("authenticate: Unknown authentication type found: $consumerType.")
            Logger.error(
                TAG,
                ErrorCode.ERR_0000013B,
                "authenticate: Unknown authentication type found: $consumerType."
            )
            sendErrorCallback(exception, AuthFailureReason.AUTH_INVALID)
            return
        }

        Logger.info(
            TAG,
            "authenticate: Send request to authenticate. Consumer type: $consumerType"
        )
        // Create HTTP request
        val callback = buildRequest(consumerType)
        // Send request to IDP
        sendGeneralRequest(callback)
    }

    fun cancel() {
        cancelled = true
    }

    // Generates the unauth, auth, or authKey request URL based on the auth type.
    private fun generateIdpRequestUrl(authType: AuthType?): String? {
        try {
            when (authType) {
                AuthType.AUTH -> return if (useLpJwt) {
                    String.format(LP_JWT_REQUEST_URL, domain, brandId, appId, "authenticate")
                } else {
                    String.format(IDP_AUTH_REQUEST_URL, domain, brandId, "authenticate")
                }
                AuthType.ANONYMOUS, null -> {}
                // The anonymous flag decides the URL: the authorize URL fetches an idToken, while
                // the connector URL exchanges that idToken for a token.
                AuthType.UN_AUTH -> return if (anonymous) {
                    String.format(AUTHORIZE_ANONYMOUS_CONSUMER_URL, domain, brandId)
                } else {
                    String.format(LP_JWT_REQUEST_URL, domain, brandId, connectorId, "authenticate")
                }
                else -> {}
            }
            // ANONYMOUS, null and any other type fall through to the signup URL.
            return String.format(IDP_UN_AUTH_WITH_CONNECTOR_REQUEST_URL, domain, brandId, "signup")
        } catch (e: Exception) {
            val exception = Exception("generateIdpRequestUrl: Failed to generate IDP request URL. $e")
            Logger.errorWithThrowable(
                TAG, ErrorCode.ERR_0000013E, "generateIdpRequestUrl: Failed to generate IDP request URL. ", e
            )
            // A formatting failure is reported as CLIENT, and the null URL is still passed to
            // PostRequest.
            sendErrorCallback(exception, AuthFailureReason.CLIENT)
            return null
        }
    }

    private fun readJwt(): String? {
        // The empty-string default makes a missing JWT look the same as an empty one to the
        // TextUtils.isEmpty check in authenticate.
        return AppPreferences.getInstance(applicationContext).getJwt(brandId, "")
    }

    // Builds the IDP request for the given consumer type.
    private fun buildRequest(consumerType: AuthType): PostRequest? {
        val request = PostRequest(generateIdpRequestUrl(consumerType))
        val body = buildRequestBody(consumerType)
        // For UN_AUTH without a saved idToken, and for ANONYMOUS, the request is sent with no
        // body. Only AUTH treats a missing body as fatal.
        if (body != null) {
            request.body = JsonEntity(body)
        } else if (consumerType == AuthType.AUTH) {
            // Abort request to IDP if request is Auth and body is null.
            return null
        }
        request.callback = object : ICallback<String, Exception> {
            // The response is parsed as a JSON object, and which field holds the token depends on
            // consumerType. The callback is built per type, so each follow-up request gets its
            // own.
            override fun onSuccess(jwt: String?) {
                Logger.debug(TAG, "onSuccess " + Logger.maskValue(jwt))
                // An empty response ends the exchange silently: neither onConsumerReady nor
                // onError is called.
                if (TextUtils.isEmpty(jwt)) {
                    // Do nothing if jwt is empty.
                    return
                }

                try {
                    val jsonObject = JSONObject(jwt!!)
                    val retrievedToken = when (consumerType) {
                        AuthType.AUTH -> {
                            // A successful AUTH ends any step-up, so a later AUTH failure may
                            // refresh again.
                            stepUp = false
                            jsonObject.getString(CAMEL_CASE_TOKEN_RESPONSE_PARAM_NAME)
                        }
                        AuthType.UN_AUTH -> {
                            val token = jsonObject.getString(CAMEL_CASE_TOKEN_RESPONSE_PARAM_NAME)
                            // First leg of UN_AUTH: the token is stored as idToken, and the same
                            // type is rebuilt with anonymous now false. That sends the connector
                            // URL request with the idToken in its body.
                            if (anonymous) {
                                // Retrieved anonymous token:
                                anonymous = false
                                // Save idToken
                                saveIdToken(token)
                                // Request JWT as UnAuth consumer
                                sendGeneralRequest(buildRequest(consumerType))
                                return
                            } else if (stepUp) {
                                // stepUp stays set until the retried AUTH request completes.
                                // Save jwt
                                saveJwt(token)
                                // Request JWT as Auth consumer
                                sendGeneralRequest(buildRequest(AuthType.AUTH))
                                return
                            }
                            // The plain UN_AUTH result is reported directly as the final token.
                            token
                        }
                        else -> jsonObject.getString(JWT_TOKEN_RESPONSE_PARAM_NAME)
                    }
                    handleSuccess(retrievedToken)
                } catch (e: Exception) {
                    Logger.errorWithThrowable(
                        TAG,
                        ErrorCode.ERR_0000013C,
                        "getHttpPostRequest: Failed to parse response: ",
                        e
                    )
                    // Clearing the flag on a parse failure keeps a later request on this instance
                    // off the authorize URL.
                    anonymous = false
                    val exception =
                        Exception("getHttpPostRequest: Failed to parse response")
                    sendErrorCallback(exception, AuthFailureReason.CLIENT)
                }
            }

            override fun onError(exception: Exception?) {
                Logger.debugWithThrowable(
                    TAG, "Error: idp url = " + request.url + ". Exception ", exception
                )
                // Any UN_AUTH failure clears anonymous. A message containing "2001", while an
                // idToken is stored, clears that idToken and reports USER_EXPIRED.
                if (exception != null && consumerType == AuthType.UN_AUTH) {
                    anonymous = false
                    // Check if the saved access token is expired
                    val message = exception.message
                    if (!TextUtils.isEmpty(message) && message != null && message.contains("2001") && !TextUtils.isEmpty(
                            readIdToken()
                        )
                    ) {
                        // Delete access token if it's expired
                        saveIdToken("")
                        sendErrorCallback(exception, AuthFailureReason.USER_EXPIRED)
                        return
                    }
                } else if (exception != null && consumerType == AuthType.AUTH && useLpJwt) {
                    // If stepUp is still set, this AUTH was already the retry after a refresh. The
                    // error is reported rather than refreshing again, which limits step-up to one
                    // attempt per failure.
                    if (stepUp) {
                        // Fail step-up if UnAuth request to get authToken also fails
                        Logger.warning(
                            TAG, "Failed to refresh UnAuth token. Abort step up. $exception"
                        )
                        stepUp = false
                    } else {
                        val httpException = if (exception is HttpException) {
                            exception
                        } else {
                            null
                        }
                        val statusCode = httpException?.getStatusCode()

                        // Extract IDP error code
                        val idpErrorCode = httpException?.let { parseErrorCode(it) }

                        // Retry user authentication if expired
                        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && idpErrorCode == 1012) {
                            refreshUnAuthToken(exception)
                            return
                        }
                    }
                }

                // If error code is unrelated to an expired token, return error
                sendErrorCallback(exception, null)
            }
        }
        return request
    }

    /**
     * Reads internalErrorCode from the JSON error body. A body that is not JSON, or a missing
     * field (optString gives "", which parseInt rejects), yields null.
     */
    private fun parseErrorCode(httpException: HttpException): Int? {
        try {
            val jsonObject = JSONObject(httpException.getResponseBody())
            val errorCodeString = jsonObject.optString(INTERNAL_ERROR_CODE_RESPONSE_PARAM)
            return Integer.parseInt(errorCodeString)
        } catch (ignored: Throwable) {
        }
        return null
    }

    // Builds the JSON body containing either a JWT or authKey.
    private fun buildRequestBody(consumerType: AuthType?): JSONObject? {
        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject()
            when (consumerType) {
                AuthType.AUTH -> {
                    // Get authKey and JWT if applicable
                    val authCode = authParams?.getAuthKey()
                    val idToken = authParams?.getJwt()

                    // Read authCode if it's not empty
                    if (!TextUtils.isEmpty(authCode)) {
                        jsonObject.put(CODE_TOKEN_RESPONSE_PARAM_NAME, authCode)
                        if (useLpJwt) {
                            jsonObject.put(LP_JWT_RESPONSE_PARAM_NAME, readJwt())
                        }
                        if (TextUtils.isEmpty(authParams?.getHostAppRedirectUri())) {
                            // Without a host redirect URI, a fixed default URI is sent.
                            jsonObject.put(REDIRECT_URI_RESPONSE_PARAM_NAME, "https://evdedex.net")
                        } else {
                            jsonObject.put(
                                REDIRECT_URI_RESPONSE_PARAM_NAME, authParams?.getHostAppRedirectUri()
                            )
                        }
                    } else if (!TextUtils.isEmpty(idToken)) {
                        // Read idToken if it's not empty
                        jsonObject.put(ID_TOKEN_RESPONSE_PARAM_NAME, idToken)
                        if (useLpJwt) {
                            jsonObject.put(LP_JWT_RESPONSE_PARAM_NAME, readJwt())
                        }
                    } else {
                        // The error callback is sent here, and the null return then makes
                        // buildRequest return null as well.
                        val exception =
                            Exception("getRequestBody: Failed to authenticate. No JWT nor authKey was provided")
                        sendErrorCallback(exception, AuthFailureReason.AUTH_INVALID)
                        return null
                    }
                }
                // These types carry no body at all.
                null,
                AuthType.ANONYMOUS -> return null
                AuthType.UN_AUTH -> {
                    // Get saved idToken
                    val idToken = readIdToken()
                    // If idToken is not empty, get access token, otherwise return null so that
                    // an idToken is retrieved first.
                    if (!TextUtils.isEmpty(idToken)) {
                        jsonObject.put(ID_TOKEN_RESPONSE_PARAM_NAME, idToken)
                    } else {
                        return null
                    }
                }
                else -> return null
            }
            return jsonObject
        } catch (e: Exception) {
            // JSONObject.put failures end here and are reported as CLIENT, after which null is
            // returned.
            Logger.errorWithThrowable(
                TAG,
                ErrorCode.ERR_0000013D,
                "getRequestBody: Failed to build request body for request of type: $consumerType. ",
                e
            )
            val exception = Exception(
                "getRequestBody: Failed to build request body for request of type: " +
                        consumerType
            )
            sendErrorCallback(exception, AuthFailureReason.CLIENT)
        }
        return null
    }

    private fun readIdToken(): String? {
        // Defaults to null when no idToken is stored.
        return AppPreferences.getInstance(applicationContext).getIdToken(brandId, null)
    }

    // Extracts consumerId and secondaryToken on success.
    private fun handleSuccess(jwt: String?) {
        // After cancel, a successful token is dropped without any callback.
        if (!cancelled) {
            // consumerId and secondaryToken are both read from the returned token by JwtParser and
            // passed along with the token itself.
            val consumerId = JwtParser.extractConsumerId(jwt)
            val secondaryToken = JwtParser.extractSecondaryToken(jwt)

            Logger.debug(TAG, "handleSuccess: Extracted consumerId: " + Logger.maskValue(consumerId))
            callback?.onConsumerReady(
                AuthSuccess(authParams, brandId, consumerId, secondaryToken, jwt)
            )
        }
    }

    private fun refreshUnAuthToken(exception: Exception) {
        Logger.warning(TAG, "Refresh Un Auth token because: $exception")
        // Both flags are set so step-up takes three requests: authorize for an idToken, connector
        // UN_AUTH for a token saved as the JWT, then AUTH with that JWT.
        if (!connectorId.isNullOrEmpty()) {
            stepUp = true
            anonymous = true
            val callback = buildRequest(AuthType.UN_AUTH)
            sendGeneralRequest(callback)
            return
        }

        // Without a connectorId there is no UN_AUTH route, so the original exception is reported
        // as STEP_UP_FAILURE.
        Logger.warning(TAG, "Missing UnAuth connectorId. Abort Step-up")
        sendErrorCallback(exception, AuthFailureReason.STEP_UP_FAILURE)
    }

    /**
     * A non-null failureReason is passed through unchanged. Only a null reason is derived from the
     * exception and HTTP details.
     */
    private fun sendErrorCallback(exception: Exception?, failureReason: AuthFailureReason?) {
        val errorMessage = "sendErrorCallback: Sending error callback. " +
                "(AuthFailureReason: $failureReason)"
        Logger.errorWithThrowable(
            TAG, ErrorCode.ERR_0000013F, errorMessage, exception
        )
        try {
            var httpStatusCode: Int? = null
            var idpErrorCode: Int? = null
            if (exception != null) {
                // Only HttpException supplies a status code and an internal error code. Other
                // exceptions leave both null.
                val httpException = if (exception is HttpException) {
                    exception
                } else {
                    null
                }
                httpStatusCode = httpException?.getStatusCode()

                // Extract IDP error code
                if (httpException != null) {
                    idpErrorCode = parseErrorCode(httpException)
                }
            }

            var updatedFailureReason = failureReason
            if (failureReason == null) {
                // The checks run in order, so certificate and unknown-host failures win before any
                // status code. For example, 599 gives NETWORK, 503 gives IDP_FAILURE, a 401 with
                // code 1012 gives TOKEN_EXPIRED, and anything else gives UNKNOWN.
                updatedFailureReason = if (exception is SSLPeerUnverifiedException) {
                    AuthFailureReason.INVALID_CERTIFICATE
                } else if (exception is UnknownHostException) {
                    AuthFailureReason.CLIENT
                } else if (httpStatusCode == 598 || httpStatusCode == 599) {
                    AuthFailureReason.NETWORK
                } else if (httpStatusCode != null && httpStatusCode >= 500 && httpStatusCode <= 596) {
                    AuthFailureReason.IDP_FAILURE
                } else if (idpErrorCode == 1012) {
                    AuthFailureReason.TOKEN_EXPIRED
                } else {
                    AuthFailureReason.UNKNOWN
                }
            }
            callback?.onError(FailedResult(updatedFailureReason, exception, httpStatusCode))
        } catch (e: Exception) {
            // A failure while building the result still reaches the callback, as UNKNOWN with the
            // caught exception and no status.
            Logger.errorWithThrowable(
                TAG,
                ErrorCode.ERR_00000140,
                "sendErrorCallback: Failed to send error callback: ",
                e
            )
            callback?.onError(FailedResult(AuthFailureReason.UNKNOWN, e, null))
        }
    }

    companion object {
        private const val TAG = "AuthRequest"

        // Request URLs
        private const val IDP_UN_AUTH_WITH_CONNECTOR_REQUEST_URL =
            "https://%s/api/account/%s/%s?v=1.0"
        private const val IDP_AUTH_REQUEST_URL = "https://%s/api/account/%s/app/default/%s?v=2.0"
        /**
         * Placeholders in order: domain, brandId, then appId for AUTH or connectorId for UN_AUTH,
         * then the action.
         */
        private const val LP_JWT_REQUEST_URL = "https://%s/api/account/%s/app/%s/%s?v=3.0"
        private const val AUTHORIZE_ANONYMOUS_CONSUMER_URL =
            "https://%s/api/account/%s/anonymous/authorize"

        // Response parameters.
        private const val JWT_TOKEN_RESPONSE_PARAM_NAME = "jwt"
        private const val CAMEL_CASE_TOKEN_RESPONSE_PARAM_NAME = "token"
        private const val INTERNAL_ERROR_CODE_RESPONSE_PARAM = "internalErrorCode"

        // Request parameters.
        private const val CODE_TOKEN_RESPONSE_PARAM_NAME = "code"
        private const val ID_TOKEN_RESPONSE_PARAM_NAME = "id_token"
        private const val LP_JWT_RESPONSE_PARAM_NAME = "lp_jwt"
        private const val REDIRECT_URI_RESPONSE_PARAM_NAME = "redirect_uri"

        // Outgoing POST request timeout.
        private const val HTTP_POST_REQUEST_TIMEOUT_MS = 30 * 1000
        private const val OS_NAME = "Android"
        // Custom headers to include in the IDP request.
        private const val X_LP_SDK_VERSION_HEADER_NAME = "sdkVersion"
        private const val X_LP_SDK_PLATFORM_HEADER_NAME = "platform"
        private const val X_LP_SDK_PLATFORM_VERSION_HEADER_NAME = "platformVer"
        private const val X_LP_SDK_DEVICE_HEADER_NAME = "device"
        private const val X_LP_SDK_APP_NAME_HEADER_NAME = "applicationId"
    }

}
