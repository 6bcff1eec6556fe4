package com.solnodor.zxing;

public final class R {
    public static final class drawable {
        public static final int sr_zxing_close_btn = 2130837637;
        public static final int sr_zxing_code_line = 2130837638;
    }
    public static final class raw {
        public static final int sr_zxing_beep = 2131099648;
    }
    public static final class id {
        public static final int decode=2131361792;
		public static final int decode_failed=2131361793;
		public static final int decode_succeeded=2131361794;
		public static final int launch_product_query=2131361796;
		public static final int quit=2131361797;
		public static final int restart_preview=2131361798;
		public static final int return_scan_result=2131361799;
		public static final int id_plugin_header_back_btn=2131362016;
		public static final int btn_back=2131362017;
		public static final int id_plugin_header_title_text=2131362018;
		public static final int preview_view=2131362019;
		public static final int viewfinder_view=2131362020;
    }
    public static final class layout {
        public static final int sr_zxing_capture = 2130903144;
    }
}
