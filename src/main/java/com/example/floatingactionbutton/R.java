package com.example.floatingactionbutton;

public final class R {
    public static final class attr {
        public static final int fab_addButtonColorNormal=0x7f0100b1;
        public static final int fab_addButtonColorPressed=0x7f0100b0;
        public static final int fab_addButtonPlusIconColor=0x7f0100b3;
        public static final int fab_addButtonSize=0x7f0100b2;
        public static final int fab_addButtonStrokeVisible=0x7f0100b4;
        public static final int fab_colorDisabled=0x7f0100aa;
        public static final int fab_colorNormal=0x7f0100ab;
        public static final int fab_colorPressed=0x7f0100a9;
        public static final int fab_expandDirection=0x7f0100b7;
        public static final int fab_icon=0x7f0100ac;
        public static final int fab_labelStyle=0x7f0100b5;
        public static final int fab_labelsPosition=0x7f0100b6;
        public static final int fab_plusIconColor=0x7f010024;
        public static final int fab_size=0x7f0100ad;
        public static final int fab_stroke_visible=0x7f0100af;
        public static final int fab_title=0x7f0100ae;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090010;
        public static final int activity_vertical_margin=0x7f090046;
        public static final int fab_actions_spacing=0x7f09005a;
        public static final int fab_icon_size=0x7f09005b;
        public static final int fab_labels_margin=0x7f09005c;
        public static final int fab_plus_icon_size=0x7f09005d;
        public static final int fab_plus_icon_stroke=0x7f09005e;
        public static final int fab_shadow_offset=0x7f09005f;
        public static final int fab_shadow_radius=0x7f090060;
        public static final int fab_size_mini=0x7f090061;
        public static final int fab_size_normal=0x7f090062;
        public static final int fab_stroke_width=0x7f090063;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000b;
        public static final int AppTheme=0x7f0a008d;
        public static final int Theme=0x7f0a0102;
        /**          
        			Styles for menu labels. Change font style or text color here.
              
        		*/
        public static final int menu_labels_style=0x7f0a0171;
        public static final int theme_textview_style=0x7f0a0181;
    }
    public static final class color {
        public static final int background=0x7f0d000e;
        public static final int black_semi_transparent=0x7f0d0019;
        public static final int blue_semi_transparent=0x7f0d001a;
        public static final int blue_semi_transparent_pressed=0x7f0d001b;
        public static final int half_black=0x7f0d0053;
        public static final int pink=0x7f0d006f;
        public static final int pink_pressed=0x7f0d0070;
        public static final int white=0x7f0d00ab;
        public static final int white_pressed=0x7f0d00ac;
    }
    public static final class drawable {
        public static final int fab_bg_mini=0x7f0200da;
        public static final int fab_bg_normal=0x7f0200db;
        public static final int fab_label_background=0x7f0200dc;
        public static final int ic_fab_star=0x7f0200fa;
        public static final int ic_launcher=0x7f0200fc;
    }
    public static final class id {
        public static final int action_a=0x7f0e0182;
        public static final int action_b=0x7f0e0183;
        public static final int action_settings=0x7f0e030b;
        public static final int button_gone=0x7f0e0186;
        public static final int button_remove=0x7f0e0185;
        public static final int container=0x7f0e0127;
        public static final int down=0x7f0e001f;
        /**         
        			Menu button id
        		*/
        public static final int fab_expand_menu_button=0x7f0e0004;
        /**         
                                    Label of the FAB button
        			*/
        public static final int fab_label=0x7f0e0005;
        public static final int mini=0x7f0e001c;
        public static final int normal=0x7f0e000d;
        public static final int multiple_actions=0x7f0e0181;
        public static final int multiple_actions_down=0x7f0e0184;
        public static final int multiple_actions_left=0x7f0e0187;
        public static final int normal_plus=0x7f0e0180;
        public static final int pink_icon=0x7f0e017d;
        public static final int semi_transparent=0x7f0e017e;
        public static final int setter=0x7f0e017f;
        public static final int setter_drawable=0x7f0e0188;
        public static final int left=0x7f0e001d;
        public static final int right=0x7f0e001e;
        public static final int up=0x7f0e000b;
    }
    public static final class string {
        public static final int action_settings=0x7f070024;
        public static final int app_name=0x7f070041;
        public static final int hello_world=0x7f0702a7;
    }
    public static final class layout {
        public static final int activity_main=0x7f030031;
        public static final int fragment_main=0x7f03004e;
    }
    public static final class menu {
        public static final int main=0x7f0f0002;
    }
    public static final class styleable {
        public static final int[] AddFloatingActionButton={
                0x7f010024
        };
        public static final int FloatingActionButton[]={
                0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af
        };
        public static final int FloatingActionsMenu[]={
                0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7
        };
        public static final int AddFloatingActionButton_fab_plusIconColor=0;
        public static final int FloatingActionsMenu_fab_addButtonColorNormal=1;
        public static final int FloatingActionsMenu_fab_addButtonColorPressed=0;
        public static final int FloatingActionsMenu_fab_addButtonPlusIconColor=3;
        public static final int FloatingActionsMenu_fab_addButtonSize=2;
        public static final int FloatingActionsMenu_fab_addButtonStrokeVisible=4;
        public static final int FloatingActionsMenu_fab_expandDirection=7;
        public static final int FloatingActionsMenu_fab_labelStyle=5;
        public static final int FloatingActionsMenu_fab_labelsPosition=6;
        public static final int FloatingActionButton_fab_colorDisabled=1;
        public static final int FloatingActionButton_fab_colorNormal=2;
        public static final int FloatingActionButton_fab_colorPressed=0;
        public static final int FloatingActionButton_fab_icon=3;
        public static final int FloatingActionButton_fab_size=4;
        public static final int FloatingActionButton_fab_stroke_visible=6;
        public static final int FloatingActionButton_fab_title=5;
    }
}
