package androidx.cardview;

public final class R {

  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f030071, cardCornerRadius = 0x7f030072, cardElevation = 0x7f030073,
      cardMaxElevation = 0x7f030075, cardPreventCornerOverlap = 0x7f030076, cardUseCompatPadding = 0x7f030077,
      cardViewStyle = 0x7f030078, contentPadding = 0x7f0300c6, contentPaddingBottom = 0x7f0300c7, contentPaddingLeft = 0x7f0300c8,
      contentPaddingRight = 0x7f0300c9, contentPaddingTop = 0x7f0300ca;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f060028, cardview_light_background = 0x7f060029,
      cardview_shadow_end_color = 0x7f06002a, cardview_shadow_start_color = 0x7f06002b;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f070053, cardview_default_elevation = 0x7f070054,
      cardview_default_radius = 0x7f070055;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f110010, CardView = 0x7f1100dc, CardView_Dark = 0x7f1100dd, CardView_Light = 0x7f1100de;

    private style() {}
  }

  public static final class styleable {
    public static final int CardView_android_minHeight = 0x01, CardView_android_minWidth = 0x00, CardView_cardBackgroundColor = 0x02,
      CardView_cardCornerRadius = 0x03, CardView_cardElevation = 0x04, CardView_cardMaxElevation = 0x05,
      CardView_cardPreventCornerOverlap = 0x06, CardView_cardUseCompatPadding = 0x07, CardView_contentPadding = 0x08,
      CardView_contentPaddingBottom = 0x09, CardView_contentPaddingLeft = 0x0a, CardView_contentPaddingRight = 0x0b,
      CardView_contentPaddingTop = 0x0c;
    public static final int[] CardView = new int[] {
       0x0101013f, 0x01010140, 0x7f030071, 0x7f030072, 0x7f030073, 0x7f030075, 0x7f030076,
       0x7f030077, 0x7f0300c6, 0x7f0300c7, 0x7f0300c8, 0x7f0300c9, 0x7f0300ca
    };

    private styleable() {}
  }
}
