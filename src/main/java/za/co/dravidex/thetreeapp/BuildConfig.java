package za.co.dravidex.thetreeapp;

public final class BuildConfig {
    public static final boolean debug = false;
    public static final String APPLICATION_ID = "za.co.BotanicalTreePro";
    public static final String BUILD_TYPE = "release";
    public static final String PRODUCT_ID = "botanical_treePaid";
    public static final String BASE_PRODUCT_ID = "botanical_tree";
    public static final String FLAVOR = "paid";
	public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "TreePro 21.0";
}
