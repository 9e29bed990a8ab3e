/*
 * Holds the cp field nested under data, which defaults to DEFAULT_CP_VALUE when none is given.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

import androidx.annotation.Keep

/*
{
 	"data": {
 	        "cp": "555555555"
 	}
}*/

@Keep
data class GuestTokenRequestData(
    var cp: String = DEFAULT_CP_VALUE
) {
    companion object {
        const val DEFAULT_CP_VALUE = "555555555"
    }
}
