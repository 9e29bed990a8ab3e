package app.resources;

import com.selvilor.specialtyrx.R;

/**
 * Layouts of the date picker.
 */
public abstract class Layouts {
    public static final int activity_date_picker = R.layout.activity_date_picker;
}
