package app.elrenor.zdepthshadowlayout;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int oval = 2131296598;

    public static final int rect = 2131296628;

    public static final int z_depth0 = 2131296827;

    public static final int z_depth1 = 2131296828;

    public static final int z_depth2 = 2131296829;

    public static final int z_depth3 = 2131296830;

    public static final int z_depth4 = 2131296831;

    public static final int z_depth5 = 2131296832;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131623975;
  }

  public static final class attr {
    private attr() {}

    public static final int z_depth = 2130969193;

    public static final int z_depth_animDuration = 2130969194;

    public static final int z_depth_doAnim = 2130969195;

    public static final int z_depth_padding = 2130969196;

    public static final int z_depth_paddingBottom = 2130969197;

    public static final int z_depth_paddingLeft = 2130969198;

    public static final int z_depth_paddingRight = 2130969199;

    public static final int z_depth_paddingTop = 2130969200;

    public static final int z_depth_shape = 2130969201;
  }

  public static final class styleable {
    private styleable() {}

    public static final int ZDepthShadowLayout_z_depth = 0;

    public static final int ZDepthShadowLayout_z_depth_animDuration = 1;

    public static final int ZDepthShadowLayout_z_depth_doAnim = 2;

    public static final int ZDepthShadowLayout_z_depth_padding = 3;

    public static final int ZDepthShadowLayout_z_depth_paddingBottom = 4;

    public static final int ZDepthShadowLayout_z_depth_paddingLeft = 5;

    public static final int ZDepthShadowLayout_z_depth_paddingRight = 6;

    public static final int ZDepthShadowLayout_z_depth_paddingTop = 7;

    public static final int ZDepthShadowLayout_z_depth_shape = 8;

    public static final int[] ZDepthShadowLayout = {
      0x7f040269, 0x7f04026a, 0x7f04026b, 0x7f04026c, 0x7f04026d,
      0x7f04026e, 0x7f04026f, 0x7f040270, 0x7f040271
    };
  }
}
