package com.example.topnewgrid;

public final class R {
    public static final class attr {
        public static final int windowActionBar=0x7f010008;
    }
    public static final class color {
        public static final int activity_bg_color=0x7f0d000c;
        public static final int black=0x7f0d0016;
        public static final int btn_common_text=0x7f0d00b7;
        public static final int category_subscribe_text=0x7f0d0025;
        public static final int category_tab_highlight_bg=0x7f0d0026;
        public static final int category_tab_highlight_dark_bg=0x7f0d0027;
        public static final int category_tab_highlight_text=0x7f0d0028;
        public static final int category_tab_highlight_text_dark=0x7f0d0029;
        public static final int category_tab_text=0x7f0d002a;
        public static final int category_tab_text_dark=0x7f0d002b;
        public static final int default_text=0x7f0d003c;
        public static final int default_text_night=0x7f0d003d;
        public static final int divider=0x7f0d0046;
        public static final int drawer_item_bg=0x7f0d0048;
        public static final int drawer_line_color=0x7f0d0049;
        public static final int subscribe_activity_bg=0x7f0d0082;
        /**          
            Subscribe colors
              
        */
        public static final int subscribe_bg=0x7f0d0083;
        /**          
            Subscribe item disabled colors
              
        */
        public static final int subscribe_item_disabled_bg=0x7f0d0084;
        public static final int subscribe_item_disabled_stroke=0x7f0d0085;
        /**          
            Subscribe item drag colors
              
        */
        public static final int subscribe_item_drag_bg=0x7f0d0086;
        public static final int subscribe_item_drag_stroke=0x7f0d0087;
        /**          
            Subscribe item normal colors
              
        */
        public static final int subscribe_item_normal_bg=0x7f0d0088;
        public static final int subscribe_item_normal_stroke=0x7f0d0089;
        /**          
            Subscribe item pressed colors
              
        */
        public static final int subscribe_item_pressed_bg=0x7f0d008a;
        public static final int subscribe_item_pressed_stroke=0x7f0d008b;
        public static final int subscribe_item_selected_bg=0x7f0d008c;
        public static final int subscribe_item_selected_stroke=0x7f0d008d;
        /**          
            Subscribe other color for night theme
              
        */
        public static final int subscribe_item_selected_stroke_night=0x7f0d008e;
        public static final int subscribe_item_text_color=0x7f0d00b8;
        public static final int subscribe_item_text_color_normal=0x7f0d008f;
        public static final int subscribe_item_text_color_normal_night=0x7f0d0090;
        public static final int subscribe_item_text_color_pressed=0x7f0d0091;
        public static final int subscribe_item_text_color_pressed_night=0x7f0d0092;
        public static final int subscribe_seperate_line=0x7f0d0093;
        public static final int subscribe_tip_text=0x7f0d0094;
        public static final int title_text_color=0x7f0d009e;
        public static final int top_category_bar_background=0x7f0d00a0;
        public static final int transparent=0x7f0d00a1;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090010;
        public static final int activity_vertical_margin=0x7f090046;
        public static final int category_tab_text=0x7f090049;
        public static final int head_size=0x7f09006e;
        public static final int title_bar_height=0x7f090084;
        public static final int top_category_height=0x7f090085;
    }
    public static final class drawable {
        public static final int bg_titlebar=0x7f020083;
        public static final int btn_back=0x7f02008f;
        public static final int btn_back_normal=0x7f020091;
        public static final int btn_back_pressed=0x7f020092;
        public static final int btn_common=0x7f020093;
        public static final int btn_common_disabled=0x7f020094;
        public static final int btn_common_normal=0x7f020095;
        public static final int btn_common_pressed=0x7f020096;
        public static final int channel_new=0x7f02009c;
        public static final int ic_category_expand=0x7f0200f3;
        public static final int ic_category_expand_normal=0x7f0200f4;
        public static final int ic_category_expand_pressed=0x7f0200f5;
        public static final int ic_category_left_edge=0x7f0200f6;
        public static final int ic_category_right_edge=0x7f0200f7;
        public static final int ic_launcher=0x7f0200fc;
        public static final int subscribe_item_bg=0x7f02016c;
        public static final int subscribe_item_text_color_night=0x7f02016d;
        public static final int transparent=0x7f02017c;
    }
    public static final class id {
        public static final int action_settings=0x7f0e030b;
        public static final int category_layout=0x7f0e029c;
        public static final int icon_new=0x7f0e02f3;
        public static final int more_category_text=0x7f0e01de;
        public static final int my_category_text=0x7f0e01d9;
        public static final int my_category_tip_text=0x7f0e01da;
        public static final int otherGridView=0x7f0e01df;
        public static final int rl_subscribe=0x7f0e02f1;
        public static final int root_view=0x7f0e01d7;
        public static final int seperate_line=0x7f0e01db;
        public static final int seperate_line2=0x7f0e01dd;
        public static final int subscribe_main_layout=0x7f0e01d8;
        public static final int text_item=0x7f0e02f2;
        public static final int userGridView=0x7f0e01dc;
    }
    public static final class layout {
        public static final int subscribe_activity=0x7f0300ac;
        public static final int subscribe_category_item=0x7f0300ad;
    }
    public static final class menu {
        public static final int main=0x7f0f0002;
    }
    public static final class string {
        public static final int action_settings=0x7f070024;
        public static final int app_name=0x7f070041;
        /**             
                                    Top category menu item
                        */
        public static final int category_all=0x7f07027a;
        public static final int category_all_my=0x7f07027b;
        public static final int category_car=0x7f07027c;
        public static final int category_digital=0x7f07027d;
        public static final int category_emotion=0x7f07027e;
        public static final int category_entertainment=0x7f07027f;
        public static final int category_essay_joke=0x7f070280;
        public static final int category_essay_saying=0x7f070281;
        public static final int category_finance=0x7f070282;
        public static final int category_fitness=0x7f070283;
        public static final int category_funny=0x7f070284;
        public static final int category_government=0x7f070285;
        public static final int category_graduate=0x7f070286;
        public static final int category_health=0x7f070287;
        public static final int category_hot=0x7f070288;
        public static final int category_image_funny=0x7f070289;
        public static final int category_image_ppmm=0x7f07028a;
        public static final int category_image_wonderful=0x7f07028b;
        public static final int category_marvel=0x7f07028c;
        public static final int category_military=0x7f07028d;
        public static final int category_movie=0x7f07028e;
        public static final int category_news_astrology=0x7f07028f;
        public static final int category_news_baby=0x7f070290;
        public static final int category_news_culture=0x7f070291;
        public static final int category_news_discovery=0x7f070292;
        public static final int category_news_essay=0x7f070293;
        public static final int category_news_fashion=0x7f070294;
        public static final int category_news_food=0x7f070295;
        public static final int category_news_game=0x7f070296;
        public static final int category_news_history=0x7f070297;
        public static final int category_news_home=0x7f070298;
        public static final int category_news_house=0x7f070299;
        public static final int category_news_regimen=0x7f07029a;
        public static final int category_news_story=0x7f07029b;
        public static final int category_news_travel=0x7f07029c;
        public static final int category_positive=0x7f07029d;
        public static final int category_rumor=0x7f07029e;
        public static final int category_society=0x7f07029f;
        public static final int category_sports=0x7f0702a0;
        public static final int category_subscribe=0x7f0702a1;
        public static final int category_tech=0x7f0702a2;
        public static final int category_video=0x7f0702a3;
        public static final int category_world=0x7f0702a4;
        /**          
            Subscribe strings
              
        */
        public static final int drawer_btn_rss=0x7f0702a6;
        public static final int hello_world=0x7f0702a7;
        public static final int subscribe_manager_category_info=0x7f0702ad;
        public static final int subscribe_manager_category_info_2=0x7f0702ae;
        public static final int subscribe_more_category=0x7f0702af;
        public static final int subscribe_my_category=0x7f0702b0;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000b;
        public static final int AppTheme=0x7f0a008d;
        public static final int back_view=0x7f0a0165;
        /**          
            common button defines.
              
            ===================================================================
        */
        public static final int common_button=0x7f0a0169;
        /**          
            Subscribe text view styles
            ===================================================================
              
        */
        public static final int subscribe_flow_layout=0x7f0a017c;
        public static final int subscribe_more_tip_text=0x7f0a017d;
        public static final int subscribe_my_tip_text=0x7f0a017e;
        public static final int subscribe_seperate_line=0x7f0a017f;
        public static final int text_on_button=0x7f0a0180;
        /**          
            Title bar style
            ===================================================================
              
        */
        public static final int title_bar_button=0x7f0a0183;
        public static final int title_bar_style=0x7f0a0184;
        public static final int title_text_style=0x7f0a0185;
    }
}
