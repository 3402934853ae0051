package com.garletra.android.sample.tm.fpSamsung;

public final class R {

    public static final class color {
        public static final int about_text_light_gray = 2131165202;
        public static final int black = 2131165190;
        public static final int blue = 2131165184;
        public static final int brown = 2131165185;
        public static final int dark_blue = 2131165186;
        public static final int grey = 2131165187;
        public static final int half_grey = 2131165188;
        public static final int dark_grey = 2131165189;
        public static final int light_black = 2131165191;
        public static final int white = 2131165192;
        public static final int yellow = 2131165193;
        public static final int orange = 2131165194;
        public static final int mid_gray = 2131165195;
        public static final int light_gray = 2131165196;
        public static final int red = 2131165197;
        public static final int light_blue = 2131165198;
        public static final int text_highlighted = 2131165199;
        public static final int text_grey = 2131165200;
        public static final int text_dark_grey = 2131165201;
        public static final int trans = 2131165204;
        public static final int text_green = 2131165203;
        public static final int text_black = 2131165205;
        public static final int gradient_start = 2131165206;
        public static final int gradient_end = 2131165207;
        public static final int gradient_center = 2131165208;
    }

    public static final class dimen {
        public static final int borderWidth = 2131361792;
    }

    public static final class drawable {
        public static final int paypal_ico = 2130837669;
        public static final int fpsamsung_fido_ico = 2130837640;
        public static final int btn_lock = 2130837599;
        public static final int fido_icon_banner = 2130837638;
        public static final int frame = 2130837644;
        public static final int button_clicked = 2130837603;
        public static final int header_bg = 2130837646;
        public static final int finger_swipe = 2130837639;
        public static final int error_icon_blank = 2130837633;
        public static final int swipe_ico = 2130837675;
        public static final int btn_show_hide = 2130837601;
        public static final int token_chg_btn = 2130837682;
        public static final int button = 2130837602;
        public static final int button_dark = 2130837604;
        public static final int fpsamsung_fido_ico_native = 2130837641;
        public static final int gradient_bg = 2130837645;
        public static final int btn_selector = 2130837600;
        public static final int btn_dark_selector = 2130837597;
        public static final int fpsamsung_icon = 2130837642;
        public static final int fpsamsung_launcher_icon = 2130837643;
    }

    public static final class id {
        public static final int menu_button = 2131492969;
        public static final int fidoIcon = 2131492963;
        public static final int domainTxt = 2131492962;
        public static final int txt_transtext = 2131492974;
        public static final int headerLayout2 = 2131492965;
        public static final int headerText = 2131492966;
        public static final int img_quality = 2131492976;
        public static final int txt_header = 2131492977;
        public static final int fido_logo = 2131492978;
        public static final int lock = 2131492964;
        public static final int txt_changeamount = 2131492975;
        public static final int btn_layout2 = 2131492967;
        public static final int id_reg_txt1 = 2131493022;
        public static final int id_reg_txt2 = 2131493023;
        public static final int btn_registr = 2131493024;
        public static final int bgLayoutId = 2131492970;
        public static final int nontouchable = 2131492971;
        public static final int img_animation = 2131492973;
        public static final int tapLayoutId = 2131492948;
        public static final int expandTriagle = 2131492961;
        public static final int headerLayout1 = 2131492960;
        public static final int headerLayout3 = 2131492950;
        public static final int wv_transtext = 2131492951;
        public static final int corner_lb = 2131492980;
        public static final int border_bottom = 2131492981;
        public static final int corner_rt = 2131492985;
        public static final int corner_rb = 2131492982;
        public static final int border_left = 2131492972;
        public static final int corner_lt = 2131492983;
        public static final int border_top = 2131492984;
        public static final int border_right = 2131492979;
        public static final int client_icon = 2131492968;
    }

    public static final class layout {
        public static final int fpsamsung_main = 2130903072;
        public static final int fpsamsung_main_html = 2130903073;
        public static final int expand_slider = 2130903068;
        public static final int fpsamsung_small_main = 2130903075;
        public static final int fpsamsung_large_main = 2130903071;
        public static final int fpsamsung_large_inverted_main = 2130903070;
        public static final int fpsamsung_small_inverted_main = 2130903074;
        public static final int sys_reg = 2130903083;
    }

    public static final class raw {
        public static final int keystorefpsamsung = 2131099650;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int warning = 2131230721;
        public static final int ok = 2131230722;
        public static final int fatal_error = 2131230723;
        public static final int close_app = 2131230724;
        public static final int please_wait = 2131230725;
        public static final int not_responding = 2131230726;
        public static final int wait = 2131230727;
        public static final int slide_txt = 2131230728;
        public static final int triangle_point_right = 2131230729;
        public static final int triangle_point_down = 2131230730;
        public static final int select_user_title = 2131230731;
        public static final int tee_type = 2131230732;
        public static final int wrong_finger_error_title = 2131230733;
        public static final int wrong_finger_error_msg = 2131230734;
        public static final int wrong_finger_error_confirm_text = 2131230735;
        public static final int fpsamsung_tm_title = 2131230736;
        public static final int fpsamsung_tm_text = 2131230737;
        public static final int fpsamsung_msg_getui_title = 2131230738;
        public static final int fpsamsung_msg_getui_text = 2131230739;
        public static final int fpsamsung_msg_getui_button_cleardata = 2131230740;
        public static final int fpsamsung_ays_prov_data = 2131230741;
        public static final int fpsamsung_register_txt1 = 2131230742;
        public static final int fpsamsung_register_txt2 = 2131230743;
        public static final int fpsamsung_start_register = 2131230744;
        public static final int fpsamsung_app_name = 2131230745;
        public static final int fpsamsung_learn_more_url = 2131230746;
        public static final int fpsamsung_main_reg = 2131230747;
        public static final int fpsamsung_main_auth = 2131230748;
        public static final int fpsamsung_main_trans = 2131230749;
        public static final int fpsamsung_main_success = 2131230750;
        public static final int fpsamsung_recog_err = 2131230751;
        public static final int fpsamsung_sensor_err = 2131230752;
        public static final int fpsamsung_quality_err = 2131230753;
        public static final int fpsamsung_chnge_payment = 2131230754;
    }

    public static final class style {
        public static final int Theme_Transparent = 2131296256;
    }
}
