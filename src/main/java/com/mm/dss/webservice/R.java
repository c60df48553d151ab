package com.mm.dss.webservice;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int roboguice_modules=0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int button1=0x7f0b01c5;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000e;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int action_settings=0x7f080001;
        public static final int hello_world=0x7f080002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
