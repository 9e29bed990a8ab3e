/*
 * Fetches the account's CSDS values from a QA or production URL chosen by brand id, and fails the
 * task when they differ from what the accounts controller holds. execute brackets the fetch with
 * TaskLifecycle.onCsdsStart and onCsdsEnd. A successful fetch ends in onTaskSuccess only if
 * hasCsdsChanged returns false. Request errors become INVALID_CERTIFICATE for an unverified SSL
 * peer, and a CSDS error otherwise.
 */
package com.evdedex.messaging.commands.tasks

import android.content.Context
import app.connection.ConnectionError
import app.connection.ConnectionState
import app.controller.AccountsController
import app.data.TaskLifecycle
import app.logging.Logger
import app.request2.CsdsRequest
import app.resources3.AppStrings
import com.evdedex.infra.ICallback
import javax.net.ssl.SSLPeerUnverifiedException

class CsdsTask(context: Context, accountsController: AccountsController, brandId: String) : BaseTask() {

    private val accountsController : AccountsController = accountsController
    /**
     * A brandId that starts with "qa" or "le" selects the QA CSDS URL.
     */
    private var serviceUrl: String = if (brandId.startsWith("qa") || brandId.startsWith("le")) {
        context.resources.getString(AppStrings.csds_qa_url)
    } else {
        context.resources.getString(AppStrings.csds_url)
    }

    override fun getName(): String {
        return "CsdsTask"
    }

    override fun execute() {
        Logger.instance.debug(TAG, "Running CSDS task...")
        TaskLifecycle.onCsdsStart()

        val params = accountsController.getParameters(accountId)
        val request = CsdsRequest(serviceUrl, accountId, params, object : ICallback<HashMap<String, String>?, Exception> {
            override fun onSuccess(csdsMap: HashMap<String, String>?) {

                // A change fails the task with the CSDS state even though the fetch itself
                // succeeded.
                val csdsHasChanged = accountsController.hasCsdsChanged(accountId, csdsMap)

                if (csdsHasChanged) {
                    Logger.instance.debug(TAG, "onSuccess: One of the CSDS values had changed. Return error")
                    TaskLifecycle.onCsdsEnd()
                    // callback!! throws if no callback was set before execute.
                    callback!!.onTaskError(ConnectionState.CSDS, ConnectionError.CSDS,
                                Exception("New CSDS values were set."))
                } else {
                    TaskLifecycle.onCsdsEnd()
                    callback!!.onTaskSuccess()
                }
            }

            override fun onError(e: Exception) {
                // This error pair is one that shouldPropagate in ConcurrentTasks reports even when
                // another child has already failed.
                if (e is SSLPeerUnverifiedException) {
                    callback!!.onTaskError(ConnectionState.INVALID_CERTIFICATE,
                                 ConnectionError.INVALID_CERTIFICATE, e)
                } else {
                    callback!!.onTaskError(ConnectionState.CSDS, ConnectionError.CSDS, e)
                }
            }
        })

        request.execute()
    }

    companion object {
        private const val TAG = "CsdsTask"
    }
}
