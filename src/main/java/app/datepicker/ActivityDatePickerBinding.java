/*
 * Holds direct references to every view in the date-picker activity layout, so callers reach them
 * as fields instead of repeated lookups. A binding is made either by one of the two inflate
 * methods, which both end in bind, or by calling bind on a view tree that is already inflated.
 * bind resolves each child by id under the given root, passes all of them to the constructor, and
 * fails with an exception naming the first id it cannot find. The fields never change after
 * construction, and getRoot returns the root that was passed to bind.
 */
package app.datepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;
import com.evdedex.lpdatepicker.ui.CustomButton;
import com.evdedex.lpdatepicker.ui.CustomTextView;

import app.resources.Layouts;
import app.resources.ViewIds;

public final class ActivityDatePickerBinding implements ViewBinding {
  /**
   * bind casts the view it is given to this type, so the layout root must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomWrapper;

  @NonNull
  public final CustomButton btnConfirm;

  @NonNull
  public final LPDateRangeCalendarView calendar;

  @NonNull
  public final ConstraintLayout clMonth;

  @NonNull
  public final ConstraintLayout clYear;

  @NonNull
  public final ConstraintLayout datesWrapper;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgMonthArrow;

  @NonNull
  public final ImageView imgYearArrow;

  @NonNull
  public final Spinner spMonth;

  @NonNull
  public final Spinner spYear;

  @NonNull
  public final CustomTextView tvEndDate;

  @NonNull
  public final CustomTextView tvEndDayOfWeek;

  @NonNull
  public final CustomTextView tvHeader;

  @NonNull
  public final CustomTextView tvStartDate;

  @NonNull
  public final CustomTextView tvStartDayOfWeek;

  @NonNull
  public final Guideline verticalGuideline;

  /**
   * Only stores the given references and performs no lookup or checking, so callers that skip bind
   * must supply every view themselves, non-null as the annotations require.
   */
  public ActivityDatePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomWrapper, @NonNull CustomButton btnConfirm,
      @NonNull LPDateRangeCalendarView calendar, @NonNull ConstraintLayout clMonth,
      @NonNull ConstraintLayout clYear, @NonNull ConstraintLayout datesWrapper, @NonNull View divider,
      @NonNull View divider2, @NonNull Guideline guideline, @NonNull ImageView imgArrow,
      @NonNull ImageView imgClose, @NonNull ImageView imgMonthArrow, @NonNull ImageView imgYearArrow,
      @NonNull Spinner spMonth, @NonNull Spinner spYear, @NonNull CustomTextView tvEndDate,
      @NonNull CustomTextView tvEndDayOfWeek, @NonNull CustomTextView tvHeader,
      @NonNull CustomTextView tvStartDate, @NonNull CustomTextView tvStartDayOfWeek,
      @NonNull Guideline verticalGuideline) {
    this.rootView = rootView;
    this.bottomWrapper = bottomWrapper;
    this.btnConfirm = btnConfirm;
    this.calendar = calendar;
    this.clMonth = clMonth;
    this.clYear = clYear;
    this.datesWrapper = datesWrapper;
    this.divider = divider;
    this.divider2 = divider2;
    this.guideline = guideline;
    this.imgArrow = imgArrow;
    this.imgClose = imgClose;
    this.imgMonthArrow = imgMonthArrow;
    this.imgYearArrow = imgYearArrow;
    this.spMonth = spMonth;
    this.spYear = spYear;
    this.tvEndDate = tvEndDate;
    this.tvEndDayOfWeek = tvEndDayOfWeek;
    this.tvHeader = tvHeader;
    this.tvStartDate = tvStartDate;
    this.tvStartDayOfWeek = tvStartDayOfWeek;
    this.verticalGuideline = verticalGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout attributes on the root are not applied to any container until the
   * caller adds the root somewhere.
   */
  @NonNull
  public static ActivityDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so inflate returns the layout root
    // rather than the parent; the parent is still used to build layout parameters.
    View root = inflater.inflate(Layouts.activity_date_picker, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout and that contains all twenty-one required
   * ids, since findViewById searches the root and its descendants.
   */
  @NonNull
  public static ActivityDatePickerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    // The success path returns from inside this labeled block, so the code after it runs only when
    // a break reports a failed lookup.
    missingId: {
      // id is overwritten before each lookup so that, after a break, it still holds the id that
      // was not found.
      id = ViewIds.bottomWrapper;
      // findViewById is generic, so a view that exists under this id but has another type fails
      // here with a ClassCastException, not through the missing-id path.
      ConstraintLayout bottomWrapper = rootView.findViewById(id);
      if (bottomWrapper == null) {
        break missingId;
      }

      id = ViewIds.btnConfirm;
      CustomButton btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = ViewIds.calendar;
      LPDateRangeCalendarView calendar = rootView.findViewById(id);
      if (calendar == null) {
        break missingId;
      }

      id = ViewIds.clMonth;
      ConstraintLayout clMonth = rootView.findViewById(id);
      if (clMonth == null) {
        break missingId;
      }

      id = ViewIds.clYear;
      ConstraintLayout clYear = rootView.findViewById(id);
      if (clYear == null) {
        break missingId;
      }

      id = ViewIds.datesWrapper;
      ConstraintLayout datesWrapper = rootView.findViewById(id);
      if (datesWrapper == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.divider2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = ViewIds.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.imgArrow;
      ImageView imgArrow = rootView.findViewById(id);
      if (imgArrow == null) {
        break missingId;
      }

      id = ViewIds.imgClose;
      ImageView imgClose = rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = ViewIds.imgMonthArrow;
      ImageView imgMonthArrow = rootView.findViewById(id);
      if (imgMonthArrow == null) {
        break missingId;
      }

      id = ViewIds.imgYearArrow;
      ImageView imgYearArrow = rootView.findViewById(id);
      if (imgYearArrow == null) {
        break missingId;
      }

      id = ViewIds.spMonth;
      Spinner spMonth = rootView.findViewById(id);
      if (spMonth == null) {
        break missingId;
      }

      // Order matters only for reporting: if both spYear and tvHeader were absent, the error would
      // name spYear, because it is looked up first and the method stops there.
      id = ViewIds.spYear;
      Spinner spYear = rootView.findViewById(id);
      if (spYear == null) {
        break missingId;
      }

      id = ViewIds.tvEndDate;
      CustomTextView tvEndDate = rootView.findViewById(id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = ViewIds.tvEndDayOfWeek;
      CustomTextView tvEndDayOfWeek = rootView.findViewById(id);
      if (tvEndDayOfWeek == null) {
        break missingId;
      }

      id = ViewIds.tvHeader;
      CustomTextView tvHeader = rootView.findViewById(id);
      if (tvHeader == null) {
        break missingId;
      }

      id = ViewIds.tvStartDate;
      CustomTextView tvStartDate = rootView.findViewById(id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = ViewIds.tvStartDayOfWeek;
      CustomTextView tvStartDayOfWeek = rootView.findViewById(id);
      if (tvStartDayOfWeek == null) {
        break missingId;
      }

      id = ViewIds.verticalGuideline;
      Guideline verticalGuideline = rootView.findViewById(id);
      if (verticalGuideline == null) {
        break missingId;
      }

      // The cast of the root runs only after all the child lookups have succeeded.
      return new ActivityDatePickerBinding((ConstraintLayout) rootView, bottomWrapper, btnConfirm,
          calendar, clMonth, clYear, datesWrapper, divider, divider2, guideline, imgArrow,
          imgClose, imgMonthArrow, imgYearArrow, spMonth, spYear, tvEndDate, tvEndDayOfWeek,
          tvHeader, tvStartDate, tvStartDayOfWeek, verticalGuideline);
    }
    // getResourceName gives a package:type/entry name that is easier to read than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
