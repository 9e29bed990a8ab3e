package j9

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo

/**
 * The scheduler screen's state: the header texts of the picked day and week, the slots, and the
 * picked slot (Confirm is enabled once there is one).
 */
class AppointmentViewModel(lpAppointmentInfo: LPAppointmentInfo) : ViewModel() {
    val title = MutableLiveData<String>()
    val date = MutableLiveData<String>()
    val weekDate = MutableLiveData<String>()
    val slots: LiveData<List<AppointmentSlot>> = MutableLiveData(lpAppointmentInfo.slots)
    val selectedSlot: LiveData<AppointmentSlot?> = lpAppointmentInfo.selectedSlot
    val confirmEnabled: LiveData<Boolean> = selectedSlot.map { it != null }

    fun setHeaderTexts(headerText: String, weekHeaderText: String, availableHeaderText: String) {
        date.value = headerText
        weekDate.value = weekHeaderText
        title.value = availableHeaderText
    }

    fun setWeekHeader(weekHeaderText: String) {
        weekDate.value = weekHeaderText
    }
}

class AppointmentViewModelFactory(private val lpAppointmentInfo: LPAppointmentInfo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppointmentViewModel(lpAppointmentInfo) as T
}
