package com.jakewharton.android.viewpagerindicator;

public final class R {
	public static final class attr {
		public static final int centered = 2130771974;
		public static final int circlePageIndicatorStyle = 2130772006;
		public static final int clipPadding = 2130771994;
		public static final int fillColor = 2130771975;
		public static final int footerColor = 2130771995;
		public static final int footerIndicatorHeight = 2130771998;
		public static final int footerIndicatorStyle = 2130771997;
		public static final int footerIndicatorUnderlinePadding = 2130771999;
		public static final int footerLineHeight = 2130771996;
		public static final int footerPadding = 2130772000;
		public static final int radius = 2130771976;
		public static final int selectedBold = 2130772002;
		public static final int selectedColor = 2130772001;
		public static final int snap = 2130771977;
		public static final int strokeColor = 2130771978;
		public static final int strokeWidth = 2130771979;
		public static final int textColor = 2130772003;
		public static final int textSize = 2130772004;
		public static final int titlePadding = 2130772005;
		public static final int titlePageIndicatorStyle = 2130772007;
	}
	public static final class bool {
		public static final int default_circle_indicator_centered = 2131034112;
		public static final int default_circle_indicator_snap = 2131034113;
		public static final int default_title_indicator_selected_bold = 2131034114;
	}
	public static final class color {
		public static final int default_circle_indicator_fill_color = 2131099656;
		public static final int default_circle_indicator_stroke_color = 2131099657;
		public static final int default_title_indicator_footer_color = 2131099658;
		public static final int default_title_indicator_selected_color = 2131099659;
		public static final int default_title_indicator_text_color = 2131099660;
	}
	public static final class dimen {
		public static final int default_circle_indicator_radius = 2131165184;
		public static final int default_circle_indicator_stroke_width = 2131165185;
		public static final int default_title_indicator_clip_padding = 2131165186;
		public static final int default_title_indicator_footer_indicator_height = 2131165187;
		public static final int default_title_indicator_footer_indicator_underline_padding = 2131165188;
		public static final int default_title_indicator_footer_line_height = 2131165189;
		public static final int default_title_indicator_footer_padding = 2131165190;
		public static final int default_title_indicator_text_size = 2131165191;
		public static final int default_title_indicator_title_padding = 2131165192;
	}
	public static final class drawable {
		public static final int icon = 2130837549;
	}
	public static final class id {
		public static final int none = 2131230722;
		public static final int triangle = 2131230723;
		public static final int underline = 2131230724;
	}
	public static final class integer {
		public static final int default_title_indicator_footer_indicator_style = 2131296256;
	}
	public static final class layout {
		public static final int main = 2130903047;
	}
	public static final class string {
		public static final int app_name = 2131361803;
		public static final int hello = 2131361826;
	}
	public static final class style {
		public static final int Theme_PageIndicatorDefaults = 2131427341;
		public static final int Widget_CirclePageIndicator = 2131427342;
		public static final int Widget_TitlePageIndicator = 2131427343;
	}
	public static final class styleable {
		public static final int[] CirclePageIndicator = { 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
		public static final int CirclePageIndicator_centered = 0;
		public static final int CirclePageIndicator_fillColor = 1;
		public static final int CirclePageIndicator_radius = 2;
		public static final int CirclePageIndicator_snap = 3;
		public static final int CirclePageIndicator_strokeColor = 4;
		public static final int CirclePageIndicator_strokeWidth = 5;
		public static final int[] TitlePageIndicator = { 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025 };
		public static final int TitlePageIndicator_clipPadding = 0;
		public static final int TitlePageIndicator_footerColor = 1;
		public static final int TitlePageIndicator_footerIndicatorHeight = 4;
		public static final int TitlePageIndicator_footerIndicatorStyle = 3;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
		public static final int TitlePageIndicator_footerLineHeight = 2;
		public static final int TitlePageIndicator_footerPadding = 6;
		public static final int TitlePageIndicator_selectedBold = 8;
		public static final int TitlePageIndicator_selectedColor = 7;
		public static final int TitlePageIndicator_textColor = 9;
		public static final int TitlePageIndicator_textSize = 10;
		public static final int TitlePageIndicator_titlePadding = 11;
		public static final int[] ViewPagerIndicator = { 0x7f010026, 0x7f010027 };
		public static final int ViewPagerIndicator_circlePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_titlePageIndicatorStyle = 1;
	}
}
