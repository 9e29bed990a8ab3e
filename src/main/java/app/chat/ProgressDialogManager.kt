package app.chat

import android.content.Context
import android.view.animation.AnimationUtils
import com.selvilor.specialtyrx.R

object ProgressDialogManager {

    lateinit var progressDialog: ProgressDialog2

    fun showProgress(context: Context, heading: String): ProgressDialog2 {
        // A showing dialog is dismissed before a new one takes its place.
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        // Each call builds the dialog on the caller's context with the caller's heading.
        val mAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point)
        this.progressDialog = ProgressDialog2(context, mAnimation, heading)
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
