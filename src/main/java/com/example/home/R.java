package com.example.home;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cornerColor = 2130968873;
        public static final int cornerRectHeight = 2130968880;
        public static final int cornerRectWidth = 2130968881;
        public static final int frameColor = 2130969043;
        public static final int frameGravity = 2130969044;
        public static final int frameHeight = 2130969045;
        public static final int frameLineWidth = 2130969046;
        public static final int framePaddingBottom = 2130969047;
        public static final int framePaddingLeft = 2130969048;
        public static final int framePaddingRight = 2130969049;
        public static final int framePaddingTop = 2130969050;
        public static final int frameRatio = 2130969052;
        public static final int frameWidth = 2130969053;
        public static final int gridColumn = 2130969059;
        public static final int gridHeight = 2130969060;
        public static final int labelText = 2130969155;
        public static final int labelTextColor = 2130969156;
        public static final int labelTextLocation = 2130969157;
        public static final int labelTextPadding = 2130969158;
        public static final int labelTextSize = 2130969159;
        public static final int labelTextWidth = 2130969160;
        public static final int laserColor = 2130969162;
        public static final int laserDrawable = 2130969163;
        public static final int laserStyle = 2130969164;
        public static final int maskColor = 2130969279;
        public static final int pointColor = 2130969432;
        public static final int pointDrawable = 2130969433;
        public static final int pointRadius = 2130969434;
        public static final int pointStrokeColor = 2130969435;
        public static final int pointStrokeRatio = 2130969436;
        public static final int scannerAnimationDelay = 2130969515;
        public static final int scannerLineHeight = 2130969516;
        public static final int scannerLineMoveDistance = 2130969517;
        public static final int showPointAnim = 2130969556;
        public static final int viewfinderStyle = 2130969846;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131099682;
        public static final int color_104d98 = 2131099705;
        public static final int color_33 = 2131099707;
        public static final int color_cc = 2131099718;
        public static final int color_e5 = 2131099719;
        public static final int color_e9ae38 = 2131099720;
        public static final int color_ee = 2131099722;
        public static final int color_f2f4f7 = 2131099723;
        public static final int purple_200 = 2131099976;
        public static final int purple_500 = 2131099977;
        public static final int purple_700 = 2131099978;
        public static final int selector_color_main_bottom = 2131099999;
        public static final int teal_200 = 2131100011;
        public static final int teal_700 = 2131100012;
        public static final int textColor = 2131100015;
        public static final int textColorTint = 2131100016;
        public static final int viewfinder_corner = 2131100022;
        public static final int viewfinder_frame = 2131100023;
        public static final int viewfinder_laser = 2131100024;
        public static final int viewfinder_mask = 2131100025;
        public static final int viewfinder_point = 2131100026;
        public static final int viewfinder_text_color = 2131100027;
        public static final int white = 2131100085;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_fff_radius_16_stroke_1_104d98 = 2131230830;
        public static final int bg_fff_radius_16_stroke_1_cc = 2131230831;
        public static final int ic_launcher_background = 2131230990;
        public static final int ic_launcher_foreground = 2131230991;
        public static final int ic_star = 2131230999;
        public static final int scan_image = 2131231282;
        public static final int text_color_status = 2131231310;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottom = 2131361919;
        public static final int btnCancel = 2131361934;
        public static final int btnLocal = 2131361938;
        public static final int btnRemote = 2131361943;
        public static final int center = 2131361957;
        public static final int clRootNoticeView = 2131361972;
        public static final int classic = 2131361974;
        public static final int description_text = 2131362015;
        public static final int fl_my_container = 2131362144;
        public static final int fragment_home = 2131362153;
        public static final int grid = 2131362165;
        public static final int homeBanner = 2131362178;
        public static final int homeRv = 2131362179;
        public static final int ivFunction = 2131362210;
        public static final int ivTest = 2131362216;
        public static final int left = 2131362406;
        public static final int line = 2131362409;
        public static final int name_text = 2131362578;
        public static final int navigation_home = 2131362589;
        public static final int none = 2131362599;
        public static final int photo = 2131362643;
        public static final int popular = 2131362647;
        public static final int preview_view = 2131362655;
        public static final int previewView = 2131362652;
        public static final int progressBar = 2131362657;
        public static final int right = 2131362698;
        public static final int rvFunction = 2131362733;
        public static final int rvSelectRemoteType = 2131362735;
        public static final int rvSelectRemoteTypeTips = 2131362736;
        public static final int star_count_text = 2131362801;
        public static final int toolbar = 2131362887;
        public static final int toolbarScan = 2131362889;
        public static final int top = 2131362891;
        public static final int tvFunctionName = 2131362924;
        public static final int tvItemRemoteScene = 2131362925;
        public static final int tvItemRemoteSceneTip = 2131362926;
        public static final int tvNotices = 2131362929;
        public static final int tvNoticesContent = 2131362930;
        public static final int tvPaperIn = 2131362931;
        public static final int tvScanIn = 2131362937;
        public static final int tvSelectRemoteTypeTipTitle = 2131362938;
        public static final int tvSelectRemoteTypeTitle = 2131362939;
        public static final int tvSpeedFast = 2131362941;
        public static final int tvSpeedLow = 2131362942;
        public static final int tvSpeedNormal = 2131362943;
        public static final int tvSpeedOfSpeech = 2131362944;
        public static final int vLine1 = 2131363151;
        public static final int vSpace = 2131363156;
        public static final int viewfinder_view = 2131363201;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131558441;
        public static final int activity_matters_needing_attention = 2131558442;
        public static final int activity_remote_scene_selection = 2131558449;
        public static final int activity_scan_input = 2131558450;
        public static final int activity_scan_input_zxing = 2131558451;
        public static final int fragment_home = 2131558495;
        public static final int fragment_home_example = 2131558496;
        public static final int item_fragment_home_function = 2131558500;
        public static final int item_select_remote_type = 2131558503;
        public static final int item_select_remote_type_tips = 2131558504;
        public static final int my_camera = 2131558644;
        public static final int repo_item = 2131558704;

        private layout() {
        }
    }

    public static final class menu {
        public static final int scan_toolbar_menu = 2131623939;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int app_icon = 2131689472;
        public static final int ic_launcher = 2131689476;
        public static final int ic_launcher_round = 2131689477;
        public static final int icon_completed = 2131689478;
        public static final int icon_in_quality_inspection = 2131689483;
        public static final int icon_nav_back_white = 2131689485;
        public static final int icon_rejected = 2131689489;
        public static final int icon_to_be_recorded = 2131689491;
        public static final int icon_to_be_uploaded = 2131689492;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int navi_home = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951645;
        public static final int hello_blank_fragment = 2131951739;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2132017167;
        public static final int SplashTheme = 2132017505;
        public static final int ToolbarTitle = 2132017733;
        public static final int Transparent = 2132017734;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ViewfinderView_cornerColor = 0;
        public static final int ViewfinderView_cornerRectHeight = 1;
        public static final int ViewfinderView_cornerRectWidth = 2;
        public static final int ViewfinderView_frameColor = 3;
        public static final int ViewfinderView_frameGravity = 4;
        public static final int ViewfinderView_frameHeight = 5;
        public static final int ViewfinderView_frameLineWidth = 6;
        public static final int ViewfinderView_framePaddingBottom = 7;
        public static final int ViewfinderView_framePaddingLeft = 8;
        public static final int ViewfinderView_framePaddingRight = 9;
        public static final int ViewfinderView_framePaddingTop = 10;
        public static final int ViewfinderView_frameRatio = 11;
        public static final int ViewfinderView_frameWidth = 12;
        public static final int ViewfinderView_gridColumn = 13;
        public static final int ViewfinderView_gridHeight = 14;
        // The inner_* attributes come from a library and have no entry in attr
        public static final int[] ViewfinderView = {R.attr.cornerColor, R.attr.cornerRectHeight, R.attr.cornerRectWidth, R.attr.frameColor, R.attr.frameGravity, R.attr.frameHeight, R.attr.frameLineWidth, R.attr.framePaddingBottom, R.attr.framePaddingLeft, R.attr.framePaddingRight, R.attr.framePaddingTop, R.attr.frameRatio, R.attr.frameWidth, R.attr.gridColumn, R.attr.gridHeight, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, R.attr.labelText, R.attr.labelTextColor, R.attr.labelTextLocation, R.attr.labelTextPadding, R.attr.labelTextSize, R.attr.labelTextWidth, R.attr.laserColor, R.attr.laserDrawable, R.attr.laserStyle, R.attr.maskColor, R.attr.pointColor, R.attr.pointDrawable, R.attr.pointRadius, R.attr.pointStrokeColor, R.attr.pointStrokeRatio, R.attr.scannerAnimationDelay, R.attr.scannerLineHeight, R.attr.scannerLineMoveDistance, R.attr.showPointAnim, R.attr.viewfinderStyle};
        public static final int ViewfinderView_inner_corner_color = 15;
        public static final int ViewfinderView_inner_corner_length = 16;
        public static final int ViewfinderView_inner_corner_width = 17;
        public static final int ViewfinderView_inner_height = 18;
        public static final int ViewfinderView_inner_margintop = 19;
        public static final int ViewfinderView_inner_scan_bitmap = 20;
        public static final int ViewfinderView_inner_scan_iscircle = 21;
        public static final int ViewfinderView_inner_scan_speed = 22;
        public static final int ViewfinderView_inner_width = 23;
        public static final int ViewfinderView_labelText = 24;
        public static final int ViewfinderView_labelTextColor = 25;
        public static final int ViewfinderView_labelTextLocation = 26;
        public static final int ViewfinderView_labelTextPadding = 27;
        public static final int ViewfinderView_labelTextSize = 28;
        public static final int ViewfinderView_labelTextWidth = 29;
        public static final int ViewfinderView_laserColor = 30;
        public static final int ViewfinderView_laserDrawable = 31;
        public static final int ViewfinderView_laserStyle = 32;
        public static final int ViewfinderView_maskColor = 33;
        public static final int ViewfinderView_pointColor = 34;
        public static final int ViewfinderView_pointDrawable = 35;
        public static final int ViewfinderView_pointRadius = 36;
        public static final int ViewfinderView_pointStrokeColor = 37;
        public static final int ViewfinderView_pointStrokeRatio = 38;
        public static final int ViewfinderView_scannerAnimationDelay = 39;
        public static final int ViewfinderView_scannerLineHeight = 40;
        public static final int ViewfinderView_scannerLineMoveDistance = 41;
        public static final int ViewfinderView_showPointAnim = 42;
        public static final int ViewfinderView_viewfinderStyle = 43;

        private styleable() {
        }
    }
}
