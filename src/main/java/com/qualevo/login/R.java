package com.qualevo.login;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f060022;

    public static final int color_104d98 = 0x7f060039;

    public static final int color_33 = 0x7f06003b;

    public static final int color_cc = 0x7f060046;

    public static final int color_ee = 0x7f06004a;

    public static final int purple_200 = 0x7f060148;

    public static final int purple_500 = 0x7f060149;

    public static final int purple_700 = 0x7f06014a;

    public static final int teal_200 = 0x7f06016b;

    public static final int teal_700 = 0x7f06016c;

    public static final int white = 0x7f0601b5;

    private color() {}
  }

  public static final class drawable {
    public static final int bg_head = 0x7f080070;

    public static final int ic_launcher_background = 0x7f08010e;

    public static final int ic_launcher_foreground = 0x7f08010f;

    public static final int view_line_radius_1 = 0x7f080270;

    private drawable() {}
  }

  public static final class id {
    public static final int btnCerPwdLogin = 0x7f0a008f;

    public static final int btnComplete = 0x7f0a0091;

    public static final int btnLogin = 0x7f0a0093;

    public static final int btnNextStep = 0x7f0a0094;

    public static final int cb_yinsixieyi = 0x7f0a00a4;

    public static final int etCerCode = 0x7f0a010a;

    public static final int etCerPwd = 0x7f0a010b;

    public static final int etPhone = 0x7f0a010c;

    public static final int etPhoneCode = 0x7f0a010d;

    public static final int etUserName = 0x7f0a010e;

    public static final int etVerificationCode = 0x7f0a010f;

    public static final int flPwdStatus = 0x7f0a015d;

    public static final int groupStep1 = 0x7f0a0176;

    public static final int groupStep2 = 0x7f0a0177;

    public static final int ivPwdStatus = 0x7f0a01a7;

    public static final int llAgreement = 0x7f0a026f;

    public static final int navi_login = 0x7f0a0317;

    public static final int registerRespTitle = 0x7f0a0381;

    public static final int registerTitle = 0x7f0a0382;

    public static final int rlCheckBox = 0x7f0a038e;

    public static final int rvList = 0x7f0a03ae;

    public static final int toolbar2 = 0x7f0a0448;

    public static final int tvAffiliatedCompany = 0x7f0a045c;

    public static final int tvAgreement = 0x7f0a045d;

    public static final int tvBirth = 0x7f0a045e;

    public static final int tvCer = 0x7f0a0461;

    public static final int tvCerPwdLoginCompany = 0x7f0a0462;

    public static final int tvCerPwdLoginTitle = 0x7f0a0463;

    public static final int tvCerPwdSwitchLoginMode = 0x7f0a0464;

    public static final int tvCerRegister = 0x7f0a0465;

    public static final int tvCerType = 0x7f0a0466;

    public static final int tvContent = 0x7f0a0468;

    public static final int tvForgetCompany = 0x7f0a0469;

    public static final int tvForgetPwd = 0x7f0a046a;

    public static final int tvForgetTitle = 0x7f0a046b;

    public static final int tvLoginTitle = 0x7f0a046f;

    public static final int tvRegister = 0x7f0a0475;

    public static final int tvResetPwd1 = 0x7f0a0476;

    public static final int tvResetPwdAgain = 0x7f0a0477;

    public static final int tvSendVerificationCode = 0x7f0a047c;

    public static final int tvStep1 = 0x7f0a0481;

    public static final int tvStep2 = 0x7f0a0482;

    public static final int tvSwitchLoginMode = 0x7f0a0483;

    public static final int vAffiliatedCompanyLine = 0x7f0a0546;

    public static final int vBirthLine = 0x7f0a0547;

    public static final int vCerCodeLine = 0x7f0a0548;

    public static final int vCerLine = 0x7f0a0549;

    public static final int vCerPwdLine = 0x7f0a054a;

    public static final int vCerPwdLoginCompanyLine = 0x7f0a054b;

    public static final int vCerTypeLine = 0x7f0a054c;

    public static final int vCode = 0x7f0a054d;

    public static final int vForgetCompanyLine = 0x7f0a054e;

    public static final int vPhoneCodeLine = 0x7f0a0550;

    public static final int vPhoneLine = 0x7f0a0551;

    public static final int vResetAgainLine = 0x7f0a0552;

    public static final int vResetPwd1Line = 0x7f0a0553;

    public static final int vStep1Line = 0x7f0a0555;

    public static final int vStep2Line = 0x7f0a0556;

    public static final int vTitleLine = 0x7f0a0557;

    public static final int vUserNameLine = 0x7f0a0558;

    public static final int vVerificationCodeLine = 0x7f0a0559;

    private id() {}
  }

  public static final class layout {
    public static final int activity_certificate_pwd_login = 0x7f0d0024;

    public static final int activity_forget = 0x7f0d0026;

    public static final int activity_login = 0x7f0d0028;

    public static final int activity_register = 0x7f0d002f;

    public static final int activity_register_face_resp = 0x7f0d0030;

    public static final int dialog_popuplayer_list = 0x7f0d0050;

    public static final int item_dialog_popuplayer_content = 0x7f0d0063;

    public static final int view_title = 0x7f0d014e;

    private layout() {}
  }

  public static final class mipmap {
    public static final int app_icon = 0x7f0f0000;

    public static final int ic_launcher = 0x7f0f0004;

    public static final int ic_launcher_round = 0x7f0f0005;

    public static final int icon_hide_pwd = 0x7f0f0008;

    public static final int icon_nav_back_white = 0x7f0f000d;

    public static final int icon_pwd_show = 0x7f0f0010;

    public static final int icon_spinner = 0x7f0f0012;

    public static final int right = 0x7f0f002a;

    private mipmap() {}
  }

  public static final class navigation {
    public static final int navi_login = 0x7f100001;

    private navigation() {}
  }

  public static final class string {
    public static final int app_name = 0x7f13001d;

    private string() {}
  }

  public static final class style {
    public static final int MyTheme = 0x7f140123;

    public static final int Theme_FrameWork = 0x7f1401e2;

    public static final int ToolbarTitle = 0x7f140245;

    private style() {}
  }
}
