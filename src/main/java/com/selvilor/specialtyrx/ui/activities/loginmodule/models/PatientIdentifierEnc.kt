/*
 * Bundles three mutable strings into one value with generated equals, hashCode and copy.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

data class PatientIdentifierEnc(var sourceSystemKeyValueEnc: String,
                        var sourceSystemKeyValueHash: String,
                        var sourceSystemNameEnc: String)
