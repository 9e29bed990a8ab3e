/*
 * Fetches the account's connector list from the acCdnDomain host and saves, under
 * step_up_connector_id in preferences, the id of the first connector usable for step-up
 * authentication. When the brand config exists and has step-up disabled, execute skips the request
 * and reports success at once. Otherwise the request callback parses the body as a JSON array,
 * picks a connector whose type matches resolveAuthType, and reports success. Request errors and
 * parse errors both end in onConnectorsFailure, which reports the ACCDN_CONNECTORS state with an
 * UNKNOWN error.
 */
package com.evdedex.messaging.commands.tasks

import app.connection.ConnectionError
import app.connection.ConnectionState
import app.controller.AccountsController
import app.errors.ErrorCode
import app.logging.Logger
import app.preferences.PreferenceManager2
import app.request2.AccdnConnectorsRequest
import com.evdedex.infra.ICallback
import com.evdedex.infra.auth.LPAuthenticationParams
import org.json.JSONArray

class AccDnConnectorsTask(val accountsController: AccountsController) : BaseTask() {

    override fun getName(): String {
        return logTag
    }
    
    override fun execute() {
        val brandConfig = accountsController.getBrandConfig(accountId)
        // Only an explicit false skips the request; with a null brand config the comparison is
        // false, so the request still runs.
        if (brandConfig?.isStepUpEnabled == false) {
            callback.onTaskSuccess()
            return
        }

        val params = accountsController.getParameters(accountId)
        val acCdnDomain = accountsController.getConfigValue(accountId, "acCdnDomain")
        Logger.instance.info(logTag, "Starting ACCDNConnectors Task....")
        AccdnConnectorsRequest(acCdnDomain,  accountId, params, object : ICallback<String, Exception>
        {
            override fun onSuccess(t: String?) {
                Logger.instance.info(logTag, "Successfully got connector information: $t")
                try {
                    // A null or empty body saves nothing but still ends in onTaskSuccess.
                    if (t!=null && t.isNotEmpty()){
                        saveStepUpConnectorId(JSONArray(t))
                    }
                } catch ( e: Exception) {
                    // A parse failure reports an error and returns without calling onTaskSuccess,
                    // so the callback receives only one outcome.
                    onConnectorsFailure(e)
                    return
                }
                callback.onTaskSuccess()
            }

            override fun onError(exception: Exception) {
                onConnectorsFailure(exception)
            }

        }).execute()

    }

    /**
     * Scans the array in order and returns right after saving, so only the first matching
     * connector is stored. If none matches, nothing is written and only a warning is logged.
     */
    private fun saveStepUpConnectorId(connectorIdsArray: JSONArray){
        var connectorId : String

        (0 until connectorIdsArray.length()).forEach {
            val connectorObject = connectorIdsArray.getJSONObject(it)
            // Evaluated again for every element, so the auth params are read once per connector.
            val expectedConnectorType = resolveAuthType()
            // A connector qualifies when it has an id and a configuration, its configuration is
            // not the unauthenticated messaging one (by jsMethodName or jsContext), and its type
            // equals the expected type. Example: with only a JWT the expected type is 1, so {id:
            // 7, type: 1, configuration: {}} matches and "7" is saved. getInt on a missing type,
            // or a non-object configuration, throws JSONException into the catch in onSuccess.
            val isValidConnector = connectorObject.has(idKey) &&
                                   connectorObject.has(configurationKey) &&
                                   !((connectorObject.getJSONObject(configurationKey).has(methodNameKey) &&
                                   connectorObject.getJSONObject(configurationKey).getString(methodNameKey)
                                           .equals("lpTag.taglets.unAuthMessaging.lpUnauthFunction")) ||
                                   (connectorObject.getJSONObject(configurationKey).has(contextKey) &&
                                   connectorObject.getJSONObject(configurationKey).getString(contextKey)
                                           .equals("lpTag.taglets.unAuthMessaging"))) &&
                                   connectorObject.getInt(typeKey) == expectedConnectorType
            if (isValidConnector) {
                // get().toString() turns a numeric id into its decimal text, so 7 is stored as
                // "7".
                connectorId = connectorObject.get(idKey).toString()
                Logger.instance.info(logTag, "Found valid connector id: $connectorId")
                //Saving the connector ID to be used in step-up authentication.
                PreferenceManager2.getInstance().putString("step_up_connector_id", accountId, connectorId)
                return
            }
        }
        Logger.instance.warning(logTag, "Valid auth connector id not found.")
    }

    // Connector type expected for the configured authentication: 2 with an auth key, 1 with a JWT, else -1.
    private fun resolveAuthType (): Int {
        val lpAuthenticationParams : LPAuthenticationParams? =
                accountsController.getAuthParams(accountId)

        // If both an auth key and a JWT are set, the auth key wins and 2 is returned. Null params
        // make both checks see null as empty and fall to -1.
        return if (!lpAuthenticationParams?.getAuthKey().isNullOrEmpty())
        {
            2
        }
        else if (!lpAuthenticationParams?.getJwt().isNullOrEmpty())
        {
            1
        }
        else
        {
            -1
        }
    }

    /**
     * The only error path, shared by request failures and JSON parse failures; it logs the
     * exception and forwards it to the task callback.
     */
    private fun onConnectorsFailure(ex: Exception){
        Logger.instance.error(logTag, ErrorCode.ERR_00000164, "Failed to get connector information: $ex")
        callback.onTaskError(
            ConnectionState.ACCDN_CONNECTORS,
            ConnectionError.UNKNOWN,
            ex
        )
    }

    companion object {
        private val logTag = "ACCDNConnectorsTask"

        private const val configurationKey : String = "configuration"
        private const val idKey : String = "id"
        private const val methodNameKey : String = "jsMethodName"
        private const val contextKey : String = "jsContext"
        private const val typeKey : String = "type"
    }

}
