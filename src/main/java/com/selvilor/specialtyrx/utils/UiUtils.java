/*
 * Provides static UI helpers for a reminder app. It builds AlertDialogs from a
 * CustomDialogInterface callback and can restyle them on show through a ViewStyler, it loads asset
 * typefaces into a soft-reference cache and applies them to fontable views, and it shows the
 * adherence dialog for a due reminder. In the adherence flow, the "took it" button of
 * buildAdherenceDialog ends in launchReminderDetail, and the "missed it" button opens the
 * missed-reason screen. That screen's answer is handled by handleMissedReminder, which also ends
 * in launchReminderDetail. The static analyticsAttributes map is shared state: click handlers
 * write "adherence_attribute" into it, and launchReminderDetail sends the whole map with its
 * "Adherence" event on every call. ViewStyler reads TextStyle, ButtonStyle and ContainerStyle
 * values, and in all of them -1 means leave that property unchanged.
 */
package com.selvilor.specialtyrx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.ui.activities.BaseActivity;
import com.selvilor.specialtyrx.ui.activities.ReminderDetailActivity;
import com.selvilor.specialtyrx.ui.activities.ReminderMissedReasonActivity;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.view.FontableButton;
import com.selvilor.specialtyrx.view.FontableEditText;
import com.selvilor.specialtyrx.view.FontableTextView;

import app.reminder.Reminder;

import app.reminders.ReminderDatabase2;

import app.support.ReminderUtils;

import font.FontableViewFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Every member is static or a static nested type, so the class is used without instances.
 */
public abstract class UiUtils {
    /**
     * Log tag used by the adherence dialog handlers and by ViewStyler.applyBackground.
     */
    public static final String TAG = UiUtils.class.getCanonicalName();

    /**
     * Shared by all callers and never cleared in this class, so a value put under
     * "adherence_attribute" stays until the next put replaces it. It is a plain unsynchronized
     * HashMap that is written from click handlers.
     */
    public static HashMap analyticsAttributes = new HashMap();

    /**
     * Returns the live map rather than a copy, so a caller's put changes what the next
     * launchReminderDetail or close-button event sends.
     */
    public static HashMap getAnalyticsAttributes() {
        return analyticsAttributes;
    }

    /**
     * Passes its arguments unchanged to launchReminderDetail; the "took it" handler reaches the
     * detail screen through this method.
     */
    public static void openReminderDetail(final Context context, final Reminder reminder, final String finalText, final Reminder.ReminderType reminderType) {
        launchReminderDetail(context, reminder, finalText, reminderType);
    }

    /**
     * Contract for the create*Dialog methods. Index 0 of getButtonText is the positive label and
     * must exist; index 1 adds a negative button and index 2 a neutral one; any further entries
     * are ignored. A null or empty title leaves the dialog without a title. Each click callback
     * gets the dialog and the button id exactly as the platform passes them.
     */
    public interface CustomDialogInterface {
        String getTitleText();

        String[] getButtonText();

        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onNeutralClick(DialogInterface dialog, int which);
    }

    /**
     * Reads the platform's ANDROID_ID secure setting through the context's ContentResolver.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Looks up the platform's internal dialog parts by name ("topPanel", "alertTitle",
     * "titleDivider"); getIdentifier returns 0 when a name is unknown, and that part is then
     * skipped. The create methods call this from an OnShowListener because the content views and
     * buttons are only set up once the dialog is shown. If any argument is null, the dialog is
     * returned untouched.
     */
    public static AlertDialog styleDialog(final Context context, final AlertDialog dialog, final ViewStyler viewStyler) {
        if (null != dialog && null != viewStyler && null != context) {
            Button button;
            final int topPanelId = context.getResources().getIdentifier("topPanel", "id", "android");
            if (0 != topPanelId) {
                final View ctrl = dialog.findViewById(topPanelId);
                if (null != ctrl) {
                    // styleContainer always sets visibility, but applies the text style only when
                    // the view is a TextView.
                    viewStyler.styleContainer(context, ctrl);
                }
            }
            final int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            if (0 != alertTitleId) {
                final TextView ctrl2 = (TextView) dialog.findViewById(alertTitleId);
                if (null != ctrl2) {
                    // The title gets the container style, not the message style.
                    viewStyler.styleContainer(context, ctrl2);
                }
            }


            final int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            if (0 != titleDividerId) {
                // No null check here because styleDivider ignores a null view itself.
                viewStyler.styleDivider(context, dialog.findViewById(titleDividerId));
            }

            // android.R.id.message is the standard id of the message TextView, so this needs no
            // name lookup.
            final TextView tv = (TextView) dialog.findViewById(android.R.id.message);
            if (null != tv) {
                viewStyler.styleMessage(context, tv);
            }

            // getButton returns null for a button that was never added; a one-element label array,
            // for example, styles only the positive button.
            if (null != (button = dialog.getButton(DialogInterface.BUTTON_POSITIVE))) {
                viewStyler.stylePositiveButton(context, button);
            }
            if (null != (button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE))) {
                viewStyler.styleNegativeButton(context, button);
            }
            if (null != (button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL))) {
                viewStyler.styleNeutralButton(context, button);
            }
        }
        return dialog;
    }

    /**
     * Resolves the string resource and then builds an unstyled dialog exactly as
     * createDialogFromString does.
     */
    public static AlertDialog createDialogFromResId(final Context context, final int messageResId, final CustomDialogInterface dialogInterface, final boolean showOnCall) {
        return createDialogFromString(context, context.getString(messageResId), dialogInterface, showOnCall);
    }

    public static AlertDialog createStyledDialogFromResId(final Context context, final int messageResId, final CustomDialogInterface dialogInterface, final boolean showOnCall, final ViewStyler viewStyler) {
        return createStyledDialogFromString(context, context.getString(messageResId), dialogInterface, showOnCall, viewStyler);
    }

    /**
     * A null styler makes the OnShowListener do nothing, so the dialog keeps the theme's look.
     */
    public static AlertDialog createDialogFromText(final Context context, final CharSequence message, final CustomDialogInterface dialogInterface, final boolean showOnCall) {
        return createStyledDialogFromText(context, message, dialogInterface, showOnCall, null);
    }

    /**
     * Builds the dialog without showing it; the caller shows it, and styling happens at that
     * moment. Taking a CharSequence allows spanned (formatted) messages.
     */
    public static AlertDialog createStyledDialogFromText(final Context context, final CharSequence message, final CustomDialogInterface dialogInterface, final boolean showOnCall, final ViewStyler viewStyler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //if the title text is not empty, assign it
        if (!TextUtils.isEmpty(dialogInterface.getTitleText()))
            builder.setTitle(dialogInterface.getTitleText());
        builder.setMessage(message)
                .setPositiveButton(dialogInterface.getButtonText()[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogInterface.onPositiveClick(dialog, which);
                    }
                });
        // For example, labels {"OK", "Cancel"} add a positive and a negative button and no neutral
        // one.
        if (dialogInterface.getButtonText().length >= 2) {
            builder.setNegativeButton(dialogInterface.getButtonText()[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogInterface.onNegativeClick(dialog, which);
                }
            });
        }
        if (dialogInterface.getButtonText().length >= 3) {
            builder.setNeutralButton(dialogInterface.getButtonText()[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogInterface.onNeutralClick(dialog, which);
                }
            });
        }
        // showOnCall is used only as the cancelable flag. When it is true, the back key can close
        // the dialog without calling any of the three callbacks; when it is false, a button must
        // be pressed.
        builder.setCancelable(showOnCall);
        final AlertDialog alertDialog = builder.create();
        // Styling waits until show because styleDialog cannot reach the dialog's parts before
        // then.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (null != viewStyler) {
                    styleDialog(context, alertDialog, viewStyler);
                }
            }
        });
        // alertDialog is captured by the listener above, so the listener styles this same
        // instance.
        return alertDialog;
    }

    /**
     * String-message counterpart of createDialogFromText; it passes a null styler, so the theme
     * look stays.
     */
    public static AlertDialog createDialogFromString(final Context context, final String message, final CustomDialogInterface dialogInterface, final boolean showOnCall) {
        return createStyledDialogFromString(context, message, dialogInterface, showOnCall, null);
    }

    /**
     * Same construction as createStyledDialogFromText, taking a String message. A change to the
     * button or title handling in one of the two methods usually has to be made in the other as
     * well.
     */
    public static AlertDialog createStyledDialogFromString(final Context context, final String message, final CustomDialogInterface dialogInterface, final boolean showOnCall, final ViewStyler viewStyler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //if the title text is not empty, assign it
        if (!TextUtils.isEmpty(dialogInterface.getTitleText()))
            builder.setTitle(dialogInterface.getTitleText());
        builder.setMessage(message)
                .setPositiveButton(dialogInterface.getButtonText()[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogInterface.onPositiveClick(dialog, which);
                    }
                });
        if (dialogInterface.getButtonText().length >= 2) {
            builder.setNegativeButton(dialogInterface.getButtonText()[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogInterface.onNegativeClick(dialog, which);
                }
            });
        }
        if (dialogInterface.getButtonText().length >= 3) {
            builder.setNeutralButton(dialogInterface.getButtonText()[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogInterface.onNeutralClick(dialog, which);
                }
            });
        }
        builder.setCancelable(showOnCall);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (null != viewStyler) {
                    styleDialog(context, alertDialog, viewStyler);
                }
            }
        });
        return alertDialog;
    }

    /**
     * Cache keyed by FontFace. The soft references let the garbage collector drop a Typeface under
     * memory pressure, and loadTypeface then creates it again. loadTypeface also locks this table,
     * so checking and filling it is one step.
     */
    public static final Hashtable<FontFace, SoftReference<Typeface>> typefaceCache = new Hashtable<FontFace, SoftReference<Typeface>>();

    /**
     * Each constant names a file under the assets "fonts/" folder. Declaration order matters:
     * applyTypeface turns style ids into faces through fromOrdinal, and the switch in
     * applyFontFromAttributes uses the same 0 to 5 numbering, so reordering the constants changes
     * which font those ids select.
     */
    public static enum FontFace {

        REGULAR("helveticaneue.ttf"), CONDENSED("HelveticaNeueCondensedBold.ttf"), LIGHT(
                "HelveticaNeueLight.ttf"), BOLD("HelveticaNeueBold.ttf"), ROBOTO("Roboto-Regular.ttf"), ROBOTO_BOLD("roboto_bold.ttf");

        public String fontFileName;

        FontFace(final String fontFileNameParam) {
            fontFileName = fontFileNameParam;
        }

        /**
         * Returns a new array in declaration order, the same order values() gives.
         */
        public static FontFace[] getFonts() {
            FontFace[] fonts = {REGULAR, CONDENSED, LIGHT, BOLD, ROBOTO, ROBOTO_BOLD};
            return fonts;
        }

        /**
         * Linear search over the constants; an out-of-range index such as 6 or -1 yields null.
         */
        public static FontFace fromOrdinal(int ordinalIndex) {
            for (FontFace fontFace : FontFace.values()) {
                if (fontFace.ordinal() == ordinalIndex) {
                    return fontFace;
                }
            }
            return null;
        }
    }

    /**
     * The first call for BOLD, for example, creates the typeface from "fonts/" plus its file name
     * and caches it; later calls return the cached object until the garbage collector clears it.
     * createFromAsset throws a RuntimeException when the asset is missing, and setViewTypeface
     * catches that case.
     */
    public static Typeface loadTypeface(Context context,
                                        final FontFace fontFace) {
        synchronized (typefaceCache) {
            // Both gets run inside the lock, so the entry cannot change between them. The referent
            // is still checked because it may already have been collected.
            if (typefaceCache.get(fontFace) != null) {
                SoftReference<Typeface> ref = typefaceCache.get(fontFace);
                if (ref.get() != null) {
                    return ref.get();
                }
            }
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"
                    + fontFace.fontFileName);

            typefaceCache.put(fontFace, new SoftReference<Typeface>(typeface));
            return typeface;
        }
    }

    /**
     * Reads the string "target flag" from the private "ShowTargetPrefs" file. A missing key gives
     * false. The value is compared with "true" ignoring case, so "TRUE" gives true and "yes" gives
     * false. A failure, such as a ClassCastException when the key holds a non-string value, is
     * logged and gives false.
     */
    public static boolean isShowTargetFlagSet(final Context context)    {
        boolean flag = false;
        final SharedPreferences myPrefs = context.getSharedPreferences("ShowTargetPrefs",
                Context.MODE_PRIVATE);
        try {
            // Using a null default is what tells a missing key apart from a stored value.
            final boolean justStarted = myPrefs.getString("target flag", null) != null;
            if (justStarted) {
                flag = myPrefs.getString("target flag", "").equalsIgnoreCase("true");
            }
        } catch (final Exception e) {
            Log.d("UiUtil", "Could not get target flag: ", e);
        }
        return flag;
    }

    /**
     * Handles the missed-reason screen's answer. extras must hold the serialized "reminder" and
     * "final_text", and may hold a "reason" string and an "Other" boolean. The method records the
     * reason, drops the reminder from the application's active reminders, tracks the analytics
     * events and opens the detail screen.
     */
    public static void handleMissedReminder(final Context context, final Bundle extras)    {
        final Reminder reminer =(Reminder)extras.getSerializable("reminder");
        final String finalText = extras.getString("final_text");
        // Stores the reason text against the reminder id; when no reason was given, null is passed
        // through.
        ReminderDatabase2.getInstance().updateAlertWithReason(reminer.getReminderId(), 3, extras.getString("reason"));
        SpecialtyRxApp.getInstance().removeReminder(reminer);
        // A local map separate from the shared analyticsAttributes, so this "Alert: Missed" event
        // leaves the shared map unchanged.
        HashMap timeTakenAttributes = new HashMap();
        timeTakenAttributes.put("adherence_attribute", "Alert: Missed");
        CVSAnalytics.getInstance(SpecialtyRxApp.getInstance()).trackEvent("Adherence", timeTakenAttributes);

        HashMap reasonForMiss = new HashMap();
        // getBoolean returns false when "Other" is absent. Without "Other", the reason text itself
        // is the attribute. With "Other", the attribute is "Other", and the typed text goes in a
        // separate free-text event. With no reason, no reason event is sent.
        if(null != extras.getString("reason") && !extras.getBoolean("Other")){
            reasonForMiss.put("adherence_missed_reason_attribute", extras.getString("reason"));
            CVSAnalytics.getInstance(SpecialtyRxApp.getInstance()).trackEvent("Reason for Reminder Missed Tapped", reasonForMiss);
        }else if(null != extras.getString("reason") && extras.getBoolean("Other")){
            reasonForMiss.put("adherence_missed_reason_attribute", "Other");
            CVSAnalytics.getInstance(SpecialtyRxApp.getInstance()).trackEvent("Reason for Reminder Missed Tapped", reasonForMiss);

            HashMap freeText = new HashMap();
            freeText.put("adherence_missed_reason_freetext_attribute",extras.getString("reason"));
            CVSAnalytics.getInstance(SpecialtyRxApp.getInstance()).trackEvent("Reason for Reminder Missed Free Text Tapped", freeText);
        }

        // launchReminderDetail sends another "Adherence" event carrying whatever the shared map
        // holds at that point.
        launchReminderDetail(context,reminer,finalText,reminer.getType());
    }

    /**
     * Reads the first attribute in fontAttrsIds from attrs and maps its integer to a FontFace; a
     * value of 3, for example, gives BOLD. The TypedArray is recycled at the end, so it must not
     * be used after this method returns.
     */
    public static void applyFontFromAttributes(final View view, final Context context, final Class<?> fontableUIElement,
                                               final AttributeSet attrs, final int[] fontAttrsIds) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, fontAttrsIds);
        // -1 is left in place when the attribute is absent, and it falls to the default REGULAR
        // case.
        int fontFaceId = -1;

        if (typedArray.hasValue(0)) {
            fontFaceId = typedArray.getInt(0, 0);
        } else if (typedArray.hasValue(0)) {
            fontFaceId = typedArray.getInt(0, 0);
        } else if (typedArray.hasValue(0)) {
            fontFaceId = typedArray.getInt(0, 0);
        }

        FontFace fontFace;
        // The numbering matches the FontFace ordinals (0 REGULAR through 5 ROBOTO_BOLD), so these
        // ids agree with fromOrdinal.
        switch (fontFaceId) {
            case 1:
                fontFace = FontFace.CONDENSED;
                break;
            case 2:
                fontFace = FontFace.LIGHT;
                break;
            case 3:
                fontFace = FontFace.BOLD;
                break;
            case 4:
                fontFace = FontFace.ROBOTO;
                break;
            case 5:
                fontFace = FontFace.ROBOTO_BOLD;
                break;
            case 0:
            default:
                fontFace = FontFace.REGULAR;
        }

        setViewTypeface(view, fontableUIElement, context, fontFace);

        // Recycling returns the array to the framework's pool, so it has to come after the last
        // read.
        typedArray.recycle();
    }


    /**
     * Returns whether the typeface loaded. The class argument, not the view's runtime type,
     * chooses the cast, so the view must really be that widget or a ClassCastException follows. An
     * unmatched class throws IllegalArgumentException only after a successful load; a failed load
     * returns false without checking the class.
     */
    public static boolean setViewTypeface(final View view, final Class<?> fontableUIElement, final Context context, final FontFace fontFace) {
        boolean couldSet = false;
        Typeface typeface = null;
        try {
            typeface = loadTypeface(context, fontFace);
            couldSet = true;
        } catch (final Exception e) {
            Log.d("UiUtil", "Could not get typeface: " + fontFace, e);
        }
        if (couldSet) {
            // equals compares exact classes, so a subclass of a fontable view is not matched and
            // reaches the exception branch.
            if (fontableUIElement.equals(FontableTextView.class)) {
                ((TextView) view).setTypeface(typeface);
            } else if (fontableUIElement.equals(FontableButton.class)) {
                ((Button) view).setTypeface(typeface);
            } else if (fontableUIElement.equals(FontableEditText.class)) {
                ((EditText) view).setTypeface(typeface);
            } else {
                throw new IllegalArgumentException(
                        "Not a TextView, Button, or EditText. Specify!");
            }
        }
        return couldSet;
    }

    /**
     * Installs the factory on this context's inflater. It only affects layouts inflated
     * afterwards, and LayoutInflater.setFactory throws IllegalStateException if a factory is
     * already set.
     */
    public static void installFontFactory(final Context context) {
        setLayoutFactory(context, new FontableViewFactory());
    }

    /**
     * Method for applying a check icon to the right of the form EditText
     *
     * @param editText input EditText where the validity check occurred
     */
    public static void applyConfirmIcon(final EditText editText) {
        // A null field is ignored.
        if (editText != null) {
            // Clears any shown error first, so the error indicator does not stay beside the
            // confirm icon.
            editText.setError(null);
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The icon goes in the end (right) slot, and the other three slots stay empty.
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.confirm_icon, 0);
        }
    }

    /**
     * LayoutInflater.from returns the inflater tied to this context, so the factory applies to
     * inflations through that context only.
     */
    public static void setLayoutFactory(Context context, LayoutInflater.Factory factory) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.setFactory(factory);
    }

    /**
     * Returns null unless the context, reminder, type, frequency and last time are all present and
     * the alarm millis are not -1. The subtitle is the frequency label plus " @ " plus the time.
     * With label L and 8:05 PM local time, it reads "L @  8:05 PM", because %l pads a one-digit
     * hour with a space.
     */
    public static AlertDialog createAdherenceDialogForReminder(final Context context, final Reminder reminder) {

        if (null != context && null != reminder && null != reminder.getType() && null != reminder.getFrequency() && null != reminder.getLastTime() && -1 != reminder.getAlarmMillis()) {
            String name = reminder.getType().getLabel();
            String event = reminder.getFrequency().getLabel();
            Time time = reminder.getLastTime();
            // switchTimezone converts the Time object in place to the device's current zone before
            // formatting, so the shown time is local.
            time.switchTimezone(Time.getCurrentTimezone());
            String eventTime = time.format("%l:%M %p");
            event += " @ " + eventTime;

            // buildAdherenceDialog shows the dialog itself, so a non-null return is already on
            // screen.
            return buildAdherenceDialog(context, name, event, reminder);
        }
        return null;
    }


    /**
     * Inflates adherence_dialog, fills in the name, the time and both action labels, and shows the
     * dialog at once, unlike the create methods. It tracks a screen view and an "App Launch" event
     * with source "Local Notification" each time it runs, then wires the three click handlers and
     * returns the shown dialog.
     */
    public static AlertDialog buildAdherenceDialog(final Context context, final String name, final String reminder_time, final Reminder reminder) {

        // get the customized dialog view
        View adherenceDialog = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.adherence_dialog, null);

        // retrieve the required elements for population
        final Button tookIt = (Button) adherenceDialog.findViewById(R.id.takenButton);
        final Button missedIt = (Button) adherenceDialog
                .findViewById(R.id.missedButton);
        final TextView mainContent = (TextView) adherenceDialog
                .findViewById(R.id.reminderType);
        final TextView time = (TextView) adherenceDialog
                .findViewById(R.id.reminder_time);
        final ImageView closeX = (ImageView) adherenceDialog
                .findViewById(R.id.x_button);
        // The reminder's own title wins when it is not blank; a null or whitespace-only title
        // falls back to the type label. This text also feeds the button labels and the final_text
        // passed onward.
        String localizedName = (null==reminder.getTitle() || reminder.getTitle().trim().length()==0)?name:reminder.getTitle();
        // set the custom message
        mainContent.setText(localizedName);
        // HTML escape the time text
        time.setText(StringEscapeUtils.escapeHtml4(reminder_time));

        // set the custom button titles
        tookIt.setText(ReminderUtils.getActionLabel(localizedName, true));
        // The same helper gives both labels; the boolean picks the taken wording (true) or the
        // missed wording (false).
        missedIt.setText(ReminderUtils.getActionLabel(localizedName, false));

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // prevent the user from dismissing without interacting
        builder.setCancelable(false);
        // set the custom view
        builder.setView(adherenceDialog);
        // Not cancelable, so only the three handlers can close it.
        final AlertDialog dialog = builder.create();
        final String finalText = localizedName;
        CVSAnalytics.getInstance(context).trackScreen("RMNDRNPPNTFCTN: View In-app Notification");
        HashMap launch = new HashMap();
        launch.put("source", "Local Notification");
        CVSAnalytics.getInstance(context).trackEvent("App Launch", launch);

        // The window animation is set before show, so the opening transition already uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationStyle;
        // Listeners are attached after show; clicks are handled later on the same main thread, so
        // none is lost.
        dialog.show();

        tookIt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the taken status in the database first, then drops the reminder from the
                // application's active reminders.
                ReminderDatabase2.getInstance().updateAlertStatus(reminder.getReminderId(), 2);//Alert Taken
                if (null != reminder) {
                    SpecialtyRxApp.getInstance().removeReminder(reminder);
                }
                Log.d(TAG, "Name:" + tookIt.getText().toString());
                // Stores "Alert: " plus the button label in the shared map. This put must come
                // before openReminderDetail, because that call sends the map as the "Adherence"
                // event.
                getAnalyticsAttributes().put("adherence_attribute", "Alert: " + tookIt.getText().toString());
                dialog.dismiss();
                openReminderDetail(context, reminder, finalText, reminder.getType());

            }
        });

        missedIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The missed path neither updates the database nor removes the reminder here;
                // handleMissedReminder does both once the reason comes back.
                Intent intent = new Intent(context, ReminderMissedReasonActivity.class);
                final Bundle extras = new Bundle();

                //Insert Reminder model in bundle
                extras.putSerializable("reminder", reminder);

                // final_text travels inside the bundle so handleMissedReminder gets it back with
                // the answer.
                extras.putString("final_text", finalText);
                // This "reminder_type" extra holds the display name, while launchReminderDetail
                // puts the type label under the same key.
                intent.putExtra("reminder_type", finalText);
                intent.putExtras(extras);
                // Another screen than the home takes the reason screen's answer in BaseActivity.
                if (context instanceof HomePageActivity) {
                    ((HomePageActivity)context).startActivityWithTransition(intent);
                } else {
                    ((BaseActivity) context).startActivityForResult(intent, BaseActivity.MISSED_ALERT_REQUEST);
                }
                // Dismissed after the reason screen is started, so this dialog does not stay
                // behind it.
                dialog.dismiss();
            }
        });

        // dismiss the dialog if the close x button is tapped
        closeX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing removes the reminder from the active set without writing any status to
                // the database.
                if (null != reminder) {
                    SpecialtyRxApp.getInstance().removeReminder(reminder);
                }
                // "Alert: Cancelled" is sent at once and also stays in the shared map, so a later
                // launchReminderDetail sends it again unless something overwrites it first.
                getAnalyticsAttributes().put("adherence_attribute", "Alert: Cancelled");
                CVSAnalytics.getInstance(SpecialtyRxApp.getInstance()).trackEvent("Adherence", getAnalyticsAttributes());
                Log.d(TAG, "ALERT X-ed");
                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Sends the shared map as an "Adherence" event, looks up the reminder's group id and opens
     * ReminderDetailActivity. reminderType must be non-null because its label is read. NEW_TASK
     * together with CLEAR_TASK makes the detail screen the root of a fresh task, so back does not
     * return to earlier screens, and it also allows starting from a non-activity context.
     */
    public static void launchReminderDetail(final Context context, final Reminder reminder, final String finalText, final Reminder.ReminderType reminderType) {
        CVSAnalytics.getInstance(SpecialtyRxApp.getInstance()).trackEvent("Adherence", analyticsAttributes);
        // A Long object makes putExtra choose its Serializable overload, so a null group id is
        // stored as null instead of failing on unboxing.
        Long groupId = ReminderDatabase2.getInstance().getGroupIdFromAlert(reminder);
        Intent intent = new Intent(context, ReminderDetailActivity.class);
        intent.putExtra("from_progres", true);
        intent.putExtra("from_notification", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("reminder_id", reminder.getReminderId());
        intent.putExtra("reminder_name", finalText);
        intent.putExtra("reminder_type", reminderType.getLabel());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Holds one style object per dialog part. A subclass supplies values by setting these fields
     * or by overriding the getters. Each getter creates a default style when its field is null, so
     * setting a field to null resets that part to the -1 defaults.
     */
    public static abstract class ViewStyler {
        public ContainerStyle containerStyle = new ContainerStyle();
        public TextStyle messageStyle = new TextStyle();
        public ButtonStyle negativeButtonStyle = new ButtonStyle();
        public ButtonStyle neutralButtonStyle = new ButtonStyle();
        public ButtonStyle positiveButtonStyle = new ButtonStyle();

        /**
         * instanceof is false for null, so these style methods ignore a missing view.
         */
        public void styleMessage(Context context, View view) {
            if (view instanceof TextView) {
                applyStyleTo(context, (TextView) view, getMessageStyle());
            }
        }

        public void styleNegativeButton(Context context, View view) {
            if (view instanceof TextView) {
                applyStyleTo(context, (TextView) view, getNegativeButtonStyle());
            }
        }

        public void styleNeutralButton(Context context, View view) {
            if (view instanceof TextView) {
                applyStyleTo(context, (TextView) view, getNeutralButtonStyle());
            }
        }

        public void stylePositiveButton(Context context, View view) {
            if (view instanceof TextView) {
                applyStyleTo(context, (TextView) view, getPositiveButtonStyle());
            }
        }

        /**
         * An invisible container hides the divider. Otherwise the divider is changed only when a
         * background color is set: the color resource is resolved and painted, and the divider is
         * made visible. With -1, the divider keeps its theme look.
         */
        public void styleDivider(Context context, View view) {
            if (null != view) {
                if (!isVisible()) {
                    view.setVisibility(View.GONE);
                } else {
                    if (-1 != getBackgroundColor()) {
                        view.setVisibility(View.VISIBLE);
                        Drawable background = new ColorDrawable(context.getResources().getColor(getBackgroundColor()));
                        view.setBackground(background);
                    }
                }
            }
        }

        /**
         * Visibility follows the container style every time; text styling applies only to a
         * TextView such as the alert title.
         */
        public void styleContainer(Context context, View view) {
            if (null != view) {
                if (!isVisible()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                if (view instanceof TextView) {
                    applyTextStyle(context, (TextView) view, getTypeface(), getTextColor(), getGravity(), getBackground());
                }
            }
        }

        /**
         * Applies background, typeface, text color and gravity in that order; each helper skips a
         * -1 value, so an all-default style changes nothing.
         */
        public void applyTextStyle(Context context, TextView view, int typeface, int textColor, int gravity, int backgroundId) {

            applyBackground(context, view, backgroundId);
            applyTypeface(context, view, typeface);
            applyTextColor(context, view, textColor);
            applyGravity(view, gravity);
        }

        /**
         * Used for the message and the three buttons; ButtonStyle adds nothing to TextStyle, so
         * buttons read the same four values.
         */
        public void applyStyleTo(Context context, TextView view, final TextStyle style) {
            applyTextStyle(context, view, style.getTypeface(), style.getTextColor(), style.getGravity(), style.getBackground());
        }

        /**
         * Lazy default that keeps a null field from breaking styling.
         */
        public TextStyle getMessageStyle() {
            if (null == messageStyle) {
                messageStyle = new TextStyle();
            }
            return messageStyle;
        }

        public ButtonStyle getNegativeButtonStyle() {
            if (null == negativeButtonStyle) {
                negativeButtonStyle = new ButtonStyle();
            }
            return negativeButtonStyle;
        }

        public ButtonStyle getNeutralButtonStyle() {
            if (null == neutralButtonStyle) {
                neutralButtonStyle = new ButtonStyle();
            }
            return neutralButtonStyle;
        }

        public ButtonStyle getPositiveButtonStyle() {
            if (null == positiveButtonStyle) {
                positiveButtonStyle = new ButtonStyle();
            }
            return positiveButtonStyle;
        }

        /**
         * The container-level getters all read containerStyle, which serves both the top panel and
         * the title.
         */
        public int getBackground() {
            return getContainerStyle().getBackground();
        }

        public int getTextColor() {
            return getContainerStyle().getTextColor();
        }

        public int getBackgroundColor() {
            return getContainerStyle().getBackgroundColor();
        }

        public int getTypeface() {
            return getContainerStyle().getTypeface();
        }

        public ContainerStyle getContainerStyle() {
            if (null == containerStyle) {
                containerStyle = new ContainerStyle();
            }
            return containerStyle;
        }

        public int getGravity() {
            return getContainerStyle().getGravity();
        }

        /**
         * backgroundId is a drawable resource id. A missing resource is logged and then rethrown,
         * so a bad id aborts styling with that exception.
         */
        public void applyBackground(final Context context, final View view, final int backgroundId) {
            if (null != context && null != view && -1 != backgroundId) {
                try {
                    view.setBackground(context.getResources().getDrawable(backgroundId));
                } catch (Resources.NotFoundException rnfe) {
                    Log.e(TAG, "no drawable resource found with id:" + backgroundId);
                    throw rnfe;
                }
            }
        }

        /**
         * Fluent setter that returns this. A null style is accepted and replaced by a default on
         * the next getMessageStyle.
         */
        public ViewStyler setMessageStyle(TextStyle messageStyle) {
            this.messageStyle = messageStyle;
            return this;
        }

        /**
         * textColor is a color resource id loaded as a ColorStateList, so a selector resource
         * gives per-state colors.
         */
        public void applyTextColor(final Context context, final TextView view, final int textColor) {
            if (null != context && null != view && -1 != textColor) {
                ColorStateList colors;
                if (null != (colors = context.getResources().getColorStateList(textColor))) {
                    view.setTextColor(colors);
                }
            }
        }

        public void applyGravity(final TextView view, final int gravity) {
            if (null != view && -1 != gravity) {
                view.setGravity(gravity);
            }
        }

        /**
         * typefaceId is a FontFace ordinal, for example 3 for BOLD; the style argument 0 is
         * Typeface.NORMAL.
         */
        public void applyTypeface(Context context, TextView view, int typefaceId) {
            if (null != context && null != view && -1 != typefaceId) {
                view.setTypeface(loadTypeface(context, FontFace.fromOrdinal(typefaceId)), 0);
            }
        }

        /**
         * Read by both styleContainer and styleDivider, so a single flag hides the top panel, the
         * title and the divider.
         */
        public boolean isVisible() {
            return getContainerStyle().isVisible();
        }
    }

    /**
     * Four int values that default to -1, meaning unset: a color resource id, a FontFace ordinal,
     * a Gravity value and a drawable resource id.
     */
    public static class TextStyle {
        public int textColor = -1;
        public int typeface = -1;
        public int gravity = -1;
        public int background = -1;

        /**
         * Subclasses override this so that a TextStyle never equals a ContainerStyle with the same
         * values. ButtonStyle does not override it, so a ButtonStyle and a TextStyle with equal
         * values compare equal.
         */
        public boolean canEqual(Object other) {
            return other instanceof TextStyle;
        }

        /**
         * background is not a parameter and stays -1.
         */
        public TextStyle(int textColor, int typefaceId, int gravity) {
            this.textColor = textColor;
            this.typeface = typefaceId;
            this.gravity = gravity;
        }

        public int getBackground() {
            return background;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTypeface() {
            return typeface;
        }

        public int getGravity() {
            return gravity;
        }

        @Override
        public boolean equals(Object other) {

            if (other == this) {
                return true;
            }
            if (!(other instanceof TextStyle)) {
                return false;
            }
            TextStyle that = (TextStyle) other;
            // Asks the other object whether it accepts this one, which keeps equality symmetric
            // with subclasses that override canEqual.
            if (!that.canEqual(this)) {
                return false;
            }
            if (this.getTextColor() != that.getTextColor()) {
                return false;
            }
            if (this.getTypeface() != that.getTypeface()) {
                return false;
            }
            if (this.getGravity() != that.getGravity()) {
                return false;
            }

            if (this.background != that.getBackground()) {
                return false;
            }
            return true;
        }

        /**
         * Folds the four ints in a fixed order. With all values at -1: 13*23-1 = 298, 298*23-1 =
         * 6853, 6853*23-1 = 157618, 157618*23-1 = 3625213. Overflow simply wraps.
         */
        @Override
        public int hashCode() {
            //HashCode, result = hash prime number
            int result = 13;
            int constant = 23;
            result = result * constant + textColor;
            result = result * constant + typeface;
            result = result * constant + gravity;
            result = result * constant + background;
            return result;
        }

        public TextStyle() {

        }


    }

    /**
     * A separate type so the button getters are typed, with no fields of its own.
     */
    public static class ButtonStyle extends TextStyle {
    }

    /**
     * Adds the divider color (a color resource id, -1 for unset) and the visibility flag read
     * through ViewStyler.isVisible.
     */
    public static class ContainerStyle extends TextStyle {
        public int backgroundColor = -1;
        public boolean visible = true;

        public boolean canEqual(Object other) {
            return other instanceof ContainerStyle;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public boolean isVisible() {
            return visible;
        }

        @Override
        public boolean equals(Object other) {

            if (other == this) {
                return true;
            }
            if (!(other instanceof ContainerStyle)) {
                return false;
            }
            ContainerStyle that = (ContainerStyle) other;
            // Rejects any further subclass that narrows canEqual, before the shared fields are
            // compared.
            if (!that.canEqual(this)) {
                return false;
            }
            // Compares the four inherited values; TextStyle.equals calls canEqual again, and this
            // object passes it.
            if (!super.equals(that)) {
                return false;
            }
            if (this.getBackgroundColor() != that.getBackgroundColor()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            //HashCode, result = hash prime number
            int result = super.hashCode();
            int constant = 23;
            result = result * constant + this.backgroundColor;
            result = result * constant + (this.visible ? 1 : 0);
            return result;
        }

        /**
         * All values start at -1 and visible starts true, so a default container is shown and
         * otherwise left unstyled.
         */
        public ContainerStyle() {

        }
    }


}
