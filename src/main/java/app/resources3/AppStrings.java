package app.resources3;

import com.selvilor.specialtyrx.R;

/**
 * String resource ids of the messaging SDK.
 */
public abstract class AppStrings {
    public static final int csds_url = R.string.csds_url;
    public static final int csds_qa_url = R.string.csds_qa_url;
}
