/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.selvilor.specialtyrx.ui.activities;

public interface SaveReminderTask {
}
