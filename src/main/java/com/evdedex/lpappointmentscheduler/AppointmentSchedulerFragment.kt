/*
 * Shows a list of appointment slots built from the LPAppointmentInfo passed in the arguments, and
 * wires a view model's LiveData to the header text, week view, confirm button and slot adapter.
 * While the fragment is started, it locks the activity to its current orientation. Closing
 * restores the orientation that was requested before the first lock. All closing goes through
 * closeScheduler, which either notifies the host's scheduler operations or removes the fragment
 * itself. onCreateView must finish the binding and view-model setup before the observers and views
 * are initialized, because both read the binding, viewModel and adapter.
 */
package com.evdedex.lpappointmentscheduler

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import app.appointments.binding.AppointmentSchedulerFragmentBinding
import appointment.AppointmentSlotAdapter
import i9.AppointmentLogger
import j9.AppointmentViewModel
import j9.AppointmentViewModelFactory

class AppointmentSchedulerFragment : Fragment() {
    private lateinit var appointmentListAdapter: AppointmentSlotAdapter
    private var lpAppointmentInfo: LPAppointmentInfo? = null
    private var viewModelFactory : AppointmentViewModelFactory? = null
    private lateinit var viewModel: AppointmentViewModel

    /**
     * -1 equals SCREEN_ORIENTATION_UNSPECIFIED; mOrientationCaptured marks whether the activity's
     * orientation has been captured yet.
     */
    private var mOldOrientation = -1
    /**
     * Stops the first captured orientation from being overwritten by the locked one when onStart
     * runs again, for example after returning from the background.
     */
    private var mOrientationCaptured = false

    // This property is only valid between onCreateView and onDestroyView.
    private var _binding: AppointmentSchedulerFragmentBinding? = null
    /**
     * Throws if read while _binding is null, which is before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    companion object {
        private var TAG = "AppointmentSchedulerFragment"

        fun getTag() : String{
            return TAG
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = AppointmentSchedulerFragmentBinding.inflate(inflater, container, false)

        // Getting arguments passed to this fragment
        lpAppointmentInfo = arguments?.getParcelable("LPAppointmentInitInfo")
        // Without the info there is nothing to build, and viewModel and the adapter stay
        // uninitialized, so the early return must skip the observer and view setup that read them.
        if (lpAppointmentInfo == null) {
            AppointmentLogger.error(TAG, "LPAppointmentInfo is null. Closing Appointment Scheduler")
            closeScheduler()
            return binding.root
        }

        viewModelFactory = AppointmentViewModelFactory(lpAppointmentInfo!!)
        // The factory passes the info to the view model, and ViewModelProvider scoped to this
        // fragment returns the same instance on later calls while the fragment's store lives.
        viewModel =  ViewModelProvider(this, viewModelFactory!!)[AppointmentViewModel::class.java]

        // Initializing list of appointments which comes under "recyclerView"
        appointmentListAdapter = AppointmentSlotAdapter(appointmentInfo = lpAppointmentInfo!!)
        binding.appointmentList.adapter = appointmentListAdapter
        binding.appointmentList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        // Setting all view model listeners
        addViewModelObservers()

        // Initializing all UI components
        initViews()

        // Job is done. Return the view as a result.
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    override fun onStart() {
        super.onStart()
        holdCurrentOrientation()
    }


    private fun holdCurrentOrientation() {
        val configuration = resources.configuration.orientation
        AppointmentLogger.debug(TAG, "holdCurrentOrientation: config = ${
            if (configuration == ORIENTATION_PORTRAIT)
                "Configuration.ORIENTATION_PORTRAIT"
            else
                "Configuration.ORIENTATION_LANDSCAPE"
        }")

        AppointmentLogger.debug(TAG, "holdCurrentOrientation: old orientation = ${requireActivity().requestedOrientation}")

        // Only the first call records the requested orientation; later calls would otherwise
        // record the locked value set below and restore to it.
        if (!mOrientationCaptured) {
            mOldOrientation = requireActivity().requestedOrientation
            mOrientationCaptured = true
        }

        AppointmentLogger.debug(TAG, "holdCurrentOrientation: Getting old orientation: $mOldOrientation")

        // Any other configuration value leaves the requested orientation unchanged.
        if (configuration == ORIENTATION_PORTRAIT) {
            requireActivity().requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        } else if (configuration == ORIENTATION_LANDSCAPE) {
            requireActivity().requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
        }

    }


    private fun addViewModelObservers() {
        AppointmentLogger.debug(TAG, "addViewModelObservers: Setting LiveData observers")
        viewModel.title.observe(viewLifecycleOwner) {
            binding.headerTitle.text = it
        }

        viewModel.date.observe(viewLifecycleOwner) {
            binding.headerDate.text = it
        }

        viewModel.confirmEnabled.observe(viewLifecycleOwner) {
            // Null values are ignored, so the button keeps its previous state.
            if (it != null) binding.buttonConfirm.isEnabled = it
        }

        viewModel.weekDate.observe(viewLifecycleOwner) {
            binding.weekDateView.text = it
        }

        viewModel.slots.observe(viewLifecycleOwner) {
            if (it != null) {
                appointmentListAdapter.submitList(it)
                // Redraws every row after the list is handed to the adapter.
                appointmentListAdapter.notifyDataSetChanged()
                AppointmentLogger.debug(Companion.getTag(), "Loaded " + it.size + " appointment slots into the view")
            }
        }
    }


    private fun initViews() {
        AppointmentLogger.debug(TAG, "initViews: Initializing views")

        binding.run {
            // Falls back to closing when the fragment has no context, since requireContext would
            // throw.
            if (context != null) {
                appointmentWeekView.initialize(requireContext(), viewModel, lpAppointmentInfo)

                closeButton.setOnClickListener() { closeScheduler() }

                buttonConfirm.setOnClickListener() {
                    // Confirm closes the scheduler in every case, but the host is told about the
                    // slot only when one is selected.
                    val selectedSlot = viewModel.selectedSlot.value
                    if (selectedSlot != null) {
                        AppointmentLogger.info(Companion.getTag(), "Consumer confirmed appointment: $selectedSlot")
                        lpAppointmentInfo?.appointmentSchedulerOperations?.onAppointmentConfirmed(selectedSlot)
                    }
                    closeScheduler()
                }
            }
            else {
                AppointmentLogger.warn(TAG, "initViews: context is null. Closing Appointment Scheduler")
                closeScheduler()
                return
            }
        }
    }


    private fun restoreOriginalOrientation() {
        AppointmentLogger.debug(TAG, "restoreOriginalOrientation: oldOrientation = $mOldOrientation")
        // If onStart never ran, mOldOrientation still holds its initial -1, and that value is
        // written back as is.
        requireActivity().requestedOrientation = mOldOrientation
    }


    private fun closeScheduler() {
        // With no host operations to notify, the fragment removes itself through the activity's
        // fragment manager; otherwise only onAppointmentSchedulerClosed is called and no
        // transaction is made here.
        if ((lpAppointmentInfo == null) || (lpAppointmentInfo?.appointmentSchedulerOperations == null)) {
            val fragmentManager = activity?.supportFragmentManager
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        } else {
            lpAppointmentInfo?.appointmentSchedulerOperations?.onAppointmentSchedulerClosed()
        }

        // Runs on both paths, including the early close from onCreateView before onStart has
        // captured anything.
        restoreOriginalOrientation()
    }
}
