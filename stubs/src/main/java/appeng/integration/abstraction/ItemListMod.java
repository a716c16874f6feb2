// Stand-in for AE2's ItemListMod: the recipe viewer's item list (JEI or EMI) whose search a terminal may follow. No
// viewer runs in the stand-ins, so it is disabled and keeps only the text set on it.
package appeng.integration.abstraction;

public final class ItemListMod {
    private static String searchText = "";

    private ItemListMod() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static String getShortName() {
        return "";
    }

    public static String getSearchText() {
        return searchText;
    }

    public static void setSearchText(String text) {
        searchText = text;
    }

    public static boolean hasSearchFocus() {
        return false;
    }
}
