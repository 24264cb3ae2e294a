package com.evviren.mlnd;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int comeback_bodies = 2130903043;
        public static int comeback_titles = 2130903044;
    }

    public static final class id {
        private id() {}
        public static int btnPermission   = 2131362092;
        public static int btnStop         = 2131362097;
        public static int btnNext         = 2131362090;
        public static int btnCam          = 2131362081;
        public static int btnMic          = 2131362089;
        public static int btnReport       = 2131362094;
        public static int btnMale         = 2131362088;
        public static int btnFemale       = 2131362083;
        public static int btnStart        = 2131362096;
        public static int btnFlip         = 2131362084;
        public static int btnSend         = 2131362095;

        public static int callStatus      = 2131362113;
        public static int partnerInfo     = 2131363140;
        public static int localContainer  = 2131362788;
        public static int remoteContainer = 2131363218;
        public static int messageRow      = 2131363018;
        public static int messageScroll   = 2131363019;
        public static int messageList     = 2131363017;
        public static int messageInput    = 2131363016;
        public static int warningBox      = 2131363498;
        public static int warningText     = 2131363499;
        public static int appodealBannerView = 2131361949;

        public static int homePanel       = 2131362392;
        public static int callPanel       = 2131362112;
        public static int homeStatus      = 2131362393;
        public static int root            = 2131363232;
        public static int compose_root    = 2131362151;
        public static int homeTitle       = 2131362395;
        public static int homeTagline     = 2131362394;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131558431;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131755014;
        public static int ic_launcher_background = 2131755015;
        public static int ic_launcher_foreground = 2131755016;
        public static int ic_launcher_round = 2131755017;
    }

    public static final class string {
        private string() {}
        public static int app_name          = 2131951658;
        public static int stop = 2131952284;
        public static int next = 2131952190;
        public static int report = 2131952236;
        public static int send = 2131952260;

        public static int message_hint      = 2131952084;
        public static int female            = 2131951889;
        public static int connecting        = 2131951782;
        public static int searching          = 2131952256;
        public static int waiting_server    = 2131952488;
        public static int socket_down       = 2131952277;
        public static int heart             = 2131951896;
        public static int heart_received    = 2131951897;
        public static int exit_title        = 2131951822;
        public static int exit_message      = 2131951820;
        public static int exit_yes          = 2131951823;
        public static int exit_no           = 2131951821;
        public static int heart_status_new    = 2131951900;
        public static int heart_status_liked  = 2131951899;
        public static int heart_status_favorite = 2131951898;

        public static int face_warning      = 2131951883;
        public static int partner_left      = 2131952222;
        public static int tagline           = 2131952290;
        public static int vip               = 2131952469;

        public static int welcome_start          = 2131952491;
        public static int reported               = 2131952238;
        public static int anonymous               = 2131951650;
        public static int you                      = 2131952499;

        public static int video                    = 2131952468;

        public static int camera                   = 2131951747;

        public static int mic                      = 2131952085;

        public static int permission_needed        = 2131952228;

        public static int open_settings            = 2131952217;

        public static int reported_warning         = 2131952239;

        public static int privacy_policy = 2131952232;

        public static int back = 2131951676;
        public static int camera_starting = 2131951748;
        public static int face_gate_message = 2131951882;
        public static int flip_camera = 2131951890;
        public static int gender_any = 2131951891;
        public static int gender_hint = 2131951892;
        public static int gender_title = 2131951893;
        public static int male = 2131952007;
        public static int mask = 2131952008;
        public static int mask_anon = 2131952009;
        public static int mask_cat = 2131952010;
        public static int mask_fox = 2131952011;
        public static int mask_neon = 2131952012;
        public static int mask_off = 2131952013;
        public static int mask_tip = 2131952014;
        public static int mute_partner = 2131952185;
        public static int next_blocked = 2131952191;
        public static int next_blocked_admin = 2131952192;
        public static int nickname_hint = 2131952193;
        public static int nudity_detail = 2131952203;
        public static int nudity_gate_message = 2131952204;
        public static int nudity_warning = 2131952205;
        public static int ok = 2131952214;
        public static int report_nudity_ban = 2131952237;
        public static int restricted = 2131952240;
        public static int search_error = 2131952253;
        public static int start = 2131952279;
        public static int swipe_next = 2131952286;
        public static int terms = 2131952300;
        public static int vip_active = 2131952470;
        public static int vip_benefit_ads = 2131952471;
        public static int vip_benefit_badge = 2131952472;
        public static int vip_benefit_mask = 2131952473;
        public static int vip_benefit_style = 2131952474;
        public static int vip_best_value = 2131952475;
        public static int vip_billing_unavailable = 2131952476;
        public static int vip_close = 2131952477;
        public static int vip_continue = 2131952478;
        public static int vip_monthly = 2131952479;
        public static int vip_per_month = 2131952480;
        public static int vip_per_year = 2131952481;
        public static int vip_restore = 2131952482;
        public static int vip_subtitle = 2131952483;
        public static int vip_title = 2131952484;
        public static int vip_yearly = 2131952485;
        public static int welcome_and = 2131952490;
        public static int welcome_subtitle = 2131952492;
        public static int welcome_terms_prefix = 2131952493;
        public static int signal_url = 2131951616;
        public static int terms_url = 2131951617;
        public static int privacy_url = 2131951618;
    }

    public static final class style {
        private style() {}
        public static int Theme_ChatLife = 2132017824;
    }

    public static final class color {
        private color() {}
        public static int bg          = 2131099719;
        public static int accent      = 2131099676;
        public static int black       = 2131099722;
        public static int ic_launcher_background = 2131099884;
        public static int white       = 2131100717;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_logo = 2131231303;
        public static int ic_stat_notify = 2131231319;
        public static int ic_launcher_background = 2131231301;
        public static int ic_launcher_foreground = 2131231302;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules              = 2132148227;
        public static int data_extraction_rules     = 2132148229;
        public static int locales_config           = 2132148232;
        public static int network_security_config   = 2132148234;
    }
}
