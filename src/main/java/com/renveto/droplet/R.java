package com.renveto.droplet;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int ambientEnabled = 2130903092;
        public static final int buttonSize = 2130903182;
        public static final int cameraBearing = 2130903187;
        public static final int cameraMaxZoomPreference = 2130903188;
        public static final int cameraMinZoomPreference = 2130903189;
        public static final int cameraTargetLat = 2130903190;
        public static final int cameraTargetLng = 2130903191;
        public static final int cameraTilt = 2130903192;
        public static final int cameraZoom = 2130903193;
        public static final int circleCrop = 2130903249;
        public static final int colorScheme = 2130903316;
        public static final int font = 2130903535;
        public static final int fontProviderAuthority = 2130903537;
        public static final int fontProviderCerts = 2130903538;
        public static final int fontProviderFetchStrategy = 2130903539;
        public static final int fontProviderFetchTimeout = 2130903540;
        public static final int fontProviderPackage = 2130903541;
        public static final int fontProviderQuery = 2130903542;
        public static final int fontStyle = 2130903544;
        public static final int fontWeight = 2130903546;
        public static final int imageAspectRatio = 2130903589;
        public static final int imageAspectRatioAdjust = 2130903590;
        public static final int latLngBoundsNorthEastLatitude = 2130903647;
        public static final int latLngBoundsNorthEastLongitude = 2130903648;
        public static final int latLngBoundsSouthWestLatitude = 2130903649;
        public static final int latLngBoundsSouthWestLongitude = 2130903650;
        public static final int liteMode = 2130903747;
        public static final int mapType = 2130903753;
        public static final int scopeUris = 2130903975;
        public static final int uiCompass = 2130904258;
        public static final int uiMapToolbar = 2130904259;
        public static final int uiRotateGestures = 2130904260;
        public static final int uiScrollGestures = 2130904261;
        public static final int uiTiltGestures = 2130904263;
        public static final int uiZoomControls = 2130904264;
        public static final int uiZoomGestures = 2130904265;
        public static final int useViewLifecycle = 2130904271;
        public static final int zOrderOnTop = 2130904302;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034158;
        public static final int common_google_signin_btn_text_dark_default = 2131034159;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034160;
        public static final int common_google_signin_btn_text_dark_focused = 2131034161;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034162;
        public static final int common_google_signin_btn_text_light = 2131034163;
        public static final int common_google_signin_btn_text_light_default = 2131034164;
        public static final int common_google_signin_btn_text_light_disabled = 2131034165;
        public static final int common_google_signin_btn_text_light_focused = 2131034166;
        public static final int common_google_signin_btn_text_light_pressed = 2131034167;
        public static final int common_google_signin_btn_tint = 2131034168;
        public static final int droplet_header_hilite = 2131034220;
        public static final int list_item_link;
        public static final int notification_action_color_filter = 2131034765;
        public static final int notification_icon_bg_color = 2131034766;
        public static final int primary_text_default_material_dark = 2131034774;
        public static final int ripple_material_light = 2131034779;
        public static final int secondaryBackground = 2131034780;
        public static final int secondary_text_default_material_dark = 2131034781;
        public static final int secondary_text_default_material_light = 2131034782;
        public static final int tabSelectorColor = 2131034794;

        static {
            list_item_link = 2131034240;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099734;
        public static final int compat_button_inset_vertical_material = 2131099735;
        public static final int compat_button_padding_horizontal_material = 2131099736;
        public static final int compat_button_padding_vertical_material = 2131099737;
        public static final int compat_control_corner_material = 2131099738;
        public static final int notification_action_icon_size = 2131100331;
        public static final int notification_action_text_size = 2131100332;
        public static final int notification_big_circle_margin = 2131100333;
        public static final int notification_content_margin_start = 2131100334;
        public static final int notification_large_icon_height = 2131100335;
        public static final int notification_large_icon_width = 2131100336;
        public static final int notification_main_column_padding_top = 2131100337;
        public static final int notification_media_narrow_margin = 2131100338;
        public static final int notification_right_icon_size = 2131100339;
        public static final int notification_right_side_padding_top = 2131100340;
        public static final int notification_small_icon_background_padding = 2131100341;
        public static final int notification_small_icon_size_as_large = 2131100342;
        public static final int notification_subtext_size = 2131100343;
        public static final int notification_top_pad = 2131100344;
        public static final int notification_top_pad_large_text = 2131100345;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int actionbar_tab_indicator = 2131165303;
        public static final int actionbar_tab_selected = 2131165304;
        public static final int actionbar_tab_unselected = 2131165305;
        public static final int baseline_crop_free_black_18 = 2131165313;
        public static final int baseline_crop_free_black_24 = 2131165314;
        public static final int baseline_crop_free_black_36 = 2131165315;
        public static final int baseline_crop_free_black_48 = 2131165316;
        public static final int baseline_nfc_black_18 = 2131165317;
        public static final int baseline_nfc_black_24 = 2131165318;
        public static final int baseline_nfc_black_36 = 2131165319;
        public static final int baseline_nfc_black_48 = 2131165320;
        public static final int common_full_open_on_phone = 2131165339;
        public static final int common_google_signin_btn_icon_dark = 2131165340;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165341;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165342;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165343;
        public static final int common_google_signin_btn_icon_disabled = 2131165344;
        public static final int common_google_signin_btn_icon_light = 2131165345;
        public static final int common_google_signin_btn_icon_light_focused = 2131165346;
        public static final int common_google_signin_btn_icon_light_normal = 2131165347;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165348;
        public static final int common_google_signin_btn_text_dark = 2131165349;
        public static final int common_google_signin_btn_text_dark_focused = 2131165350;
        public static final int common_google_signin_btn_text_dark_normal = 2131165351;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165352;
        public static final int common_google_signin_btn_text_disabled = 2131165353;
        public static final int common_google_signin_btn_text_light = 2131165354;
        public static final int common_google_signin_btn_text_light_focused = 2131165355;
        public static final int common_google_signin_btn_text_light_normal = 2131165356;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165357;
        public static final int googleg_disabled_color_18 = 2131165365;
        public static final int googleg_standard_color_18 = 2131165366;
        public static final int header_background = 2131165367;
        public static final int ic_filter_list_black_18dp = 2131165381;
        public static final int ic_filter_list_white_36dp = 2131165382;
        public static final int ic_menu_filter_list_white_36dp = 2131165393;
        public static final int ic_signhere_orange_36dp = 2131165411;
        public static final int list_item_background = 2131165421;
        public static final int list_item_selected = 2131165422;
        public static final int list_item_selector = 2131165423;
        public static final int notification_action_background = 2131165487;
        public static final int notification_bg = 2131165488;
        public static final int notification_bg_low = 2131165489;
        public static final int notification_bg_low_normal = 2131165490;
        public static final int notification_bg_low_pressed = 2131165491;
        public static final int notification_bg_normal = 2131165492;
        public static final int notification_bg_normal_pressed = 2131165493;
        public static final int notification_icon_background = 2131165494;
        public static final int notification_template_icon_bg = 2131165495;
        public static final int notification_template_icon_low_bg = 2131165496;
        public static final int notification_tile_bg = 2131165497;
        public static final int notify_panel_notification_icon_bg = 2131165498;
        public static final int textfield_background = 2131165510;

        private drawable() {
        }
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131230727;
        public static final int View01 = 2131230735;
        public static final int View02 = 2131230736;
        public static final int actionButtons;
        public static final int action_container = 2131230786;
        public static final int action_divider = 2131230788;
        public static final int action_image = 2131230789;
        public static final int action_text = 2131230795;
        public static final int actions = 2131230796;
        public static final int adjust_height = 2131230799;
        public static final int adjust_width = 2131230800;
        public static final int async = 2131230814;
        public static final int auto = 2131230815;
        public static final int blocking = 2131230825;
        public static final int btnClear;
        public static final int btnDone;
        public static final int btnSearchBarcode;
        public static final int btnSearchNFC;
        public static final int button1;
        public static final int cellTitle;
        public static final int chronometer = 2131230872;
        public static final int dark = 2131230903;
        public static final int datePicker1;
        public static final int forever = 2131230964;
        public static final int fragmentContainer;
        public static final int hybrid = 2131230985;
        public static final int icon = 2131230986;
        public static final int icon_group = 2131230987;
        public static final int icon_only = 2131230988;
        public static final int imageView;
        public static final int info = 2131231003;
        public static final int italic = 2131231006;
        public static final int labelView;
        public static final int layoutContainer;
        public static final int light = 2131231067;
        public static final int line1 = 2131231068;
        public static final int line3 = 2131231069;
        public static final int listView1;
        public static final int menuAdd;
        public static final int menuFilter;
        public static final int menuSearch;
        public static final int mnuCamera;
        public static final int mnuDelete;
        public static final int none = 2131231175;
        public static final int normal = 2131231176;
        public static final int notification_background = 2131231178;
        public static final int notification_main_column = 2131231179;
        public static final int notification_main_column_container = 2131231180;
        public static final int parentView = 2131231192;
        public static final int requiredIcon;
        public static final int right_icon = 2131231219;
        public static final int right_side = 2131231220;
        public static final int satellite = 2131231224;
        public static final int searchView1;
        public static final int selectAll;
        public static final int seperator2 = 2131231266;
        public static final int seperator3 = 2131231267;
        public static final int standard = 2131231298;
        public static final int tabHost;
        public static final int terrain = 2131231330;
        public static final int text = 2131231331;
        public static final int text2 = 2131231332;
        public static final int textView1;
        public static final int textView2;
        public static final int time = 2131231355;
        public static final int title = 2131231356;
        public static final int valueEditor;
        public static final int wide = 2131231393;

        static {
            actionButtons = 2131230773;
            btnClear = 2131230834;
            btnDone = 2131230836;
            btnSearchBarcode = 2131230842;
            btnSearchNFC = 2131230843;
            button1 = 2131230849;
            cellTitle = 2131230861;
            datePicker1 = 2131230904;
            fragmentContainer = 2131230965;
            imageView = 2131230993;
            labelView = 2131231011;
            layoutContainer = 2131231014;
            listView1 = 2131231079;
            menuAdd = 2131231111;
            menuFilter = 2131231112;
            menuSearch = 2131231116;
            mnuCamera = 2131231122;
            mnuDelete = 2131231123;
            requiredIcon = 2131231215;
            searchView1 = 2131231235;
            selectAll = 2131231261;
            tabHost = 2131231314;
            textView1 = 2131231339;
            textView2 = 2131231340;
            valueEditor = 2131231378;
        }

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296265;
        public static final int status_bar_notification_info_maxnum = 2131296317;

        private integer() {
        }
    }

    public static final class layout {
        public static final int app_navigation_tabbed;
        public static final int data_cell_text2;
        public static final int data_image_cell;
        public static final int data_list_cell;
        public static final int data_readonly_cell;
        public static final int data_text_cell;
        public static final int date_dialogue;
        public static final int detail_editor_layout;
        public static final int detail_header;
        public static final int filter_dialogue;
        public static final int filter_row;
        public static final int list_search_dialog;
        public static final int notification_action = 2131427471;
        public static final int notification_action_tombstone = 2131427472;
        public static final int notification_template_custom_big = 2131427473;
        public static final int notification_template_icon_group = 2131427474;
        public static final int notification_template_part_chronometer = 2131427475;
        public static final int notification_template_part_time = 2131427476;
        public static final int tab_layout;

        static {
            app_navigation_tabbed = 2131427356;
            data_cell_text2 = 2131427371;
            data_image_cell = 2131427372;
            data_list_cell = 2131427373;
            data_readonly_cell = 2131427374;
            data_text_cell = 2131427375;
            date_dialogue = 2131427376;
            detail_editor_layout = 2131427392;
            detail_header = 2131427393;
            filter_dialogue = 2131427400;
            filter_row = 2131427401;
            list_search_dialog = 2131427406;
            tab_layout = 2131427489;
        }

        private layout() {
        }
    }

    public static final class menu {
        public static final int detail_menu;
        public static final int list_menu;

        static {
            detail_menu = 2131558400;
            list_menu = 2131558401;
        }

        private menu() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755048;
        public static final int common_google_play_services_enable_text = 2131755049;
        public static final int common_google_play_services_enable_title = 2131755050;
        public static final int common_google_play_services_install_button = 2131755051;
        public static final int common_google_play_services_install_text = 2131755052;
        public static final int common_google_play_services_install_title = 2131755053;
        public static final int common_google_play_services_notification_channel_name = 2131755054;
        public static final int common_google_play_services_notification_ticker = 2131755055;
        public static final int common_google_play_services_unknown_issue = 2131755056;
        public static final int common_google_play_services_unsupported_text = 2131755057;
        public static final int common_google_play_services_update_button = 2131755058;
        public static final int common_google_play_services_update_text = 2131755059;
        public static final int common_google_play_services_update_title = 2131755060;
        public static final int common_google_play_services_updating_text = 2131755061;
        public static final int common_google_play_services_wear_update_text = 2131755062;
        public static final int common_open_on_phone = 2131755063;
        public static final int common_signin_button_text = 2131755064;
        public static final int common_signin_button_text_long = 2131755065;
        public static final int delete = 2131755068;
        public static final int lbl_add;
        public static final int lbl_begin_tracking;
        public static final int lbl_end_tracking;
        public static final int lbl_filter = 2131755111;
        public static final int lbl_nfc_scanning;
        public static final int lbl_record_count;
        public static final int lbl_take_picture = 2131755167;
        public static final int lbl_today = 2131755175;
        public static final int lbl_view_path;
        public static final int list_new = 2131755184;
        public static final int placeholder_text = 2131755309;
        public static final int status_bar_notification_info_overflow = 2131755343;

        static {
            lbl_add = 2131755083;
            lbl_begin_tracking = 2131755090;
            lbl_end_tracking = 2131755107;
            lbl_nfc_scanning = 2131755126;
            lbl_record_count = 2131755141;
            lbl_view_path = 2131755180;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820999;
        public static final int TextAppearance_Compat_Notification_Info = 2131821000;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131821001;
        public static final int TextAppearance_Compat_Notification_Time = 2131821002;
        public static final int TextAppearance_Compat_Notification_Title = 2131821003;
        public static final int Widget_Compat_NotificationActionContainer = 2131821357;
        public static final int Widget_Compat_NotificationActionText = 2131821358;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapId = 14;
        public static final int MapAttrs_mapType = 15;
        public static final int MapAttrs_uiCompass = 16;
        public static final int MapAttrs_uiMapToolbar = 17;
        public static final int MapAttrs_uiRotateGestures = 18;
        public static final int MapAttrs_uiScrollGestures = 19;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static final int MapAttrs_uiTiltGestures = 21;
        public static final int MapAttrs_uiZoomControls = 22;
        public static final int MapAttrs_uiZoomGestures = 23;
        public static final int MapAttrs_useViewLifecycle = 24;
        public static final int MapAttrs_zOrderOnTop = 25;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] LoadingImageView;
        public static final int[] MapAttrs;
        public static final int[] SignInButton;

        static {
            int[] attrs = new int[7];
            attrs[0] = 2130903537;
            attrs[1] = 2130903538;
            attrs[2] = 2130903539;
            attrs[3] = 2130903540;
            attrs[4] = 2130903541;
            attrs[5] = 2130903542;
            attrs[6] = 2130903543;
            FontFamily = attrs;
            attrs = new int[10];
            attrs[0] = 16844082;
            attrs[1] = 16844083;
            attrs[2] = 16844095;
            attrs[3] = 16844143;
            attrs[4] = 16844144;
            attrs[5] = 2130903535;
            attrs[6] = 2130903544;
            attrs[7] = 2130903545;
            attrs[8] = 2130903546;
            attrs[9] = 2130904257;
            FontFamilyFont = attrs;
            attrs = new int[3];
            attrs[0] = 2130903249;
            attrs[1] = 2130903589;
            attrs[2] = 2130903590;
            LoadingImageView = attrs;
            attrs = new int[26];
            attrs[0] = 2130903092;
            attrs[1] = 2130903115;
            attrs[2] = 2130903187;
            attrs[3] = 2130903188;
            attrs[4] = 2130903189;
            attrs[5] = 2130903190;
            attrs[6] = 2130903191;
            attrs[7] = 2130903192;
            attrs[8] = 2130903193;
            attrs[9] = 2130903647;
            attrs[10] = 2130903648;
            attrs[11] = 2130903649;
            attrs[12] = 2130903650;
            attrs[13] = 2130903747;
            attrs[14] = 2130903752;
            attrs[15] = 2130903753;
            attrs[16] = 2130904258;
            attrs[17] = 2130904259;
            attrs[18] = 2130904260;
            attrs[19] = 2130904261;
            attrs[20] = 2130904262;
            attrs[21] = 2130904263;
            attrs[22] = 2130904264;
            attrs[23] = 2130904265;
            attrs[24] = 2130904271;
            attrs[25] = 2130904302;
            MapAttrs = attrs;
            attrs = new int[3];
            attrs[0] = 2130903182;
            attrs[1] = 2130903316;
            attrs[2] = 2130903975;
            SignInButton = attrs;
        }

        private styleable() {
        }
    }
}
