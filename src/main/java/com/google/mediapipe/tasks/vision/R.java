package com.google.mediapipe.tasks.vision;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int notification_action_color_filter = 2131100641;
        public static int notification_icon_bg_color = 2131100642;
        public static int notification_material_background_media_default_color = 2131100643;
        public static int primary_text_default_material_dark = 2131100657;
        public static int ripple_material_light = 2131100668;
        public static int secondary_text_default_material_dark = 2131100669;
        public static int secondary_text_default_material_light = 2131100670;
    }

    public static final class id {
        private id() {}
        public static int accessibility_action_clickable_span = 2131361816;
        public static int accessibility_custom_action_0 = 2131361817;
        public static int accessibility_custom_action_1 = 2131361818;
        public static int accessibility_custom_action_10 = 2131361819;
        public static int accessibility_custom_action_11 = 2131361820;
        public static int accessibility_custom_action_12 = 2131361821;
        public static int accessibility_custom_action_13 = 2131361822;
        public static int accessibility_custom_action_14 = 2131361823;
        public static int accessibility_custom_action_15 = 2131361824;
        public static int accessibility_custom_action_16 = 2131361825;
        public static int accessibility_custom_action_17 = 2131361826;
        public static int accessibility_custom_action_18 = 2131361827;
        public static int accessibility_custom_action_19 = 2131361828;
        public static int accessibility_custom_action_2 = 2131361829;
        public static int accessibility_custom_action_20 = 2131361830;
        public static int accessibility_custom_action_21 = 2131361831;
        public static int accessibility_custom_action_22 = 2131361832;
        public static int accessibility_custom_action_23 = 2131361833;
        public static int accessibility_custom_action_24 = 2131361834;
        public static int accessibility_custom_action_25 = 2131361835;
        public static int accessibility_custom_action_26 = 2131361836;
        public static int accessibility_custom_action_27 = 2131361837;
        public static int accessibility_custom_action_28 = 2131361838;
        public static int accessibility_custom_action_29 = 2131361839;
        public static int accessibility_custom_action_3 = 2131361840;
        public static int accessibility_custom_action_30 = 2131361841;
        public static int accessibility_custom_action_31 = 2131361842;
        public static int accessibility_custom_action_4 = 2131361843;
        public static int accessibility_custom_action_5 = 2131361844;
        public static int accessibility_custom_action_6 = 2131361845;
        public static int accessibility_custom_action_7 = 2131361846;
        public static int accessibility_custom_action_8 = 2131361847;
        public static int accessibility_custom_action_9 = 2131361848;
        public static int action0 = 2131361850;
        public static int action_container = 2131361862;
        public static int action_divider = 2131361864;
        public static int action_image = 2131361865;
        public static int action_text = 2131361872;
        public static int actions = 2131361873;
        public static int all = 2131361907;
        public static int async = 2131361952;
        public static int blocking = 2131362054;
        public static int bottom = 2131362067;
        public static int cancel_action = 2131362115;
        public static int center = 2131362119;
        public static int center_horizontal = 2131362122;
        public static int center_vertical = 2131362123;
        public static int chronometer = 2131362130;
        public static int clip_horizontal = 2131362137;
        public static int clip_vertical = 2131362138;
        public static int dialog_button = 2131362206;
        public static int end = 2131362261;
        public static int end_padder = 2131362266;
        public static int fill = 2131362349;
        public static int fill_horizontal = 2131362350;
        public static int fill_vertical = 2131362351;
        public static int forever = 2131362367;
        public static int fragment_container_view_tag = 2131362369;
        public static int icon = 2131362443;
        public static int icon_group = 2131362447;
        public static int info = 2131362470;
        public static int italic = 2131362724;
        public static int left = 2131362768;
        public static int line1 = 2131362775;
        public static int line3 = 2131362776;
        public static int media_actions = 2131363007;
        public static int none = 2131363099;
        public static int normal = 2131363100;
        public static int notification_background = 2131363102;
        public static int notification_main_column = 2131363103;
        public static int notification_main_column_container = 2131363104;
        public static int right = 2131363225;
        public static int right_icon = 2131363227;
        public static int right_side = 2131363229;
        public static int special_effects_controller_view_tag = 2131363319;
        public static int start = 2131363340;
        public static int status_bar_latest_event_content = 2131363349;
        public static int tag_accessibility_actions = 2131363362;
        public static int tag_accessibility_clickable_spans = 2131363363;
        public static int tag_accessibility_heading = 2131363364;
        public static int tag_accessibility_pane_title = 2131363365;
        public static int tag_screen_reader_focusable = 2131363370;
        public static int tag_transition_group = 2131363373;
        public static int tag_unhandled_key_event_manager = 2131363374;
        public static int tag_unhandled_key_listeners = 2131363375;
        public static int text = 2131363392;
        public static int text2 = 2131363393;
        public static int time = 2131363412;
        public static int title = 2131363415;
        public static int top = 2131363425;
        public static int view_tree_lifecycle_owner = 2131363490;
        public static int view_tree_saved_state_registry_owner = 2131363492;
        public static int view_tree_view_model_store_owner = 2131363493;
        public static int visible_removing_fragment_view_tag = 2131363495;
    }

    public static final class drawable {
        private drawable() {}
        public static int notification_action_background = 2131231663;
        public static int notification_bg = 2131231664;
        public static int notification_bg_low = 2131231665;
        public static int notification_bg_low_normal = 2131231666;
        public static int notification_bg_low_pressed = 2131231667;
        public static int notification_bg_normal = 2131231668;
        public static int notification_bg_normal_pressed = 2131231669;
        public static int notification_icon_background = 2131231670;
        public static int notification_template_icon_bg = 2131231672;
        public static int notification_template_icon_low_bg = 2131231673;
        public static int notification_tile_bg = 2131231674;
        public static int notify_panel_notification_icon_bg = 2131231675;
    }

    public static final class dimen {
        private dimen() {}
        public static int compat_button_inset_horizontal_material = 2131165357;
        public static int compat_button_inset_vertical_material = 2131165358;
        public static int compat_button_padding_horizontal_material = 2131165359;
        public static int compat_button_padding_vertical_material = 2131165360;
        public static int compat_control_corner_material = 2131165361;
        public static int compat_notification_large_icon_max_height = 2131165362;
        public static int compat_notification_large_icon_max_width = 2131165363;
        public static int notification_action_icon_size = 2131166400;
        public static int notification_action_text_size = 2131166401;
        public static int notification_big_circle_margin = 2131166402;
        public static int notification_content_margin_start = 2131166403;
        public static int notification_large_icon_height = 2131166404;
        public static int notification_large_icon_width = 2131166405;
        public static int notification_main_column_padding_top = 2131166406;
        public static int notification_media_narrow_margin = 2131166407;
        public static int notification_right_icon_size = 2131166408;
        public static int notification_right_side_padding_top = 2131166409;
        public static int notification_small_icon_background_padding = 2131166410;
        public static int notification_small_icon_size_as_large = 2131166411;
        public static int notification_subtext_size = 2131166412;
        public static int notification_top_pad = 2131166413;
        public static int notification_top_pad_large_text = 2131166414;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968637, 2130969303};
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;

        public static int[] CoordinatorLayout = {2130969302, 2130969806};
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;

        public static int[] CoordinatorLayout_Layout = {16842931, 2130969314, 2130969315, 2130969316, 2130969365,
                2130969375, 2130969376};
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        public static int[] FontFamily = {2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
                2130969190, 2130969191};
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;

        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969182, 2130969192,
                2130969193, 2130969194, 2130970030};
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        public static int[] Fragment = {16842755, 16842960, 16842961};
        public static int Fragment_android_name;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_tag = 2;

        public static int[] FragmentContainerView = {16842755, 16842961};
        public static int FragmentContainerView_android_name;
        public static int FragmentContainerView_android_tag = 1;

        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;

        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
    }

    public static final class string {
        private string() {}
        public static int status_bar_notification_info_overflow = 2131952283;
    }

    public static final class layout {
        private layout() {}
        public static int custom_dialog = 2131558653;
        public static int notification_action = 2131558900;
        public static int notification_action_tombstone = 2131558901;
        public static int notification_media_action = 2131558902;
        public static int notification_media_cancel_action = 2131558903;
        public static int notification_template_big_media = 2131558904;
        public static int notification_template_big_media_custom = 2131558905;
        public static int notification_template_big_media_narrow = 2131558906;
        public static int notification_template_big_media_narrow_custom = 2131558907;
        public static int notification_template_custom_big = 2131558908;
        public static int notification_template_icon_group = 2131558909;
        public static int notification_template_lines_media = 2131558910;
        public static int notification_template_media = 2131558911;
        public static int notification_template_media_custom = 2131558912;
        public static int notification_template_part_chronometer = 2131558913;
        public static int notification_template_part_time = 2131558914;
    }

    public static final class integer {
        private integer() {}
        public static int cancel_button_image_alpha = 2131427333;
        public static int status_bar_notification_info_maxnum = 2131427417;
    }

    public static final class anim {
        private anim() {}
        public static int fragment_fast_out_extra_slow_in = 2130772000;
    }

    public static final class animator {
        private animator() {}
        public static int fragment_close_enter = 2130837507;
        public static int fragment_close_exit = 2130837508;
        public static int fragment_fade_enter = 2130837509;
        public static int fragment_fade_exit = 2130837510;
        public static int fragment_open_enter = 2130837511;
        public static int fragment_open_exit = 2130837512;
    }

    public static final class attr {
        private attr() {}
        public static int alpha = 2130968637;

        public static int coordinatorLayoutStyle = 2130968955;
        public static int font = 2130969182;
        public static int fontProviderAuthority = 2130969184;
        public static int fontProviderCerts = 2130969185;
        public static int fontProviderFetchStrategy = 2130969187;
        public static int fontProviderFetchTimeout = 2130969188;
        public static int fontProviderPackage = 2130969189;
        public static int fontProviderQuery = 2130969190;
        public static int fontStyle = 2130969192;
        public static int fontVariationSettings = 2130969193;
        public static int fontWeight = 2130969194;
        public static int keylines = 2130969302;
        public static int layout_anchor = 2130969314;
        public static int layout_anchorGravity = 2130969315;
        public static int layout_behavior = 2130969316;
        public static int layout_dodgeInsetEdges = 2130969365;
        public static int layout_insetEdge = 2130969375;
        public static int layout_keyline = 2130969376;
        public static int statusBarBackground = 2130969806;
        public static int ttcIndex = 2130970030;
    }
}
