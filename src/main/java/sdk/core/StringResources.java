package sdk.core;

import com.selvilor.specialtyrx.R;

/**
 * String resource ids that the SDK core reads.
 */
public abstract class StringResources {
    public static final int lptag_domain = R.string.lptag_domain;
    public static final int lptag_qa_domain = R.string.lptag_qa_domain;
}
