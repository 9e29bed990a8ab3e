package app.utils

import android.content.Context
import com.squareup.picasso.Picasso

/**
 * The SDK's one Picasso instance, built on the application context at first use.
 */
object PicassoProvider {
    private var picasso: Picasso? = null

    @Synchronized
    fun getPicasso(context: Context): Picasso =
        picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }
}
