package com.elvaren.android.imageindicator;

public final class R {
	public static final class layout {
		public static final int image_indicator_layout = 2131361861;
	}

	public static final class id {
		public static final int image_indicater_layout = 2131230872;
		public static final int left_button = 2131230892;
		public static final int right_button = 2131230981;
		public static final int view_pager = 2131231082;
	}

	public static final class drawable {
		public static final int image_indicator_arrow_left = 2131165322;
		public static final int image_indicator_arrow_left_focus = 2131165323;
		public static final int image_indicator_arrow_left_selector = 2131165324;
		public static final int image_indicator_arrow_right = 2131165325;
		public static final int image_indicator_arrow_right_focus = 2131165326;
		public static final int image_indicator_arrow_right_selector = 2131165327;

		public static final int image_indicator_dot = 2131165328;
		public static final int image_indicator_dot_focus = 2131165329;

	}
	
}
