package com.elvalia.promodialog;

public final class R {
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f070000;
    public static final int activity_vertical_margin=0x7f070001;
    public static final int new_app_fragment_badge_button_margin_left=0x7f070006;
    public static final int new_app_fragment_badge_button_margin_top=0x7f070005;
    public static final int new_app_fragment_badge_button_padding_left=0x7f070003;
    public static final int new_app_fragment_badge_button_padding_right=0x7f070004;
    public static final int new_app_fragment_button_container_margin_top=0x7f070009;
    public static final int new_app_fragment_button_container_padding=0x7f070008;
    public static final int new_app_fragment_button_margin=0x7f07000a;
    public static final int new_app_fragment_message_text_size=0x7f070007;
    public static final int new_app_fragment_promo_image_padding=0x7f070002;
  }
  public static final class drawable {
    public static final int blue=0x7f02000e;
    public static final int btn_black=0x7f020057;
    public static final int btn_blue_matte=0x7f020058;
    public static final int btn_gray=0x7f02008c;
    public static final int new_badge_background=0x7f02018f;
    public static final int new_badge_star=0x7f020190;
    public static final int promo_clone_1=0x7f0201d5;
    public static final int promo_collage_0=0x7f0201d6;
    public static final int promo_collage_1=0x7f0201d7;
    public static final int promo_collage_2=0x7f0201d8;
    public static final int promo_collage_3=0x7f0201d9;
    public static final int promo_collage_4=0x7f0201da;
    public static final int promo_collage_5=0x7f0201db;
    public static final int promo_color_splash_1=0x7f0201dc;
    public static final int promo_hdr_2=0x7f0201dd;
    public static final int promo_hdr_5=0x7f0201de;
    public static final int promo_mirror_1=0x7f0201e0;
    public static final int promo_mirror_2=0x7f0201e1;
    public static final int promo_rush=0x7f0201e2;
    public static final int promo_tiny_planet_2=0x7f0201e3;
    public static final int promo_tiny_planet_5=0x7f0201e4;
  }
  public static final class id {
    public static final int action_settings=0x7f0b00df;
    public static final int button_new_badge=0x7f0b00ab;
    public static final int button_promo_dialog_no=0x7f0b008a;
    public static final int button_promo_dialog_yes=0x7f0b0089;
    public static final int imageView1=0x7f0b003f;
    public static final int imageView2=0x7f0b0088;
    public static final int textView_message=0x7f0b008c;
    public static final int textView_title=0x7f0b008b;
  }
  public static final class layout {
    public static final int activity_promo=0x7f030005;
    public static final int dialog_promo=0x7f03001e;
    public static final int fragment_newapps=0x7f030022;
  }
  public static final class menu {
    public static final int promo=0x7f0d0002;
  }
  public static final class raw {
    public static final int promo_deney=0x7f060002;
  }
  public static final class string {
    public static final int action_settings=0x7f080001;
    public static final int color_splash_sale_text=0x7f080011;
    public static final int hello_world=0x7f080002;
    public static final int lib_name=0x7f080000;
    public static final int string_clone_count=0x7f080010;
    public static final int text_clone=0x7f080004;
    public static final int text_collage_image=0x7f080013;
    public static final int text_hdr=0x7f080006;
    public static final int text_mirror_image=0x7f08000d;
    public static final int text_planet=0x7f08000b;
    public static final int text_rush=0x7f08000f;
    public static final int text_splash=0x7f080008;
    public static final int text_splash_free=0x7f080009;
    public static final int title_clone=0x7f080003;
    public static final int title_collage_image=0x7f080012;
    public static final int title_hdr=0x7f080005;
    public static final int title_mirror_image=0x7f08000c;
    public static final int title_planet=0x7f08000a;
    public static final int title_rush=0x7f08000e;
    public static final int title_splash=0x7f080007;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f090000;
    public static final int AppTheme=0x7f090001;
  }
}
