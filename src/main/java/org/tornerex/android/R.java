package org.tornerex.android;

public final class R {
    public static final class array {
        public static final int dropdown_content_type_titles=0x7f050004;
        public static final int dropdown_content_type_values=0x7f050005;
        public static final int dropdown_safety_titles=0x7f050002;
        public static final int dropdown_safety_values=0x7f050003;
        public static final int dropdown_visibility_titles=0x7f050000;
        public static final int dropdown_visibility_values=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int dummy_thumb=0x7f020000;
        public static final int expander_ic_maximized=0x7f020001;
        public static final int ic_menu_friendslist=0x7f020002;
        public static final int icon=0x7f020003;
    }
    public static final class id {
        public static final int button_authorise_account=0x7f070003;
        public static final int button_change_account=0x7f070009;
        public static final int button_change_user_authorise=0x7f070004;
        public static final int button_change_user_cancel=0x7f070005;
        public static final int button_update_credentials=0x7f070017;
        public static final int button_upload=0x7f070016;
        public static final int dropdown_content_type=0x7f070015;
        public static final int dropdown_safety=0x7f070013;
        public static final int dropdown_visibility=0x7f070011;
        public static final int image_thumbnail=0x7f070006;
        public static final int image_title=0x7f070000;
        public static final int image_upload_notification_icon=0x7f070018;
        public static final int label_account=0x7f070007;
        public static final int label_account_name=0x7f070008;
        public static final int label_content_type=0x7f070014;
        public static final int label_description=0x7f07000c;
        public static final int label_safety=0x7f070012;
        public static final int label_tags=0x7f07000e;
        public static final int label_title=0x7f07000a;
        public static final int label_visibility=0x7f070010;
        public static final int menu_about=0x7f070021;
        public static final int menu_settings=0x7f070020;
        public static final int message=0x7f070002;
        public static final int progress_allocation=0x7f07001b;
        public static final int progress_upload_notification_progress=0x7f07001a;
        public static final int tf_description=0x7f07000d;
        public static final int tf_tags=0x7f07000f;
        public static final int tf_title=0x7f07000b;
        public static final int tf_upload_notification_message=0x7f070019;
        public static final int titlebar=0x7f070001;
        public static final int web_view=0x7f07001f;
        public static final int web_view_progress=0x7f07001e;
        public static final int wsradiobuttondropdown_button_arrow=0x7f07001d;
        public static final int wsradiobuttondropdown_tf_currentvalue=0x7f07001c;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int authorise_account=0x7f030001;
        public static final int change_user=0x7f030002;
        public static final int flickr_uploader=0x7f030003;
        public static final int main=0x7f030004;
        public static final int settings=0x7f030005;
        public static final int update_credentials=0x7f030006;
        public static final int upload_notification=0x7f030007;
        public static final int verifying=0x7f030008;
        public static final int wsradiobuttondropdown=0x7f030009;
        public static final int wswebview=0x7f03000a;
    }
    public static final class menu {
        public static final int flickr_uploader=0x7f060000;
    }
    public static final class string {
        public static final int about_message=0x7f040003;
        public static final int app_name=0x7f040000;
        public static final int button_authorise_account=0x7f04001e;
        public static final int button_change_user_authorise=0x7f04001f;
        public static final int button_change_user_cancel=0x7f040020;
        public static final int button_login=0x7f040039;
        public static final int button_open_accounts=0x7f04003a;
        public static final int button_update_credentials=0x7f040021;
        public static final int button_upload=0x7f04000b;
        public static final int cancel=0x7f040002;
        public static final int donate_url=0x7f04000a;
        public static final int dropdown_content_type_hint=0x7f040019;
        public static final int dropdown_safety_hint=0x7f040017;
        public static final int dropdown_title=0x7f040004;
        public static final int dropdown_visibility_hint=0x7f040015;
        public static final int error_connection_failure=0x7f04003f;
        public static final int error_password_empty=0x7f04003c;
        public static final int error_password_wrong=0x7f04003e;
        public static final int error_username_empty=0x7f04003b;
        public static final int error_username_password_wrong=0x7f04003d;
        public static final int label_account=0x7f04000c;
        public static final int label_account_name_loading=0x7f04000d;
        public static final int label_authorise_account_message=0x7f04001b;
        public static final int label_change_user_message=0x7f04001c;
        public static final int label_content_type=0x7f040018;
        public static final int label_description=0x7f040010;
        public static final int label_logging_in=0x7f040034;
        public static final int label_message=0x7f040037;
        public static final int label_password=0x7f040036;
        public static final int label_safety=0x7f040016;
        public static final int label_sync_info_message=0x7f040038;
        public static final int label_tags=0x7f040012;
        public static final int label_title=0x7f04000e;
        public static final int label_update_credentials_message=0x7f04001d;
        public static final int label_username=0x7f040035;
        public static final int label_verifying_message=0x7f04001a;
        public static final int label_visibility=0x7f040014;
        public static final int menu_about=0x7f04002d;
        public static final int menu_settings=0x7f04002c;
        public static final int no=0x7f040006;
        public static final int notification_upload_failure_long_text=0x7f04002b;
        public static final int notification_upload_failure_ticker_text=0x7f040029;
        public static final int notification_upload_failure_title=0x7f04002a;
        public static final int notification_upload_started_long_text=0x7f040024;
        public static final int notification_upload_started_ticker_text=0x7f040022;
        public static final int notification_upload_started_title=0x7f040023;
        public static final int notification_upload_started_toast=0x7f040025;
        public static final int notification_upload_success_long_text=0x7f040028;
        public static final int notification_upload_success_ticker_text=0x7f040026;
        public static final int notification_upload_success_title=0x7f040027;
        public static final int ok=0x7f040001;
        public static final int page_loaded=0x7f040008;
        public static final int page_loading=0x7f040007;
        public static final int popup_info_first_time_upload_started=0x7f040033;
        public static final int setting_donate_url_description=0x7f040030;
        public static final int setting_donate_url_title=0x7f04002f;
        public static final int setting_website_url_description=0x7f040032;
        public static final int setting_website_url_title=0x7f040031;
        public static final int settinggroup_general_settings=0x7f04002e;
        public static final int tf_description_hint=0x7f040011;
        public static final int tf_tags_hint=0x7f040013;
        public static final int tf_title_hint=0x7f04000f;
        public static final int website_url=0x7f040009;
        public static final int yes=0x7f040005;
    }
}
