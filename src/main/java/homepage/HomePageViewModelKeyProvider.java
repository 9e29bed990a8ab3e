package homepage;

public final class HomePageViewModelKeyProvider {
  public static String provide() {
    return "com.selvilor.specialtyrx.ui.activities.homemodule.HomePageViewModel";
  }
}
