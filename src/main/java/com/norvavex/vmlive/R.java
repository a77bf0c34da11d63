package com.norvavex.vmlive;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg2=0x7f020001;
        public static final int border=0x7f020002;
        public static final int bottom_bg=0x7f020003;
        public static final int bottoms=0x7f020004;
        public static final int buy=0x7f020005;
        public static final int buyoff=0x7f020006;
        public static final int facebook_icon=0x7f020007;
        public static final int fb_like=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int loading=0x7f02000a;
        public static final int logo=0x7f02000b;
        public static final int m60075h3au9=0x7f02000c;
        public static final int play=0x7f02000d;
        public static final int radio=0x7f02000e;
        public static final int radioo=0x7f02000f;
        public static final int rounded_corners=0x7f020010;
        public static final int share=0x7f020011;
        public static final int splash=0x7f020012;
        public static final int splash00=0x7f020013;
        public static final int splash01=0x7f020014;
        public static final int splash02=0x7f020015;
        public static final int splash03=0x7f020016;
        public static final int splash04=0x7f020017;
        public static final int splash05=0x7f020018;
        public static final int splash06=0x7f020019;
        public static final int splash07=0x7f02001a;
        public static final int splash08=0x7f02001b;
        public static final int splash09=0x7f02001c;
        public static final int splash10=0x7f02001d;
        public static final int splash_static=0x7f02001e;
        public static final int stop=0x7f02001f;
        public static final int tbg=0x7f020020;
        public static final int topbar=0x7f020021;
        public static final int trailers=0x7f020022;
        public static final int trailerso=0x7f020023;
        public static final int video=0x7f020024;
        public static final int videoo=0x7f020025;
        public static final int vm_launcher=0x7f020026;
        public static final int vm_radio=0x7f020027;
    }
    public static final class id {
        public static final int WebView01=0x7f050017;
        public static final int appView=0x7f050001;
        public static final int buyBtn=0x7f05000a;
        public static final int ctrBtn=0x7f05000b;
        public static final int imgView=0x7f050006;
        public static final int linearLayout1=0x7f050011;
        public static final int linearLayout2=0x7f050013;
        public static final int linearLayout3=0x7f050008;
        public static final int linearLayout4=0x7f05000e;
        public static final int linearLayout5=0x7f050009;
        public static final int shareBtn=0x7f05000c;
        public static final int splashAnim=0x7f050018;
        public static final int splashLayout=0x7f050015;
        public static final int splashView=0x7f050016;
        public static final int tableLayout1=0x7f050002;
        public static final int tableRow1=0x7f050003;
        public static final int tableRow11=0x7f050012;
        public static final int tableRow2=0x7f050005;
        public static final int tableRow22=0x7f050007;
        public static final int tableRow3=0x7f05000d;
        public static final int tableRow33=0x7f050014;
        public static final int tableRow4=0x7f05000f;
        public static final int textView1=0x7f050010;
        public static final int textView2=0x7f050004;
        public static final int webview=0x7f050000;
    }
    public static final class layout {
        public static final int fullwebview=0x7f030000;
        public static final int list_item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main2=0x7f030003;
        public static final int main3=0x7f030004;
        public static final int player=0x7f030005;
        public static final int splash=0x7f030006;
        public static final int web1=0x7f030007;
        public static final int web2=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int go=0x7f040001;
    }
}
