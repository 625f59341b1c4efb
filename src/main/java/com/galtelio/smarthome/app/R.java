package com.galtelio.smarthome.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int bg_pairing_code = 2131165305;
        public static int bg_state_pill = 2131165306;
        public static int ic_apps_24 = 2131165320;
        public static int ic_settings_24 = 2131165339;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutLicensesButton = 2131230734;
        public static int aboutVersion = 2131230735;
        public static int action_about = 2131230773;
        public static int action_manage_apps = 2131230785;
        public static int action_scan_fritz_account = 2131230791;
        public static int action_settings = 2131230792;
        public static int action_share_fritz_account = 2131230793;
        public static int addBonusTimeButton = 2131230798;
        public static int blockInternetButton = 2131230820;
        public static int channelsCard = 2131230840;
        public static int channelsEmptyHintText = 2131230841;
        public static int channelsTitleText = 2131230842;
        public static int fritzActionStatusText = 2131230930;
        public static int fritzBudgetStatusText = 2131230931;
        public static int fritzCard = 2131230932;
        public static int fritzHostInput = 2131230933;
        public static int fritzHostLayout = 2131230934;
        public static int fritzPairingCode = 2131230935;
        public static int fritzPairingCodeInput = 2131230936;
        public static int fritzPairingCodeLayout = 2131230937;
        public static int fritzPairingInfo = 2131230938;
        public static int fritzPasswordInput = 2131230939;
        public static int fritzPasswordLayout = 2131230940;
        public static int fritzQrImage = 2131230941;
        public static int fritzTitleText = 2131230942;
        public static int fritzUsernameInput = 2131230943;
        public static int fritzUsernameLayout = 2131230944;
        public static int internetControlsRow = 2131230972;
        public static int launcherControlsRow = 2131230980;
        public static int mediaControlsRow = 2131231016;
        public static int pauseButton = 2131231098;
        public static int playButton = 2131231102;
        public static int powerControlsRow = 2131231105;
        public static int refreshBudgetButton = 2131231112;
        public static int statePill = 2131231175;
        public static int statusText = 2131231178;
        public static int toolbar = 2131231219;
        public static int turnOffButton = 2131231234;
        public static int turnOnButton = 2131231235;
        public static int tvControlsCard = 2131231236;
        public static int tvHostInput = 2131231237;
        public static int tvHostLayout = 2131231238;
        public static int tvMacInput = 2131231239;
        public static int tvMacLayout = 2131231240;
        public static int tvNameText = 2131231241;
        public static int unblockInternetButton = 2131231242;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_about = 2131427373;
        public static int dialog_fritz_credentials = 2131427374;
        public static int dialog_fritz_qr = 2131427375;
        public static int dialog_licenses = 2131427376;
        public static int dialog_pairing_code = 2131427377;
        public static int dialog_settings = 2131427378;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131558400;

        private menu() {
        }
    }

    public static final class string {
        public static int about_developer = 2131755035;
        public static int about_impressum = 2131755036;
        public static int about_open_source_licenses = 2131755037;
        public static int about_privacy_policy = 2131755038;
        public static int about_source_code = 2131755039;
        public static int about_source_support = 2131755040;
        public static int about_title = 2131755041;
        public static int about_version = 2131755042;
        public static int action_about = 2131755043;
        public static int action_manage_apps = 2131755044;
        public static int action_scan_fritz_account = 2131755045;
        public static int action_settings = 2131755046;
        public static int action_share_fritz_account = 2131755047;
        public static int add_bonus_time = 2131755048;
        public static int adding_bonus_time = 2131755049;
        public static int app_name = 2131755051;
        public static int apps_load_failed = 2131755054;
        public static int block_internet = 2131755055;
        public static int blocking_internet = 2131755056;
        public static int bonus_time_added = 2131755057;
        public static int bonus_time_failed = 2131755058;
        public static int channels_empty_hint = 2131755072;
        public static int channels_series_title = 2131755073;
        public static int command_failed = 2131755078;
        public static int fritz_credentials_message = 2131755085;
        public static int fritz_credentials_reopen_message = 2131755086;
        public static int fritz_credentials_save = 2131755087;
        public static int fritz_credentials_scan = 2131755088;
        public static int fritz_credentials_title = 2131755089;
        public static int fritz_enter_manually = 2131755090;
        public static int fritz_host_hint = 2131755091;
        public static int fritz_import_account = 2131755092;
        public static int fritz_import_failed = 2131755093;
        public static int fritz_import_invalid = 2131755094;
        public static int fritz_import_success = 2131755095;
        public static int fritz_pairing_code_hint = 2131755096;
        public static int fritz_pairing_code_invalid = 2131755097;
        public static int fritz_pairing_code_label = 2131755098;
        public static int fritz_pairing_code_message = 2131755099;
        public static int fritz_pairing_code_title = 2131755100;
        public static int fritz_pairing_info_title = 2131755101;
        public static int fritz_password_hint = 2131755102;
        public static int fritz_qr_content_description = 2131755103;
        public static int fritz_qr_scanned = 2131755104;
        public static int fritz_qr_timeout_message = 2131755105;
        public static int fritz_qr_title = 2131755106;
        public static int fritz_scan_prompt = 2131755107;
        public static int fritz_share_continue = 2131755108;
        public static int fritz_share_missing_credentials = 2131755109;
        public static int fritz_share_warning_message = 2131755110;
        public static int fritz_share_warning_title = 2131755111;
        public static int fritz_username_hint = 2131755112;
        public static int internet_blocked = 2131755115;
        public static int internet_unblocked = 2131755116;
        public static int launch_ard = 2131755118;
        public static int launching_app = 2131755119;
        public static int license_app_header = 2131755129;
        public static int license_app_text = 2131755130;
        public static int license_third_party_header = 2131755131;
        public static int license_third_party_text = 2131755132;
        public static int licenses_title = 2131755133;
        public static int loading_apps = 2131755134;
        public static int media_pause = 2131755173;
        public static int media_play = 2131755174;
        public static int pinned_apps_message = 2131755242;
        public static int pinned_apps_save = 2131755243;
        public static int pinned_apps_title = 2131755244;
        public static int refresh_budget = 2131755245;
        public static int refreshing_budget = 2131755246;
        public static int sending_command = 2131755251;
        public static int settings_fritz_section_subtitle = 2131755252;
        public static int settings_fritz_section_title = 2131755253;
        public static int settings_saved = 2131755254;
        public static int settings_title = 2131755255;
        public static int settings_tv_section_subtitle = 2131755256;
        public static int settings_tv_section_title = 2131755257;
        public static int state_off = 2131755260;
        public static int state_on = 2131755261;
        public static int state_unknown = 2131755262;
        public static int turn_off_failed = 2131755264;
        public static int turn_off_tv = 2131755265;
        public static int turn_on_failed = 2131755266;
        public static int turn_on_tv = 2131755267;
        public static int turning_off = 2131755268;
        public static int turning_on = 2131755269;
        public static int tv_host_hint = 2131755270;
        public static int tv_mac_hint = 2131755271;
        public static int tv_name = 2131755272;
        public static int tv_not_configured = 2131755273;
        public static int tv_online_budget_title = 2131755274;
        public static int unblock_internet = 2131755275;
        public static int unblocking_internet = 2131755276;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Smarthome = 2131821172;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {
        }
    }
}
