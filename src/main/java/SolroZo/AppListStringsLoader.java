package SolroZo;

/** Loads the "app_list_strings" (the dropdown lists) of a language; see {@link AppStringsLoader}. */
public class AppListStringsLoader extends AppStringsLoader {
	public AppListStringsLoader(String languageCode) {
		super(languageCode, "app_list_strings");
	}
}
