package tz.co.wadau.tenzizarohoni;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "tz.co.wadau.tenzizarohoni";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.20";
  public static final int VERSION_CODE = 83;
}
