package com.obvitro.cvschat.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.selvilor.specialtyrx.R.id as Id
import com.selvilor.specialtyrx.R.layout as Layout

/**
 * Provides a customized [AlertDialog] with animation.
 *
 * @param context The [Context] that creates this dialog.
 * @property mAnimation The [Animation] used for showing the progress.
 * @property heading The text heading to display above the progress animation.
 */
class CustomProgressDialog(
    context: Context,
    val mAnimation: Animation,
    val heading: String,
) : AlertDialog(context) {
    /**
     * Order matters: the content view must be set before the lookups below, or findViewById
     * returns null and the casts throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain an ImageView anim_image and a TextView sub_heading_1; the casts
        // below fail otherwise.
        setContentView(Layout.animated_progress_dialog)
        (findViewById<View>(Id.anim_image) as ImageView).startAnimation(mAnimation)
        (findViewById<View>(Id.sub_heading_1) as TextView).text = heading
    }
}
