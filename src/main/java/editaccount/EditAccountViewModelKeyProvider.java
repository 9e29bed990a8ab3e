package editaccount;

/**
 * The view-model key under which AppComponent maps the EditAccountViewModel provider.
 */
public final class EditAccountViewModelKeyProvider {
    private EditAccountViewModelKeyProvider() {
    }

    public static String provide() {
        return "com.selvilor.specialtyrx.mvvm.EditAccountViewModel";
    }
}
