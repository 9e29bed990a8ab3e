package touchid;

import android.content.Context;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.repository.touchid.TouchIDService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the device sign-in and enrolment service. Its calls carry their full URLs, so the MFA base
 * URL here only has to be valid.
 */
public class TouchIdModule {
    public TouchIDService createService(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.host_api_mfa_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TouchIDService.class);
    }
}
