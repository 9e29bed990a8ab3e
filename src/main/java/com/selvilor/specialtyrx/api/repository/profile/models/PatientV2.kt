package com.selvilor.specialtyrx.api.repository.profile.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * This class holds the Branding Info from the patient object
 *
 */

@Keep
data class PatientV2(

    @SerializedName("brandingInfos")
    val brandingInfos: List<BrandingInfo>
)
