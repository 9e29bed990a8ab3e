/*
 * Supplies the fully qualified class name of the edit-account view model as a fixed string.
 */
package app.viewmodel;

public abstract class ViewModelClassNames {
    public static String getEditAccountViewModelName() {
        return "com.selvilor.specialtyrx.mvvm.EditAccountViewModel";
    }
}
