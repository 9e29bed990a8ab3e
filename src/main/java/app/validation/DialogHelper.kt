/*
 * Builds and shows modal dialogs from an Activity or Context. Two of them inflate custom layouts,
 * fill the title and message TextViews and wire their own buttons; three of them use alert
 * builders with caller-supplied labels and listeners. Each method builds, wires and shows its
 * dialog in one call, and the object holds no state between calls.
 */
package app.validation

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.TextView
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.mvvm.MFAUnlockResetFlowActivity
import com.selvilor.specialtyrx.ui.activities.UnlockResetFlowActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object DialogHelper {
    @Suppress("DEPRECATION")
    fun showErrorDialog(activity: Activity, titleError: String?, messageError: String?, displayUnlockBtn: Boolean, isAccountUnlock: Boolean, enableSelfService: Boolean) {
        val myDialog = Dialog(activity)
        // The no-title feature must be requested before setContentView; requesting it after the
        // content is set throws.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so back presses and outside taps leave it open and only
        // the wired buttons dismiss it.
        myDialog.setCancelable(false)
        myDialog.setContentView(R.layout.custom_dialog_error)
        // requireViewById throws if the layout lacks this id instead of returning null.
        val title = myDialog.requireViewById<TextView>(R.id.title_error)
        title.text = titleError
        val msg = myDialog.requireViewById<TextView>(R.id.msg_error)
        msg.text = messageError
        val cancelBtn = myDialog.requireViewById<TextView>(R.id.cancel_text)
        cancelBtn.text = activity.resources.getString(R.string.close)
        val unlockAcctBtn = myDialog.requireViewById<TextView>(R.id.unlock_account_text)
        unlockAcctBtn.text = activity.resources.getString(R.string.unlock_my_account)
        // GONE rather than INVISIBLE, so the hidden unlock button takes no layout space.
        if (displayUnlockBtn) {
            unlockAcctBtn.visibility = View.VISIBLE
        } else {
            unlockAcctBtn.visibility = View.GONE
        }
        // The intent is built even when the unlock button is hidden. For example,
        // enableSelfService = false targets UnlockResetFlowActivity, and true targets
        // MFAUnlockResetFlowActivity.
        val intent: Intent = if (!enableSelfService) {
            Intent(activity, UnlockResetFlowActivity::class.java)
        } else {
            Intent(activity, MFAUnlockResetFlowActivity::class.java)
        }
        // The UNLOCK_ACCOUNT extra is always set to either true or false, so the started screen
        // never finds it absent.
        if (isAccountUnlock) intent.putExtra("UNLOCK_ACCOUNT", true) else intent.putExtra("UNLOCK_ACCOUNT", false)
        cancelBtn.setOnClickListener { myDialog.dismiss() }
        // Dismisses the dialog first, then launches the chosen flow; the current activity is not
        // finished.
        unlockAcctBtn.setOnClickListener {
            myDialog.dismiss()
            activity.startActivity(intent)
        }
        myDialog.show()
    }

    @Suppress("DEPRECATION")
    fun showCallDialog(activity: Activity, titleError: String?, messageError: String?) {
        val myDialog = Dialog(activity)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setCancelable(false)
        // Same setup as showErrorDialog but with a call button in place of the unlock button.
        myDialog.setContentView(R.layout.custom_call_dialog)
        val title = myDialog.requireViewById<TextView>(R.id.title_error)
        title.text = titleError
        val msg = myDialog.requireViewById<TextView>(R.id.msg_error)
        msg.text = messageError
        val cancelBtn = myDialog.requireViewById<TextView>(R.id.cancel_text)
        cancelBtn.text = activity.resources.getString(R.string.close)
        val call = myDialog.requireViewById<TextView>(R.id.call_account)
        call.text = activity.resources.getString(R.string.call_number)
        cancelBtn.setOnClickListener { myDialog.dismiss() }
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call;
        // this listener leaves the dialog open.
        call.setOnClickListener { activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:1-555-010-0142"))) }
        myDialog.show()
    }

    fun showAlert(context: Context, message: String, title: String, buttonText: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setMessage(message)
        alertDialog.setTitle(title)
        // A null listener means the button just closes the dialog.
        alertDialog.setPositiveButton(buttonText, null)
        alertDialog.show()
    }

    fun showConfirmDialog(context: Context, message: String, title: String?, positiveBtnTxt: String,
                          negativeBtnTxt: String, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?) {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setMessage(message)
        // Skipping a null or empty title avoids an empty title area.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        builder.setPositiveButton(positiveBtnTxt, positiveListener)
        builder.setNegativeButton(negativeBtnTxt, negativeListener)
        builder.show()
    }

    fun showPaddedConfirmDialog(context: Context, message: String, title: String?, positiveBtnTxt: String, negativeBtnTxt: String,
                                positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?) {
        // Uses the platform AlertDialog.Builder rather than the Material builder used by
        // showConfirmDialog.
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setMessage(message)
        if (!title.isNullOrEmpty()) dialogBuilder.setTitle(title)
        // Leading spaces pad the button labels
        dialogBuilder.setPositiveButton("             $positiveBtnTxt", positiveListener)
        dialogBuilder.setNegativeButton("             $negativeBtnTxt", negativeListener)
        dialogBuilder.show()
    }
}
