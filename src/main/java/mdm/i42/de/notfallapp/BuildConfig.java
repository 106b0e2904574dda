package mdm.i42.de.notfallapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "mdm.i42.de.notfallapp.trisavo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Trisavo";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.1";
}
