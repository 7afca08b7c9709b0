package com.tellatra.reaction;

public final class R
{
  public static final class attr
  {
  }

  public static final class drawable
  {
    public static final int bg_h = 2130837504;
    public static final int bg_l = 2130837505;
    public static final int ic_launcher = 2130837506;
    public static final int pause = 2130837507;
    public static final int play = 2130837508;
    public static final int start_h = 2130837509;
    public static final int start_l = 2130837510;
    public static final int titlebar_back = 2130837511;
    public static final int titlebar_feedback = 2130837512;
    public static final int titlebar_help = 2130837513;
    public static final int titlebar_share = 2130837514;
  }

  public static final class string
  {
    public static final int app_name = 2130903040;
  }

  public static final class style
  {
    public static final int AppBaseTheme = 2130968576;
    public static final int AppTheme = 2130968577;
  }
}
