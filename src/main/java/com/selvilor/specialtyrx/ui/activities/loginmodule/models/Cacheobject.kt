/*
 * A class with no members, used as a field type in Details.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.models

class Cacheobject
