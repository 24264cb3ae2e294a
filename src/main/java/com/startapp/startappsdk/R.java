package com.startapp.startappsdk;

public final class R {
	private R() {};
	public static final class id {
		public static int io_start_banner_photo = 0x7f0a038e;
		public static int io_start_banner_title = 0x7f0a0390;
		public static int io_start_banner_description = 0x7f0a038c;
		public static int io_start_banner_rating = 0x7f0a038f;
		public static int io_start_banner_download = 0x7f0a038d;
		public static int io_start_fullscreen_main = 0x7f0a0392;
		public static int io_start_fullscreen_info = 0x7f0a0391;
		public static int io_start_video_main = 0x7f0a03a1;
		public static int io_start_video_view = 0x7f0a03a2;
		public static int io_start_list3d_photo = 0x7f0a0396;
		public static int io_start_list3d_title = 0x7f0a0398;
		public static int io_start_list3d_description = 0x7f0a0394;
		public static int io_start_list3d_rating = 0x7f0a0397;
		public static int io_start_list3d_download = 0x7f0a0395;
		public static int io_start_list3d_close = 0x7f0a0393;
		public static int io_start_navigation_bar = 0x7f0a0399;
		public static int io_start_navigation_bar_back = 0x7f0a039a;
		public static int io_start_navigation_bar_forward = 0x7f0a039d;
		public static int io_start_navigation_bar_close = 0x7f0a039b;
		public static int io_start_navigation_bar_external = 0x7f0a039c;
		public static int io_start_navigation_bar_title = 0x7f0a039f;
		public static int io_start_navigation_bar_title_url = 0x7f0a03a0;
		public static int io_start_navigation_bar_progress = 0x7f0a039e;

		private id() {}
	}
}
