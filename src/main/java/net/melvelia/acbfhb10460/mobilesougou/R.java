package net.melvelia.acbfhb10460.mobilesougou;

public final class R {

	public static final class anim {
		public static final int left_in = 0x7f040000;
		public static final int left_out = 0x7f040001;
		public static final int loadinganim = 0x7f040002;
		public static final int loadinganimb = 0x7f040003;
		public static final int push_bottom_in = 0x7f040004;
		public static final int push_bottom_out = 0x7f040005;
		public static final int right_in = 0x7f040006;
		public static final int right_out = 0x7f040007;
	}

	public static final class attr {

		public static final int border_color = 0x7f010002;
		public static final int border_width = 0x7f010001;

		public static final int corner_radius = 0x7f010000;
		public static final int mutate_background = 0x7f010003;

		public static final int oval = 0x7f010004;
	}

	public static final class color {
		public static final int bundle = 0x7f050006;
		public static final int channel_corlor = 0x7f050000;
		public static final int daohang_press = 0x7f050001;
		public static final int download_musicname = 0x7f050007;
		public static final int full_transparent = 0x7f050005;
		public static final int me_layout_select = 0x7f050004;

		public static final int touming = 0x7f050002;
		public static final int white = 0x7f050003;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_title = 0x7f060003;
		public static final int activity_vertical_margin = 0x7f060001;
		public static final int download_button_size = 0x7f060005;
		public static final int download_countortime_size = 0x7f060006;
		public static final int download_musicname_size = 0x7f060004;
		public static final int song_title = 0x7f060002;
	}

	public static final class drawable {
		public static final int back_selector =  0x7f020000;
		public static final int banner =         0x7f020001;
		public static final int banner_tuijian = 0x7f020002;
		public static final int btn_play =       0x7f020003;
		public static final int btn_style_alert_dialog_button_pressed = 0x7f020004;

		public static final int button_download_deleteorpause = 0x7f020005;
		public static final int button_download_deleteorpause_press = 0x7f020006;
		public static final int check = 0x7f020007;
		public static final int check1 = 0x7f020008;
		public static final int check_selector = 0x7f020009;
		public static final int checked = 0x7f02000a;
		public static final int checkedno = 0x7f02000b;
		public static final int close_icon = 0x7f02000c;
		public static final int close_icon1 = 0x7f02000d;
		public static final int close_selector = 0x7f02000e;
		public static final int cover = 0x7f02000f;
		public static final int dingshi_selector = 0x7f020010;

		public static final int divider = 0x7f020011;
		public static final int down1 = 0x7f020012;
		public static final int down_all_icon = 0x7f020013;
		public static final int down_all_icon1 = 0x7f020014;
		public static final int down_icon = 0x7f020015;
		public static final int down_icon1 = 0x7f020016;
		public static final int down_manager_selector = 0x7f020017;
		public static final int down_selector = 0x7f020018;
		public static final int downa0 = 0x7f020019;

		public static final int download_check_selector = 0x7f02001a;
		public static final int download_deleteorpause_button_selector = 0x7f02001b;
		public static final int download_edit = 0x7f02001c;
		public static final int download_edit_button_selector = 0x7f02001d;
		public static final int download_edit_press = 0x7f02001e;
		public static final int download_playcount = 0x7f02001f;
		public static final int download_playtime = 0x7f020020;
		public static final int download_progressbar_drawable = 0x7f020021;

		public static final int download_reasult = 0x7f020022;
		public static final int exit_back = 0x7f020023;
		public static final int exit_close = 0x7f020024;
		public static final int exit_div = 0x7f020025;
		public static final int fankui_bottom = 0x7f020026;
		public static final int fankui_icon = 0x7f020027;
		public static final int fankui_tijiao = 0x7f020028;
		public static final int fankui_tijiao_selector = 0x7f020029;
		public static final int fankui_tijiaoa = 0x7f02002a;

		public static final int fenlei_down_all = 0x7f02002b;
		public static final int guangpan_left = 0x7f02002c;
		public static final int guangpan_right = 0x7f02002d;
		public static final int guangpanwaikuang = 0x7f02002e;
		public static final int guangpanwaikuang2 = 0x7f02002f;
		public static final int huadonganniu = 0x7f020030;
		public static final int huadongtiao = 0x7f020031;
		public static final int huadongtiaoa = 0x7f020032;
		public static final int ic_launcher = 0x7f020033;
		public static final int icon = 0x7f020034;

		public static final int icon_back = 0x7f020035;
		public static final int icon_back1 = 0x7f020036;
		public static final int icon_danquxunhuan = 0x7f020037;
		public static final int icon_danquxunhuan1 = 0x7f020038;
		public static final int icon_duration = 0x7f020039;
		public static final int icon_fankui = 0x7f02003a;
		public static final int icon_jiantou = 0x7f02003b;
		public static final int icon_jingxuan = 0x7f02003c;
		public static final int icon_me = 0x7f02003d;
		public static final int icon_menu_close = 0x7f02003e;
		public static final int icon_notify_close = 0x7f02003f;
		public static final int icon_notify_next = 0x7f020040;
		public static final int icon_notify_pause = 0x7f020041;
		public static final int icon_notify_play = 0x7f020042;
		public static final int icon_notify_sanjiao = 0x7f020043;
		public static final int icon_off = 0x7f020044;
		public static final int icon_on = 0x7f020045;
		public static final int icon_sanjiao = 0x7f020046;
		public static final int icon_set = 0x7f020047;
		public static final int icon_shunxu0 = 0x7f020048;
		public static final int icon_shunxu1 = 0x7f020049;
		public static final int icon_suiji = 0x7f02004a;
		public static final int icon_suiji1 = 0x7f02004b;
		public static final int icon_tuijian = 0x7f02004c;
		public static final int icon_update = 0x7f02004d;
		public static final int jsdown_press = 0x7f02004e;
		public static final int jxbanner = 0x7f02004f;

		public static final int jxdn = 0x7f020050;
		public static final int jxdown_normal = 0x7f020051;
		public static final int jxdownselector = 0x7f020052;
		public static final int jxdp = 0x7f020053;
		public static final int jxvd = 0x7f020054;
		public static final int left = 0x7f020055;
		public static final int list_song1_icon = 0x7f020056;
		public static final int list_song_icon = 0x7f020057;
		public static final int list_song_selector = 0x7f020058;
		public static final int me_banner = 0x7f020059;
		public static final int me_layout_selector = 0x7f02005a;
		public static final int mengmeng = 0x7f02005b;
		public static final int mydown = 0x7f02005c;
		public static final int next_song = 0x7f02005d;

		public static final int next_song1 = 0x7f02005e;
		public static final int next_song_selector = 0x7f02005f;
		public static final int pause_song = 0x7f020060;
		public static final int pause_song1 = 0x7f020061;
		public static final int pause_song_selector = 0x7f020062;
		public static final int photo1 = 0x7f020063;
		public static final int photo2 = 0x7f020064;
		public static final int photo3 = 0x7f020065;
		public static final int photo4 = 0x7f020066;
		public static final int photo5 = 0x7f020067;

		public static final int photo6 = 0x7f020068;
		public static final int photob1 = 0x7f020069;
		public static final int photob2 = 0x7f02006a;
		public static final int photob3 = 0x7f02006b;
		public static final int photob4 = 0x7f02006c;
		public static final int photob5 = 0x7f02006d;
		public static final int photob6 = 0x7f02006e;
		public static final int photob7 = 0x7f02006f;
		public static final int photob8 = 0x7f020070;
		public static final int play_back = 0x7f020071;

		public static final int play_back1 = 0x7f020072;
		public static final int play_back_img = 0x7f020073;
		public static final int play_fengexian = 0x7f020074;
		public static final int play_last_song = 0x7f020075;
		public static final int play_last_song1 = 0x7f020076;
		public static final int play_list = 0x7f020077;
		public static final int play_list1 = 0x7f020078;
		public static final int play_mengban = 0x7f020079;
		public static final int play_model_danqu_loop_selector = 0x7f02007a;
		public static final int play_model_shunxu_selector = 0x7f02007b;

		public static final int play_model_suiji_selector = 0x7f02007c;
		public static final int play_next_song = 0x7f02007d;
		public static final int play_next_song1 = 0x7f02007e;
		public static final int play_pause = 0x7f02007f;
		public static final int play_pause1 = 0x7f020080;
		public static final int play_play = 0x7f020081;
		public static final int play_play1 = 0x7f020082;
		public static final int play_song = 0x7f020083;
		public static final int play_song1 = 0x7f020084;
		public static final int play_song_selector = 0x7f020085;

		public static final int player_down_selector = 0x7f020086;
		public static final int playing_guangpan_icon = 0x7f020087;
		public static final int playing_icon = 0x7f020088;
		public static final int playview_back_selector = 0x7f020089;
		public static final int playview_last_selector = 0x7f02008a;
		public static final int playview_list_selector = 0x7f02008b;
		public static final int playview_next_selector = 0x7f02008c;
		public static final int playview_pause_selector = 0x7f02008d;

		public static final int playview_play_selector = 0x7f02008e;
		public static final int progressbardrawable = 0x7f02008f;
		public static final int right = 0x7f020090;
		public static final int sanjiao_song = 0x7f020091;
		public static final int seek_drawable = 0x7f020092;
		public static final int toggle_selector = 0x7f020093;
		public static final int xiaoerji = 0x7f020094;
		public static final int xuxian = 0x7f020095;
		public static final int yinjie = 0x7f020096;
		public static final int yinying = 0x7f020097;

		public static final int zhongjianyuankong = 0x7f020098;
	}

	public static final class id {
		public static final int Pager_gamejiemian = 0x7f0a0006;
		public static final int SecondaryProgress = 0x01010000;
		public static final int action_settings = 0x7f0a00a1;
		public static final int allsongitem_fenlei = 0x7f0a0019;
		public static final int allsongitem_iv = 0x7f0a001b;
		public static final int allsongitem_name = 0x7f0a001a;
		public static final int animlayout_text = 0x7f0a00a0;
		public static final int appicon = 0x7f0a001c;
		public static final int appintrodz = 0x7f0a001d;
		public static final int bt_download = 0x7f0a0049;
		public static final int bt_download_manager_allselect = 0x7f0a0034;
		public static final int bt_download_manager_cancle = 0x7f0a0036;
		public static final int bt_download_manager_edit = 0x7f0a002d;
		public static final int bt_download_manager_opselect = 0x7f0a0035;
		public static final int bt_fenlei_downloadall = 0x7f0a0095;
		public static final int bt_hasdownload_manager_allselect = 0x7f0a003e;
		public static final int bt_hasdownload_manager_cancle = 0x7f0a0040;
		public static final int bt_hasdownload_manager_edit = 0x7f0a003a;
		public static final int bt_hasdownload_manager_opselect = 0x7f0a003f;
		public static final int cb_download = 0x7f0a0043;
		public static final int cb_hasdownload = 0x7f0a004a;
		public static final int channel1 = 0x7f0a0008;
		public static final int channel2 = 0x7f0a000b;
		public static final int channel3 = 0x7f0a000e;
		public static final int dingshi_dia_cancel = 0x7f0a0024;
		public static final int dingshi_item_check = 0x7f0a0026;
		public static final int dingshi_item_time = 0x7f0a0025;
		public static final int dingshi_lv = 0x7f0a0023;
		public static final int download_back = 0x7f0a0000;
		public static final int equal_not_one = 0x7f0a0072;
		public static final int equal_one = 0x7f0a0075;
		public static final int exit_dia_cancel = 0x7f0a0027;
		public static final int exit_dia_ok = 0x7f0a0028;
		public static final int fankui_edit = 0x7f0a002a;
		public static final int fankui_edit_layout = 0x7f0a0029;
		public static final int forth_mainactivity = 0x7f0a0054;
		public static final int imageView1 = 0x7f0a0009;
		public static final int imageView2 = 0x7f0a000c;
		public static final int imageView3 = 0x7f0a000f;
		public static final int iv_download_music_icon = 0x7f0a0044;
		public static final int iv_gameyemian_bottom_line = 0x7f0a0005;
		public static final int iv_hasdownload_music_icon = 0x7f0a004b;
		public static final int jxlist = 0x7f0a0042;
		public static final int ll_download_delete = 0x7f0a0031;
		public static final int ll_download_deleteorpause = 0x7f0a002e;
		public static final int ll_download_manager_edit = 0x7f0a002c;
		public static final int ll_download_pause = 0x7f0a002f;
		public static final int ll_download_select = 0x7f0a0033;
		public static final int ll_fenlei = 0x7f0a0003;
		public static final int ll_hasdownload_delete = 0x7f0a003b;
		public static final int ll_hasdownload_manager_edit = 0x7f0a0039;
		public static final int ll_hasdownload_select = 0x7f0a003d;
		public static final int ll_shouye = 0x7f0a0001;
		public static final int loadingImageView = 0x7f0a009f;
		public static final int lv_download = 0x7f0a0037;
		public static final int lv_hasdownload = 0x7f0a0041;
		public static final int main_bottom_control = 0x7f0a0017;
		public static final int main_bottom_count = 0x7f0a0015;
		public static final int main_bottom_list = 0x7f0a0018;
		public static final int main_bottom_nextsong = 0x7f0a0016;
		public static final int main_bottom_player = 0x7f0a0011;
		public static final int main_bottom_right = 0x7f0a0013;
		public static final int main_bottom_songname = 0x7f0a0014;
		public static final int main_down_manager = 0x7f0a0007;
		public static final int main_song_img = 0x7f0a0012;
		public static final int me_layout_fankui = 0x7f0a0051;
		public static final int me_layout_mydown = 0x7f0a004f;
		public static final int me_layout_set = 0x7f0a0050;
		public static final int me_layout_update = 0x7f0a0052;
		public static final int menu_view_id = 0x7f0a0053;
		public static final int notification_close = 0x7f0a005b;

		public static final int notification_control = 0x7f0a005a;
		public static final int notification_imageview = 0x7f0a0055;
		public static final int notification_next = 0x7f0a0059;
		public static final int notify_control_layout = 0x7f0a0058;
		public static final int notify_songclickcount = 0x7f0a0057;
		public static final int notify_songname = 0x7f0a0056;
		public static final int play_pop_item_isplay = 0x7f0a005d;
		public static final int play_pop_item_songname = 0x7f0a005c;
		public static final int player_back = 0x7f0a0065;
		public static final int player_background = 0x7f0a005e;
		public static final int player_control = 0x7f0a0067;
		public static final int player_currenttime = 0x7f0a006a;
		public static final int player_down = 0x7f0a0060;
		public static final int player_iv = 0x7f0a0062;
		public static final int player_last_song = 0x7f0a0066;
		public static final int player_next_song = 0x7f0a0068;
		public static final int player_play_layout = 0x7f0a0064;
		public static final int player_play_model = 0x7f0a005f;
		public static final int player_pop_list_close = 0x7f0a006d;
		public static final int player_pop_list_lv = 0x7f0a006e;
		public static final int player_seekbar = 0x7f0a006b;
		public static final int player_song_list = 0x7f0a0069;
		public static final int player_song_title = 0x7f0a0063;
		public static final int player_title = 0x7f0a0061;
		public static final int player_totaltime = 0x7f0a006c;
		public static final int progressBar_download = 0x7f0a0046;
		public static final int readdownloadbtn = 0x7f0a0022;
		public static final int recom_banner = 0x7f0a0073;
		public static final int recom_banner2 = 0x7f0a0076;
		public static final int recom_down_all = 0x7f0a007b;
		public static final int recom_fenlei_length = 0x7f0a0079;
		public static final int recom_fenlei_name = 0x7f0a0078;
		public static final int recom_iv2 = 0x7f0a0077;
		public static final int recom_layout1 = 0x7f0a007a;
		public static final int recom_lv = 0x7f0a0074;
		public static final int recom_lv2 = 0x7f0a007c;
		public static final int recomfenlei_count = 0x7f0a0071;
		public static final int recomfenlei_iv = 0x7f0a006f;
		public static final int recomfenlei_title = 0x7f0a0070;
		public static final int set_back = 0x7f0a007d;
		public static final int set_close_time = 0x7f0a0082;
		public static final int set_dingshiguanbi = 0x7f0a0081;
		public static final int set_duandianxuting = 0x7f0a0080;
		public static final int set_listen_down = 0x7f0a007f;
		public static final int set_wifi_down = 0x7f0a007e;
		public static final int songlist_back = 0x7f0a008a;
		public static final int songlist_banner = 0x7f0a008e;
		public static final int songlist_bottom_right = 0x7f0a0099;
		public static final int songlist_down_all = 0x7f0a0094;
		public static final int songlist_down_manager = 0x7f0a008c;
		public static final int songlist_scroll = 0x7f0a008d;
		public static final int songlist_fenlei_length = 0x7f0a0092;
		public static final int songlist_fenlei_name = 0x7f0a0091;
		public static final int songlist_item_down = 0x7f0a0088;
		public static final int songlist_item_iv = 0x7f0a0083;
		public static final int songlist_item_mengban = 0x7f0a0084;
		public static final int songlist_item_palycount = 0x7f0a0086;
		public static final int songlist_item_songduration = 0x7f0a0087;
		public static final int songlist_item_songtitle = 0x7f0a0085;
		public static final int songlist_item_text = 0x7f0a0089;
		public static final int songlist_lv = 0x7f0a0096;
		public static final int songlist_player = 0x7f0a0097;
		public static final int songlist_song_bottom_control = 0x7f0a009d;
		public static final int songlist_song_bottom_count = 0x7f0a009b;
		public static final int songlist_song_bottom_nextsong = 0x7f0a009c;
		public static final int songlist_song_bottom_songlist = 0x7f0a009e;
		public static final int songlist_song_bottom_songname = 0x7f0a009a;
		public static final int songlist_song_img = 0x7f0a0098;
		public static final int songlist_title = 0x7f0a008b;
		public static final int songlistact_idd = 0x7f0a0090;
		public static final int songlistact_iv = 0x7f0a008f;
		public static final int songlistlayout1 = 0x7f0a0093;
		public static final int textView1 = 0x7f0a000a;
		public static final int textView2 = 0x7f0a000d;
		public static final int textView3 = 0x7f0a0010;
		public static final int tv_Download_count = 0x7f0a0047;
		public static final int tv_Download_lenth = 0x7f0a0048;
		public static final int tv_Download_musicname = 0x7f0a0045;
		public static final int tv_download_deletecount = 0x7f0a0032;
		public static final int tv_download_pausecount = 0x7f0a0030;
		public static final int tv_downloadtaskcount = 0x7f0a002b;
		public static final int tv_hasDownload_count = 0x7f0a004d;
		public static final int tv_hasDownload_lenth = 0x7f0a004e;
		public static final int tv_hasDownload_musicname = 0x7f0a004c;
		public static final int tv_hasdownload_deletecount = 0x7f0a003c;
		public static final int tv_hasdownloadtaskcount = 0x7f0a0038;
		public static final int tv_title_fenlei = 0x7f0a0004;
		public static final int tv_title_shouye = 0x7f0a0002;
		public static final int yingyongName = 0x7f0a001e;
		public static final int yingyongdownnum = 0x7f0a001f;
		public static final int yingyongintroduce = 0x7f0a0021;

		public static final int yingyongsize = 0x7f0a0020;
		
	}

	public static final class layout {
		public static final int activity_download = 0x7f030000;
		public static final int activity_main = 0x7f030001;
		public static final int allsongitem = 0x7f030002;
		public static final int appcommed_cell = 0x7f030003;
		public static final int dingshi_dia = 0x7f030004;
		public static final int dingshi_item = 0x7f030005;
		public static final int exit_dia = 0x7f030006;
		public static final int fankui = 0x7f030007;
		public static final int fragment_mydownload = 0x7f030008;
		public static final int fragment_myhasdownload = 0x7f030009;
		public static final int jingxuan = 0x7f03000a;
		public static final int layout_downloading = 0x7f03000b;
		public static final int layout_hasdownload = 0x7f03000c;
		public static final int me = 0x7f03000d;

		public static final int menu_view = 0x7f03000e;
		public static final int notification_item = 0x7f03000f;
		public static final int play_pop_item = 0x7f030010;
		public static final int player = 0x7f030011;
		public static final int player_pop_list = 0x7f030012;
		public static final int recomfenlei = 0x7f030013;
		public static final int recommendation = 0x7f030014;
		public static final int set = 0x7f030015;
		public static final int songlist_item = 0x7f030016;
		public static final int songlistact = 0x7f030017;
		public static final int wait_dialog = 0x7f030018;
	}

	public static final class menu {
		public static final int main = 0x7f090000;
	}

	public static final class string {
		public static final int action_settings = 0x7f070002;
		public static final int app_name =        0x7f070001;
		public static final int base_url =        0x7f070007;
		public static final int baseurl =         0x7f070000;
		public static final int category_jingxuan = 0x7f070006;
		public static final int category_me =     0x7f070004;
		public static final int category_tuijian = 0x7f070005;
		public static final int hello_world =     0x7f070003;
		
	}

	public static final class style {
		public static final int AnimBottom =    0x7f080004;
		public static final int AppBaseTheme =  0x7f080000;
		public static final int AppTheme =      0x7f080001;
		public static final int Dialog =        0x7f080006;

		public static final int MyDialogStyleBottom = 0x7f080003;
		public static final int NotificationText =    0x7f080005;
		public static final int NotificationTitle =   0x7f080008;

		public static final int downloadMyCheck = 0x7f080007;
		public static final int main_tab_but_linear = 0x7f080002;
	}

	public static final class styleable {
		public static final int[] RoundedImageView = { android.R.attr.scaleType, 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int RoundedImageView_android_scaleType = 0;

		public static final int RoundedImageView_border_color      = 3;
		public static final int RoundedImageView_border_width      = 2;

		public static final int RoundedImageView_corner_radius     = 1;
		public static final int RoundedImageView_mutate_background = 4;
		public static final int RoundedImageView_oval              = 5;
	}
}
