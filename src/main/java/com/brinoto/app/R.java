package com.brinoto.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent = 0x7f060019;

    public static int bg = 0x7f060022;

    public static int ink = 0x7f060046;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f080072;
  }

  public static final class font {
    private font() {}

    public static int ibm_plex_mono_bold = 0x7f090000;

    public static int ibm_plex_mono_medium = 0x7f090001;

    public static int ibm_plex_mono_regular = 0x7f090002;

    public static int inter_black = 0x7f090003;

    public static int inter_extrabold = 0x7f090004;

    public static int inter_regular = 0x7f090005;

    public static int inter_semibold = 0x7f090006;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001c;

    public static int nav_channel_desc = 0x7f0f007e;

    public static int nav_channel_name = 0x7f0f007f;

    public static int nav_notif_text = 0x7f0f0080;

    public static int nav_notif_title = 0x7f0f0081;

    public static int voice_channel_desc = 0x7f0f0091;

    public static int voice_channel_name = 0x7f0f0092;

    public static int voice_notif_title = 0x7f0f0093;
  }

  public static final class style {
    private style() {}

    public static int Theme_BrinoTo = 0x7f100114;
  }

  public static final class xml {
    private xml() {}

    public static int automotive_app_desc = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;

    public static int file_paths = 0x7f120002;

    public static int network_security_config = 0x7f120003;
  }
}
