/*
 * Stand-in for the customer-experience (feedback survey) SDK, which no registry here serves.
 * create() binds a client to the application; there is no survey service behind it.
 */
package customerexperience;

import android.app.Application;

public final class CustomerExperienceClient {
    private final Application application;

    private CustomerExperienceClient(Application application) {
        this.application = application;
    }

    public static CustomerExperienceClient create(Application application) {
        return new CustomerExperienceClient(application);
    }
}
