package com.cynevex.ime;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class anim {
		public static final int alpha_from_invisible=0x7f040000;
		public static final int alpha_from_visible=0x7f040001;
		public static final int cycle_3=0x7f040002;
		public static final int display_slide_in_from_top=0x7f040003;
		public static final int grow_fast_from_bottom=0x7f040004;
		public static final int grow_from_bottom=0x7f040005;
		public static final int grow_from_top=0x7f040006;
		public static final int grow_from_topleft_to_bottomright=0x7f040007;
		public static final int hide_slider_module=0x7f040008;
		public static final int home_enter=0x7f040009;
		public static final int home_exit=0x7f04000a;
		public static final int keyboard_slide_in_from_bottom=0x7f04000b;
		public static final int layout_wave_scale=0x7f04000c;
		public static final int push_bottom_in=0x7f04000d;
		public static final int shake=0x7f04000e;
		public static final int show_slider_module=0x7f04000f;
		public static final int shrink_fast_from_top=0x7f040010;
		public static final int shrink_from_bottom=0x7f040011;
		public static final int shrink_from_bottomright_to_topleft=0x7f040012;
		public static final int shrink_from_top=0x7f040013;
		public static final int slide_in_from_bottom=0x7f040014;
		public static final int slide_in_from_left=0x7f040015;
		public static final int slide_in_from_right=0x7f040016;
		public static final int slide_in_from_top=0x7f040017;
		public static final int slide_out_from_bottom=0x7f040018;
		public static final int slide_out_from_left=0x7f040019;
		public static final int slide_out_from_right=0x7f04001a;
		public static final int slide_out_from_top=0x7f04001b;
		public static final int wave_scale=0x7f04001c;
	}
	public static final class array {
		public static final int calendar_date_format_list=0x7f0c0000;
		public static final int calendar_day_name_list=0x7f0c0002;
		public static final int calendar_month_format_list=0x7f0c0001;
	}
	public static final class attr {
		public static final int actionbarCompatItemHomeStyle=0x7f010002;
		public static final int actionbarCompatItemStyle=0x7f010001;
		public static final int actionbarCompatProgressIndicatorStyle=0x7f010003;
		public static final int actionbarCompatTitleStyle=0x7f010000;
		public static final int borderDrawable=0x7f010005;
		public static final int maskDrawable=0x7f010004;
		public static final int state_highlighted=0x7f010006;
		public static final int calendar_current_selection=0x7f010007;
		public static final int calendar_today=0x7f010008;
		public static final int centered=0x7f010011;
		public static final int clipPadding=0x7f010019;
		public static final int fillColor=0x7f010012;
		public static final int footerColor=0x7f01001a;
		public static final int footerIndicatorHeight=0x7f01001d;
		public static final int footerIndicatorStyle=0x7f01001c;
		public static final int footerIndicatorUnderlinePadding=0x7f01001e;
		public static final int footerLineHeight=0x7f01001b;
		public static final int footerPadding=0x7f01001f;
		public static final int icon_enabled=0x7f010009;
		public static final int icon_height=0x7f01000a;
		public static final int icon_width=0x7f01000b;
		public static final int orientation=0x7f010014;
		public static final int pageColor=0x7f010013;
		public static final int radius=0x7f010015;
		public static final int selectedBold=0x7f010021;
		public static final int selectedColor=0x7f010020;
		public static final int snap=0x7f010016;
		public static final int strokeColor=0x7f010017;
		public static final int strokeWidth=0x7f010018;
		public static final int textColor=0x7f010022;
		public static final int textSize=0x7f010023;
		public static final int titlePadding=0x7f010024;
		public static final int topPadding=0x7f010025;
		public static final int underlined=0x7f01000c;
		/**  ViewPagerIndicator View Styles 
         */
		public static final int vpiCirclePageIndicatorStyle=0x7f01000d;
		public static final int vpiTabPageIndicatorStyle=0x7f01000f;
		public static final int vpiTabTextStyle=0x7f010010;
		public static final int vpiTitlePageIndicatorStyle=0x7f01000e;
	}
	public static final class bool {
		public static final int default_circle_indicator_centered=0x7f0d0000;
		public static final int default_circle_indicator_snap=0x7f0d0001;
		public static final int default_title_indicator_selected_bold=0x7f0d0002;
	}
	public static final class color {
		public static final int accent_1=0x7f070015;
		public static final int actionbar_title_color=0x7f070000;
		public static final int black=0x7f070003;
		public static final int transparent=0x7f070001;
		public static final int white=0x7f070002;
		public static final int aqua=0x7f07000d;
		public static final int blue=0x7f070006;
		public static final int gray=0x7f07000f;
		public static final int green=0x7f070008;
		public static final int lime=0x7f07000a;
		public static final int maroon=0x7f07000e;
		public static final int pink=0x7f07000b;
		public static final int purple=0x7f07000c;
		public static final int red=0x7f070004;
		public static final int yellow=0x7f070005;
		/** Calendar Module Color 
		*/ 
		public static final int calendar_selected=0x7f070012;
		public static final int calendar_today=0x7f070014;
		public static final int calendar_unselected=0x7f070013;
		public static final int editor_gray=0x7f070011;
		public static final int light_blue=0x7f070007;
		public static final int light_gray=0x7f070010;
		public static final int light_green=0x7f070009;
		/**   ViewPagerIndicator  
         */
		public static final int vpi__background_holo_dark=0x7f070016;
		public static final int vpi__background_holo_light=0x7f070017;
		public static final int vpi__bright_foreground_disabled_holo_dark=0x7f07001a;
		public static final int vpi__bright_foreground_disabled_holo_light=0x7f07001b;
		public static final int vpi__bright_foreground_holo_dark=0x7f070018;
		public static final int vpi__bright_foreground_holo_light=0x7f070019;
		public static final int vpi__bright_foreground_inverse_holo_dark=0x7f07001c;
		public static final int vpi__bright_foreground_inverse_holo_light=0x7f07001d;
		public static final int vpi__dark_theme=0x7f070024;
		public static final int vpi__light_theme=0x7f070025;
		/**   ViewPagerIndicator CirclePageIndicator
         */
		public static final int default_circle_indicator_fill_color=0x7f07001e;
		public static final int default_circle_indicator_page_color=0x7f07001f;
		public static final int default_circle_indicator_stroke_color=0x7f070020;
		/**   ViewPagerIndicator TitlePageIndicator 
         */
		public static final int default_title_indicator_footer_color=0x7f070021;
		public static final int default_title_indicator_selected_color=0x7f070022;
		public static final int default_title_indicator_text_color=0x7f070023;
		public static final int wizard_tutorial_nav_button=0x7f070026;
	}
	public static final class dimen {
		public static final int actionbar_compat_button_home_width=0x7f080002;
		public static final int actionbar_compat_button_width=0x7f080001;
		public static final int actionbar_compat_height=0x7f080000;
		public static final int base_bar_height = 0x7f080016;
		/**
		 * BottomBar
		 */
		public static final int bottombar_drawer_siines_padding = 0x7f080009;
		public static final int bottombar_drawer_width = 0x7f08000b;
		public static final int bottombar_key_delete_padding_right = 0x7f08001d;
		public static final int bottombar_key_height = 0x7f08000a;
		public static final int bottombar_podchest_left_width = 0x7f08000c;
		public static final int completion_syntax_widget_textSize = 0x7f08000e;
		public static final int completion_syntax_widget_width = 0x7f08000d;
		/**
		 * CALENDAR
		 */
		public static final int calendar_maxHeight=0x7f08001e;

		public static final int calendar_current_date_Height=0x7f08001f;
		public static final int calendar_current_date_TextSize=0x7f080020;
		public static final int calendar_item_TextSize=0x7f080021;
		public static final int calendar_item_size=0x7f080022;
        public static final int calendar_topbar_height = 0x7f08000f;
        public static final int calendar_nav_height = 0x7f080010;
        public static final int calendar_module_nav_height = 0x7f080011;
        public static final int calendar_module_nav_marginTop = 0x7f080012;
		public static final int default_circle_indicator_radius=0x7f080033;
		public static final int default_circle_indicator_stroke_width=0x7f080034;
		public static final int default_key_height = 0x7f080018;
		public static final int default_key_label_textSize = 0x7f08001c;
		public static final int default_title_indicator_clip_padding=0x7f080035;
		public static final int default_title_indicator_footer_indicator_height=0x7f080037;
		public static final int default_title_indicator_footer_indicator_underline_padding=0x7f080038;
		public static final int default_title_indicator_footer_line_height=0x7f080036;
		public static final int default_title_indicator_footer_padding=0x7f080039;
		public static final int default_title_indicator_text_size=0x7f08003a;
		public static final int default_title_indicator_title_padding=0x7f08003b;
		public static final int default_title_indicator_top_padding=0x7f08003c;
		public static final int edit_marging_edit_text=0x7f080004;
		public static final int edit_marging_text_edit=0x7f080003;
		/**
		 * Edit cynevex
		 */
		public static final int edit_cynevex_button_width = 0x7f080023;
		public static final int edit_cynevex_name_margin_top = 0x7f080024;
		public static final int edit_cynevex_output0_margin_top = 0x7f080025;
		public static final int edit_cynevex_output_margin_top = 0x7f080026;
		/**
		 * Gallery
		 */
		public static final int gallery_cynevex_widget_layout_width = 0x7f080027;
		public static final int key_feedback_base_margin_top = 0x7f080029;
		public static final int key_feedback_text_margin_top = 0x7f08002c;
		public static final int key_feedback_text_size = 0x7f08002a;
		/**
		 * Key Feedback
		 */
		public static final int key_feedback_top_height = 0x7f080028;
		public static final int popup_keyboard_padding = 0x7f080017;
		public static final int showcase_text_margin_top = 0x7f08002d;
		/**
		 * ActionPopup
		 */
		public static final int cynevex_action_popup_height=0x7f080014;
		public static final int cynevex_action_popup_width=0x7f080013;
		/**
		 * Widgets
		 */
		public static final int cynevex_widget_label_default_TextSize = 0x7f080015;
		public static final int cynevex_bar_widget_height_with_icons = 0x7f08001a;
		public static final int cynevex_bar_widget_height_without_icons = 0x7f08001b;
		public static final int cynevex_widget_icon_size = 0x7f080019;
		public static final int text_size_general_buttons = 0x7f08002e;
		public static final int two_vertical_key_textSize = 0x7f08002b;
        /**
         * Tutorial Screenshots sizes
         */
		public static final int wizard_tutorial_screenshot_font_size=0x7f080005;
		public static final int wizard_tutorial_screenshot_font_size_h530dp=0x7f080006;
		public static final int wizard_tutorial_screenshot_small_font_size=0x7f080007;
		public static final int wizard_tutorial_screenshot_small_font_size_h530dp=0x7f080008;
		public static final int button_height_general=0x7f08002f;
		public static final int box_height_general=0x7f080030;
		public static final int button_width_general=0x7f080031;
		public static final int text_size_install=0x7f080032;
	}
	public static final class drawable {
		public static final int actionbar_compat_item=0x7f020000;
		/**##############################################
         * ACTION BAR
         ################################################*/
		public static final int actionbar_compat_item_focused=0x7f020001;
		public static final int actionbar_compat_item_pressed=0x7f020002;
		public static final int bs_key_background_comma=0x7f020003;
		public static final int bs_key_background_comma_default=0x7f020004;
		public static final int bs_key_background_comma_pressed=0x7f020005;
		public static final int bs_key_background_fullstop=0x7f020006;
		public static final int bs_key_background_fullstop_default=0x7f020007;
		public static final int bs_key_background_fullstop_pressed=0x7f020008;
		public static final int bs_key_background_leftpodchest_default=0x7f020009;
		public static final int bs_key_background_rightpodchest_default=0x7f02000a;
		public static final int bs_key_background_spacebar=0x7f02000b;
		public static final int bs_key_background_spacebar_pods=0x7f02000c;
		public static final int bs_key_delret=0x7f02000d;
		/**##############################################
         * BASE SHORTCUTS
         ################################################*/
		public static final int bs_key_icon_comma=0x7f02000e;
		public static final int bs_key_icon_del=0x7f02000f;
		public static final int bs_key_icon_dot=0x7f020010;
		public static final int bs_key_icon_enter=0x7f020011;
		public static final int bs_key_icon_leftpodchest=0x7f020012;
		public static final int bs_key_icon_rightpodchest=0x7f020013;
		public static final int bs_key_icon_space=0x7f020014;
		public static final int bs_key_icon_space_pods=0x7f020015;
		public static final int bs_key_leftpodchest=0x7f020016;
		public static final int bs_key_rightpodchest=0x7f020017;
		public static final int bs_main_background=0x7f020018;
		public static final int bs_podlist_background=0x7f020019;
		public static final int button_plus_icon=0x7f02001a;
		public static final int capptain_blank=0x7f02001b;
		public static final int capptain_close=0x7f02001c;
		public static final int capptain_content_title=0x7f02001d;
		public static final int capptain_icon=0x7f02001e;
		public static final int cm_kb_bs_key_background_special_ret_del_default=0x7f02001f;
		/**##############################################
         * CM KEYBOARD
         ################################################*/
		public static final int cm_kb_bs_key_special=0x7f020020;
		public static final int cm_kb_sl_tr_syntax_key_background=0x7f020021;
		public static final int cm_kb_sl_tr_syntax_key_background_default=0x7f020022;
		public static final int cm_kb_sl_tr_syntax_key_background_pressed=0x7f020023;
		public static final int cm_key_generic=0x7f020024;
		public static final int cm_key_generic_background_default=0x7f020025;
		public static final int cm_main_background=0x7f020026;
		public static final int dashboard_autoedit=0x7f020027;
		/**##############################################
         * Screens
         ################################################*/
		public static final int dashboard_gallery=0x7f020028;
		public static final int dashboard_gallery_default=0x7f020029;
		public static final int dashboard_gallery_pressed=0x7f02002a;
		public static final int dashboard_logo=0x7f02002b;
		public static final int dashboard_settings=0x7f02002c;
		public static final int dashboard_settings_default=0x7f02002d;
		public static final int dashboard_settings_pressed=0x7f02002e;
		public static final int dashboard_setup=0x7f02002f;
		public static final int dashboard_setup_default=0x7f020030;
		public static final int dashboard_setup_pressed=0x7f020031;
		public static final int dashboard_tutorial=0x7f020032;
		public static final int dashboard_tutorial_default=0x7f020033;
		public static final int dashboard_tutorial_pressed=0x7f020034;
		public static final int editor_textfield=0x7f020035;
		public static final int editor_textfield_background_default=0x7f020036;
		public static final int editor_textfield_background_pressed=0x7f020037;
		public static final int ic_action_share=0x7f020038;
		/**
         * ICONS
         */
		public static final int ic_home=0x7f020039;
		public static final int icon=0x7f02003a;
		public static final int item_background_holo_dark=0x7f02003b;
		public static final int kb_key_background_123=0x7f02003c;
		public static final int kb_key_background_123_default=0x7f02003d;
		public static final int kb_key_background_123_pressed=0x7f02003e;
		/**##############################################
         * Generic Keys
         ################################################*/
		public static final int kb_key_background_alt_activated=0x7f02003f;
		public static final int kb_key_background_alt_activated_default=0x7f020040;
		public static final int kb_key_background_alt_activated_pressed=0x7f020041;
		public static final int kb_key_background_alt_deactivated=0x7f020042;
		public static final int kb_key_background_alt_deactivated_default=0x7f020043;
		public static final int kb_key_background_alt_deactivated_pressed=0x7f020044;
		public static final int kb_key_background_feedback_popup_base=0x7f020045;
		public static final int kb_key_background_num=0x7f020046;
		/**
         * Keys Icons
         */
		public static final int kb_key_icon_123=0x7f020047;
		public static final int kb_key_icon_abc=0x7f020048;
		public static final int kb_key_icon_alt=0x7f020049;
		public static final int kb_key_icon_clock=0x7f02004a;
		public static final int list_focused_holo=0x7f02004b;
		/**
         * General Lists
         */
		public static final int list_longpressed_holo=0x7f02004c;
		public static final int list_pressed_holo_dark=0x7f02004d;
		public static final int list_selector_background_transition_holo_dark=0x7f02004e;
		public static final int list_selector_disabled_holo_dark=0x7f02004f;
		public static final int set_background=0x7f020050;
		public static final int sl_calendar_key_background_month=0x7f020051;
		public static final int sl_calendar_key_background_month_default=0x7f020052;
		public static final int sl_calendar_key_background_month_next=0x7f020053;
		public static final int sl_calendar_key_background_month_pressed=0x7f020054;
		public static final int sl_calendar_key_background_month_prev=0x7f020055;
		public static final int sl_calendar_key_background_month_today=0x7f020056;
		public static final int sl_calendar_key_background_numbers=0x7f020057;
		public static final int sl_calendar_key_icon_month_next=0x7f020058;
		/**
		* Calendar Keys
		*/
		public static final int sl_calendar_key_icon_month_prev=0x7f020059;
		public static final int sl_clock_texture=0x7f02005a;
		public static final int sl_container_view_background=0x7f02005b;
		public static final int sl_syntax_separation_line_background_landscape=0x7f02005c;
		public static final int sl_syntax_separation_line_background_portrait=0x7f02005d;
		public static final int sl_textbox_view_background=0x7f02005e;
		/**##############################################
         * Track Recorder
         ################################################*/
		public static final int tr_create=0x7f02005f;
		public static final int tr_general_background=0x7f020060;
		public static final int tr_get_set=0x7f020061;
		public static final int tr_cynevex_background=0x7f020062;
		public static final int tr_cynevex_background_default=0x7f020063;
		public static final int tr_cynevex_background_pressed=0x7f020064;
		public static final int tr_cynevex_icon_missing=0x7f020065;
		public static final int tr_single_track_background=0x7f020066;
		/**   ViewPagerIndicator  
         */
		public static final int vpi__tab_indicator=0x7f020067;
		public static final int vpi__tab_selected_focused_holo=0x7f020068;
		public static final int vpi__tab_selected_holo=0x7f020069;
		public static final int vpi__tab_selected_pressed_holo=0x7f02006a;
		public static final int vpi__tab_unselected_focused_holo=0x7f02006b;
		public static final int vpi__tab_unselected_holo=0x7f02006c;
		public static final int vpi__tab_unselected_pressed_holo=0x7f02006d;
		/**##############################################
         * Wizard AUTO-EDIT.me
         ################################################*/
		public static final int wizard_installation_help_screenshot=0x7f02006e;
		public static final int wizard_tutorial_images_background=0x7f02006f;
		public static final int wizard_tutorial_screenshot0=0x7f020070;
		public static final int wizard_tutorial_screenshot1=0x7f020071;
		public static final int wizard_tutorial_screenshot2=0x7f020072;
		public static final int wizard_tutorial_screenshot3=0x7f020073;
		public static final int wizard_tutorial_screenshot4=0x7f020074;
		public static final int wizard_tutorial_screenshot5=0x7f020075;
	}
	public static final class id {
		public static final int actionbar_compat=0x7f090000;
		public static final int actionbar_compat_title=0x7f090001;
		public static final int actionbar_compat_item_refresh=0x7f090003;
		public static final int actionbar_compat_item_refresh_progress=0x7f090002;
		public static final int menu_refresh=0x7f090004;
		public static final int autocorrection_create_dialog=0x7f090005;
		public static final int autocorrection_edit_dialog=0x7f090006;
		public static final int autoedit_me_screenshot_dialog=0x7f090007;
		public static final int autoedit_me_validate_dialog=0x7f090008;
		public static final int about_dialog=0x7f09000a;
		public static final int install_dialog=0x7f09000e;
		public static final int share_request_code=0x7f09000d;
		public static final int done_dialog = 0x7f09000c;
		public static final int retry_dialog = 0x7f09000b;
		public static final int home=0x7f090009;
		public static final int featureImage1=0x7f09004b;
		public static final int featureImage2=0x7f09004c;
		public static final int featureImage3=0x7f09004d;
		public static final int featureImage4=0x7f09004e;
		public static final int featureImage5=0x7f09004f;
		public static final int featureImage6=0x7f090050;
		public static final int showcase_home=0x7f090065;
		/**
		 * Gallery
		 */
		public static final int gallery=0x7f090048;
		public static final int cynevexWidgetList=0x7f090049;
		public static final int gallery_set_contact_textview=0x7f09004a;
		public static final int tabs=0x7f090051;
		public static final int tabContent=0x7f090052;
		public static final int trackIcon=0x7f090053;
		public static final int trackName=0x7f090054;
		public static final int contentText=0x7f090055;
		public static final int contentImage=0x7f090056;
		public static final int loading=0x7f090057;
		public static final int downloadingProgressBar=0x7f090058;
		public static final int downloadingText=0x7f090059;
		public static final int control_widget=0x7f09005c;
		public static final int showcaseNavigation=0x7f090062;
		public static final int back=0x7f090063;
		public static final int skip=0x7f090064;
		public static final int next=0x7f090066;
		public static final int showcasePager=0x7f090067;
		public static final int showcaseImage=0x7f090068;
		public static final int showcaseText=0x7f090069;
		public static final int clock=0x7f09005f;
		public static final int calendar_month_prev=0x7f09005d;
		public static final int calendar_month_next=0x7f09005e;
		public static final int left_button=0x7f09006a;
		public static final int right_button=0x7f09006b;
		public static final int createButton=0x7f090073;
		public static final int editText=0x7f090072;
		public static final int separatorLine=0x7f090071;
		public static final int moreButton=0x7f090074;
		public static final int edit_button=0x7f09006d;
		public static final int remove_button=0x7f09006c;
		public static final int commandLayout=0x7f09003c;
		public static final int displayIcon=0x7f09003d;
		public static final int displayText=0x7f09003e;
		public static final int tutorial_name_info=0x7f090075;
		public static final int tutorial_firstname=0x7f090076;
		public static final int tutorial_caps_info=0x7f090077;
		public static final int tutorial_lastname=0x7f090078;
		public static final int tutorial_next=0x7f090079;
		public static final int tutorial_nickname_info=0x7f09007a;
		public static final int tutorial_nickname=0x7f09007b;
		public static final int activate_screenshot=0x7f09007d;
		public static final int activate_setup_step=0x7f09007c;
		public static final int activate_enable_now=0x7f09007e;
		public static final int enable_select_info=0x7f090080;
		public static final int enable_select=0x7f090081;
		public static final int enable_setup_step=0x7f09007f;
		/**
		 * Dashboard
		 */
		public static final int dashboard_autoedit=0x7f090038;
		public static final int dashboard_tutorial=0x7f090039;
		public static final int dashboard_gallery=0x7f09003a;
		public static final int dashboard_settings=0x7f09003b;
		public static final int logo=0x7f090037;
		public static final int bottom=0x7f090036;
		public static final int wordcorrectionsButton=0x7f090018;
		public static final int autocorrectionsButtons=0x7f090016;
		public static final int autocorrectionsPager=0x7f090019;
		public static final int keyboard_bar=0x7f09001a;
		public static final int left=0x7f09001b;
		public static final int key_return=0x7f09001c;
		public static final int key_comma=0x7f09001d;
		public static final int key_space=0x7f09001e;
		public static final int key_fullstop=0x7f09001f;
		public static final int key_delete=0x7f090020;
		public static final int podDrawer=0x7f090021;
		public static final int podBarContent=0x7f090022;
		public static final int handle=0x7f090023;
		public static final int podList=0x7f090024;
		public static final int capptain_button_bar=0x7f090025;
		public static final int action=0x7f090026;
		public static final int title=0x7f090028;
		public static final int exit=0x7f090027;
		public static final int capptain_notification_area=0x7f090029;
		public static final int capptain_notification_icon=0x7f09002a;
		public static final int capptain_notification_text=0x7f09002b;
		public static final int capptain_notification_title=0x7f09002c;
		public static final int capptain_notification_message=0x7f09002d;
		public static final int capptain_notification_image=0x7f09002e;
		public static final int capptain_notification_close_area=0x7f09002f;
		public static final int capptain_notification_close=0x7f090030;
		public static final int capptain_notification_overlay=0x7f090031;
		public static final int body=0x7f090033;
		public static final int questions=0x7f090032;
		public static final int question_title=0x7f090034;
		public static final int top_bar=0x7f09005b;
		public static final int main_frame=0x7f09005a;
		public static final int track_view=0x7f090010;
		public static final int syntax_view=0x7f09000f;
		public static final int horizontal=0x7f090011;
		public static final int vertical=0x7f090012;
		public static final int none=0x7f090013;
		public static final int triangle=0x7f090014;
		public static final int underline=0x7f090015;
		public static final int choices=0x7f090035;
		public static final int cynevex_container=0x7f09006e;
		public static final int contentViewContainer=0x7f09006f;
		public static final int syntaxViewContainer=0x7f090070;
		public static final int bottom_buttons=0x7f09003f;
		public static final int edit_button_cancel=0x7f090040;
		public static final int edit_button_save=0x7f090041;
		public static final int scrollView=0x7f090042;
		public static final int edit_cynevex_icon=0x7f090043;
		public static final int edit_name=0x7f090044;
		public static final int edit_output0=0x7f090045;
		public static final int edit_output1=0x7f090046;
		public static final int edit_output2=0x7f090047;
		public static final int shortcutsButton=0x7f090017;
		public static final int shortcutCheckbox=0x7f090060;
		public static final int shortcutTextView=0x7f090061;
		public static final int source=0x7f090082;
		public static final int target=0x7f090083;
		public static final int create_button=0x7f090084;
		public static final int menu_share=0x7f090085;

	}
	public static final class integer {
		public static final int default_circle_indicator_orientation=0x7f0e0000;
		public static final int default_title_indicator_footer_indicator_style=0x7f0e0001;
	}
	public static final class layout {
		public static final int actionbar_compat=0x7f030000;
		public static final int autoedit_me_screenshot=0x7f030002;
		public static final int basebar_keyboard=0x7f030003;
		public static final int basebar_pod=0x7f030004;
		public static final int capptain_button_bar=0x7f030005;
		public static final int display_command=0x7f030013;
		public static final int display_command_item=0x7f030014;
		public static final int key_feedback=0x7f03001e;
		public static final int completion_widget=0x7f03000f;
		public static final int dashboard=0x7f030010;
		public static final int dashboard_empty_logo=0x7f030011;
		public static final int dashboard_logo=0x7f030012;
		public static final int dashboard_optional_logo=0x7f03003d;
		public static final int capptain_text_announcement=0x7f03000d;
		public static final int capptain_notification_area=0x7f030007;
		public static final int capptain_notification_system=0x7f030009;
		public static final int capptain_content_title=0x7f030006;
		public static final int capptain_notification_overlay=0x7f030008;
		public static final int capptain_web_announcement=0x7f03000e;
		public static final int capptain_poll=0x7f03000a;
		public static final int capptain_poll_question=0x7f03000c;
		public static final int capptain_poll_choice=0x7f03000b;
		public static final int install_set_text=0x7f03001d;
		/**##############################################
		* Module
		*################################################
		*/
		public static final int module_clock=0x7f030022;
		public static final int module_calendar=0x7f030021;
		public static final int list_item=0x7f03001f;
		public static final int loading=0x7f030020;
		public static final int gallery=0x7f030016;
		public static final int gallery_set_list=0x7f030019;
		public static final int gallery_track_list_item=0x7f03001c;
        public static final int gallery_cynevex_widget=0x7f03001b;
		/**SHOWCASE*/ 
		public static final int showcase=0x7f030027;
		public static final int showcase_screenshot=0x7f030028;
		public static final int showcase_screenshot_scroll=0x7f03002a;
		public static final int showcase_screenshot_scale=0x7f030029;
		public static final int shortcuts_list=0x7f030026;
		public static final int word_correction_list=0x7f03003b;
		public static final int shortcut_list_item=0x7f030025;
		/**WORD CORRECTION*/ 
		public static final int word_correction_list_item=0x7f03003c;
		public static final int word_correction_edit=0x7f03003a;
		public static final int wizard_activate_cynevex_one_column=0x7f030035;
		public static final int wizard_activate_cynevex_two_columns=0x7f030036;
        public static final int word_correction_create=0x7f030039;
		public static final int edit_cynevex=0x7f030015;
		public static final int pod_view=0x7f030023;
        public static final int wizard_enable_input_method_one_column=0x7f030037;
        public static final int wizard_enable_input_method_two_columns=0x7f030038;
        public static final int testview=0x7f03002f;
        public static final int track_cynevex_widget=0x7f030030;
        public static final int track_widget=0x7f030031;
        public static final int autocorrections_settings=0x7f030001;
		/** Cynevex Action Popup 
         */
		public static final int cynevex_action_popup=0x7f03002b;
		public static final int registration_spinner_item=0x7f030024;
		public static final int tutorial_name=0x7f030032;
		public static final int vpi__tab=0x7f030034;
		public static final int tutorial_nickname=0x7f030033;
		public static final int wizard_activate_cynevex=0x7f03003e;
		public static final int wizard_enable_input_method=0x7f03003f;
		public static final int gallery_set_tabs=0x7f03001a;
		public static final int gallery_set_contact=0x7f030017;
		public static final int gallery_set_featured=0x7f030018;
		public static final int cynevex_bar_widget=0x7f03002c;
		public static final int syntax_widget=0x7f03002e;
		public static final int slider_module=0x7f03002d;
	}
	public static final class menu {
		public static final int share=0x7f0f0000;
	}
	public static final class raw {
		public static final int gestures=0x7f060000;
		public static final int keyboard_3rd=0x7f060001;
		public static final int keyboard_main=0x7f060002;
		public static final int keyboard_numeric=0x7f060003;
		public static final int keyboard_punctuation_popup=0x7f060004;
		public static final int schema_keyboard=0x7f060005;
	}
	public static final class string {
		public static final int activable_enablenow=0x7f0b0047;
		public static final int activate_setup=0x7f0b0046;
		public static final int add=0x7f0b005e;
		public static final int androidversion=0x7f0b0002;
		public static final int app_name=0x7f0b0000;
		public static final int autoedit_dialog_cool=0x7f0b006c;
		public static final int calendar_locale=0x7f0b0019;
		public static final int calendar_month_format_view_landscape=0x7f0b001a;
		public static final int calendar_month_format_view_portrait=0x7f0b001b;
		public static final int cancel=0x7f0b0020;
		public static final int common_communication_failed=0x7f0b0021;
		public static final int common_loading=0x7f0b001c;
		public static final int common_ok=0x7f0b001d;
		public static final int error_internal=0x7f0b001e;
		public static final int ok=0x7f0b001f;
		public static final int phonemodel=0x7f0b0001;
		public static final int preferences_title=0x7f0b0022;
		public static final int quick_setup_title=0x7f0b006b;
		public static final int wordcorrect=0x7f0b002a;
		public static final int wordcorrect_summary=0x7f0b002b;
		public static final int gallery_title=0x7f0b0043;
		public static final int gallery_no_results=0x7f0b0044;
		public static final int gallery_not_loaded_yet=0x7f0b0045;
		public static final int cynevex_deletion_dialogMessage=0x7f0b003f;
		public static final int cynevex_deletion_cancelButton=0x7f0b0041;
		public static final int cynevex_deletion_deleteButton=0x7f0b0040;
		public static final int cynevex_deletion_deletionProgress=0x7f0b0042;
		public static final int editor_activity_chooser=0x7f0b003a;
		public static final int editor_activity_title=0x7f0b0039;
		public static final int new_word_correction=0x7f0b005f;
		public static final int completionbar=0x7f0b0028;
		public static final int completionbar_summary=0x7f0b0029;
		public static final int spacebar=0x7f0b0008;
		public static final int spacebar_summary=0x7f0b0009;
		public static final int shortcut_already_exist=0x7f0b0065;
		public static final int autocorrections_shortcuts=0x7f0b005c;
		public static final int autocorrections_word_corrections=0x7f0b005d;
		public static final int autocorrect_title=0x7f0b002c;
		public static final int autocorrect_summary=0x7f0b002d;

		public static final int cynevex_deletion_title=0x7f0b003e;

		public static final int editor_name=0x7f0b0033;
		public static final int editor_output0=0x7f0b0034;
		public static final int editor_output1=0x7f0b0035;
		public static final int editor_output2=0x7f0b0036;
		public static final int editor_cancel=0x7f0b0037;
		public static final int editor_save=0x7f0b0038;
		public static final int editor_error_name=0x7f0b003b;
		public static final int editor_error_output0=0x7f0b003c;
		public static final int editor_error_icon=0x7f0b003d;

		public static final int local=0x7f0b0006;
		public static final int local_summary=0x7f0b0007;

		public static final int about_cynevex_message=0x7f0b007e;
		public static final int about_cynevex_ok=0x7f0b007f;
		public static final int about_cynevex_share=0x7f0b0080;
		public static final int create_cynevex=0x7f0b0082;
		public static final int edition=0x7f0b0027;
		public static final int version=0x7f0b0026;
		public static final int information=0x7f0b0025;
		public static final int about_cynevex_title=0x7f0b007d;
		public static final int more_siines=0x7f0b0081;

		public static final int enable_select = 0x7f0b0049;
		public static final int enable_selectinfo = 0x7f0b004a;
		public static final int enable_setup = 0x7f0b0048;

		public static final int notification_ticker_text=0x7f0b004b;
		public static final int notification_content_title=0x7f0b004c;
		public static final int notification_content_text=0x7f0b004d;

		/**##############################################
         * TUTORIAL - Layouts
         ################################################*/
		public static final int tutorial_quickstart = 0x7f0b004e;
		public static final int tutorial_firstname_hint = 0x7f0b004f;
		public static final int tutorial_firstname_empty = 0x7f0b0050;
		public static final int tutorial_lastname_hint = 0x7f0b0051;
		public static final int tutorial_lastname_empty = 0x7f0b0052;
		public static final int tutorial_name_info = 0x7f0b0053;
		public static final int tutorial_nickname_hint = 0x7f0b0055;
		public static final int tutorial_nickname_really = 0x7f0b0056;
		public static final int tutorial_nickname_yes = 0x7f0b0057;
		public static final int tutorial_nickname_no = 0x7f0b0058;
		public static final int tutorial_nickname_info = 0x7f0b0059;
		public static final int tutorial_nickname_empty = 0x7f0b005a;

		public static final int tutorial_next = 0x7f0b005b;
		public static final int tutorial_caps_info = 0x7f0b0054;

		public static final int word_correction_key = 0x7f0b0060;
		public static final int word_correction_replacement = 0x7f0b0061;
		public static final int word_correction_source_empty = 0x7f0b0063;
		public static final int word_correction_target_empty = 0x7f0b0064;
		public static final int word_correction_created = 0x7f0b0062;
		public static final int word_correction_already_exist = 0x7f0b0066;
		public static final int word_correction_save = 0x7f0b0067;
		public static final int word_correction_delete = 0x7f0b0068;
		public static final int word_correction_cancel = 0x7f0b0069;

		/**##############################################
		 * SHOWCASE - Strings
		 ################################################*/
		public static final int showcase_title = 0x7f0b006a;
		public static final int showcase_back = 0x7f0b006d;
		public static final int showcase_skip = 0x7f0b006e;
		public static final int showcase_home = 0x7f0b006f;
		public static final int showcase_next = 0x7f0b0070;
		public static final int showcase_text1 = 0x7f0b0071;
		public static final int showcase_text2 = 0x7f0b0072;
		public static final int showcase_text3 = 0x7f0b0073;
		public static final int showcase_text4 = 0x7f0b0074;
		public static final int showcase_send_message = 0x7f0b0075;
		public static final int showcase_text5 = 0x7f0b0076;
		public static final int showcase_share_cynevex = 0x7f0b0077;

		/**##############################################
		* DASHBOARD
		*################################################*/
		public static final int dahsboard_title = 0x7f0b0078;
		public static final int dashboard_autoedit = 0x7f0b0079;
		public static final int dashboard_tutorial = 0x7f0b007a;
		public static final int dashboard_gallery = 0x7f0b007b;
		public static final int dashboard_settings = 0x7f0b007c;

		/**##############################################
		* GALLERY
		*################################################*/
		public static final int gallery_downloading_sets = 0x7f0b0083;
		public static final int gallery_downloading_content = 0x7f0b0084;
		public static final int gallery_downloading_set_image = 0x7f0b0085;
		public static final int gallery_data_downloaded = 0x7f0b0086;
		public static final int gallery_retry = 0x7f0b0087;
		public static final int gallery_download_error_title = 0x7f0b0088;
		public static final int gallery_download_error_message = 0x7f0b0089;
		public static final int gallery_cancel = 0x7f0b008a;
		public static final int loading = 0x7f0b008b;
		public static final int gallery_install_set_title = 0x7f0b008c;
		public static final int gallery_install_set_message = 0x7f0b008d;
		public static final int gallery_installing_set_title = 0x7f0b008e;
		public static final int gallery_install_error_title = 0x7f0b008f;
		public static final int gallery_install_error_message = 0x7f0b0090;
		public static final int gallery_set_installed_loading_info = 0x7f0b0091;
		public static final int gallery_set_installed = 0x7f0b0092;
		public static final int gallery_downloading_set_images = 0x7f0b0093;
		public static final int gallery_installing_siines = 0x7f0b0094;
		public static final int gallery_installed_ok = 0x7f0b0095;
		public static final int gallery_installed_dialog_title = 0x7f0b0096;
		public static final int gallery_installed_share = 0x7f0b0097;
		public static final int gallery_installed_share_via = 0x7f0b0098;
		public static final int gallery_installed_share_message = 0x7f0b0099;


		public static final int gallery_downloading_featured_sets = 0x7f0b00f1;
		public static final int gallery_set_list_title = 0x7f0b00f2;
		public static final int gallery_set_featured_title = 0x7f0b00f3;
		public static final int gallery_set_contact_title = 0x7f0b00f4;
		public static final int gallery_set_contact_content = 0x7f0b00f5;

		public static final int cynevex_editor_saving_error = 0x7f0b00f6;

		public static final int imei=0x7f0b0003;
		public static final int lastauthentification=0x7f0b0004;
		public static final int lastAccess=0x7f0b0005;
		public static final int debugging_preferences=0x7f0b000a;
		public static final int debug_server_name=0x7f0b000b;
		public static final int debug_server_port=0x7f0b000c;
		public static final int clock_houronly_singular_format=0x7f0b000d;
		public static final int clock_houronly_plural_format=0x7f0b000e;
		public static final int clock_hourminute_singular_format=0x7f0b000f;
		public static final int clock_hourminute_plural_format=0x7f0b0010;
		public static final int clock_minuteonly_plural_format=0x7f0b0011;
		public static final int clock_modifier_morning=0x7f0b0012;
		public static final int clock_modifier_afternoon=0x7f0b0013;
		public static final int clock_modifier_afternoon_after_8=0x7f0b0014;
		public static final int clock_midday=0x7f0b0015;
		public static final int clock_midnight=0x7f0b0016;
		public static final int clock_ish=0x7f0b0017;
		public static final int clock_around=0x7f0b0018;
		public static final int hapticFeedback=0x7f0b0023;
		public static final int hapticFeedback_summary=0x7f0b0024;
		public static final int cynevex_popup_action_remove=0x7f0b002e;
		public static final int cynevex_popup_action_edit=0x7f0b002f;
		public static final int cynevex_popup_action_create=0x7f0b0030;
		public static final int cynevex_popup_action_left=0x7f0b0031;
		public static final int cynevex_popup_action_right=0x7f0b0032;

		public static final int accessibility_basebar_comma=0x7f0b009d;
		public static final int accessibility_basebar_delete=0x7f0b009c;
		public static final int accessibility_basebar_fullstop=0x7f0b00a0;
		public static final int accessibility_basebar_hand=0x7f0b009a;
		public static final int accessibility_basebar_podlist=0x7f0b00a1;
		public static final int accessibility_basebar_return=0x7f0b009b;
		public static final int accessibility_basebar_show_goodbye=0x7f0b00a3;
		public static final int accessibility_basebar_show_hello=0x7f0b00a2;
		public static final int accessibility_basebar_space=0x7f0b009e;
		public static final int accessibility_basebar_space_pod=0x7f0b009f;
		public static final int accessibility_clock_nextMonth=0x7f0b00b0;
		public static final int accessibility_clock_prevMonth=0x7f0b00af;
		public static final int accessibility_dashboard_gallery=0x7f0b00a6;
		public static final int accessibility_dashboard_qsetup=0x7f0b00a4;
		public static final int accessibility_dashboard_settings=0x7f0b00a7;
		public static final int accessibility_dashboard_tutorial=0x7f0b00a5;
		public static final int accessibility_editor_cancel=0x7f0b00ad;
		public static final int accessibility_editor_image=0x7f0b00a8;
		public static final int accessibility_editor_label=0x7f0b00a9;
		public static final int accessibility_editor_output1=0x7f0b00aa;
		public static final int accessibility_editor_output2=0x7f0b00ab;
		public static final int accessibility_editor_output3=0x7f0b00ac;
		public static final int accessibility_editor_save=0x7f0b00ae;
		public static final int accessibility_installation_activate=0x7f0b00c1;
		public static final int accessibility_installation_enable=0x7f0b00c0;
		public static final int accessibility_installation_enable_description=0x7f0b00bf;
		public static final int accessibility_keyboard_acuteAccent=0x7f0b00ec;
		public static final int accessibility_keyboard_amp=0x7f0b00c9;
		public static final int accessibility_keyboard_apostrophe=0x7f0b00d4;
		public static final int accessibility_keyboard_asterisk=0x7f0b00d8;
		public static final int accessibility_keyboard_at=0x7f0b00c8;
		public static final int accessibility_keyboard_backSlash=0x7f0b00ea;
		public static final int accessibility_keyboard_caret=0x7f0b00ee;
		public static final int accessibility_keyboard_cent=0x7f0b00e8;
		public static final int accessibility_keyboard_clock=0x7f0b00c5;
		public static final int accessibility_keyboard_closeCurlyBracket=0x7f0b00e1;
		public static final int accessibility_keyboard_closeParenthesis=0x7f0b00cc;
		public static final int accessibility_keyboard_closeSquareBracket=0x7f0b00df;
		public static final int accessibility_keyboard_colon=0x7f0b00d2;
		public static final int accessibility_keyboard_copy=0x7f0b00e9;
		public static final int accessibility_keyboard_dash=0x7f0b00cf;
		public static final int accessibility_keyboard_dollar=0x7f0b00ce;
		public static final int accessibility_keyboard_equals=0x7f0b00dd;
		public static final int accessibility_keyboard_euro=0x7f0b00e5;
		public static final int accessibility_keyboard_exclamationMark=0x7f0b00d1;
		public static final int accessibility_keyboard_forwardSlash=0x7f0b00cd;
		public static final int accessibility_keyboard_graveAccent=0x7f0b00ed;
		public static final int accessibility_keyboard_greaterThan=0x7f0b00e3;
		public static final int accessibility_keyboard_hash=0x7f0b00ca;
		public static final int accessibility_keyboard_invertedExclamation=0x7f0b00d7;
		public static final int accessibility_keyboard_invertedQuestion=0x7f0b00d6;
		public static final int accessibility_keyboard_lessThan=0x7f0b00e2;
		public static final int accessibility_keyboard_middleDot=0x7f0b00f0;
		public static final int accessibility_keyboard_minus=0x7f0b00db;
		public static final int accessibility_keyboard_openCurlyBracket=0x7f0b00e0;
		public static final int accessibility_keyboard_openParenthesis=0x7f0b00cb;
		public static final int accessibility_keyboard_openSquareBracket=0x7f0b00de;
		public static final int accessibility_keyboard_paragraph=0x7f0b00e4;
		public static final int accessibility_keyboard_percent=0x7f0b00d9;
		public static final int accessibility_keyboard_plus=0x7f0b00da;
		public static final int accessibility_keyboard_pound=0x7f0b00e6;
		public static final int accessibility_keyboard_questionMark=0x7f0b00d0;
		public static final int accessibility_keyboard_quote=0x7f0b00d5;
		public static final int accessibility_keyboard_semiColon=0x7f0b00d3;
		public static final int accessibility_keyboard_show_extra=0x7f0b00c7;
		public static final int accessibility_keyboard_show_numeric=0x7f0b00c4;
		public static final int accessibility_keyboard_show_qwerty=0x7f0b00c6;
		public static final int accessibility_keyboard_tilde=0x7f0b00ef;
		public static final int accessibility_keyboard_umlaut=0x7f0b00eb;
		public static final int accessibility_keyboard_underscore=0x7f0b00dc;
		public static final int accessibility_keyboard_yen=0x7f0b00e7;
		public static final int accessibility_qsetup_confirm=0x7f0b00bd;
		public static final int accessibility_qsetup_lastname=0x7f0b00bc;
		public static final int accessibility_qsetup_name=0x7f0b00bb;
		public static final int accessibility_qsetup_nickname=0x7f0b00be;
		public static final int accessibility_cynevexPopup_edit=0x7f0b00b8;
		public static final int accessibility_cynevexPopup_left=0x7f0b00b5;
		public static final int accessibility_cynevexPopup_remove=0x7f0b00b7;
		public static final int accessibility_cynevexPopup_right=0x7f0b00b6;
		public static final int accessibility_track_create=0x7f0b00b9;
		public static final int accessibility_track_gallery=0x7f0b00ba;
		public static final int accessibility_tutorial_home=0x7f0b00b3;
		public static final int accessibility_tutorial_next=0x7f0b00b4;
		public static final int accessibility_tutorial_previous=0x7f0b00b1;
		public static final int accessibility_tutorial_skip=0x7f0b00b2;
		public static final int accessibility_wordCorrection_key=0x7f0b00c2;
		public static final int accessibility_wordCorrection_replacement=0x7f0b00c3;
	}
	public static final class xml {
		public static final int method=0x7f050000;
		public static final int preferences=0x7f050001;
	}
	public static final class style {
		public static final int ActionBarCompat=0x7f0a0002;
		public static final int ActionBarCompatHomeItem=0x7f0a0008;
		public static final int ActionBarCompatItem=0x7f0a0007;
		public static final int ActionBarCompatItemBase=0x7f0a0003;
		public static final int ActionBarCompatProgressIndicator=0x7f0a0004;
		public static final int ActionBarCompatTitle=0x7f0a0006;
		public static final int ActionBarCompatTitleBase=0x7f0a0005;
		/** ANIMATIONS 
		*/ 
		public static final int Animations=0x7f0a000a;
		public static final int Animations_GrowFastFromBottom=0x7f0a000b;
		public static final int Animations_GrowFromTop=0x7f0a000e;
		public static final int Animations_HideSliderModule=0x7f0a000d;
		public static final int Animations_KeyFeedback=0x7f0a0013;
		public static final int Animations_PopDownMenu=0x7f0a0011;
		public static final int Animations_PopupKeyboard=0x7f0a0012;
		public static final int Animations_ShowSliderModule=0x7f0a000c;
		public static final int Animations_TaskGrowFromBottom=0x7f0a000f;
		public static final int AppTheme=0x7f0a0000;
		public static final int AppThemeBlack=0x7f0a0001;
		public static final int DashboardButton=0x7f0a0009;
		public static final int GrowingAnimationTheme=0x7f0a0010;
		public static final int Theme_PageIndicatorDefaults=0x7f0a0015;
		public static final int TextAppearance_TabPageIndicator=0x7f0a001b;
		public static final int Widget=0x7f0a0016;
		public static final int edit_text=0x7f0a0014;
		public static final int Widget_CirclePageIndicator=0x7f0a0017;
		public static final int Widget_TitlePageIndicator=0x7f0a0018;
		public static final int Widget_TabPageIndicator=0x7f0a0019;
		public static final int Widget_TabPageIndicator_Text=0x7f0a001a;
	}
	public static final class styleable {
		/** "Holo" theme-compatible Action Bar items. 
		*/ 
		public static final int[] AppTheme=new int[]{0x7f010000,0x7f010001,0x7f010002,0x7f010003};
		public static final int AppTheme_actionbarCompatTitleStyle=0;
		public static final int AppTheme_actionbarCompatItemStyle=1;
		public static final int AppTheme_actionbarCompatItemHomeStyle=2;
		public static final int AppTheme_actionbarCompatProgressIndicatorStyle=3;
		public static final int[] BezelImageView=new int[]{0x7f010004,0x7f010005};
		public static final int BezelImageView_maskDrawable=0;
		public static final int BezelImageView_borderDrawable=1;
		public static final int[] CirclePageIndicator=new int[]{0x7f010011,0x7f010012,0x7f010013,0x7f010014,0x7f010015,0x7f010016,0x7f010017,0x7f010018};
		public static final int CirclePageIndicator_centered=0;
		public static final int CirclePageIndicator_fillColor=1;
		public static final int CirclePageIndicator_pageColor=2;
		public static final int CirclePageIndicator_orientation=3;
		public static final int CirclePageIndicator_radius=4;
		public static final int CirclePageIndicator_snap=5;
		public static final int CirclePageIndicator_strokeColor=6;
		public static final int CirclePageIndicator_strokeWidth=7;
		/**
		 * The View inherits all properties from a TextView so we just define a styleable
		 * that maps to it.
		 **/
		public static final int[] CynevexWidget=new int[]{android.R.attr.textSize,android.R.attr.typeface,android.R.attr.textStyle,android.R.attr.textColor,android.R.attr.background,android.R.attr.paddingLeft,android.R.attr.paddingTop,android.R.attr.paddingRight,android.R.attr.paddingBottom,android.R.attr.layout_width,android.R.attr.layout_height,android.R.attr.minWidth,android.R.attr.minHeight,0x7f010009,0x7f01000a,0x7f01000b,0x7f01000c};
		public static final int CynevexWidget_android_textSize=0;
		public static final int CynevexWidget_android_typeface=1;
		public static final int CynevexWidget_android_textStyle=2;
		public static final int CynevexWidget_android_textColor=3;
		public static final int CynevexWidget_android_background=4;
		public static final int CynevexWidget_android_paddingLeft=5;
		public static final int CynevexWidget_android_paddingTop=6;
		public static final int CynevexWidget_android_paddingRight=7;
		public static final int CynevexWidget_android_paddingBottom=8;
		public static final int CynevexWidget_android_layout_width=9;
		public static final int CynevexWidget_android_layout_height=10;
		public static final int CynevexWidget_android_minWidth=11;
		public static final int CynevexWidget_android_minHeight=12;
		public static final int CynevexWidget_icon_enabled=13;
		public static final int CynevexWidget_icon_height=14;
		public static final int CynevexWidget_icon_width=15;
		public static final int CynevexWidget_underlined=16;
		public static final int[] TitlePageIndicator=new int[]{0x7f010019,0x7f01001a,0x7f01001b,0x7f01001c,0x7f01001d,0x7f01001e,0x7f01001f,0x7f010020,0x7f010021,0x7f010022,0x7f010023,0x7f010024,0x7f010025};
		public static final int TitlePageIndicator_clipPadding=0;
		public static final int TitlePageIndicator_footerColor=1;
		public static final int TitlePageIndicator_footerLineHeight=2;
		public static final int TitlePageIndicator_footerIndicatorStyle=3;
		public static final int TitlePageIndicator_footerIndicatorHeight=4;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=5;
		public static final int TitlePageIndicator_footerPadding=6;
		public static final int TitlePageIndicator_selectedColor=7;
		public static final int TitlePageIndicator_selectedBold=8;
		public static final int TitlePageIndicator_textColor=9;
		public static final int TitlePageIndicator_textSize=10;
		public static final int TitlePageIndicator_titlePadding=11;
		public static final int TitlePageIndicator_topPadding=12;
		/**   ViewPagerIndicator  
		 */
		public static final int[] ViewPagerIndicator=new int[]{0x7f01000d,0x7f01000e,0x7f01000f,0x7f010010};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=1;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=2;
		public static final int ViewPagerIndicator_vpiTabTextStyle=3;
		public static final int[] calendar=new int[]{0x7f010007,0x7f010008};
		public static final int calendar_calendar_current_selection=0;
		public static final int calendar_calendar_today=1;
		public static final int[] highlighted=new int[]{0x7f010006};
		public static final int highlighted_state_highlighted=0;
	}
}
