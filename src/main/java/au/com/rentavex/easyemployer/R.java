package au.com.rentavex.easyemployer;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int actionBarText = 2131034139;
        public static final int detail_button_pressed = 2131034207;
        public static final int detail_button_text = 2131034208;
        public static final int detail_header_background = 2131034209;
        public static final int detail_header_text = 2131034210;
        public static final int detail_item_background = 2131034211;
        public static final int detail_row_background = 2131034212;
        public static final int detail_row_background_selected = 2131034213;
        public static final int detail_text_main_color = 2131034214;
        public static final int detail_text_secondary_color = 2131034215;
        public static final int ee_button_defaultbg = 2131034221;
        public static final int ee_shift_approved = 2131034222;
        public static final int ee_shift_confirmed = 2131034223;
        public static final int ee_shift_rowselected = 2131034224;
        public static final int ee_shift_state_default = 2131034225;
        public static final int ee_shift_state_managermod = 2131034226;
        public static final int ee_shift_state_usermod = 2131034227;
        public static final int ee_shift_unconfirmed = 2131034228;
        public static final int ee_text_header = 2131034229;
        public static final int ee_text_header_background = 2131034230;
        public static final int ee_text_header_stroke = 2131034231;
        public static final int ee_text_subheader = 2131034232;
        public static final int ic_launcher_background = 2131034239;
        public static final int nav_button_normal = 2131034761;
        public static final int nav_button_pressed = 2131034762;
        public static final int notice_read = 2131034763;
        public static final int notice_unread = 2131034764;
        public static final int primaryBackground = 2131034767;
        public static final int primaryBorder = 2131034768;
        public static final int primary_color_softhilight = 2131034769;
        public static final int secondaryBackground = 2131034780;
        public static final int status_default = 2131034785;
        public static final int status_error = 2131034786;
        public static final int status_ok = 2131034787;

        private color() {
        }
    }

    public static final class string {
        public static final int date_cob = 2131755066;
        public static final int date_sob = 2131755067;
        public static final int error_break_sync_rejected = 2131755070;
        public static final int error_no_orgs = 2131755072;
        public static final int format_shift_info = 2131755076;
        public static final int format_starts_at = 2131755077;
        public static final int format_timesheet_dates = 2131755078;
        public static final int lbl_about = 2131755082;
        public static final int lbl_add_message = 2131755084;
        public static final int lbl_annual_leave = 2131755085;
        public static final int lbl_availability = 2131755086;
        public static final int lbl_availability_description = 2131755087;
        public static final int lbl_available = 2131755088;
        public static final int lbl_available_breaks = 2131755089;
        public static final int lbl_breaks_taken = 2131755091;
        public static final int lbl_cancel = 2131755092;
        public static final int lbl_change_org = 2131755093;
        public static final int lbl_change_org_message = 2131755094;
        public static final int lbl_company = 2131755095;
        public static final int lbl_complete = 2131755096;
        public static final int lbl_confirmation_submit = 2131755097;
        public static final int lbl_current_break = 2131755098;
        public static final int lbl_date_created = 2131755099;
        public static final int lbl_date_updated = 2131755100;
        public static final int lbl_delete = 2131755101;
        public static final int lbl_duration = 2131755102;
        public static final int lbl_email_address = 2131755103;
        public static final int lbl_end = 2131755104;
        public static final int lbl_end_date = 2131755105;
        public static final int lbl_end_shift = 2131755106;
        public static final int lbl_entitlement_balance = 2131755108;
        public static final int lbl_error = 2131755109;
        public static final int lbl_export = 2131755110;
        public static final int lbl_from = 2131755112;
        public static final int lbl_help_login = 2131755113;
        public static final int lbl_leave = 2131755114;
        public static final int lbl_leave_details = 2131755115;
        public static final int lbl_leave_requests = 2131755116;
        public static final int lbl_leave_type = 2131755117;
        public static final int lbl_linksunavailable = 2131755118;
        public static final int lbl_log = 2131755119;
        public static final int lbl_log_in = 2131755120;
        public static final int lbl_log_out = 2131755121;
        public static final int lbl_logout = 2131755122;
        public static final int lbl_logout_text = 2131755123;
        public static final int lbl_longer_text_label = 2131755124;
        public static final int lbl_main_text = 2131755125;
        public static final int lbl_no = 2131755127;
        public static final int lbl_notices = 2131755128;
        public static final int lbl_options_dlg = 2131755129;
        public static final int lbl_organisation = 2131755130;
        public static final int lbl_organisations = 2131755131;
        public static final int lbl_organisations_text = 2131755132;
        public static final int lbl_outbox = 2131755133;
        public static final int lbl_outbox_text = 2131755134;
        public static final int lbl_overdue = 2131755135;
        public static final int lbl_paid = 2131755136;
        public static final int lbl_payment = 2131755137;
        public static final int lbl_pin = 2131755138;
        public static final int lbl_queue = 2131755139;
        public static final int lbl_ready = 2131755140;
        public static final int lbl_remaining = 2131755142;
        public static final int lbl_remaining_time = 2131755143;
        public static final int lbl_reply = 2131755144;
        public static final int lbl_retry = 2131755145;
        public static final int lbl_retry1 = 2131755146;
        public static final int lbl_roster = 2131755147;
        public static final int lbl_secondary_text = 2131755148;
        public static final int lbl_select_leave_type = 2131755149;
        public static final int lbl_select_role = 2131755150;
        public static final int lbl_select_shift = 2131755151;
        public static final int lbl_send = 2131755152;
        public static final int lbl_sent = 2131755153;
        public static final int lbl_settings = 2131755154;
        public static final int lbl_settings_text = 2131755155;
        public static final int lbl_shift_type = 2131755156;
        public static final int lbl_start = 2131755157;
        public static final int lbl_start_break = 2131755158;
        public static final int lbl_start_date = 2131755159;
        public static final int lbl_start_shift = 2131755160;
        public static final int lbl_subject = 2131755161;
        public static final int lbl_submit = 2131755162;
        public static final int lbl_switch_orgs = 2131755163;
        public static final int lbl_tab_clocking = 2131755164;
        public static final int lbl_tab_outbox = 2131755165;
        public static final int lbl_tab_roster = 2131755166;
        public static final int lbl_tba = 2131755168;
        public static final int lbl_time_until_start = 2131755169;
        public static final int lbl_timeclock_module_title = 2131755170;
        public static final int lbl_timeclock_noshifts = 2131755171;
        public static final int lbl_timesheets = 2131755172;
        public static final int lbl_title_full = 2131755173;
        public static final int lbl_title_short = 2131755174;
        public static final int lbl_total = 2131755176;
        public static final int lbl_unpaid = 2131755177;
        public static final int lbl_upcoming_shifts = 2131755178;
        public static final int lbl_update_message = 2131755179;
        public static final int lbl_waiting = 2131755181;
        public static final int lbl_worked = 2131755182;
        public static final int lbl_yes = 2131755183;
        public static final int login_failed = 2131755185;
        public static final int message_error_availability = 2131755219;
        public static final int message_error_submitleave = 2131755220;
        public static final int message_error_timeclock = 2131755221;
        public static final int message_leave_empty = 2131755222;
        public static final int message_linksunavailable = 2131755223;
        public static final int message_notices_empty = 2131755224;
        public static final int message_retry = 2131755225;
        public static final int message_shifts_unavailable = 2131755226;
        public static final int message_shifts_unavailable_online = 2131755227;
        public static final int message_sync_log_empty = 2131755228;
        public static final int message_sync_queueempty = 2131755229;
        public static final int message_timesheet_empty = 2131755230;
        public static final int msgLocationRequest = 2131755231;
        public static final int msg_authentication_failed = 2131755232;
        public static final int msg_authorization_failed = 2131755233;
        public static final int msg_err_message_sent = 2131755234;
        public static final int msg_nochange_payment = 2131755235;
        public static final int msg_roles_unavailable = 2131755236;
        public static final int offline_availability_nodata = 2131755301;
        public static final int online_availability_nodata = 2131755302;
        public static final int placeholder_ddmmyyyy = 2131755308;
        public static final int placeholder_time = 2131755310;
        public static final int placeholder_timesheetName = 2131755311;
        public static final int placeholder_timesheetRange = 2131755312;
        public static final int pref_additionalSettings = 2131755313;
        public static final int pref_additionalSettingsSummary = 2131755314;
        public static final int pref_adminMode = 2131755315;
        public static final int pref_adminModeOff = 2131755316;
        public static final int pref_adminModeOn = 2131755317;
        public static final int pref_clearData = 2131755318;
        public static final int pref_clearDataSummary = 2131755319;
        public static final int pref_demoId = 2131755320;
        public static final int pref_demoIdSummary = 2131755321;
        public static final int pref_enableAnalyitics = 2131755322;
        public static final int pref_enableAnalyticsSummary = 2131755323;
        public static final int pref_enableLocationTracking = 2131755324;
        public static final int pref_enableLocationTrackingSummary = 2131755325;
        public static final int pref_orgId = 2131755326;
        public static final int pref_orgIdSummary = 2131755327;
        public static final int pref_overridDefaultsOn = 2131755328;
        public static final int pref_overrideDefaults = 2131755329;
        public static final int pref_overrideDefaultsOff = 2131755330;
        public static final int pref_serverUrl = 2131755331;
        public static final int pref_serverUrlDefault = 2131755332;
        public static final int pref_serverUrlSummary = 2131755333;
        public static final int pref_userDomain = 2131755334;
        public static final int pref_userDomainSummary = 2131755335;
        public static final int sample_header = 2131755336;
        public static final int title_error = 2131755344;
        public static final int tmp_lbl_clockinfo = 2131755345;
        public static final int tmp_lbl_group = 2131755346;
        public static final int tmp_lbl_message_text = 2131755347;
        public static final int tmp_lbl_password = 2131755348;
        public static final int tmp_lbl_role = 2131755349;
        public static final int tmp_lbl_timer = 2131755350;
        public static final int tmp_lbl_timerdesc = 2131755351;
        public static final int tmp_lbl_username = 2131755352;
        public static final int tmp_lbl_version = 2131755353;

        private string() {
        }
    }

    public static final class style {
        public static final int EEActionBarStyle_ActionBar = 2131820829;
        public static final int EEActionBarStyle_ActionBar_Tabs = 2131820830;
        public static final int EEActionBarStyle_ActionBar_Text = 2131820831;
        public static final int EEMobileTheme = 2131820832;
        public static final int EEMobileTheme_Button_Default = 2131820833;
        public static final int EEMobileTheme_Button_Detail = 2131820834;
        public static final int EEMobileTheme_Button_Primary = 2131820835;
        public static final int EEMobileTheme_Button_Secondary = 2131820836;
        public static final int EEMobileTheme_Layout_Detail_ListHeader = 2131820837;
        public static final int EEMobileTheme_Layout_Detail_Row = 2131820838;
        public static final int EEMobileTheme_LinearLayour_ActionContainer = 2131820839;
        public static final int EEMobileTheme_TextView_Detail_ListHeader = 2131820840;
        public static final int EEMobileTheme_TextView_Detail_MainText = 2131820841;
        public static final int EEMobileTheme_TextView_Detail_SecondaryText = 2131820842;
        public static final int EEMobileTheme_TextView_Heading = 2131820843;
        public static final int EEMobileTheme_TextView_RowHeader = 2131820844;
        public static final int EEMobileTheme_TextView_Subheading = 2131820845;
        public static final int EEMobileTheme_View_Navigation = 2131820846;

        private style() {
        }
    }

    public static final class drawable {
        public static final int background_detailrow = 2131165308;
        public static final int background_fragment_header = 2131165309;
        public static final int background_notice = 2131165310;
        public static final int background_primary = 2131165311;
        public static final int background_secondary = 2131165312;
        public static final int bordered = 2131165321;
        public static final int bordered_approved = 2131165322;
        public static final int bordered_confirmed = 2131165323;
        public static final int button_danger = 2131165332;
        public static final int button_default = 2131165333;
        public static final int button_primary = 2131165334;
        public static final int button_rowdrop = 2131165335;
        public static final int button_shift_item_action = 2131165336;
        public static final int button_success = 2131165337;
        public static final int button_warning = 2131165338;
        public static final int feature_graphic = 2131165363;
        public static final int feature_graphic2 = 2131165364;
        public static final int ic_add_white_24dp = 2131165368;
        public static final int ic_alarm_black_36dp = 2131165369;
        public static final int ic_alarm_white_48dp = 2131165370;
        public static final int ic_arrow_drop_down_white_24dp = 2131165372;
        public static final int ic_availability = 2131165373;
        public static final int ic_change_history_black_24dp = 2131165374;
        public static final int ic_done_black_36dp = 2131165377;
        public static final int ic_done_white_24dp = 2131165378;
        public static final int ic_email_white_48dp = 2131165379;
        public static final int ic_event_available_white_48dp = 2131165380;
        public static final int ic_flight_black_36dp = 2131165383;
        public static final int ic_flight_white_48dp = 2131165384;
        public static final int ic_home_white_48dp = 2131165385;
        public static final int ic_location_city_black_36dp = 2131165387;
        public static final int ic_lock_white_18dp = 2131165388;
        public static final int ic_mail_black_36dp = 2131165392;
        public static final int ic_menu_white_36dp = 2131165394;
        public static final int ic_message_black_36dp = 2131165395;
        public static final int ic_mode_edit_black_36dp = 2131165396;
        public static final int ic_more_horiz_black_36dp = 2131165397;
        public static final int ic_org = 2131165402;
        public static final int ic_person_black_36dp = 2131165403;
        public static final int ic_power_settings_new_black_36dp = 2131165404;
        public static final int ic_power_settings_new_white_48dp = 2131165405;
        public static final int ic_schedule_black_36dp = 2131165406;
        public static final int ic_schedule_white_48dp = 2131165407;
        public static final int ic_settings_black_36dp = 2131165409;
        public static final int ic_settings_white_48dp = 2131165410;
        public static final int ic_stat_name = 2131165412;
        public static final int ic_sync_black_36dp = 2131165413;
        public static final int ic_sync_white_48dp = 2131165414;
        public static final int ic_today_availability = 2131165415;
        public static final int ic_today_black_36dp = 2131165416;
        public static final int ic_today_white_48dp = 2131165417;
        public static final int ico_qrcode = 2131165418;
        public static final int icon = 2131165419;
        public static final int icon_numberpad = 2131165420;
        public static final int list_row = 2131165424;
        public static final int logo = 2131165425;
        public static final int nav_bg_selector = 2131165484;
        public static final int nav_head_separator = 2131165485;
        public static final int shift_bubble = 2131165499;
        public static final int shift_bubble_leave = 2131165500;
        public static final int shift_bubble_message = 2131165501;
        public static final int shift_bubble_paid = 2131165502;
        public static final int shift_cal_adminmodified = 2131165503;
        public static final int shift_cal_default = 2131165504;
        public static final int shift_cal_usermodified = 2131165505;
        public static final int tab_bg_selected = 2131165506;
        public static final int tab_bg_selector = 2131165507;
        public static final int tab_bg_unselected = 2131165508;

        private drawable() {
        }
    }

    public static final class id {
        public static final int actionButton = 2131230771;
        public static final int actionButtonContainer = 2131230772;
        public static final int actionContainer = 2131230774;
        public static final int actionView = 2131230778;
        public static final int app_bar_layout = 2131230811;
        public static final int badgeView = 2131230819;
        public static final int btnAddMessage = 2131230831;
        public static final int btnCancel = 2131230832;
        public static final int btnChangeOrg = 2131230833;
        public static final int btnConfirm = 2131230835;
        public static final int btnEdit = 2131230837;
        public static final int btnExport = 2131230838;
        public static final int btnNext = 2131230839;
        public static final int btnOptions = 2131230840;
        public static final int btnPrev = 2131230841;
        public static final int btnStartStop = 2131230844;
        public static final int btnSubmit = 2131230845;
        public static final int btnTimeClock = 2131230846;
        public static final int bubbleView = 2131230847;
        public static final int button = 2131230848;
        public static final int button2 = 2131230850;
        public static final int button3 = 2131230851;
        public static final int buttonLayout = 2131230852;
        public static final int calendarBackground = 2131230855;
        public static final int calendarView = 2131230856;
        public static final int cancelButton = 2131230858;
        public static final int closeButton = 2131230878;
        public static final int collapsing_toolbar = 2131230881;
        public static final int colorSwatch = 2131230882;
        public static final int colorSwatch2 = 2131230883;
        public static final int colorSwatches = 2131230884;
        public static final int contentView = 2131230891;
        public static final int coordinatorLayout = 2131230895;
        public static final int detailItems = 2131230917;
        public static final int drawerLayout = 2131230934;
        public static final int emailField = 2131230942;
        public static final int gridView1 = 2131230974;
        public static final int header_row = 2131230978;
        public static final int imageView = 2131230993;
        public static final int imageView1 = 2131230994;
        public static final int imageView2 = 2131230995;
        public static final int imageView3 = 2131230996;
        public static final int imageView4 = 2131230997;
        public static final int imageView5 = 2131230998;
        public static final int imageView6 = 2131230999;
        public static final int itemTag = 2131231007;
        public static final int labelView = 2131231011;
        public static final int layout = 2131231013;
        public static final int layoutLeft = 2131231015;
        public static final int lblAltMessage = 2131231016;
        public static final int lblBadge = 2131231017;
        public static final int lblBreakInfo = 2131231018;
        public static final int lblBreaks = 2131231019;
        public static final int lblClockInfo = 2131231020;
        public static final int lblComment = 2131231021;
        public static final int lblComplete = 2131231022;
        public static final int lblDate = 2131231023;
        public static final int lblDateCreated = 2131231024;
        public static final int lblDateModified = 2131231025;
        public static final int lblDateRange = 2131231026;
        public static final int lblDay = 2131231027;
        public static final int lblDescription = 2131231028;
        public static final int lblDuration = 2131231029;
        public static final int lblEndDate = 2131231030;
        public static final int lblEndLabel = 2131231031;
        public static final int lblEndTime = 2131231032;
        public static final int lblFrom = 2131231033;
        public static final int lblFromTitle = 2131231034;
        public static final int lblGroup = 2131231035;
        public static final int lblGroupArea = 2131231036;
        public static final int lblGroupRole = 2131231037;
        public static final int lblGroupSite = 2131231038;
        public static final int lblHeader = 2131231039;
        public static final int lblLeaveType = 2131231040;
        public static final int lblLength = 2131231041;
        public static final int lblMessage = 2131231042;
        public static final int lblMonth = 2131231043;
        public static final int lblOrgName = 2131231044;
        public static final int lblRoles = 2131231045;
        public static final int lblSelectOrg = 2131231046;
        public static final int lblShiftType = 2131231047;
        public static final int lblStartDate = 2131231048;
        public static final int lblStartLabel = 2131231049;
        public static final int lblStartTime = 2131231050;
        public static final int lblStats = 2131231051;
        public static final int lblStatus = 2131231052;
        public static final int lblSubject = 2131231053;
        public static final int lblTime = 2131231054;
        public static final int lblTimer = 2131231055;
        public static final int lblTimerDesc = 2131231056;
        public static final int lblTimesheetName = 2131231057;
        public static final int lblTitle = 2131231058;
        public static final int lblTo = 2131231059;
        public static final int lblTotalHours = 2131231060;
        public static final int lblTotalLabel = 2131231061;
        public static final int lblTypeLabel = 2131231062;
        public static final int leaveListRow = 2131231063;
        public static final int linearLayout1 = 2131231071;
        public static final int linearLayout2 = 2131231072;
        public static final int listContainer = 2131231073;
        public static final int listOption = 2131231075;
        public static final int listOptionLog = 2131231076;
        public static final int listOptionQueue = 2131231077;
        public static final int listView = 2131231078;
        public static final int listView1 = 2131231079;
        public static final int lockView = 2131231082;
        public static final int menuAbout = 2131231110;
        public static final int menuLogout = 2131231113;
        public static final int menuOrganisation = 2131231114;
        public static final int menuOutbox = 2131231115;
        public static final int menuSettings = 2131231117;
        public static final int messageContent = 2131231119;
        public static final int more_availability = 2131231130;
        public static final int more_leave = 2131231131;
        public static final int more_logout = 2131231132;
        public static final int more_orgs = 2131231133;
        public static final int more_outbox = 2131231134;
        public static final int more_settings = 2131231135;
        public static final int passwordField = 2131231194;
        public static final int preferenceFragment = 2131231203;
        public static final int primaryButton = 2131231205;
        public static final int progressBar1 = 2131231206;
        public static final int refreshLayout = 2131231212;
        public static final int relativeLayout1 = 2131231213;
        public static final int replyButton = 2131231214;
        public static final int scrollView = 2131231233;
        public static final int secondaryButton = 2131231260;
        public static final int sendButton = 2131231265;
        public static final int settingsButton = 2131231268;
        public static final int sideMenu = 2131231275;
        public static final int subjectField = 2131231307;
        public static final int submitButton = 2131231309;
        public static final int swipeRefresh = 2131231312;
        public static final int swipeRefreshLayout = 2131231313;
        public static final int tableView = 2131231316;
        public static final int textView = 2131231338;
        public static final int textView1 = 2131231339;
        public static final int textView2 = 2131231340;
        public static final int textView3 = 2131231341;
        public static final int textView4 = 2131231342;
        public static final int textView5 = 2131231343;
        public static final int textView6 = 2131231344;
        public static final int textView7 = 2131231345;
        public static final int titleText = 2131231358;
        public static final int toolbar = 2131231361;
        public static final int versionName = 2131231379;
        public static final int view1 = 2131231381;
        public static final int viewCalHeader = 2131231382;
        public static final int viewFlipper1 = 2131231383;
        public static final int widgetView = 2131231394;

        private id() {
        }
    }

    public static final class layout {
        public static final int availability_detail_view = 2131427357;
        public static final int availability_header = 2131427358;
        public static final int availability_row = 2131427359;
        public static final int availability_row_empty = 2131427360;
        public static final int availability_row_offline = 2131427361;
        public static final int availability_view = 2131427362;
        public static final int clocking_break_row_available = 2131427363;
        public static final int clocking_break_row_complete = 2131427364;
        public static final int clocking_break_row_current = 2131427365;
        public static final int clocking_break_row_header = 2131427366;
        public static final int clocking_view = 2131427367;
        public static final int company_select_row = 2131427368;
        public static final int company_select_view = 2131427369;
        public static final int ee_detail_row_listheading = 2131427394;
        public static final int ee_detail_row_note = 2131427395;
        public static final int ee_detail_row_oneline = 2131427396;
        public static final int ee_detail_row_threeline = 2131427397;
        public static final int ee_detail_row_twoline = 2131427398;
        public static final int ee_detail_view = 2131427399;
        public static final int leave_edit_view = 2131427402;
        public static final int leave_list_row = 2131427403;
        public static final int leave_list_view = 2131427404;
        public static final int leave_type_row = 2131427405;
        public static final int login_main = 2131427407;
        public static final int login_view = 2131427408;
        public static final int logout_view = 2131427409;
        public static final int main_view = 2131427415;
        public static final int main_view_b = 2131427416;
        public static final int more_view = 2131427431;
        public static final int nav_view_item = 2131427464;
        public static final int nav_view_main = 2131427465;
        public static final int nav_view_menu_item = 2131427466;
        public static final int notice_composer = 2131427467;
        public static final int notice_details = 2131427468;
        public static final int notice_row = 2131427469;
        public static final int notices_view = 2131427470;
        public static final int outbox_row = 2131427477;
        public static final int outbox_view = 2131427478;
        public static final int shift_row = 2131427482;
        public static final int shift_row_alt = 2131427483;
        public static final int shift_row_empty = 2131427484;
        public static final int shift_row_header = 2131427485;
        public static final int shift_row_noshifts = 2131427486;
        public static final int shifts_view = 2131427487;
        public static final int tab_layout = 2131427489;
        public static final int timeclock_widget_view = 2131427490;
        public static final int timesheet_detail_view = 2131427491;
        public static final int timesheet_item_view = 2131427492;
        public static final int timesheet_leave_detail = 2131427493;
        public static final int timesheet_row = 2131427494;
        public static final int timesheet_row_empty = 2131427495;
        public static final int timesheet_view = 2131427496;

        private layout() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131951616;
        public static final int settings = 2131951617;
        public static final int settings_admin = 2131951618;

        private xml() {
        }
    }

    public static final class menu {
        public static final int options = 2131558402;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }
}
