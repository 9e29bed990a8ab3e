package com.selvilor.specialtyrx.ui.activities

import androidx.lifecycle.ViewModel
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.repository.login.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import le.c1_2
import le.i0_2

@HiltViewModel
class RefreshViewModel @Inject constructor(
    val mfaRepository: LoginRepository
) : ViewModel() {
    /**
     * Both values are read once from app resources, when the view model is built, so later
     * resource changes are not picked up.
     */
    val mfaApiKey: String =
        SpecialtyRxApp.getInstance().getString(R.string.mfa_x_api_key)
    val clientSecret: String =
        SpecialtyRxApp.getInstance().getString(R.string.client_secret)
    val className = RefreshViewModel::class.java.getCanonicalName()
    /**
     * Every coroutine started in scope is a child of this job, so cancelling the job stops all of
     * them together.
     */
    var job: CompletableJob = c1_2.b(null, 1, null)
    /**
     * The context is the job plus the dispatcher from i0_2.c(); work launched here is not tied to
     * viewModelScope.
     */
    val scope: CoroutineScope = CoroutineScope(job + i0_2.c())
}
