/*
 * A Hilt-injected view model that holds a login repository, two string resources read through the
 * app singleton, its own class name, and a coroutine scope built on a job it owns.
 */
package com.selvilor.specialtyrx.ui.activities

import androidx.lifecycle.ViewModel
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.login.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@HiltViewModel
class RefreshViewModel @Inject constructor(
    val mfaRepository: LoginRepository
) : ViewModel() {
    val mfaApiKey: String =
        SpecialtyRxApp.getInstance().getString(R.string.mfa_x_api_key)
    val clientSecret: String =
        SpecialtyRxApp.getInstance().getString(R.string.client_secret)
    val className = RefreshViewModel::class.java.getCanonicalName()
    /**
     * The scope below captures this job once, at construction. Assigning a new job later does not
     * change the scope's context. Cancelling the original job cancels work launched in the scope.
     */
    var job: CompletableJob = Job()
    /**
     * The context is the job plus the IO dispatcher; work launched here is not tied to
     * viewModelScope.
     */
    val scope: CoroutineScope = CoroutineScope(job + Dispatchers.IO)
}
