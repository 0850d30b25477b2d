package com.astuetz.viewpager.extensions.sample;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int pstsDividerColor=0x7f0100e2;
        public static final int pstsDividerPadding=0x7f0100e5;
        public static final int pstsIndicatorColor=0x7f0100e0;
        public static final int pstsIndicatorHeight=0x7f0100e3;
        public static final int pstsScrollOffset=0x7f0100e7;
        public static final int pstsShouldExpand=0x7f0100e9;
        public static final int pstsTabBackground=0x7f0100e8;
        public static final int pstsTabPaddingLeftRight=0x7f0100e6;
        public static final int pstsTextAllCaps=0x7f0100ea;
        public static final int pstsUnderlineColor=0x7f0100e1;
        public static final int pstsUnderlineHeight=0x7f0100e4;
    }
    public static final class color {
        public static final int background_tab_pressed=0x7f0d0013;
        public static final int background_window=0x7f0d0015;
        public static final int indicator_color=0x7f0d005b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090010;
        public static final int activity_vertical_margin=0x7f090046;
    }
    public static final class drawable {
        public static final int actionbar_bottom=0x7f02004c;
        public static final int background_card=0x7f020062;
        public static final int background_tab=0x7f020063;
        public static final int background_tabs=0x7f020064;
        public static final int background_tabs_diagonal=0x7f020065;
        public static final int contact=0x7f0200b0;
        public static final int ic_action_user=0x7f0200f1;
        public static final int ic_category_expand=0x7f0200f3;
        public static final int ic_category_expand_normal=0x7f0200f4;
        public static final int ic_category_expand_pressed=0x7f0200f5;
        public static final int ic_launcher=0x7f0200fc;
        public static final int ic_launcher_actionbar=0x7f0200fd;
        public static final int ic_launcher_chrome=0x7f0200fe;
        public static final int ic_launcher_gmail=0x7f0200ff;
        public static final int ic_launcher_gmaps=0x7f020100;
        public static final int ic_launcher_gplus=0x7f020101;
        public static final int tabs_pattern=0x7f020174;
        public static final int tabs_pattern_diagonal=0x7f020175;
    }
    public static final class id {
        public static final int category_layout=0x7f0e029c;
        public static final int center=0x7f0e0020;
        public static final int icon_category=0x7f0e029d;
        public static final int image=0x7f0e003d;
        public static final int pager=0x7f0e018c;
        public static final int tabs=0x7f0e018b;
    }
    public static final class layout {
        public static final int fragment_quick_contact=0x7f030050;
        public static final int scrollarmenu=0x7f0300a5;
    }
    public static final class menu {
        public static final int main=0x7f0f0002;
    }
    public static final class string {
        public static final int action_contact=0x7f070276;
        public static final int app_name=0x7f070041;
    }
    public static final class style {
        public static final int ActionBarStyle=0x7f0a0087;
        public static final int AppBaseTheme=0x7f0a000b;
        public static final int AppTheme=0x7f0a008d;
    }
    public static final class styleable {
        public static final int[] PagerSlidingTabStrip={
                0x7f0100e0, 0x7f0100e1, 0x7f0100e2, 0x7f0100e3,
                0x7f0100e4, 0x7f0100e5, 0x7f0100e6, 0x7f0100e7,
                0x7f0100e8, 0x7f0100e9, 0x7f0100ea
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor=2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding=5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor=0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight=3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset=7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand=9;
        public static final int PagerSlidingTabStrip_pstsTabBackground=8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps=10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor=1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight=4;
    }
}
