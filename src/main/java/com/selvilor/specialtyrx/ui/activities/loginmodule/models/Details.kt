/*
 * Groups a Cacheobject, a cache type string and Patientdetails in one mutable record.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class Details(
   var cacheobject: Cacheobject,
   var cachetype: String,
   var patientdetails: Patientdetails
)
