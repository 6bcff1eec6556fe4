package com.selsanor.pz;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f02002d;
		public static final int loading_icon=0x7f020051;
	}

	public static final class string {
		public static final int app_name = 0x7f0c0009;
		public static final int init_server_url = 0x7f0c0020;
	}
}
