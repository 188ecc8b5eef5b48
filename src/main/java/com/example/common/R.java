package com.example.common;

public final class R {
  private R() {}

  public static final class attr {
    public static final int LtextColor = 0x7f040000;
    public static final int LtextSize = 0x7f040001;
    public static final int alphaEnable = 0x7f040032;
    public static final int bgColor = 0x7f04007f;
    public static final int bgDrawable = 0x7f040080;
    public static final int bottomText = 0x7f04008b;
    public static final int editTextHInt = 0x7f04017d;
    public static final int isShowRightText = 0x7f040221;
    public static final int isShowUnderLine = 0x7f040222;
    public static final int keepOriginColor = 0x7f04023b;
    public static final int leftIcon = 0x7f040299;
    public static final int leftIconSize = 0x7f04029a;
    public static final int leftText = 0x7f04029b;
    public static final int leftTextMarginLeft = 0x7f04029c;
    public static final int leftTopText = 0x7f04029d;
    public static final int left_bottom_radius = 0x7f04029e;
    public static final int left_top_radius = 0x7f04029f;
    public static final int lineColor = 0x7f0402a4;
    public static final int lineMaxHeight = 0x7f0402a7;
    public static final int lineMidHeight = 0x7f0402a8;
    public static final int lineMinHeight = 0x7f0402a9;
    public static final int lineSpaceWidth = 0x7f0402aa;
    public static final int lineWidth = 0x7f0402ac;
    public static final int maxValue = 0x7f0402e3;
    public static final int minValue = 0x7f0402ef;
    public static final int msv_animateViewChanges = 0x7f040314;
    public static final int msv_emptyView = 0x7f040315;
    public static final int msv_errorView = 0x7f040316;
    public static final int msv_loadingView = 0x7f040317;
    public static final int msv_viewState = 0x7f040318;
    public static final int normal_color = 0x7f040324;
    public static final int perValue = 0x7f040345;
    public static final int point_size = 0x7f04035d;
    public static final int point_space = 0x7f04035e;
    public static final int radius = 0x7f040383;
    public static final int right2Left = 0x7f040394;
    public static final int rightIcon = 0x7f040395;
    public static final int rightIconText = 0x7f040396;
    public static final int rightStyle = 0x7f040397;
    public static final int rightText = 0x7f040398;
    public static final int rightTextColor = 0x7f040399;
    public static final int rightTextSize = 0x7f04039a;
    public static final int right_bottom_radius = 0x7f04039b;
    public static final int right_top_radius = 0x7f04039c;
    public static final int scaleFactor = 0x7f0403a8;
    public static final int select_color = 0x7f0403ba;
    public static final int selectorValue = 0x7f0403c0;
    public static final int starColor = 0x7f040431;
    public static final int starDrawable = 0x7f040432;
    public static final int starSpacing = 0x7f040433;
    public static final int subStarColor = 0x7f040447;
    public static final int textColor = 0x7f040493;
    public static final int textMarginTop = 0x7f04049b;
    public static final int textSize = 0x7f0404a0;

    private attr() {}
  }

  public static final class color {
    public static final int colorAccent = 0x7f060035;
    public static final int colorPrimary = 0x7f060036;
    public static final int colorPrimaryDark = 0x7f060037;
    public static final int color_000000 = 0x7f060038;
    public static final int color_405182 = 0x7f06003c;
    public static final int color_4474FF = 0x7f06003d;
    public static final int color_61FF4500 = 0x7f06003e;
    public static final int color_A6A6C0 = 0x7f06003f;
    public static final int color_F1F3F9 = 0x7f060040;
    public static final int color_FF0000 = 0x7f060041;
    public static final int color_FF4500 = 0x7f060042;
    public static final int color_FF6347 = 0x7f060043;
    public static final int color_FF7F50 = 0x7f060044;
    public static final int color_FFA500 = 0x7f060045;
    public static final int color_fab27b = 0x7f06004c;
    public static final int color_ffffff = 0x7f06004d;
    public static final int transparent = 0x7f060175;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_back_clear = 0x7f080103;
    public static final int ic_launcher_background = 0x7f08010e;
    public static final int ic_launcher_foreground = 0x7f08010f;
    public static final int ic_loading = 0x7f080110;
    public static final int launch_icon = 0x7f0801b4;
    public static final int ps_image_placeholder = 0x7f080220;
    public static final int shape_button_bg = 0x7f080249;
    public static final int shape_load_bg = 0x7f08024a;
    public static final int splash_windows_background = 0x7f08024b;

    private drawable() {}
  }

  public static final class id {
    public static final int base_container = 0x7f0a0077;
    public static final int bt_retry = 0x7f0a008d;
    public static final int content = 0x7f0a00c4;
    public static final int editText_right = 0x7f0a00fe;
    public static final int empty = 0x7f0a0101;
    public static final int error = 0x7f0a0109;
    public static final int icon = 0x7f0a0189;
    public static final int iv_back = 0x7f0a01b0;
    public static final int iv_enter = 0x7f0a01c0;
    public static final int iv_image = 0x7f0a01cd;
    public static final int ll_empty = 0x7f0a0279;
    public static final int ll_error = 0x7f0a027a;
    public static final int ll_loading = 0x7f0a0287;
    public static final int loading = 0x7f0a02a8;
    public static final int message = 0x7f0a02e9;
    public static final int none = 0x7f0a0327;
    public static final int progress_bar = 0x7f0a0362;
    public static final int radioGroup2 = 0x7f0a0377;
    public static final int rb_man = 0x7f0a0379;
    public static final int rb_women = 0x7f0a037a;
    public static final int rootLayout = 0x7f0a03a7;
    public static final int text = 0x7f0a0419;
    public static final int text_bottom_text = 0x7f0a0421;
    public static final int text_edittext = 0x7f0a0422;
    public static final int text_icon = 0x7f0a0423;
    public static final int text_radiobutton = 0x7f0a0427;
    public static final int toast = 0x7f0a0444;
    public static final int toolbar = 0x7f0a0447;
    public static final int toolbar_line = 0x7f0a044a;
    public static final int tv_empty = 0x7f0a04c0;
    public static final int tv_left_top = 0x7f0a04e0;
    public static final int tv_lefttext = 0x7f0a04e1;
    public static final int tv_main_content = 0x7f0a04e4;
    public static final int tv_reload = 0x7f0a050c;
    public static final int tv_righttext = 0x7f0a0513;
    public static final int tv_tight_text_and_icon = 0x7f0a052d;
    public static final int tv_title = 0x7f0a0530;
    public static final int underline = 0x7f0a053d;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 0x7f0d0029;
    public static final int base_fragment_layout = 0x7f0d0039;
    public static final int base_layout_empty = 0x7f0d003a;
    public static final int base_layout_error = 0x7f0d003b;
    public static final int base_layout_loading = 0x7f0d003c;
    public static final int item_setting = 0x7f0d0069;
    public static final int layout_common_toolbar = 0x7f0d0083;
    public static final int layout_loading_view = 0x7f0d0098;
    public static final int paging_footer_item = 0x7f0d0104;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0f0004;
    public static final int ic_launcher_round = 0x7f0f0005;
    public static final int icon_defult = 0x7f0f0007;
    public static final int img_placeholder = 0x7f0f0017;
    public static final int navi_back = 0x7f0f0018;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f13001d;
    public static final int load_error = 0x7f1300d9;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme = 0x7f14000f;
    public static final int LoadingDialog = 0x7f140118;
    public static final int SplashTheme = 0x7f140161;
    public static final int Transparent = 0x7f140246;

    private style() {}
  }

  public static final class styleable {
    public static final int[] AndRatingBar = { 0x7f04007f, 0x7f040080, 0x7f04023b, 0x7f040394, 0x7f0403a8, 0x7f040431, 0x7f040432, 0x7f040433, 0x7f040447 };
    public static final int AndRatingBar_bgColor = 0;
    public static final int AndRatingBar_bgDrawable = 1;
    public static final int AndRatingBar_keepOriginColor = 2;
    public static final int AndRatingBar_right2Left = 3;
    public static final int AndRatingBar_scaleFactor = 4;
    public static final int AndRatingBar_starColor = 5;
    public static final int AndRatingBar_starDrawable = 6;
    public static final int AndRatingBar_starSpacing = 7;
    public static final int AndRatingBar_subStarColor = 8;
    public static final int[] MultiStateView = { 0x7f040314, 0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318 };
    public static final int MultiStateView_msv_animateViewChanges = 0;
    public static final int MultiStateView_msv_emptyView = 1;
    public static final int MultiStateView_msv_errorView = 2;
    public static final int MultiStateView_msv_loadingView = 3;
    public static final int MultiStateView_msv_viewState = 4;
    public static final int[] PointIndicator = { 0x7f040324, 0x7f04035d, 0x7f04035e, 0x7f0403ba };
    public static final int PointIndicator_normal_color = 0;
    public static final int PointIndicator_point_size = 1;
    public static final int PointIndicator_point_space = 2;
    public static final int PointIndicator_select_color = 3;
    public static final int[] RoundCornerImageView = { 0x7f04029e, 0x7f04029f, 0x7f040383, 0x7f04039b, 0x7f04039c };
    public static final int RoundCornerImageView_left_bottom_radius = 0;
    public static final int RoundCornerImageView_left_top_radius = 1;
    public static final int RoundCornerImageView_radius = 2;
    public static final int RoundCornerImageView_right_bottom_radius = 3;
    public static final int RoundCornerImageView_right_top_radius = 4;
    public static final int[] RulerView = { 0x7f040032, 0x7f0402a4, 0x7f0402a7, 0x7f0402a8, 0x7f0402a9, 0x7f0402aa, 0x7f0402ac, 0x7f0402e3, 0x7f0402ef, 0x7f040345, 0x7f0403c0, 0x7f040493, 0x7f04049b, 0x7f0404a0 };
    public static final int RulerView_alphaEnable = 0;
    public static final int RulerView_lineColor = 1;
    public static final int RulerView_lineMaxHeight = 2;
    public static final int RulerView_lineMidHeight = 3;
    public static final int RulerView_lineMinHeight = 4;
    public static final int RulerView_lineSpaceWidth = 5;
    public static final int RulerView_lineWidth = 6;
    public static final int RulerView_maxValue = 7;
    public static final int RulerView_minValue = 8;
    public static final int RulerView_perValue = 9;
    public static final int RulerView_selectorValue = 10;
    public static final int RulerView_textColor = 11;
    public static final int RulerView_textMarginTop = 12;
    public static final int RulerView_textSize = 13;
    public static final int[] SettingItem = { 0x7f040000, 0x7f040001, 0x7f04008b, 0x7f04017d, 0x7f040221, 0x7f040222, 0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d, 0x7f040395, 0x7f040396, 0x7f040397, 0x7f040398, 0x7f040399, 0x7f04039a };
    public static final int SettingItem_LtextColor = 0;
    public static final int SettingItem_LtextSize = 1;
    public static final int SettingItem_bottomText = 2;
    public static final int SettingItem_editTextHInt = 3;
    public static final int SettingItem_isShowRightText = 4;
    public static final int SettingItem_isShowUnderLine = 5;
    public static final int SettingItem_leftIcon = 6;
    public static final int SettingItem_leftIconSize = 7;
    public static final int SettingItem_leftText = 8;
    public static final int SettingItem_leftTextMarginLeft = 9;
    public static final int SettingItem_leftTopText = 10;
    public static final int SettingItem_rightIcon = 11;
    public static final int SettingItem_rightIconText = 12;
    public static final int SettingItem_rightStyle = 13;
    public static final int SettingItem_rightText = 14;
    public static final int SettingItem_rightTextColor = 15;
    public static final int SettingItem_rightTextSize = 16;

    private styleable() {}
  }
}
