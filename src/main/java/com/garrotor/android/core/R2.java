/*
 * Maps names to fixed int values, grouped by nested class: string, id, layout, Integer, Drawable
 * and Color, each read as R2.<group>.<name>. Nothing here computes anything or changes state, and
 * each value is final and set once. Most fields get their value from an initializer on the field;
 * a few are blank finals filled in by a static block in their own nested class. The two styles act
 * differently at compile time: initialized fields are constant variables that the compiler copies
 * into calling code, while static-block fields are read when the code runs. Some names appear in
 * more than one group with different values, so the group a caller names decides which number it
 * gets.
 */
package com.garrotor.android.core;

/**
 * R2 declares no fields of its own; every value sits in a nested class, so a reference always
 * names both. For example, R2.string.app_name gives 2131165203 while R2.Color.app_name gives
 * 2131558428. Changing one of these has no effect on the other.
 */
public final class R2 {
  /**
   * Java names are case sensitive, so this lowercase group is reached only as R2.string and does
   * not clash with java.lang.String. Its values run from 2131165203 (app_name) to 2131165750
   * (bt_pay_with_coinbase).
   */
  public static final class string {
		public static final int app_name=2131165203;
	
	public static final int common_google_play_services_enable_button=2131165205;
	public static final int common_google_play_services_enable_text=2131165206;
	public static final int common_google_play_services_enable_title=2131165207;
	public static final int common_google_play_services_install_button=2131165208;
	public static final int common_google_play_services_install_text_phone=2131165209;
	public static final int common_google_play_services_install_text_tablet=2131165210;
	public static final int common_google_play_services_install_title=2131165211;
	public static final int common_google_play_services_invalid_account_text=2131165212;
	public static final int common_google_play_services_invalid_account_title=2131165213;
	public static final int common_google_play_services_network_error_text=2131165214;
	public static final int common_google_play_services_network_error_title=2131165215;
	public static final int common_google_play_services_notification_ticker=2131165216;
	/**
	 * Values need not be consecutive. The field above holds 2131165216 and this one holds
	 * 2131165221, so no value can be worked out from a neighbour's; each must be read from its own
	 * line.
	 */
	public static final int common_google_play_services_unknown_issue=2131165221;
	public static final int common_google_play_services_unsupported_text=2131165222;
	public static final int common_google_play_services_unsupported_title=2131165223;
	public static final int common_google_play_services_update_button=2131165224;
	public static final int common_google_play_services_update_text=2131165225;
	public static final int common_google_play_services_update_title=2131165226;
	public static final int common_open_on_phone=2131165230;
	public static final int common_signin_button_text=2131165231;
	public static final int common_signin_button_text_long=2131165232;
	
	/**
	 * From this line through bt_pay_with_venmo, each field is exactly one above the field before
	 * it: 2131165295 here up to 2131165406, 112 values with no gaps. A new field placed inside
	 * this run cannot take the next integer without matching a value that is already used.
	 */
	public static final int hs__attach_btn=2131165295;
	public static final int hs__attach_screenshot_btn=2131165296;
	public static final int hs__ca_msg=2131165297;
	public static final int hs__change_btn=2131165298;
	public static final int hs__chat_hint=2131165299;
	public static final int hs__confirmation_footer_msg=2131165300;
	public static final int hs__confirmation_msg=2131165301;
	public static final int hs__contact_us_btn=2131165302;
	public static final int hs__conversation_detail_error=2131165303;
	public static final int hs__conversation_end_msg=2131165304;
	public static final int hs__conversation_header=2131165305;
	public static final int hs__conversation_started_message=2131165306;
	public static final int hs__could_not_reach_support_msg=2131165307;
	public static final int hs__cr_msg=2131165308;
	public static final int hs__csat_additonal_feedback_message=2131165309;
	public static final int hs__csat_dislike_message=2131165310;
	public static final int hs__csat_like_message=2131165311;
	public static final int hs__csat_message=2131165312;
	public static final int hs__csat_option_message=2131165313;
	public static final int hs__csat_ratingbar=2131165314;
	public static final int hs__csat_submit_toast=2131165315;
	public static final int hs__data_not_found_msg=2131165316;
	public static final int hs__default_notification_content_title=2131165317;
	public static final int hs__dm_video_loading=2131165318;
	public static final int hs__done_btn=2131165319;
	public static final int hs__email_hint=2131165320;
	public static final int hs__email_required_hint=2131165321;
	public static final int hs__empty_section=2131165322;
	public static final int hs__faq_header=2131165323;
	public static final int hs__faq_helpful_msg=2131165324;
	public static final int hs__faq_unhelpful_msg=2131165325;
	public static final int hs__faqs_search_footer=2131165326;
	public static final int hs__faqs_updating=2131165327;
	public static final int hs__faqs_updation_failure=2131165328;
	public static final int hs__faqs_uptodate=2131165329;
	public static final int hs__feedback_button=2131165330;
	public static final int hs__help_header=2131165331;
	public static final int hs__invalid_description_error=2131165332;
	public static final int hs__invalid_email_error=2131165333;
	public static final int hs__mark_helpful_toast=2131165334;
	public static final int hs__mark_no=2131165335;
	public static final int hs__mark_unhelpful_toast=2131165336;
	public static final int hs__mark_yes=2131165337;
	public static final int hs__mark_yes_no_question=2131165338;
	public static final int hs__network_error_msg=2131165339;
	public static final int hs__network_unavailable_msg=2131165340;
	public static final int hs__new_conversation_btn=2131165341;
	public static final int hs__new_conversation_header=2131165342;
	public static final int hs__new_conversation_hint=2131165343;
	public static final int hs__notification_content_text=2131165344;
	public static final int hs__privacy_policy=2131165345;
	public static final int hs__question_header=2131165346;
	public static final int hs__question_helpful_message=2131165347;
	public static final int hs__question_unhelpful_message=2131165348;
	public static final int hs__rate_button=2131165349;
	public static final int hs__remove_screenshot_btn=2131165350;
	public static final int hs__review_accepted_message=2131165351;
	public static final int hs__review_btn=2131165352;
	public static final int hs__review_close_button=2131165353;
	public static final int hs__review_dialog_msg=2131165354;
	public static final int hs__review_dialog_negative_btn=2131165355;
	public static final int hs__review_dialog_neutral_btn=2131165356;
	public static final int hs__review_dialog_positive_btn=2131165357;
	public static final int hs__review_message=2131165358;
	public static final int hs__review_request_message=2131165359;
	public static final int hs__review_title=2131165360;
	public static final int hs__rsc_progress_msg=2131165361;
	public static final int hs__screenshot_add=2131165362;
	public static final int hs__screenshot_cloud_attach_error=2131165363;
	public static final int hs__screenshot_limit_error=2131165364;
	public static final int hs__screenshot_remove=2131165365;
	public static final int hs__screenshot_sent_msg=2131165366;
	public static final int hs__screenshot_upload_error_msg=2131165367;
	public static final int hs__search_footer=2131165368;
	public static final int hs__search_hint=2131165369;
	public static final int hs__search_result_message=2131165370;
	public static final int hs__search_result_title=2131165371;
	public static final int hs__search_title=2131165372;
	public static final int hs__send_anyway=2131165373;
	public static final int hs__send_msg_btn=2131165374;
	public static final int hs__sending_fail_msg=2131165375;
	public static final int hs__sending_msg=2131165376;
	public static final int hs__solved_btn=2131165377;
	public static final int hs__submit_conversation_btn=2131165378;
	public static final int hs__unsolved_btn=2131165379;
	public static final int hs__username_blank_error=2131165380;
	public static final int hs__username_hint=2131165381;
	/**
	 * The bt_ names carry on the same run with no break: hs__username_hint ends at 2131165381 and
	 * bt_add_new_payment_method starts at 2131165382.
	 */
	public static final int bt_add_new_payment_method=2131165382;
	public static final int bt_add_payment_method=2131165383;
	public static final int bt_card_descriptor=2131165384;
	public static final int bt_change_payment_method=2131165385;
	public static final int bt_choose_payment_method=2131165386;
	public static final int bt_default_action_bar_text=2131165387;
	public static final int bt_default_action_label=2131165388;
	public static final int bt_default_submit_button_text=2131165389;
	public static final int bt_descriptor_amex=2131165390;
	public static final int bt_descriptor_diners=2131165391;
	public static final int bt_descriptor_discover=2131165392;
	public static final int bt_descriptor_jcb=2131165393;
	public static final int bt_descriptor_maestro=2131165394;
	public static final int bt_descriptor_mastercard=2131165395;
	public static final int bt_descriptor_paypal=2131165396;
	public static final int bt_descriptor_unknown=2131165397;
	public static final int bt_descriptor_visa=2131165398;
	public static final int bt_form_hint_card_number=2131165399;
	public static final int bt_form_hint_cvv=2131165400;
	public static final int bt_form_hint_expiration=2131165401;
	public static final int bt_form_hint_postal_code=2131165402;
	public static final int bt_form_pay_with_card_header=2131165403;
	public static final int bt_invalid_card=2131165404;
	public static final int bt_pay_with_paypal=2131165405;
	public static final int bt_pay_with_venmo=2131165406;
	
	
	//core-string
	
	public static final int contactUsCore;
	
	/**
	 * previewText, preview_edition_text and preview_header_title are blank finals. The static
	 * block below gives them three consecutive values: 2131165655, 2131165656 and 2131165657.
	 */
	public static final int previewText;
	
	public static final int preview_edition_text;
	
	
	public static final int preview_header_title;
	
	public static final int zinio_thanks_text_core;
	
	/**
	 * These fields come after the blank finals in the source but are still compile-time constants
	 * because they have initializers. Their values do not follow source order: 2131165725 here,
	 * then 2131165750, 2131165748, 2131165749 and 2131165737. Position in the class says nothing
	 * about a field's number.
	 */
	public static final int bt_descriptor_coinbase=2131165725;
	
	public static final int bt_pay_with_coinbase=2131165750;
	
	public static final int bt_descriptor_android_pay=2131165748;
	
	public static final int bt_pay_with_android_pay=2131165749;
	
	/**
	 * This hs__ value, 2131165737, lies outside the consecutive hs__ run from 2131165295 to
	 * 2131165381 above. Code that looks up hs__ strings by range would miss it.
	 */
	public static final int hs__new_conversation_msg=2131165737;
	
	static {
		// These five assignments give the blank finals above their only values. Java requires each
		// blank final static to be assigned exactly once here, so dropping a line or assigning a
		// field twice fails to compile. These fields are not constant variables. Code that uses
		// them reads the value at run time, which triggers initialization of R2.string if it has
		// not happened yet. They also cannot appear in switch case labels or annotation values,
		// unlike the initialized fields.
		contactUsCore = 2131165233;
		previewText = 2131165655;
		preview_edition_text = 2131165656;
		preview_header_title = 2131165657;
		zinio_thanks_text_core = 2131165724;
	}
	
  }
  
	
  /**
   * The id group spans 2131623942 to 2131624830. Several names here also exist in other groups
   * with other values. For example, hs__actionbar_compat is 2131624426 here but 2130903168 in
   * layout, and hs__notification_badge is 2131624430 here but 2130837747 in Drawable.
   */
  public static final class id {
		/**
		 * This first block is sorted by name, not by value. action_settings holds 2131624830, the
		 * largest id in the group, while the next two fields hold 2131623977 and 2131623978.
		 */
		public static final int action_settings=2131624830;
		public static final int adjust_height=2131623977;
		public static final int adjust_width=2131623978;
		public static final int btn_change_theme=2131624122;
		public static final int btn_delete=2131624118;
		public static final int btn_download_preview=2131624115;
		public static final int btn_get_issue_detail=2131624114;
		public static final int btn_login=2131624112;
		public static final int btn_logout=2131624113;
		public static final int btn_switch_mode=2131624716;
		public static final int btn_view_issue=2131624119;
		public static final int content_frame=2131624101;
		public static final int custom_web_view=2131624731;
		public static final int header_bar=2131624673;
		public static final int issue_name_text=2131624675;
		public static final int issue_view_layout=2131624672;
		/**
		 * none is 2131623953, one of only four ids below 2131624000. The others are adjust_height,
		 * adjust_width and the two hs__actionbar_compat_item/title fields near the end.
		 */
		public static final int none=2131623953;
		public static final int pdf_gallery=2131624341;
		public static final int pdf_view=2131624715;
		public static final int pgb_loading=2131624110;
		public static final int pgb_loading_issue_detail=2131624677;
		public static final int pgb_progress=2131624117;
		public static final int reader_view=2131624676;
		public static final int rela_reader_view=2131624121;
		public static final int section_name_text=2131624674;
		public static final int subTree=2131624143;
		public static final int textView1=2131624332;
		public static final int text_view=2131624414;
		public static final int tv_progress=2131624116;
		public static final int tv_result=2131624120;
		public static final int userName=2131624111;
		public static final int waiting_layout=2131624732;
		
	  /**
	   * From here through bt_loading_progress_bar, values rise by one per line: 2131624157 to
	   * 2131624193, 37 fields with no gaps.
	   */
	  public static final int bt_card_form_card_number=2131624157;
		public static final int bt_card_form_expiration=2131624158;
		public static final int bt_card_form_cvv=2131624159;
		public static final int bt_card_form_postal_code=2131624160;
		public static final int bt_stub_loading_view=2131624161;
		public static final int bt_inflated_loading_view=2131624162;
		public static final int bt_stub_payment_methods_list=2131624163;
		public static final int bt_inflated_payment_methods_list=2131624164;
		public static final int bt_stub_payment_method_form=2131624165;
		public static final int bt_inflated_payment_method_form=2131624166;
		public static final int bt_card_form_submit_button=2131624167;
		public static final int bt_select_payment_method_submit_button=2131624168;
		public static final int bt_change_payment_method_link=2131624169;
		public static final int bt_header_loading_spinner=2131624170;
		public static final int bt_header_status_icon=2131624171;
		public static final int bt_header_message=2131624172;
		public static final int bt_paypal_button=2131624173;
		public static final int bt_payment_button_divider=2131624174;
		public static final int bt_venmo_button=2131624175;
		public static final int bt_payment_button_divider_2=2131624176;
		public static final int bt_android_pay_button=2131624177;
		public static final int bt_description_container=2131624178;
		public static final int bt_primary_description=2131624179;
		public static final int bt_secondary_description=2131624180;
		public static final int bt_description_amount=2131624181;
		public static final int bt_payment_method_icon=2131624182;
		public static final int bt_payment_method_type=2131624183;
		public static final int bt_payment_method_description=2131624184;
		public static final int card_form_root=2131624185;
		public static final int bt_header_container=2131624186;
		public static final int bt_form_scroll_container=2131624187;
		public static final int bt_payment_button=2131624188;
		public static final int bt_card_form_header=2131624189;
		public static final int bt_card_form_header_bar=2131624190;
		public static final int bt_card_form=2131624191;
		public static final int bt_selected_payment_method_view=2131624192;
		public static final int bt_loading_progress_bar=2131624193;
	  
	  //Helpshift ids
		public static final int hs__actionbar_compat=2131624426;
		/**
		 * The hs__ ids from hs__actionbar_compat at 2131624426 mostly rise by one per line. The
		 * run stops at 2131624489, and the hs__action_ fields further down jump to 2131624823.
		 */
		public static final int hs__actionbar_compat_up=2131624427;
		public static final int hs__actionbar_compat_home=2131624428;
		public static final int hs__conversation_icon=2131624429;
		public static final int hs__notification_badge=2131624430;
		public static final int hs__root=2131624431;
		public static final int hs__fragment_holder=2131624432;
		public static final int hs__newConversationFooter=2131624433;
		public static final int ratingBar=2131624434;
		public static final int like_status=2131624435;
		public static final int additional_feedback=2131624436;
		public static final int divider=2131624437;
		public static final int submit=2131624438;
		public static final int csat_message=2131624439;
		public static final int csat_dislike_msg=2131624440;
		public static final int csat_like_msg=2131624441;
		public static final int option_text=2131624442;
		public static final int hs__faqs_fragment=2131624443;
		public static final int hs__helpshiftActivityFooter=2131624444;
		public static final int user_message=2131624445;
		public static final int hs__messagesList=2131624446;
		public static final int hs__confirmation=2131624447;
		public static final int hs__new_conversation=2131624448;
		public static final int csat_view_stub=2131624449;
		public static final int hs__new_conversation_btn=2131624450;
		public static final int relativeLayout1=2131624451;
		public static final int hs__messageText=2131624452;
		public static final int hs__sendMessageBtn=2131624453;
		public static final int admin_message=2131624454;
		public static final int button_separator=2131624455;
		public static final int hs__conversationDetail=2131624456;
		public static final int hs__screenshot=2131624457;
		public static final int hs__username=2131624458;
		public static final int hs__email=2131624459;
		public static final int hs__question_container=2131624460;
		public static final int hs__question_fragment=2131624461;
		public static final int hs__questionContent=2131624462;
		public static final int hs__webViewParent=2131624463;
		public static final int hs__contactUsContainer=2131624464;
		public static final int hs__action_faq_helpful=2131624465;
		public static final int hs__action_faq_unhelpful=2131624466;
		public static final int hs__question=2131624467;
		public static final int hs__unhelpful_text=2131624468;
		public static final int hs__contact_us_btn=2131624469;
		public static final int hs__helpful_text=2131624470;
		public static final int hs__customViewContainer=2131624471;
		public static final int hs__sections_pager=2131624472;
		public static final int hs__pager_tab_strip=2131624473;
		public static final int screenshotPreview=2131624474;
		public static final int horizontal_divider=2131624475;
		public static final int button_containers=2131624476;
		public static final int change=2131624477;
		public static final int send=2131624478;
		public static final int report_issue=2131624479;
		/**
		 * Here source order and value order disagree. search_result_message is 2131624481 and the
		 * following send_anyway_button is 2131624480. The same swap occurs with progress_indicator
		 * (2131624487) and hs__search_button (2131624486). Nothing may assume the next line holds
		 * the next value.
		 */
		public static final int search_result_message=2131624481;
		public static final int send_anyway_button=2131624480;
		public static final int hs__sectionContainer=2131624482;
		public static final int hs__sectionFooter=2131624483;
		public static final int hs__search_query=2131624484;
		public static final int hs__search_query_clear=2131624485;
		public static final int progress_indicator=2131624487;
		public static final int hs__search_button=2131624486;
		public static final int hs__fullscreen_custom_content=2131624488;
		public static final int hs__webview_main_content=2131624489;
		/**
		 * These five fields run from 2131624823 to 2131624827. That sits just below
		 * action_settings at 2131624830, which is declared far above, so the highest ids are split
		 * across the class.
		 */
		public static final int hs__attach_screenshot=2131624823;
		public static final int hs__action_add_conversation=2131624824;
		public static final int hs__action_search=2131624825;
		public static final int hs__action_done=2131624826;
		public static final int hs__action_report_issue=2131624827;
		
		/**
		 * At 2131623942 and 2131623943, these two fields are the smallest values in the id group,
		 * although they are declared near its end.
		 */
		public static final int hs__actionbar_compat_item_refresh_progress=2131623942;
		public static final int hs__actionbar_compat_title=2131623943;
		
		
		
		
		public static final int loading_layout;
		
		public static final int progress_load_textmode;
		
		public static final int img_preview_left;
		
		public static final int img_preview_right;
		
		public static final int tv_preview_filio_number;
		
		
		/**
		 * stub_readerview and stub_pdfview are declared side by side but get distant values in the
		 * static block: 2131624504 and 2131624145.
		 */
		public static final int stub_readerview;
		public static final int stub_pdfview;
		
		static {
			// The assignment order here differs from the declaration order above. Java accepts
			// this because each blank final only needs one definite assignment before the block
			// ends. All seven fields read through R2.id at run time rather than being copied into
			// callers.
			img_preview_left = 2131624576;
			img_preview_right = 2131624577;
			loading_layout = 2131624320;
			progress_load_textmode = 2131624733;
			stub_pdfview = 2131624145;
			stub_readerview = 2131624504;
			tv_preview_filio_number = 2131624578;
		}
  }
  
  /**
   * The layout group spans 2130903071 (activity_main) to 2130903307 (story_view_layout2). Three of
   * its fields are blank finals set in its static block.
   */
  public static final class layout {
	 
	//Helpshift layouts
	public static final int hs__actionbar_compat=2130903168;
	/**
	 * The hs__ layouts form one unbroken run from 2130903168 to 2130903203, one per line, 36
	 * fields in all.
	 */
	public static final int hs__actionbar_compat_home=2130903169;
	public static final int hs__actionbar_indeterminate_progress=2130903170;
	public static final int hs__badge_layout=2130903171;
	public static final int hs__conversation=2130903172;
	public static final int hs__csat_dialog=2130903173;
	public static final int hs__csat_holder=2130903174;
	public static final int hs__csat_view=2130903175;
	public static final int hs__faqs=2130903176;
	public static final int hs__local_msg_request_screenshot=2130903177;
	public static final int hs__messages_fragment=2130903178;
	public static final int hs__messages_list_footer=2130903179;
	public static final int hs__msg_confirmation_box=2130903180;
	public static final int hs__msg_confirmation_status=2130903181;
	public static final int hs__msg_request_screenshot=2130903182;
	public static final int hs__msg_review_accepted=2130903183;
	public static final int hs__msg_review_request=2130903184;
	public static final int hs__msg_screenshot_status=2130903185;
	public static final int hs__msg_txt_admin=2130903186;
	public static final int hs__msg_txt_user=2130903187;
	public static final int hs__new_conversation_fragment=2130903188;
	public static final int hs__no_faqs=2130903189;
	public static final int hs__question=2130903190;
	public static final int hs__question_fragment=2130903191;
	public static final int hs__questions_list=2130903192;
	public static final int hs__screenshot_preview=2130903193;
	public static final int hs__search_list_footer=2130903194;
	public static final int hs__search_result_activity=2130903195;
	public static final int hs__search_result_footer=2130903196;
	public static final int hs__search_result_header=2130903197;
	public static final int hs__section=2130903198;
	public static final int hs__simple_list_item_1=2130903199;
	public static final int hs__simple_list_item_3=2130903200;
	public static final int hs__simple_search_view=2130903201;
	public static final int hs__video_loading_progress=2130903202;
	public static final int hs__webview_custom_content=2130903203;


	// PDF View
	
	public static final int issue_viewer;
	
	// Reader
	
	public static final int reader_view_fragment=2130903272;
	
	/**
	 * These values climb from 2130903290 to 2130903306 across the next few fields.
	 * reader_view_fragment, just above, is lower at 2130903272.
	 */
	public static final int second_screen=2130903290;
	
	public static final int standalone_pdf_view=2130903304;
	
	public static final int standalone_reader_view=2130903305;
	
	
	public static final int story_view_layout=2130903306;
	
	/**
	 * story_view_layout2 is set in the static block to 2130903307, one above story_view_layout's
	 * 2130903306. Unlike that neighbour, it is not a compile-time constant.
	 */
	public static final int story_view_layout2;


	/**
	 * item_pdf_gallery is assigned 2130903233 in the static block below, between issue_viewer's
	 * 2130903210 and reader_view_fragment's 2130903272.
	 */
	public static final int item_pdf_gallery;
	
	//braintree
	public static final int bt_card_form_fields=2130903081;
	 public static final int bt_drop_in_ui=2130903082;
	 public static final int bt_form_submit_button=2130903083;
	 public static final int bt_list_submit_button=2130903084;
	 public static final int bt_loading_header=2130903085;
	 public static final int bt_loading_view=2130903086;
	 public static final int bt_payment_button=2130903087;
	 public static final int bt_payment_description=2130903088;
	 public static final int bt_payment_method=2130903089;
	 public static final int bt_payment_method_form=2130903090;
	 public static final int bt_payment_methods_list=2130903091;
	 public static final int bt_secure_loading_progress_bar=2130903092;
	 /**
	  * activity_main is 2130903071, lower than every bt_ layout listed just before it, so this
	  * group is not in value order.
	  */
	 public static final int activity_main=2130903071;
	
	 static {
		 // These three assignments are the only places issue_viewer, item_pdf_gallery and
		 // story_view_layout2 get their values. Each must stay assigned exactly once for the class
		 // to compile.
		 issue_viewer = 2130903210;
		 item_pdf_gallery = 2130903233;
		 story_view_layout2 = 2130903307;
	 }
	  
  }
  
  /**
   * Inside R2 and its nested classes, the simple name Integer now refers to this class. Code
   * placed there that needs java.lang.Integer must write the full name. Outside R2, this group is
   * reached as R2.Integer.
   */
  public static final class Integer {
	  	 /**
	  	  * The Integer group holds just two values, 2131099648 here and 2131099649 for pdfnet
	  	  * below.
	  	  */
	  	 public static final int gtm_analytics=2131099648;
	  	 
	  	 /**
	  	  * pdfnet is a blank final that gets 2131099649 in the static block, one above
	  	  * gtm_analytics. Because it is not a compile-time constant, reading it initializes
	  	  * R2.Integer.
	  	  */
	  	 public static final int pdfnet;
	  	 
	  	 static {
	  		 pdfnet = 2131099649;
	  	 }
	  	 
  }
  
 
  
  /**
   * The Drawable group is capitalised, so only R2.Drawable compiles; R2.drawable does not exist.
   * Its values span 2130837601 (bt_amex) to 2130837916 (ic_plusone_tall_off_client).
   */
  public static final class Drawable {
	
	  public static final int common_full_open_on_phone = 2130837656;
	
	  
	  public static final int common_ic_googleplayservices=2130837677;

	  /**
	   * Drawables are listed in no numeric order. bt_logo_paypal is 2130837615, bt_secure is
	   * 2130837623 and bt_amex is 2130837601. bt_paypal_button_background here is 2130837622,
	   * while the Color group has a field of the same name at 2131558471.
	   */
	  public static final int bt_logo_paypal = 2130837615;
	  
	  public static final int bt_secure = 2130837623;
	  public static final int bt_amex = 2130837601;
	  public static final int bt_maestro = 2130837617;
	  public static final int bt_discover = 2130837608;
	  public static final int bt_mastercard = 2130837618;
	  public static final int bt_logo_venmo = 2130837616;
	  
	  public static final int bt_cid_highlighted = 2130837604;
	  public static final int bt_white_with_border_background = 2130837627;

	  public static final int bt_coinbase = 2130837605;

	  public static final int bt_diners = 2130837607;
	  public static final int bt_paypal_button_background=2130837622;

	  public static final int bt_error = 2130837609;

	  public static final int bt_logo_android_pay = 2130837613;
	  public static final int bt_paypal = 2130837620;
	  public static final int ic_plusone_small_off_client = 2130837914;
	  
	  public static final int bt_payment_button_background = 2130837619;
	  public static final int ic_plusone_tall_off_client = 2130837916;
	  public static final int bt_success = 2130837625;
	  public static final int bt_android_pay = 2130837602;

	  public static final int bt_card_highlighted = 2130837603;
	  public static final int bt_cvv_highlighted = 2130837606;
	  public static final int bt_jcb = 2130837610;
	  public static final int bt_loading = 2130837611;
	  public static final int bt_loading_animation = 2130837612;
	  public static final int bt_logo_coinbase = 2130837614;
	  public static final int bt_paypal_button = 2130837621;
	  public static final int bt_submit_button_background = 2130837624;
	  public static final int bt_visa = 2130837626;
	  public static final int ic_default_img = 2130837825;
	  public static final int ic_launcher = 2130837866;
	  public static final int ic_plusone_medium_off_client = 2130837913;
	  public static final int ic_plusone_standard_off_client = 2130837915;

	  /**
	   * The hs__ drawables all fall between 2130837726 (hs__action_attach) and 2130837757
	   * (hs__warning) but are scrambled. hs__notification_badge here is 2130837747, while R2.id
	   * has the same name at 2131624430.
	   */
	  public static final int hs__logo = 2130837746;
	  public static final int hs__edit_text_compat_background = 2130837745;
	  public static final int hs__chat_bubble_admin = 2130837740;
	  public static final int hs__text_field_compat_default = 2130837753;
	  public static final int hs__action_cancel = 2130837728;
	  public static final int hs__actionbar_compat_selectable_item_background = 2130837736;
	  public static final int hs__chat_notif = 2130837744;
	  public static final int hs__notification_badge = 2130837747;
	  public static final int hs__text_field_compat_disabled_focused =2130837755;
	  public static final int hs__action_yes = 2130837733;
	  public static final int hs__chat_new_icon = 2130837743;
	  public static final int hs__warning = 2130837757;
	  public static final int hs__report_issue = 2130837748;
	  public static final int hs__chat = 2130837739;
	  public static final int hs__search_on_conversation_done =2130837750;
	  public static final int hs__action_no = 2130837730;
	  public static final int hs__actionbar_compat_shadow = 2130837737;
	  public static final int hs__action_attach = 2130837726;
	  public static final int hs__text_field_compat_focused = 2130837756;
	  public static final int hs__attach_screenshot_action_button = 2130837738;
	  public static final int hs__action_search = 2130837732;
	  public static final int hs__actionbar_compat_item_focused = 2130837734;
	  public static final int hs__action_back = 2130837727;
	  public static final int hs__action_new_picture = 2130837729;
	  public static final int hs__action_review = 2130837731;
	  public static final int hs__actionbar_compat_item_pressed = 2130837735;
	  public static final int hs__chat_bubble_user = 2130837741;
	  public static final int hs__chat_new = 2130837742;
	  public static final int hs__screenshot_clear = 2130837749;
	  public static final int hs__send = 2130837751;
	  public static final int hs__text_field_compat_activated = 2130837752;
	  public static final int hs__text_field_compat_disabled = 2130837754;



	  
	  /**
	   * contact_us_selector is the only blank final in Drawable, set to 2130837700 below. That
	   * places it between the ic_ and hs__ values rather than next to either.
	   */
	  public static final int contact_us_selector;
	  
	  static {
		  // This single assignment is the only one allowed for contact_us_selector. A second one,
		  // or none, fails to compile.
		  contact_us_selector = 2130837700;
	  }
	  
  }
  
 

  /**
   * The Color group is also capitalised and is reached as R2.Color. Its values span 2131558418
   * (BlueCategory) to 2131558759 (zinio_home_screen_popup_item_bg).
   */
  public static final class Color {
	  
		/**
		 * The fields above BlueCategory are not in any order: 2131558654, then 2131558650,
		 * 2131558509 and 2131558491.
		 */
		public static final int newui_background_color_white_light=2131558654;
		public static final int mobile_waiting_screen_background=2131558650;
		public static final int color_text_authorial_about_us=2131558509;
		public static final int color_blue_braintree=2131558491;
		public static final int zinio_home_screen_bg = 2131558755;
		
		public static final int zinio_home_screen_mobile_bg = 2131558757;
		/**
		 * zinio_blue is a blank final set to 2131558754 in the static block. That is one below
		 * zinio_home_screen_bg's 2131558755, declared just above.
		 */
		public static final int zinio_blue;
		public static final int zinio_home_screen_popup_bg = 2131558758;
		  public static final int zinio_home_screen_popup_item_bg = 2131558759;
		  public static final int zinio_home_screen_bottom_mobile_bg = 2131558756;
		
		public static final int newui_background_color_white;
		
		/**
		 * From BlueCategory through white, names are in ASCII order (capitalised names first) and
		 * values rise with them, from 2131558418 to 2131558751. This is the only long stretch in
		 * Color where source order and value order agree.
		 */
		public static final int BlueCategory=2131558418;
		public static final int DeepSkyBlue=2131558419;
		public static final int LightGray=2131558420;
		public static final int SkyBlue=2131558421;
		/**
		 * app_name here is 2131558428, a different number from R2.string.app_name at 2131165203.
		 * The nested class named in the reference decides which one is returned.
		 */
		public static final int app_name=2131558428;
		public static final int bacground_bar_facebook=2131558434;
		public static final int background_about_us=2131558435;
		public static final int background_item_about_us=2131558439;
		public static final int background_item_about_us_mobile=2131558440;
		public static final int bg_gallery=2131558445;
		public static final int bg_header=2131558447;
		public static final int bg_home=2131558448;
		public static final int bg_item_child_search=2131558449;
		public static final int bg_item_group_search=2131558450;
		public static final int black=2131558451;
		public static final int black_btn_selected=2131558452;
		public static final int blue=2131558454;
		public static final int blueInMySpeakImage=2131558455;
		public static final int brainwave=2131558456;
		public static final int bright_foreground_dark=2131558457;
		public static final int bt_base_background=2131558464;
		public static final int bt_black=2131558465;
		public static final int bt_blue=2131558466;
		public static final int bt_blue_pressed=2131558467;
		public static final int bt_border_color=2131558468;
		public static final int bt_button_disabled_color=2131558469;
		public static final int bt_light_gray=2131558470;
		public static final int bt_paypal_button_background=2131558471;
		public static final int bt_paypal_button_background_pressed=2131558472;
		public static final int bt_red=2131558473;
		public static final int bt_very_light_gray=2131558474;
		public static final int bt_white=2131558475;
		public static final int bt_white_pressed=2131558476;
		public static final int color_blue_deafult=2131558492;
		public static final int color_button_overlayed=2131558494;
		public static final int color_text_item_about_us=2131558510;
		public static final int color_text_item_about_us_mobile=2131558511;
		public static final int com_facebook_picker_search_bar_background=2131558524;
		public static final int com_facebook_picker_search_bar_text=2131558525;
		public static final int common_action_bar_splitter=2131558527;
		public static final int darkgray=2131558546;
		public static final int deleteButton=2131558547;
		public static final int divider_line=2131558558;
		public static final int font_dialog_bg=2131558561;
		public static final int gray=2131558564;
		public static final int gray2=2131558565;
		public static final int gray3=2131558566;
		public static final int gray4=2131558567;
		public static final int gray5=2131558568;
		public static final int gray6=2131558569;
		public static final int gray7=2131558570;
		public static final int grayforget=2131558573;
		public static final int grazia=2131558574;
		public static final int header_menu=2131558578;
		public static final int hs__accept_button_icon_dark=2131558583;
		public static final int hs__accept_button_icon_light=2131558584;
		public static final int hs__actionbar_compat_background_dark=2131558585;
		public static final int hs__actionbar_compat_background_light=2131558586;
		public static final int hs__actionbar_compat_background_light_dark_actionbar=2131558587;
		public static final int hs__actionbar_compat_text_primary_dark=2131558588;
		public static final int hs__actionbar_compat_text_primary_light=2131558589;
		public static final int hs__actionbutton_icon_dark=2131558590;
		public static final int hs__actionbutton_icon_light=2131558591;
		public static final int hs__actionbutton_notification_icon_dark=2131558592;
		public static final int hs__actionbutton_notification_icon_light=2131558593;
		public static final int hs__actionbutton_notification_text_dark=2131558594;
		public static final int hs__actionbutton_notification_text_light=2131558595;
		public static final int hs__admin_chat_bubble_dark=2131558596;
		public static final int hs__admin_chat_bubble_light=2131558597;
		public static final int hs__attach_screenshot_button_icon_dark=2131558598;
		public static final int hs__attach_screenshot_button_icon_light=2131558599;
		public static final int hs__button_compound_drawable_icon_dark=2131558600;
		public static final int hs__button_compound_drawable_icon_light=2131558601;
		public static final int hs__chat_bubble_separator_dark=2131558602;
		public static final int hs__chat_bubble_separator_light=2131558603;
		public static final int hs__csat_dialog_background_color_dark=2131558604;
		public static final int hs__csat_dialog_background_color_light=2131558605;
		public static final int hs__faq_footer_separator_dark=2131558606;
		public static final int hs__faq_footer_separator_light=2131558607;
		public static final int hs__messages_text_dark=2131558608;
		public static final int hs__messages_text_light=2131558609;
		public static final int hs__question_footer_background_dark=2131558610;
		public static final int hs__question_footer_background_light=2131558611;
		public static final int hs__question_helpful_button_text_dark=2131558612;
		public static final int hs__question_helpful_button_text_light=2131558613;
		public static final int hs__question_unhelpful_button_text_dark=2131558614;
		public static final int hs__question_unhelpful_button_text_light=2131558615;
		public static final int hs__questions_pagertabstrip_background_dark=2131558616;
		public static final int hs__questions_pagertabstrip_background_light=2131558617;
		public static final int hs__questions_pagertabstrip_indicator_dark=2131558618;
		public static final int hs__questions_pagertabstrip_indicator_light=2131558619;
		public static final int hs__questions_pagertabstrip_text_dark=2131558620;
		public static final int hs__questions_pagertabstrip_text_light=2131558621;
		public static final int hs__reject_button_icon_dark=2131558622;
		public static final int hs__reject_button_icon_light=2131558623;
		public static final int hs__review_button_icon_dark=2131558624;
		public static final int hs__review_button_icon_light=2131558625;
		public static final int hs__send_message_button_active_icon_dark=2131558626;
		public static final int hs__send_message_button_active_icon_light=2131558627;
		public static final int hs__send_message_button_icon_dark=2131558628;
		public static final int hs__send_message_button_icon_light=2131558629;
		public static final int hs__separator_dark=2131558630;
		public static final int hs__separator_light=2131558631;
		public static final int hs__user_chat_bubble_dark=2131558632;
		public static final int hs__user_chat_bubble_light=2131558633;
		public static final int limePriceInShop=2131558635;
		public static final int mobile_header_menu=2131558649;
		public static final int newui_background_color_black=2131558651;
		public static final int newui_background_color_black_light=2131558652;
		public static final int pink_btn_selected=2131558658;
		public static final int pink_btn_selected_latest=2131558659;
		public static final int pink_color=2131558660;
		public static final int red=2131558675;
		public static final int slide_menu_bg=2131558699;
		public static final int text_black=2131558707;
		public static final int text_color_cancel=2131558708;
		public static final int text_color_stories_matching=2131558710;
		public static final int text_gray=2131558711;
		public static final int translucent_dark=2131558715;
		public static final int translucent_dark_delete=2131558716;
		public static final int translucenter_dark=2131558717;
		public static final int transparent=2131558718;
		public static final int transparent_30_percent_alpha=2131558719;
		public static final int transparent_50_percent_alpha=2131558720;
		public static final int transparent_80_percent_alpha=2131558721;
		public static final int white=2131558749;
		public static final int white_opaque=2131558751;
		
		static {
			// newui_background_color_white gets 2131558653, between
			// newui_background_color_black_light (2131558652) and
			// newui_background_color_white_light (2131558654). zinio_blue gets 2131558754. Both
			// are read at run time and initialize R2.Color on first use.
			newui_background_color_white = 2131558653;
			zinio_blue = 2131558754;
		}
	  
  }
  

}
