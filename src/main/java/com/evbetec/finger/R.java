package com.evbetec.finger;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_arrow_back = 2131230969;

    public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231129;

    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231130;

    public static int node_modules_reactnativecalendars_src_img_down = 2131231131;

    public static int node_modules_reactnativecalendars_src_img_up = 2131231132;

    public static int node_modules_reactnativeihealthuilib_src_components_assets_audio_icon = 2131231133;

    public static int node_modules_reactnativeihealthuilib_src_components_assets_back_arrow_icon = 2131231134;

    public static int node_modules_reactnativeihealthuilib_src_components_assets_back_arrow_icon_white = 2131231135;

    public static int node_modules_reactnativeihealthuilib_src_components_assets_gradientbottom = 2131231136;

    public static int node_modules_reactnativeihealthuilib_src_components_assets_gradienttop = 2131231137;

    public static int node_modules_reactnativeihealthuilib_src_components_assets_more_icon = 2131231138;

    public static int node_modules_reactnativeuilib_src_assets_icons_check = 2131231139;

    public static int node_modules_reactnativeuilib_src_assets_icons_checksmall = 2131231140;

    public static int node_modules_reactnativeuilib_src_assets_icons_minussmall = 2131231141;

    public static int node_modules_reactnativeuilib_src_assets_icons_plussmall = 2131231142;

    public static int node_modules_reactnativeuilib_src_assets_icons_search = 2131231143;

    public static int node_modules_reactnativeuilib_src_assets_icons_x = 2131231144;

    public static int node_modules_reactnativeuilib_src_assets_images_gradient = 2131231145;

    public static int node_modules_reactnativeuilib_src_components_chipsinput_assets_xsmall = 2131231146;

    public static int node_modules_reactnativeuilib_src_components_colorswatch_assets_transparentswatch_transparentswatch = 2131231147;

    public static int node_modules_reactnativeuilib_src_components_fader_gradientbottom = 2131231148;

    public static int node_modules_reactnativeuilib_src_components_fader_gradientleft = 2131231149;

    public static int node_modules_reactnativeuilib_src_components_fader_gradientright = 2131231150;

    public static int node_modules_reactnativeuilib_src_components_fader_gradienttop = 2131231151;

    public static int node_modules_reactnativeuilib_src_components_floatingbutton_gradient = 2131231152;

    public static int node_modules_reactnativeuilib_src_components_hint_assets_hinttipmiddle = 2131231153;

    public static int node_modules_reactnativeuilib_src_components_hint_assets_hinttipside = 2131231154;

    public static int node_modules_reactnativeuilib_src_components_overlay_assets_gradientoverlayhigh = 2131231155;

    public static int node_modules_reactnativeuilib_src_components_overlay_assets_gradientoverlaylow = 2131231156;

    public static int node_modules_reactnativeuilib_src_components_overlay_assets_gradientoverlaymedium = 2131231157;

    public static int node_modules_reactnativeuilib_src_components_picker_assets_dropdown = 2131231158;

    public static int node_modules_reactnativeuilib_src_components_scrollbar_assets_gradientoverlay = 2131231159;

    public static int node_modules_reactnativeuilib_src_components_stackaggregator_assets_arrowdown = 2131231160;

    public static int node_modules_reactnativeuilib_src_components_stepper_assets_minusoutline = 2131231161;

    public static int node_modules_reactnativeuilib_src_components_stepper_assets_minusoutlinesmall = 2131231162;

    public static int node_modules_reactnativeuilib_src_components_stepper_assets_plusoutline = 2131231163;

    public static int node_modules_reactnativeuilib_src_components_stepper_assets_plusoutlinesmall = 2131231164;

    public static int node_modules_reactnativeuilib_src_components_wizard_assets_checkmarksmall = 2131231165;

    public static int node_modules_reactnativeuilib_src_components_wizard_assets_exclamationsmall = 2131231166;

    public static int node_modules_reactnativeuilib_src_incubator_calendar_assets_arrowback = 2131231167;

    public static int node_modules_reactnativeuilib_src_incubator_calendar_assets_arrownext = 2131231168;

    public static int node_modules_reactnativeuilib_src_incubator_calendar_assets_up = 2131231169;

    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_checkmarkflat = 2131231170;

    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_exclamationfill = 2131231171;

    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_info = 2131231172;

    public static int node_modules_reactnativeuilib_src_incubator_toast_assets_redcloud = 2131231173;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231174;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231175;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231176;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231177;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231178;

    public static int rn_edit_text_material = 2131231196;

    public static int src_assets_arrow = 2131231202;

    public static int src_assets_audio_icon = 2131231203;

    public static int src_assets_back_arrow_icon = 2131231204;

    public static int src_assets_error = 2131231205;

    public static int src_assets_gradientbottom = 2131231206;

    public static int src_assets_gradienttop = 2131231207;

    public static int src_assets_images_addsend = 2131231208;

    public static int src_assets_images_ai_avatar_circle = 2131231209;

    public static int src_assets_images_ai_icon = 2131231210;

    public static int src_assets_images_arrow = 2131231211;

    public static int src_assets_images_avatar_default_male = 2131231212;

    public static int src_assets_images_back = 2131231213;

    public static int src_assets_images_bg_empty_address = 2131231214;

    public static int src_assets_images_bg_login1 = 2131231215;

    public static int src_assets_images_camera_post = 2131231216;

    public static int src_assets_images_camera_recover = 2131231217;

    public static int src_assets_images_clear = 2131231218;

    public static int src_assets_images_comment = 2131231219;

    public static int src_assets_images_double_arrow = 2131231220;

    public static int src_assets_images_dowload_work = 2131231221;

    public static int src_assets_images_down_icon = 2131231222;

    public static int src_assets_images_error = 2131231223;

    public static int src_assets_images_fupai = 2131231224;

    public static int src_assets_images_green_right = 2131231225;

    public static int src_assets_images_group_add_icon = 2131231226;

    public static int src_assets_images_group_arrow = 2131231227;

    public static int src_assets_images_group_line = 2131231228;

    public static int src_assets_images_group_warning_icon = 2131231229;

    public static int src_assets_images_homepage_avatar = 2131231230;

    public static int src_assets_images_homepage_avataricon = 2131231231;

    public static int src_assets_images_homepage_bagc = 2131231232;

    public static int src_assets_images_homepage_goback = 2131231233;

    public static int src_assets_images_homepage_icon1 = 2131231234;

    public static int src_assets_images_homepage_icon2 = 2131231235;

    public static int src_assets_images_homepage_line = 2131231236;

    public static int src_assets_images_homepage_moreicon = 2131231237;

    public static int src_assets_images_homepage_tagicon = 2131231238;

    public static int src_assets_images_ic_bottom_k = 2131231239;

    public static int src_assets_images_ic_chat_image_close = 2131231240;

    public static int src_assets_images_ic_healder_back = 2131231241;

    public static int src_assets_images_ic_healder_white = 2131231242;

    public static int src_assets_images_ic_intervention = 2131231243;

    public static int src_assets_images_ic_mall_order_detail_contact = 2131231244;

    public static int src_assets_images_ic_mall_pay_alipay = 2131231245;

    public static int src_assets_images_ic_mall_pay_wechat = 2131231246;

    public static int src_assets_images_icon_app_doctor = 2131231247;

    public static int src_assets_images_icon_checkbox = 2131231248;

    public static int src_assets_images_icon_circle = 2131231249;

    public static int src_assets_images_icon_close = 2131231250;

    public static int src_assets_images_icon_ihealth2 = 2131231251;

    public static int src_assets_images_icon_people = 2131231252;

    public static int src_assets_images_icon_share = 2131231253;

    public static int src_assets_images_iconcandy = 2131231254;

    public static int src_assets_images_iconcbchecked = 2131231255;

    public static int src_assets_images_iconcitychecked = 2131231256;

    public static int src_assets_images_icondoctor = 2131231257;

    public static int src_assets_images_iconmessageblack = 2131231258;

    public static int src_assets_images_iconmessagewhite = 2131231259;

    public static int src_assets_images_img_icon_close = 2131231260;

    public static int src_assets_images_img_splash = 2131231261;

    public static int src_assets_images_knowledge_download = 2131231262;

    public static int src_assets_images_knowledge_loading = 2131231263;

    public static int src_assets_images_knowledge_right_arrow = 2131231264;

    public static int src_assets_images_knowledge_selected = 2131231265;

    public static int src_assets_images_knowledge_sendbg = 2131231266;

    public static int src_assets_images_knowledge_smallavatar = 2131231267;

    public static int src_assets_images_lod_error = 2131231268;

    public static int src_assets_images_meimage_agreement = 2131231269;

    public static int src_assets_images_meimage_icon_right_arrow = 2131231270;

    public static int src_assets_images_meimage_iconaboutme = 2131231271;

    public static int src_assets_images_meimage_iconagreement = 2131231272;

    public static int src_assets_images_meimage_iconconvention = 2131231273;

    public static int src_assets_images_meimage_iconperformance = 2131231274;

    public static int src_assets_images_meimage_iconpush = 2131231275;

    public static int src_assets_images_meimage_mebgimg = 2131231276;

    public static int src_assets_images_meimage_right = 2131231277;

    public static int src_assets_images_meimage_wallet = 2131231278;

    public static int src_assets_images_meimage_walletbg = 2131231279;

    public static int src_assets_images_meimage_walletw = 2131231280;

    public static int src_assets_images_morebutton = 2131231281;

    public static int src_assets_images_networkbroken_wifi = 2131231282;

    public static int src_assets_images_no_search_data = 2131231283;

    public static int src_assets_images_nodata = 2131231284;

    public static int src_assets_images_nodata_new = 2131231285;

    public static int src_assets_images_online = 2131231286;

    public static int src_assets_images_other_pay = 2131231287;

    public static int src_assets_images_out_patient = 2131231288;

    public static int src_assets_images_outpatient_2 = 2131231289;

    public static int src_assets_images_outpatient_four = 2131231290;

    public static int src_assets_images_outpatient_gl = 2131231291;

    public static int src_assets_images_outpatient_one = 2131231292;

    public static int src_assets_images_palyer = 2131231293;

    public static int src_assets_images_phone_check = 2131231294;

    public static int src_assets_images_phone_error = 2131231295;

    public static int src_assets_images_phone_qualified = 2131231296;

    public static int src_assets_images_qr_error = 2131231297;

    public static int src_assets_images_ray = 2131231298;

    public static int src_assets_images_read = 2131231299;

    public static int src_assets_images_review_rectangle_five = 2131231300;

    public static int src_assets_images_review_rectangle_four = 2131231301;

    public static int src_assets_images_review_rectangle_one = 2131231302;

    public static int src_assets_images_review_rectangle_three = 2131231303;

    public static int src_assets_images_review_rectangle_two = 2131231304;

    public static int src_assets_images_reward = 2131231305;

    public static int src_assets_images_single_choice_icon = 2131231306;

    public static int src_assets_images_single_no_choice_icon = 2131231307;

    public static int src_assets_images_splash_deng = 2131231308;

    public static int src_assets_images_splash_undeng = 2131231309;

    public static int src_assets_images_tab_bottom = 2131231310;

    public static int src_assets_images_tabbaricon_ic_tab_acherive = 2131231311;

    public static int src_assets_images_tabbaricon_ic_tab_acherive_press = 2131231312;

    public static int src_assets_images_tabbaricon_ic_tab_chat_gray = 2131231313;

    public static int src_assets_images_tabbaricon_ic_tab_chat_green = 2131231314;

    public static int src_assets_images_tabbaricon_ic_tab_knowedge = 2131231315;

    public static int src_assets_images_tabbaricon_ic_tab_knowedge_press = 2131231316;

    public static int src_assets_images_tabbaricon_ic_tab_me = 2131231317;

    public static int src_assets_images_tabbaricon_ic_tab_me_press = 2131231318;

    public static int src_assets_images_tabbaricon_outpatient_active = 2131231319;

    public static int src_assets_images_tabbaricon_outpatient_normal = 2131231320;

    public static int src_assets_images_toasticon_correct = 2131231321;

    public static int src_assets_images_up_icon = 2131231322;

    public static int src_assets_images_vip_chatitemmore = 2131231323;

    public static int src_assets_images_vip_listiconloseweight = 2131231324;

    public static int src_assets_images_vip_listiconsvip = 2131231325;

    public static int src_assets_images_vip_listiconvip = 2131231326;

    public static int src_assets_images_vip_modelclose = 2131231327;

    public static int src_assets_images_vip_vipline = 2131231328;

    public static int src_assets_images_voicemessage = 2131231329;

    public static int src_assets_images_voicemessagekeyboard = 2131231330;

    public static int src_assets_images_warnning = 2131231331;

    public static int src_assets_more_icon = 2131231332;

    public static int src_assets_right = 2131231333;

    public static int src_base_basiccomponent_images_icon_select_2off = 2131231334;

    public static int src_base_basiccomponent_images_icon_select_disable = 2131231335;

    public static int src_base_basiccomponent_images_icon_select_off = 2131231336;

    public static int src_base_basiccomponent_images_icon_select_on = 2131231337;

    public static int src_base_basiccomponent_images_icon_select_on_2 = 2131231338;

    public static int src_base_basiccomponent_images_icon_switch_off = 2131231339;

    public static int src_base_basiccomponent_images_icon_switch_on = 2131231340;

    public static int src_base_basiccomponent_images_navigationback = 2131231341;

    public static int src_base_basiccomponent_images_square_select_off = 2131231342;

    public static int src_base_basiccomponent_images_square_select_on = 2131231343;

    public static int src_base_videoplay_images_iconcloseaimodal = 2131231344;

    public static int src_base_videoplay_images_iconplay = 2131231345;

    public static int src_doctor_achievement_assets_black_down = 2131231346;

    public static int src_doctor_achievement_assets_down_green = 2131231347;

    public static int src_doctor_achievement_assets_down_red = 2131231348;

    public static int src_doctor_achievement_assets_right_down = 2131231349;

    public static int src_doctor_achievement_assets_right_down_selected = 2131231350;

    public static int src_doctor_achievement_assets_search = 2131231351;

    public static int src_doctor_achievement_assets_up_green = 2131231352;

    public static int src_doctor_achievement_assets_up_red = 2131231353;

    public static int src_doctor_achievement_assets_vs = 2131231354;

    public static int src_doctor_address_images_address_icon = 2131231355;

    public static int src_doctor_chatmessage_emoji_emojifile_q1 = 2131231356;

    public static int src_doctor_chatmessage_emoji_emojifile_q10 = 2131231357;

    public static int src_doctor_chatmessage_emoji_emojifile_q11 = 2131231358;

    public static int src_doctor_chatmessage_emoji_emojifile_q12 = 2131231359;

    public static int src_doctor_chatmessage_emoji_emojifile_q13 = 2131231360;

    public static int src_doctor_chatmessage_emoji_emojifile_q14 = 2131231361;

    public static int src_doctor_chatmessage_emoji_emojifile_q15 = 2131231362;

    public static int src_doctor_chatmessage_emoji_emojifile_q16 = 2131231363;

    public static int src_doctor_chatmessage_emoji_emojifile_q17 = 2131231364;

    public static int src_doctor_chatmessage_emoji_emojifile_q18 = 2131231365;

    public static int src_doctor_chatmessage_emoji_emojifile_q19 = 2131231366;

    public static int src_doctor_chatmessage_emoji_emojifile_q2 = 2131231367;

    public static int src_doctor_chatmessage_emoji_emojifile_q20 = 2131231368;

    public static int src_doctor_chatmessage_emoji_emojifile_q21 = 2131231369;

    public static int src_doctor_chatmessage_emoji_emojifile_q22 = 2131231370;

    public static int src_doctor_chatmessage_emoji_emojifile_q23 = 2131231371;

    public static int src_doctor_chatmessage_emoji_emojifile_q24 = 2131231372;

    public static int src_doctor_chatmessage_emoji_emojifile_q25 = 2131231373;

    public static int src_doctor_chatmessage_emoji_emojifile_q26 = 2131231374;

    public static int src_doctor_chatmessage_emoji_emojifile_q27 = 2131231375;

    public static int src_doctor_chatmessage_emoji_emojifile_q28 = 2131231376;

    public static int src_doctor_chatmessage_emoji_emojifile_q29 = 2131231377;

    public static int src_doctor_chatmessage_emoji_emojifile_q3 = 2131231378;

    public static int src_doctor_chatmessage_emoji_emojifile_q30 = 2131231379;

    public static int src_doctor_chatmessage_emoji_emojifile_q31 = 2131231380;

    public static int src_doctor_chatmessage_emoji_emojifile_q32 = 2131231381;

    public static int src_doctor_chatmessage_emoji_emojifile_q33 = 2131231382;

    public static int src_doctor_chatmessage_emoji_emojifile_q34 = 2131231383;

    public static int src_doctor_chatmessage_emoji_emojifile_q35 = 2131231384;

    public static int src_doctor_chatmessage_emoji_emojifile_q36 = 2131231385;

    public static int src_doctor_chatmessage_emoji_emojifile_q37 = 2131231386;

    public static int src_doctor_chatmessage_emoji_emojifile_q38 = 2131231387;

    public static int src_doctor_chatmessage_emoji_emojifile_q39 = 2131231388;

    public static int src_doctor_chatmessage_emoji_emojifile_q4 = 2131231389;

    public static int src_doctor_chatmessage_emoji_emojifile_q40 = 2131231390;

    public static int src_doctor_chatmessage_emoji_emojifile_q41 = 2131231391;

    public static int src_doctor_chatmessage_emoji_emojifile_q42 = 2131231392;

    public static int src_doctor_chatmessage_emoji_emojifile_q43 = 2131231393;

    public static int src_doctor_chatmessage_emoji_emojifile_q44 = 2131231394;

    public static int src_doctor_chatmessage_emoji_emojifile_q45 = 2131231395;

    public static int src_doctor_chatmessage_emoji_emojifile_q46 = 2131231396;

    public static int src_doctor_chatmessage_emoji_emojifile_q47 = 2131231397;

    public static int src_doctor_chatmessage_emoji_emojifile_q48 = 2131231398;

    public static int src_doctor_chatmessage_emoji_emojifile_q49 = 2131231399;

    public static int src_doctor_chatmessage_emoji_emojifile_q5 = 2131231400;

    public static int src_doctor_chatmessage_emoji_emojifile_q50 = 2131231401;

    public static int src_doctor_chatmessage_emoji_emojifile_q51 = 2131231402;

    public static int src_doctor_chatmessage_emoji_emojifile_q52 = 2131231403;

    public static int src_doctor_chatmessage_emoji_emojifile_q53 = 2131231404;

    public static int src_doctor_chatmessage_emoji_emojifile_q54 = 2131231405;

    public static int src_doctor_chatmessage_emoji_emojifile_q55 = 2131231406;

    public static int src_doctor_chatmessage_emoji_emojifile_q56 = 2131231407;

    public static int src_doctor_chatmessage_emoji_emojifile_q57 = 2131231408;

    public static int src_doctor_chatmessage_emoji_emojifile_q58 = 2131231409;

    public static int src_doctor_chatmessage_emoji_emojifile_q59 = 2131231410;

    public static int src_doctor_chatmessage_emoji_emojifile_q6 = 2131231411;

    public static int src_doctor_chatmessage_emoji_emojifile_q60 = 2131231412;

    public static int src_doctor_chatmessage_emoji_emojifile_q7 = 2131231413;

    public static int src_doctor_chatmessage_emoji_emojifile_q8 = 2131231414;

    public static int src_doctor_chatmessage_emoji_emojifile_q9 = 2131231415;

    public static int src_doctor_chatmessage_healthconsultfilter_icons_caretdown = 2131231416;

    public static int src_doctor_chatmessage_healthconsultfilter_icons_caretup = 2131231417;

    public static int src_doctor_chatmessage_healthconsultfilter_icons_checkselected = 2131231418;

    public static int src_doctor_chatmessage_images_aftercallreviewfail = 2131231419;

    public static int src_doctor_chatmessage_images_aftercallreviewsuccess = 2131231420;

    public static int src_doctor_chatmessage_images_arrow_right_icon = 2131231421;

    public static int src_doctor_chatmessage_images_big_empty_star = 2131231422;

    public static int src_doctor_chatmessage_images_big_full_star = 2131231423;

    public static int src_doctor_chatmessage_images_bp_fluctuation = 2131231424;

    public static int src_doctor_chatmessage_images_btnic_chat_withdraw1 = 2131231425;

    public static int src_doctor_chatmessage_images_buttonround = 2131231426;

    public static int src_doctor_chatmessage_images_cancelvoice = 2131231427;

    public static int src_doctor_chatmessage_images_chat_shake = 2131231428;

    public static int src_doctor_chatmessage_images_chat_task_food = 2131231429;

    public static int src_doctor_chatmessage_images_chat_task_height = 2131231430;

    public static int src_doctor_chatmessage_images_chat_task_low = 2131231431;

    public static int src_doctor_chatmessage_images_chatsigh = 2131231432;

    public static int src_doctor_chatmessage_images_clender = 2131231433;

    public static int src_doctor_chatmessage_images_empty2 = 2131231434;

    public static int src_doctor_chatmessage_images_empty3 = 2131231435;

    public static int src_doctor_chatmessage_images_empty_img = 2131231436;

    public static int src_doctor_chatmessage_images_followup = 2131231437;

    public static int src_doctor_chatmessage_images_food_icon = 2131231438;

    public static int src_doctor_chatmessage_images_gallerycolor2x = 2131231439;

    public static int src_doctor_chatmessage_images_hangup = 2131231440;

    public static int src_doctor_chatmessage_images_header_bg = 2131231441;

    public static int src_doctor_chatmessage_images_heart_rate_abnormal = 2131231442;

    public static int src_doctor_chatmessage_images_ic_call_menu2 = 2131231443;

    public static int src_doctor_chatmessage_images_ic_chat_product = 2131231444;

    public static int src_doctor_chatmessage_images_ic_chat_soap2x = 2131231445;

    public static int src_doctor_chatmessage_images_ic_chat_tonghua2x = 2131231446;

    public static int src_doctor_chatmessage_images_ic_chat_video_bottom = 2131231447;

    public static int src_doctor_chatmessage_images_ic_proactive_intervention = 2131231448;

    public static int src_doctor_chatmessage_images_icon_play = 2131231449;

    public static int src_doctor_chatmessage_images_mark_food = 2131231450;

    public static int src_doctor_chatmessage_images_pop_close = 2131231451;

    public static int src_doctor_chatmessage_images_report = 2131231452;

    public static int src_doctor_chatmessage_images_search = 2131231453;

    public static int src_doctor_chatmessage_images_selectkey = 2131231454;

    public static int src_doctor_chatmessage_images_takephotocolor2x = 2131231455;

    public static int src_doctor_chatmessage_images_task = 2131231456;

    public static int src_doctor_chatmessage_images_task_delete = 2131231457;

    public static int src_doctor_chatmessage_images_task_right = 2131231458;

    public static int src_doctor_chatmessage_images_task_right_block = 2131231459;

    public static int src_doctor_chatmessage_images_time = 2131231460;

    public static int src_doctor_chatmessage_images_voicewavegif = 2131231461;

    public static int src_doctor_customerservice_images_area_icon = 2131231462;

    public static int src_doctor_customerservice_images_cancelvoice = 2131231463;

    public static int src_doctor_customerservice_images_chatemoji = 2131231464;

    public static int src_doctor_customerservice_images_chatitemmore = 2131231465;

    public static int src_doctor_customerservice_images_chatmore = 2131231466;

    public static int src_doctor_customerservice_images_chatpermissionempty = 2131231467;

    public static int src_doctor_customerservice_images_chatsigh = 2131231468;

    public static int src_doctor_customerservice_images_chatuserempty = 2131231469;

    public static int src_doctor_customerservice_images_close = 2131231470;

    public static int src_doctor_customerservice_images_common_question = 2131231471;

    public static int src_doctor_customerservice_images_goodsempty = 2131231472;

    public static int src_doctor_customerservice_images_ic_chat_video_bottom = 2131231473;

    public static int src_doctor_customerservice_images_listiconloseweight = 2131231474;

    public static int src_doctor_customerservice_images_listiconsvip = 2131231475;

    public static int src_doctor_customerservice_images_listiconvip = 2131231476;

    public static int src_doctor_customerservice_images_min_black = 2131231477;

    public static int src_doctor_customerservice_images_min_gray = 2131231478;

    public static int src_doctor_customerservice_images_modelclose = 2131231479;

    public static int src_doctor_customerservice_images_open = 2131231480;

    public static int src_doctor_customerservice_images_order_manage_icon = 2131231481;

    public static int src_doctor_customerservice_images_photo = 2131231482;

    public static int src_doctor_customerservice_images_plus_black = 2131231483;

    public static int src_doctor_customerservice_images_plus_gray = 2131231484;

    public static int src_doctor_customerservice_images_promation = 2131231485;

    public static int src_doctor_customerservice_images_scrolltotop = 2131231486;

    public static int src_doctor_customerservice_images_search_close = 2131231487;

    public static int src_doctor_customerservice_images_search_icon = 2131231488;

    public static int src_doctor_customerservice_images_shoot = 2131231489;

    public static int src_doctor_customerservice_images_shop = 2131231490;

    public static int src_doctor_customerservice_images_soundgifleft = 2131231491;

    public static int src_doctor_customerservice_images_soundgifright = 2131231492;

    public static int src_doctor_customerservice_images_soundongray = 2131231493;

    public static int src_doctor_customerservice_images_soundonwhite = 2131231494;

    public static int src_doctor_customerservice_images_vip95_title_bg = 2131231495;

    public static int src_doctor_customerservice_images_vip95_title_own = 2131231496;

    public static int src_doctor_customerservice_images_vipline = 2131231497;

    public static int src_doctor_customerservice_images_voicemessage = 2131231498;

    public static int src_doctor_customerservice_images_voicemessagekeyboard = 2131231499;

    public static int src_doctor_customerservice_images_voicewavegif = 2131231500;

    public static int src_doctor_customerservice_images_workicon = 2131231501;

    public static int src_doctor_customerservice_images_workicongrey = 2131231502;

    public static int src_doctor_entrance_components_images_loading = 2131231503;

    public static int src_doctor_entrance_components_images_turn = 2131231504;

    public static int src_doctor_foods_images_big_empty_star = 2131231505;

    public static int src_doctor_foods_images_big_full_star = 2131231506;

    public static int src_doctor_foods_images_line = 2131231507;

    public static int src_doctor_goodsdetail_images_arrow_green_right = 2131231508;

    public static int src_doctor_goodsdetail_images_copy = 2131231509;

    public static int src_doctor_goodsdetail_images_ic_order_cancel = 2131231510;

    public static int src_doctor_goodsdetail_images_ic_order_notpay = 2131231511;

    public static int src_doctor_goodsdetail_images_ic_order_ship_detial = 2131231512;

    public static int src_doctor_goodsdetail_images_ic_order_shipping = 2131231513;

    public static int src_doctor_goodsdetail_images_ic_order_success = 2131231514;

    public static int src_doctor_goodsdetail_images_icon_award_checked = 2131231515;

    public static int src_doctor_goodsdetail_images_icon_award_unchecked = 2131231516;

    public static int src_doctor_goodsdetail_images_order_detial_ar = 2131231517;

    public static int src_doctor_goodsdetail_images_ordercoinsicon = 2131231518;

    public static int src_doctor_goodsdetail_images_trail_vip = 2131231519;

    public static int src_doctor_goodsdetail_images_vip = 2131231520;

    public static int src_doctor_goodslist_components_images_combo_qr_bg = 2131231521;

    public static int src_doctor_goodslist_components_images_combo_qr_close = 2131231522;

    public static int src_doctor_goodslist_components_images_combo_qr_frame = 2131231523;

    public static int src_doctor_goodslist_components_images_min_black = 2131231524;

    public static int src_doctor_goodslist_components_images_min_gray = 2131231525;

    public static int src_doctor_goodslist_components_images_plus_black = 2131231526;

    public static int src_doctor_goodslist_components_images_plus_gray = 2131231527;

    public static int src_doctor_goodslist_components_images_scan_frame = 2131231528;

    public static int src_doctor_goodslist_components_images_search_close = 2131231529;

    public static int src_doctor_goodslist_components_images_search_icon = 2131231530;

    public static int src_doctor_inoutpatient_guidancesearch_images_right_icon_arrow = 2131231531;

    public static int src_doctor_inoutpatient_guidancesearch_images_ru_zu_icon = 2131231532;

    public static int src_doctor_inoutpatient_guidancesearch_images_shou_an_icon = 2131231533;

    public static int src_doctor_inoutpatient_images_border_line = 2131231534;

    public static int src_doctor_inoutpatient_images_combinedshape = 2131231535;

    public static int src_doctor_inoutpatient_images_dgicon = 2131231536;

    public static int src_doctor_inoutpatient_images_empty_data = 2131231537;

    public static int src_doctor_inoutpatient_images_expired_vip = 2131231538;

    public static int src_doctor_inoutpatient_images_guidanceidentify = 2131231539;

    public static int src_doctor_inoutpatient_images_hei = 2131231540;

    public static int src_doctor_inoutpatient_images_hei_vip_modal = 2131231541;

    public static int src_doctor_inoutpatient_images_his = 2131231542;

    public static int src_doctor_inoutpatient_images_huang = 2131231543;

    public static int src_doctor_inoutpatient_images_huang_vip_modal = 2131231544;

    public static int src_doctor_inoutpatient_images_lan = 2131231545;

    public static int src_doctor_inoutpatient_images_lan_vip_modal = 2131231546;

    public static int src_doctor_inoutpatient_images_line_modal = 2131231547;

    public static int src_doctor_inoutpatient_images_operatedfirst = 2131231548;

    public static int src_doctor_inoutpatient_images_operatedjoin = 2131231549;

    public static int src_doctor_inoutpatient_images_operatedmove = 2131231550;

    public static int src_doctor_inoutpatient_images_operatedreceive = 2131231551;

    public static int src_doctor_inoutpatient_images_righticon = 2131231552;

    public static int src_doctor_inoutpatient_images_time = 2131231553;

    public static int src_doctor_inoutpatient_images_user = 2131231554;

    public static int src_doctor_inoutpatient_images_warning = 2131231555;

    public static int src_doctor_inoutpatient_measure_hs2s_images_close_icon = 2131231556;

    public static int src_doctor_inoutpatient_measure_hs2s_images_customer_avatar = 2131231557;

    public static int src_doctor_inoutpatient_measure_hs2s_images_ic_hs2s_first_bg = 2131231558;

    public static int src_doctor_inoutpatient_measure_hs2s_images_ic_hs2s_measuring = 2131231559;

    public static int src_doctor_inoutpatient_measure_hs2s_images_ic_hs2s_second_bg = 2131231560;

    public static int src_doctor_inoutpatient_measure_hs2s_images_notbodyfatbg = 2131231561;

    public static int src_doctor_inoutpatient_measure_hs2s_images_step1 = 2131231562;

    public static int src_doctor_inoutpatient_measure_hs2s_images_step2 = 2131231563;

    public static int src_doctor_inoutpatient_measure_images_bp_arm = 2131231564;

    public static int src_doctor_inoutpatient_measure_images_bp_low_power = 2131231565;

    public static int src_doctor_inoutpatient_measure_images_bp_measuring = 2131231566;

    public static int src_doctor_inoutpatient_measure_images_bp_play = 2131231567;

    public static int src_doctor_inoutpatient_measure_images_search_bp = 2131231568;

    public static int src_doctor_inoutpatient_measure_images_search_progress_bar_1 = 2131231569;

    public static int src_doctor_inoutpatient_measure_images_search_progress_bar_2 = 2131231570;

    public static int src_doctor_intervention_images_ai_gene_interven = 2131231571;

    public static int src_doctor_intervention_images_close_icon = 2131231572;

    public static int src_doctor_intervention_images_disable_select_radio = 2131231573;

    public static int src_doctor_intervention_images_ic_add_interven = 2131231574;

    public static int src_doctor_intervention_images_ic_ai = 2131231575;

    public static int src_doctor_intervention_images_ic_call = 2131231576;

    public static int src_doctor_intervention_images_ic_calling = 2131231577;

    public static int src_doctor_intervention_images_ic_clock = 2131231578;

    public static int src_doctor_intervention_images_ic_gray_down_arrow = 2131231579;

    public static int src_doctor_intervention_images_ic_gray_up_arrow = 2131231580;

    public static int src_doctor_intervention_images_ic_green_down_arrow = 2131231581;

    public static int src_doctor_intervention_images_ic_green_up_arrow = 2131231582;

    public static int src_doctor_intervention_images_ic_his_interven = 2131231583;

    public static int src_doctor_intervention_images_ic_select = 2131231584;

    public static int src_doctor_intervention_images_right_arrow_icon = 2131231585;

    public static int src_doctor_intervention_images_selected_radio = 2131231586;

    public static int src_doctor_intervention_images_unselected_radio = 2131231587;

    public static int src_doctor_knowledge_assets_addsend = 2131231588;

    public static int src_doctor_knowledge_assets_empty_bg = 2131231589;

    public static int src_doctor_knowledge_assets_ic_close_image = 2131231590;

    public static int src_doctor_orderlist_images_default_icon = 2131231591;

    public static int src_doctor_orderlist_images_icon_good_gift = 2131231592;

    public static int src_doctor_orderlist_images_no_data = 2131231593;

    public static int src_doctor_orderlist_images_order_exchange = 2131231594;

    public static int src_doctor_orderlist_images_ordercoinsicon = 2131231595;

    public static int src_doctor_outpatient_assets_images_add = 2131231596;

    public static int src_doctor_outpatient_assets_images_addition = 2131231597;

    public static int src_doctor_outpatient_assets_images_agp = 2131231598;

    public static int src_doctor_outpatient_assets_images_background = 2131231599;

    public static int src_doctor_outpatient_assets_images_bounscointabline = 2131231600;

    public static int src_doctor_outpatient_assets_images_calendar = 2131231601;

    public static int src_doctor_outpatient_assets_images_delete = 2131231602;

    public static int src_doctor_outpatient_assets_images_down_arrow = 2131231603;

    public static int src_doctor_outpatient_assets_images_down_black = 2131231604;

    public static int src_doctor_outpatient_assets_images_down_green = 2131231605;

    public static int src_doctor_outpatient_assets_images_down_orange = 2131231606;

    public static int src_doctor_outpatient_assets_images_first = 2131231607;

    public static int src_doctor_outpatient_assets_images_ic_chat_image_close = 2131231608;

    public static int src_doctor_outpatient_assets_images_monitor_icon = 2131231609;

    public static int src_doctor_outpatient_assets_images_quarter = 2131231610;

    public static int src_doctor_outpatient_assets_images_right_arrow_new = 2131231611;

    public static int src_doctor_outpatient_assets_images_star_gray = 2131231612;

    public static int src_doctor_outpatient_assets_images_star_yellow = 2131231613;

    public static int src_doctor_outpatient_assets_images_target_icon = 2131231614;

    public static int src_doctor_outpatient_assets_images_title_before = 2131231615;

    public static int src_doctor_outpatient_assets_images_unexpand = 2131231616;

    public static int src_doctor_outpatient_assets_images_up_black = 2131231617;

    public static int src_doctor_outpatient_assets_images_up_green = 2131231618;

    public static int src_doctor_outpatient_assets_images_up_orange = 2131231619;

    public static int src_doctor_outpatient_assets_images_victory_box = 2131231620;

    public static int src_doctor_outpatient_assets_images_year = 2131231621;

    public static int src_doctor_outpatient_assets_right = 2131231622;

    public static int src_doctor_review_images_point_bg = 2131231623;

    public static int src_doctor_review_images_point_bg_success = 2131231624;

    public static int src_doctor_review_images_reload_icon = 2131231625;

    public static int src_doctor_review_images_result_bg = 2131231626;

    public static int src_doctor_review_images_result_bg_sub = 2131231627;

    public static int src_doctor_review_images_result_icon = 2131231628;

    public static int src_doctor_review_images_review_line = 2131231629;

    public static int src_doctor_rewardvideo_components_assets_bg_empty_address = 2131231630;

    public static int src_doctor_rewardvideo_components_assets_iconcomment = 2131231631;

    public static int src_doctor_rewardvideo_components_assets_icongiftlight = 2131231632;

    public static int src_doctor_rewardvideo_components_assets_iconlike = 2131231633;

    public static int src_doctor_rewardvideo_components_assets_iconlikelight = 2131231634;

    public static int src_doctor_rewardvideo_components_assets_iconlikesm = 2131231635;

    public static int src_doctor_rewardvideo_components_assets_iconlikesmlight = 2131231636;

    public static int src_doctor_rewardvideo_components_assets_iconmore = 2131231637;

    public static int src_doctor_rewardvideo_components_assets_iconplay = 2131231638;

    public static int src_doctor_rewardvideo_components_assets_iconreport = 2131231639;

    public static int src_doctor_rewardvideo_components_assets_iconstar = 2131231640;

    public static int src_doctor_rewardvideo_components_assets_iconstarlight = 2131231641;

    public static int src_doctor_systemmessages_images_copy = 2131231642;

    public static int src_doctor_userdata_images_arrow = 2131231643;

    public static int src_doctor_userdata_images_bgarrow = 2131231644;

    public static int src_doctor_userdata_images_close = 2131231645;

    public static int src_doctor_userdata_images_dataicon = 2131231646;

    public static int src_doctor_userdata_images_infoicon = 2131231647;

    public static int src_doctor_userdata_images_reportbg = 2131231648;

    public static int src_doctor_userdata_images_trendicon = 2131231649;

    public static int src_doctor_userdata_outpatientsituationscreen_images_abnormalicon = 2131231650;

    public static int src_doctor_userdata_outpatientsituationscreen_images_activebgc = 2131231651;

    public static int src_doctor_userdata_outpatientsituationscreen_images_bg_period_icon = 2131231652;

    public static int src_doctor_userdata_outpatientsituationscreen_images_bo_standa_bg = 2131231653;

    public static int src_doctor_userdata_outpatientsituationscreen_images_bp_stand_close = 2131231654;

    public static int src_doctor_userdata_outpatientsituationscreen_images_calendararrow = 2131231655;

    public static int src_doctor_userdata_outpatientsituationscreen_images_emptydata = 2131231656;

    public static int src_doctor_userdata_outpatientsituationscreen_images_emptydata1 = 2131231657;

    public static int src_doctor_userdata_outpatientsituationscreen_images_heart = 2131231658;

    public static int src_doctor_userdata_outpatientsituationscreen_images_listarrow = 2131231659;

    public static int src_doctor_userdata_outpatientsituationscreen_images_lowicon = 2131231660;

    public static int src_doctor_userdata_outpatientsituationscreen_images_multi_icon = 2131231661;

    public static int src_doctor_userdata_outpatientsituationscreen_images_normalicon = 2131231662;

    public static int src_doctor_userdata_outpatientsituationscreen_images_x_icon = 2131231663;

    public static int src_doctor_verificationself_images_camera_loading = 2131231664;

    public static int src_doctor_verificationself_images_drop_off_camera = 2131231665;

    public static int src_doctor_verificationself_images_drop_off_trash = 2131231666;

    public static int src_doctor_verificationself_images_gift_pickup_edit = 2131231667;

    public static int src_doctor_verificationself_images_gift_pickup_warn = 2131231668;

    public static int src_doctor_verificationself_images_icon_scan_react = 2131231669;

    public static int src_doctor_verificationself_images_inbound_verify_empty = 2131231670;

    public static int src_doctor_verificationself_images_patient_verification_empty_state = 2131231671;

    public static int src_doctor_verificationself_images_patient_verification_scan_button_icon = 2131231672;

    public static int src_doctor_verificationself_images_scan_batch_code_album_icon = 2131231673;

    public static int src_doctor_verificationself_images_scan_batch_code_corner_bottom_left = 2131231674;

    public static int src_doctor_verificationself_images_scan_batch_code_corner_bottom_right = 2131231675;

    public static int src_doctor_verificationself_images_scan_batch_code_corner_top_left = 2131231676;

    public static int src_doctor_verificationself_images_scan_batch_code_corner_top_right = 2131231677;

    public static int src_doctor_verificationself_images_scan_batch_code_gradient_bg = 2131231678;

    public static int src_doctor_verificationself_images_scan_batch_code_submit_icon = 2131231679;

    public static int src_doctor_verificationself_images_scan_code_album_icon = 2131231680;

    public static int src_doctor_verificationself_images_scan_code_corner_bottom_left = 2131231681;

    public static int src_doctor_verificationself_images_scan_code_corner_bottom_right = 2131231682;

    public static int src_doctor_verificationself_images_scan_code_corner_top_left = 2131231683;

    public static int src_doctor_verificationself_images_scan_code_corner_top_right = 2131231684;

    public static int src_doctor_verificationself_images_scan_code_search_icon = 2131231685;

    public static int src_doctor_verificationself_images_verification_code_info_checkbox_checked = 2131231686;

    public static int src_doctor_verificationself_images_verification_code_info_checkbox_unchecked = 2131231687;

    public static int src_doctor_workstation_images_rank = 2131231688;

    public static int src_doctor_workstation_images_tabicon = 2131231689;

    public static int src_doctor_workstation_income_images_arrow = 2131231690;

    public static int src_doctor_workstation_income_images_asc = 2131231691;

    public static int src_doctor_workstation_income_images_ascactive = 2131231692;

    public static int src_doctor_workstation_income_images_choice = 2131231693;

    public static int src_doctor_workstation_income_images_choiceactive = 2131231694;

    public static int src_doctor_workstation_income_images_citydefault = 2131231695;

    public static int src_doctor_workstation_income_images_cityicon = 2131231696;

    public static int src_doctor_workstation_income_images_close = 2131231697;

    public static int src_doctor_workstation_income_images_crumbicon = 2131231698;

    public static int src_doctor_workstation_income_images_desc = 2131231699;

    public static int src_doctor_workstation_income_images_descactive = 2131231700;

    public static int src_doctor_workstation_income_images_flowarrow = 2131231701;

    public static int src_doctor_workstation_income_images_incomeheaderbg = 2131231702;

    public static int src_doctor_workstation_income_images_moreicon = 2131231703;

    public static int src_doctor_workstation_income_images_returnicon = 2131231704;

    public static int src_doctor_workstation_income_images_rightarrow = 2131231705;

    public static int src_doctor_workstation_management_images_icon_cgm_count_rate = 2131231706;

    public static int src_doctor_workstation_management_images_icon_close = 2131231707;

    public static int src_doctor_workstation_management_images_icon_confirmed = 2131231708;

    public static int src_doctor_workstation_management_images_icon_daily_growth = 2131231709;

    public static int src_doctor_workstation_management_images_icon_defaulte = 2131231710;

    public static int src_doctor_workstation_management_images_icon_down_arrow = 2131231711;

    public static int src_doctor_workstation_management_images_icon_first_data = 2131231712;

    public static int src_doctor_workstation_management_images_icon_go_confirm = 2131231713;

    public static int src_doctor_workstation_management_images_icon_manage_peopop = 2131231714;

    public static int src_doctor_workstation_management_images_icon_month_avg_count = 2131231715;

    public static int src_doctor_workstation_management_images_icon_personal_daily_growth = 2131231716;

    public static int src_doctor_workstation_management_images_icon_personal_income = 2131231717;

    public static int src_doctor_workstation_management_images_icon_quality = 2131231718;

    public static int src_doctor_workstation_management_images_icon_quarter_data = 2131231719;

    public static int src_doctor_workstation_management_images_icon_quarter_rate = 2131231720;

    public static int src_doctor_workstation_management_images_icon_revenue = 2131231721;

    public static int src_doctor_workstation_management_images_icon_search = 2131231722;

    public static int src_doctor_workstation_management_images_icon_select = 2131231723;

    public static int src_doctor_workstation_management_images_icon_tip = 2131231724;

    public static int src_doctor_workstation_management_images_icon_up_arrow = 2131231725;

    public static int src_doctor_workstation_management_images_performan_bgc = 2131231726;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427400;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int img_splash = 2131689473;
  }

  public static final class raw {
    private raw() {}

    public static int assets_fonts_douyinsans = 2131820544;

    public static int keep = 2131820545;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886109;

    public static int hms_push_app_id = 2131886272;

    public static int honor_push_app_id = 2131886275;

    public static int react_native_dev_server_ip = 2131886409;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951629;

    public static int AppTheme_Main = 2131951630;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2132082688;
  }
}
