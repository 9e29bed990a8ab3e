package app.chat

import android.content.Context
import android.view.animation.AnimationUtils
import com.selvilor.specialtyrx.R

object ProgressDialogManager {

    lateinit var progressDialog: ProgressDialog2

    fun showProgress(context: Context, heading: String): ProgressDialog2 {
        // A showing dialog is dismissed but kept, so the returned instance can be shown again.
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        // The first context and heading are captured for good; later calls return the same dialog
        // with its original heading.
        if (!::progressDialog.isInitialized) {
            val mAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point)
            this.progressDialog = ProgressDialog2(context, mAnimation, heading)
            return progressDialog
        }
        return progressDialog
    }

    /**
     * Show failures, such as a finished window, are ignored; before showProgress this throws and
     * is also swallowed.
     */
    fun show() {
        try {
            progressDialog.show()
        } catch (e: Exception) {
        }
    }

    fun dismiss() {
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
