package com.taldenix.android;

public final class R {

	public static final class styleable {
		public static final int[] autonavimapview = {
			0x7f010000
		};
		public static final int[] Panel = {
				0x7f010001,
				0x7f010002,
				0x7f010003,
				0x7f010004,
				0x7f010005,
				0x7f010006,
				0x7f010007,
				0x7f010008
				};
				
				public static final int[] synprivacy = {
					0x7f010009,
					0x7f01000a
				};
				
				public static final int[] SlidingMenu = {
					0x7f01000b,
					0x7f01000c,
					0x7f01000d,
					0x7f01000e,
					0x7f01000f,
					0x7f010010,
					0x7f010011,
					0x7f010012,
					0x7f010013,
					0x7f010014,
					0x7f010015,
					0x7f010016,
					0x7f010017,
					0x7f010018
				};
				
		public static final int autonavimapview_userAgent = 0;
		public static final int Panel_animationDuration = 0;
		public static final int Panel_closedHandle = 7;
		public static final int Panel_content = 3;
		public static final int Panel_handle = 2;
		public static final int Panel_linearFlying = 4;
		public static final int Panel_openedHandle = 6;
		public static final int Panel_position = 1;
		public static final int Panel_weight = 5;
		
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		
		public static final int synprivacy_checked = 1;
		public static final int synprivacy_type = 0;
	};
	
	public static final class xml {
		public static final int nfc_tech_filter=0x7f050000;
		public static final int searchable=0x7f050001;
	};
	public static final class style {
		public static final int AnimationActivity=0x7f0c00a4;
		public static final int AppBaseTheme=0x7f0c0075;
		public static final int AppTheme=0x7f0c0076;
		public static final int PopupWindowAnimation=0x7f0c0000;
		public static final int Profile_List=0x7f0c0006;
		public static final int Theme_Dialog=0x7f0c00a5;
		public static final int Theme_NoShadow=0x7f0c00a2;
		public static final int Timeline_List=0x7f0c0007;
		public static final int ac_list_item_content=0x7f0c009d;
		public static final int ac_list_item_friends_num=0x7f0c009e;
		public static final int ac_list_item_title=0x7f0c009c;
		public static final int activity_transparent=0x7f0c00a3;
		public static final int badge_show_description_text=0x7f0c004d;
		public static final int button_jp40=0x7f0c0032;
		public static final int button_primary=0x7f0c0028;
		public static final int button_red_text=0x7f0c003f;
		public static final int button_small_dark_text=0x7f0c003e;
		public static final int button_small_text=0x7f0c003c;
		public static final int button_text=0x7f0c0033;
		public static final int button_text_2=0x7f0c003a;
		public static final int button_text_3=0x7f0c003b;
		public static final int button_text_add_friend=0x7f0c0035;
		public static final int button_text_add_friend_disable=0x7f0c0036;
		public static final int button_text_gray=0x7f0c0038;
		public static final int button_text_green=0x7f0c0037;
		public static final int button_text_new=0x7f0c0034;
		public static final int button_tiny_text=0x7f0c003d;
		public static final int check_in_summary_common_bg=0x7f0c0089;
		public static final int check_in_summary_common_textview=0x7f0c008a;
		public static final int check_in_summary_title_textview=0x7f0c008b;
		public static final int checkin_feedback_points=0x7f0c0055;
		public static final int checkin_summary_title=0x7f0c0074;
		public static final int coupon_text=0x7f0c002d;

		public static final int deal_detail_text=0x7f0c007a;
		public static final int deal_list_empty=0x7f0c009b;
		public static final int deal_list_item_date=0x7f0c00a1;
		public static final int deal_list_item_title=0x7f0c00a0;
		public static final int deal_pop_title_bold=0x7f0c007b;
		public static final int deal_use_successfully=0x7f0c0079;
		public static final int edit_text=0x7f0c004c;
		public static final int explore_greeting_title=0x7f0c0008;
		public static final int explore_recommend_reason=0x7f0c0009;
		public static final int font_127sp_999999=0x7f0c0087;
		public static final int font_14p6_333333=0x7f0c007e;
		public static final int font_14sp_333333=0x7f0c0084;
		public static final int font_14sp_999999=0x7f0c0085;
		public static final int font_14sp_bfbcb5=0x7f0c0086;
		public static final int font_16_FF18A4DE=0x7f0c007d;
		public static final int font_16sp_ffffff=0x7f0c0088;
		public static final int font_20_333333=0x7f0c0082;
		public static final int font_20_666666=0x7f0c0083;
		public static final int font_22_333333=0x7f0c007f;
		public static final int font_22_ffffff=0x7f0c0081;
		public static final int font_24_333333=0x7f0c0080;
		public static final int global_title_text_bold=0x7f0c0051;
		public static final int grid_view=0x7f0c0005;
		public static final int groupon_text=0x7f0c002e;
		public static final int header_blue_text=0x7f0c0045;
		public static final int header_red_text=0x7f0c0046;
		public static final int header_text=0x7f0c0044;
		public static final int hyperlink=0x7f0c0029;
		public static final int hyperlink_2=0x7f0c002f;
		public static final int hyperlink_bold=0x7f0c002a;
		public static final int hyperlink_bold_black=0x7f0c002c;
		public static final int hyperlink_bold_red=0x7f0c002b;
		public static final int hyperlink_v1=0x7f0c007c;
		public static final int layout_text=0x7f0c0019;
		public static final int layout_text_bold=0x7f0c001a;
		public static final int layout_text_bold_black=0x7f0c001b;
		public static final int leaderboard_chart_bottom_tab_text=0x7f0c005c;
		public static final int leaderboard_chart_list_item_name_off_text=0x7f0c005e;
		public static final int leaderboard_chart_list_item_score_off_text=0x7f0c005f;
		public static final int leaderboard_chart_list_item_sort_off_text=0x7f0c005d;
		public static final int list_coupon_text=0x7f0c001d;
		public static final int list_coupon_title=0x7f0c001c;
		public static final int list_primary=0x7f0c000e;
		public static final int list_primary_bold=0x7f0c0015;
		public static final int list_primary_bold_black=0x7f0c001e;
		public static final int list_primary_bold_black_bold=0x7f0c001f;
		public static final int list_primary_bold_light=0x7f0c0018;
		public static final int list_primary_bold_small=0x7f0c0017;
		public static final int list_primary_gold=0x7f0c0016;
		public static final int list_primary_gray=0x7f0c0013;
		public static final int list_primary_post=0x7f0c0010;
		public static final int list_primary_post_new=0x7f0c0011;
		public static final int list_primary_post_white=0x7f0c0014;
		public static final int list_primary_second=0x7f0c000f;
		public static final int list_primary_welcome=0x7f0c0012;
		public static final int list_secondary=0x7f0c0020;
		public static final int list_secondary_blue=0x7f0c0026;
		public static final int list_secondary_green=0x7f0c0023;
		public static final int list_secondary_light=0x7f0c0022;
		public static final int list_secondary_orange=0x7f0c0024;
		public static final int list_secondary_source=0x7f0c0027;
		public static final int list_secondary_white=0x7f0c0025;
		public static final int list_timestamp=0x7f0c0021;
		public static final int list_view=0x7f0c0003;
		public static final int list_view_l=0x7f0c0004;
		public static final int little_white=0x7f0c0062;
		public static final int loading_text=0x7f0c0030;
		public static final int loading_text_small=0x7f0c0031;
		public static final int main_left_item=0x7f0c009a;
		public static final int map_pin_defalut_text=0x7f0c006b;
		public static final int map_pin_name=0x7f0c006a;
		public static final int points_big_rank_text=0x7f0c005b;
		public static final int points_big_score_text_blue=0x7f0c0058;
		public static final int points_big_score_text_orange=0x7f0c0059;
		public static final int points_rank_text=0x7f0c005a;
		public static final int points_score_text=0x7f0c0057;
		public static final int ratingbar=0x7f0c0001;
		public static final int ratingbar_small=0x7f0c0002;
		public static final int setting_item_text=0x7f0c0053;
		public static final int sign_up_text=0x7f0c0052;
		public static final int signup_tip_gray=0x7f0c0039;
		public static final int special_error_gray_text=0x7f0c0063;
		public static final int special_error_red_text=0x7f0c0064;
		public static final int sticker_window_anim=0x7f0c009f;
		public static final int subdivider_text=0x7f0c0047;
		public static final int subdivider_text_gary=0x7f0c0049;
		public static final int subdivider_text_shadow=0x7f0c0048;
		public static final int subdivider_text_white=0x7f0c004a;
		public static final int subdivider_text_white_small=0x7f0c004b;
		public static final int suggest_friends_add_button=0x7f0c0073;
		public static final int suggest_friends_bio=0x7f0c0071;
		public static final int suggest_friends_common=0x7f0c0070;
		public static final int suggest_friends_last_checkin=0x7f0c006f;
		public static final int suggest_friends_last_checkin_story=0x7f0c0072;
		public static final int suggest_friends_user_name=0x7f0c006e;
		public static final int sync_checkbox_text=0x7f0c0054;
		public static final int tab_indicator=0x7f0c0061;
		public static final int tip_description_text=0x7f0c004e;
		public static final int title_primary=0x7f0c000a;
		public static final int title_primary_light=0x7f0c000b;
		public static final int title_primary_yellow=0x7f0c000c;
		public static final int title_secondary=0x7f0c000d;
		public static final int title_text=0x7f0c0040;
		public static final int title_text_black=0x7f0c0042;
		public static final int title_text_bold=0x7f0c0041;
		public static final int title_text_green_big=0x7f0c0043;
		public static final int today_month_text=0x7f0c0060;
		public static final int txt_style_16_333333=0x7f0c0095;
		public static final int txt_style_18_333333=0x7f0c0092;
		public static final int txt_style_18_b2b2b2=0x7f0c0090;
		public static final int txt_style_18_cbc5bc=0x7f0c008f;
		public static final int txt_style_18_ffffff=0x7f0c0093;
		public static final int txt_style_20_b2b2b2=0x7f0c0091;
		public static final int txt_style_20_ffffff=0x7f0c0094;
		public static final int txt_style_22_2296cc=0x7f0c008e;
		public static final int txt_style_22_333333=0x7f0c008c;
		public static final int txt_style_22_b3b3b3=0x7f0c008d;
		public static final int user_email_activation_text=0x7f0c006c;
		public static final int user_email_activation_text_tip=0x7f0c006d;
		public static final int user_profile_score_text=0x7f0c004f;
		public static final int user_profile_score_text_small=0x7f0c0050;
		public static final int venue_showcase_content_text=0x7f0c0078;
		public static final int venue_showcase_title_text=0x7f0c0077;
		public static final int venuelist_body=0x7f0c0067;
		public static final int venuelist_btns=0x7f0c0069;
		public static final int venuelist_progress=0x7f0c0068;
		public static final int venuelist_title_primary=0x7f0c0065;
		public static final int venuelist_username=0x7f0c0066;
		public static final int verification_code=0x7f0c0056;
		public static final int with_item_name_text=0x7f0c0097;
		public static final int with_loading_text=0x7f0c0098;
		public static final int with_no_result_text=0x7f0c0099;
		public static final int with_subdivider_text=0x7f0c0096;
		
	};
	public static final class string {
        public static final int Photos_of_her=2131297559;
        public static final int Photos_of_him=2131297558;
        public static final int Photos_of_me=2131297557;
        public static final int QQ_login=2131297415;
        public static final int ac_friends_num=2131297574;
        public static final int ac_friends_num_single=2131297575;
        public static final int ac_no_result=2131297578;
        public static final int ac_tab_title=2131297576;
        public static final int add_friend_to_see_her_newsfeeds=2131297563;
        public static final int add_friend_to_see_his_newsfeeds=2131297562;
        public static final int and=2131297564;
        public static final int app_check_uri=2131296256;
        public static final int app_name=2131296430;
        public static final int are_now_frineds=2131297565;
        public static final int ask_sa_for_help=2131297061;
        public static final int at_nearby=2131297045;
        public static final int attached_message=2131297174;
        public static final int attention_friend_title=2131297160;
        public static final int attention_friend_top_tab_name=2131297161;
        public static final int bad_apk_file=2131296270;
        public static final int badge_coupon=2131297024;
        public static final int become_mayor_congratulation=2131297036;
        public static final int become_mayor_coupon=2131297026;
        public static final int brackets_num=2131296297;
        public static final int brackets_text=2131296298;
        public static final int brand_badges=2131297025;
        public static final int change_firneds_chosen=2131297503;
        public static final int change_pic_chosen=2131297509;
        public static final int check_email_from_taldenix=2131297412;
        public static final int check_version=2131296274;
        public static final int checkin_could_get_more=2131297063;
        public static final int checkin_points_list=2131297033;
        public static final int checkin_points_list_new=2131297034;
        public static final int checkin_verified=2131297062;
        public static final int checkin_verify=2131297052;
        public static final int choose_friends_at_most=2131297560;
        public static final int choose_one_new_loc=2131297505;
        public static final int chose_at_least_one=2131297500;
        public static final int comma=2131296295;
        public static final int confirm_stop=2131296262;
        public static final int confirm_text=2131296261;
        public static final int confirm_title=2131296260;
        public static final int content_about_distance=2131296770;
        public static final int content_add_venue=2131296747;
        public static final int content_add_venue_suggestion=2131296748;
        public static final int content_comments_count=2131296806;
        public static final int content_delete_schedule=2131296819;
        public static final int content_finding_location=2131296764;
        public static final int content_finish_schedule=2131296818;
        public static final int content_follower=2131296805;
        public static final int content_found_location=2131296765;
        public static final int content_location_not_found=2131296767;
        public static final int content_no_comment=2131296799;
        public static final int content_no_couponvenuenearby=2131296815;
        public static final int content_no_deals=2131296797;
        public static final int content_no_deals_locations=2131296798;
        public static final int content_no_favorite_tip=2131296776;
        public static final int content_no_feed=2131296754;
        public static final int content_no_feed_checkin=2131296761;
        public static final int content_no_feed_checkin1=2131296760;
        public static final int content_no_feed_friend=2131296762;
        public static final int content_no_feed_place=2131296759;
        public static final int content_no_feed_text=2131296756;
        public static final int content_no_feed_title=2131296755;
        public static final int content_no_feed_title2=2131296757;
        public static final int content_no_feed_title3=2131296758;
        public static final int content_no_followers=2131296800;
        public static final int content_no_friendnearby_checkin=2131296812;
        public static final int content_no_friends_tip=2131296774;
        public static final int content_no_mayor=2131296771;
        public static final int content_no_messages=2131296816;
        public static final int content_no_nearby_tip=2131296773;
        public static final int content_no_new_notifications=2131296796;
        public static final int content_no_photo_here=2131296803;
        public static final int content_no_plan_to_visit=2131296801;
        public static final int content_no_schedules=2131296817;
        public static final int content_no_search_user_result=2131296795;
        public static final int content_no_search_venue=2131296769;
        public static final int content_no_self_friend=2131296786;
        public static final int content_no_self_history=2131296777;
        public static final int content_no_self_tip=2131296783;
        public static final int content_no_sync=2131296763;
        public static final int content_no_tipfavorite=2131296814;
        public static final int content_no_tipsnearby=2131296813;
        public static final int content_no_user_favorite_tip=2131296775;
        public static final int content_no_user_friend=2131296787;
        public static final int content_no_user_friend_common=2131296788;
        public static final int content_no_user_history=2131296778;
        public static final int content_no_user_photo=2131296779;
        public static final int content_no_user_schedule=2131296785;
        public static final int content_no_user_tip=2131296784;
        public static final int content_no_venue=2131296768;
        public static final int content_no_venue_tip=2131296772;
        public static final int content_no_visit_here=2131296802;
        public static final int content_not_friend_history=2131296780;
        public static final int content_not_friend_history_checkin=2131296781;
        public static final int content_not_friend_photo=2131296782;
        public static final int content_reply=2131296746;
        public static final int content_reply_to_someone=2131296811;
        public static final int content_save_image=2131296810;
        public static final int content_share=2131297194;
        public static final int content_shout=2131296745;
        public static final int content_someone_comment=2131296804;
        public static final int content_surround_description=2131297236;
        public static final int content_surround_howto=2131297235;
        public static final int content_sync_message_default=2131296793;
        public static final int content_sync_message_signup=2131296794;
        public static final int content_user_badges_header=2131296790;
        public static final int content_user_deals_header=2131296792;
        public static final int content_user_mayors_header=2131296789;
        public static final int content_user_points_header=2131296791;
        public static final int content_venue_addr=2131296751;
        public static final int content_venue_category=2131296753;
        public static final int content_venue_city=2131296749;
        public static final int content_venue_name=2131296750;
        public static final int content_venue_tel=2131296752;
        public static final int content_view_all_comments_count=2131296807;
        public static final int content_view_someone_profile=2131296808;
        public static final int content_view_venue=2131296809;
        public static final int content_your_location=2131296766;
        public static final int copyright=2131296744;
        public static final int coupon_locked=2131297043;
        public static final int coupon_only_for_real=2131297055;
        public static final int coupon_state_not_useable=2131297013;
        public static final int coupon_state_useable=2131297011;
        public static final int coupon_state_used_up=2131297014;
        public static final int creat_new_collection=2131297342;
        public static final int create_new_collection_success=2131297343;
        public static final int crop_discard_text=2131297115;
        public static final int crop_save_text=2131297114;
        public static final int customized_api_source=2131296285;
        public static final int customized_api_source_with_device=2131296286;
        public static final int customized_app_ad=2131296284;
        public static final int customized_autoupdate=2131296279;
        public static final int customized_lang_setting=2131296282;
        public static final int customized_map=2131296288;
        public static final int customized_map_cn=2131296289;
        public static final int customized_model=2131296281;
        public static final int customized_shortcut=2131296280;
        public static final int customized_vibrational=2131296287;
        public static final int customized_welcome_network_dialog=2131296283;
        public static final int deal_duration_text=2131297488;
        public static final int deal_duration_text_whole=2131297489;
        public static final int deal_expired=2131297492;
        public static final int deal_expired_date_text=2131297490;
        public static final int deal_item_checkout=2131297497;
        public static final int deal_item_delete=2131297498;
        public static final int deal_use_dialog_msg=2131297499;
        public static final int deal_used=2131297491;
        public static final int deal_warn_expired=2131297494;
        public static final int deal_warn_pending=2131297493;
        public static final int deal_warn_success=2131297496;
        public static final int deal_warn_used=2131297495;
        public static final int deals_chain_stores=2131297484;
        public static final int deals_chain_stores_title=2131297486;
        public static final int deals_open=2131297487;
        public static final int deals_use_confirm=2131297485;
        public static final int default_val_na=2131297254;
        public static final int delete_all_chosen_friends=2131297502;
        public static final int delete_all_chosen_locs=2131297504;
        public static final int delete_all_pic=2131297508;
        public static final int delete_chosen_friends=2131297501;
        public static final int delete_watch_friend_fail=2131297189;
        public static final int delete_watch_friend_success=2131297188;
        public static final int descriptioin_showcase_img=2131297281;
        public static final int discovery=2131297585;
        public static final int discovery_with_quot=2131297586;
        public static final int download=2131296271;
        public static final int download_end=2131296277;
        public static final int download_error=2131296278;
        public static final int download_finish=2131296268;
        public static final int download_interrupt=2131296267;
        public static final int download_start=2131296276;
        /**
		*	effect name
		*/
        public static final int effect_bw=2131297213;
        public static final int effect_cold_catt=2131297219;
        public static final int effect_enhance=2131297212;
        public static final int effect_hdr_light=2131297204;
        public static final int effect_lightcolor_sun=2131297214;
        public static final int effect_lightcolor_sweet=2131297211;
        public static final int effect_listerine=2131297220;
        public static final int effect_lofi=2131297223;
        public static final int effect_lomo=2131297227;
        public static final int effect_lomo_fall=2131297215;
        public static final int effect_lomo_fashion=2131297210;
        public static final int effect_lomo_film=2131297209;
        public static final int effect_love_life=2131297218;
        public static final int effect_normal=2131297203;
        public static final int effect_retro_memory=2131297205;
        public static final int effect_retro_moon=2131297208;
        public static final int effect_retro_yellow=2131297216;
        public static final int effect_sharpen=2131297228;
        public static final int effect_sierra=2131297222;
        public static final int effect_single=2131297224;
        public static final int effect_snow=2131297225;
        public static final int effect_sunshine=2131297226;
        public static final int effect_the_north_face=2131297207;
        public static final int effect_the_starbucks=2131297206;
        public static final int effect_warm_catt=2131297217;
        public static final int effect_xproii=2131297221;
        public static final int effect_yellowing=2131297229;
        public static final int ellipsis=2131296292;
        public static final int error_http_bad_request=2131296880;
        public static final int error_http_forbidden=2131296882;
        public static final int error_http_internal_error=2131296884;
        public static final int error_http_not_found=2131296883;
        public static final int error_http_unauthorized=2131296881;
        public static final int error_json_error=2131296887;
        public static final int error_position_not_located=2131296889;
        public static final int error_position_not_located_first=2131296888;
        public static final int error_socket_timeout=2131296886;
        public static final int error_unknown=2131296890;
        public static final int error_unknown_host=2131296885;
        public static final int facebook_login=2131297416;
        public static final int fb_camera_cancel=2131297588;
        public static final int fb_camera_incompatible=2131297589;
        public static final int fb_camera_retake=2131297587;
        public static final int filter_no_newsfeed_yet_me=2131297572;
        public static final int filter_no_newsfeed_yet_ta=2131297573;
        public static final int filters_provide=2131297138;
        public static final int first_sns_signin_sync_or_not=2131297163;
	};
}
