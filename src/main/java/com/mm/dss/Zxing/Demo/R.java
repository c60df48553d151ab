package com.mm.dss.Zxing.Demo;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020039;
    }
    public static final class layout {
        public static final int main=0x7f03004a;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int hello=0x7f080003;
    }
    public static final class id {
        public static final int auto_focus=0x7f0b0000;
        public static final int decode=0x7f0b0001;
        public static final int decode_failed=0x7f0b0002;
        public static final int decode_succeeded=0x7f0b0003;
        public static final int encode_failed=0x7f0b0004;
        public static final int encode_succeeded=0x7f0b0005;
        public static final int launch_product_query=0x7f0b0006;
        public static final int quit=0x7f0b0007;
        public static final int restart_preview=0x7f0b0008;
        public static final int return_scan_result=0x7f0b0009;
        public static final int search_book_contents_failed=0x7f0b000a;
        public static final int search_book_contents_succeeded=0x7f0b000b;
        public static final int txtResult=0x7f0b0155;
        public static final int viewfinder_view=0x7f0b0154;
        public static final int preview_view=0x7f0b0153;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class color {
        public static final int contents_text=0x7f0a0000;
        public static final int encode_view=0x7f0a0001;
        public static final int help_button_view=0x7f0a0002;
        public static final int help_view=0x7f0a0003;
        public static final int possible_result_points=0x7f0a0004;
        public static final int result_image_border=0x7f0a0005;
        public static final int result_minor_text=0x7f0a0006;
        public static final int result_points=0x7f0a0007;
        public static final int result_text=0x7f0a0008;
        public static final int result_view=0x7f0a0009;
        public static final int sbc_header_text=0x7f0a000a;
        public static final int sbc_header_view=0x7f0a000b;
        public static final int sbc_layout_view=0x7f0a000d;
        public static final int sbc_list_item=0x7f0a000c;
        public static final int sbc_page_number_text=0x7f0a000e;
        public static final int sbc_snippet_text=0x7f0a000f;
        public static final int share_text=0x7f0a0010;
        public static final int share_view=0x7f0a0011;
        public static final int status_text=0x7f0a0013;
        public static final int status_view=0x7f0a0012;
        public static final int transparent=0x7f0a0014;
        public static final int viewfinder_frame=0x7f0a0015;
        public static final int viewfinder_laser=0x7f0a0016;
        public static final int viewfinder_mask=0x7f0a0017;
        
    }
}
