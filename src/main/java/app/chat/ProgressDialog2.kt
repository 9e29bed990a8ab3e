/*
 * Shows a progress dialog using the animated_progress_dialog layout, with the given animation
 * running on its image and the given heading as its sub-heading.
 */
package app.chat

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.selvilor.specialtyrx.R

class ProgressDialog2(context: Context, val mAnimation: Animation, val heading: String) :
    AlertDialog(context) {

    /**
     * Runs when the dialog is first shown, so the animation starts then.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.animated_progress_dialog)

        val animImage = findViewById<View>(R.id.anim_image) as ImageView
        animImage.startAnimation(mAnimation)

        val subHeading = findViewById<View>(R.id.sub_heading_1) as TextView
        subHeading.text = heading
    }
}
