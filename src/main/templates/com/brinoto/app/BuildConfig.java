package com.brinoto.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final String APPLICATION_ID = "com.brinoto.app.debug";
  public static final String VERSION_NAME = "0.1.0";
  public static final int VERSION_CODE = 1;
  public static final long BUILD_EPOCH = 1786296180L;
  public static final String VALHALLA_BASE_URL = "${valhalla.url}";
  public static final String VOICE_WS_URL = "${voice.ws.url}";
  public static final String UPDATE_BASE_URL = "${update.url}";
  public static final String JARVIS_BASE_URL = "${jarvis.url}";
  public static final String GEOCODER_BASE_URL = "${geocoder.url}";
}
