package com.nordedor.webchat;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int button_text=0x7f050003;
        public static final int tabDark=0x7f050001;
        public static final int tabMedium=0x7f050000;
        public static final int tabTransparent=0x7f050002;
    }
    public static final class dimen {
        public static final int corner_radius=0x7f060000;
        public static final int tab_space=0x7f060002;
        public static final int tab_space_bottom_line=0x7f060004;
        public static final int tab_space_plus1=0x7f060003;
        public static final int tab_space_top=0x7f060001;
        public static final int tab_space_unselected_top=0x7f060005;
    }
    public static final class drawable {
        public static final int app_background=0x7f020000;
        public static final int arrow=0x7f020001;
        public static final int arrow1=0x7f020002;
        public static final int badge_ifaux=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int bgorange=0x7f020005;
        public static final int braman=0x7f020006;
        public static final int btn_black=0x7f020007;
        public static final int btn_red=0x7f020008;
        public static final int bubble=0x7f020009;
        public static final int cloudlogo=0x7f02000a;
        public static final int home_def=0x7f02000b;
        public static final int home_normal=0x7f02000c;
        public static final int home_selected=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int ic_menu_dialog=0x7f02000f;
        public static final int ic_menu_dialog_press=0x7f020010;
        public static final int ic_menu_globe=0x7f020011;
        public static final int ic_menu_globe_press=0x7f020012;
        public static final int ic_menu_settings=0x7f020013;
        public static final int ic_menu_settings_press=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int imgconversation=0x7f020016;
        public static final int logo=0x7f020017;
        public static final int logo1=0x7f020018;
        public static final int logo3=0x7f020019;
        public static final int logocloud=0x7f02001a;
        public static final int menu_dialog=0x7f02001b;
        public static final int menu_globe=0x7f02001c;
        public static final int menu_settings=0x7f02001d;
        public static final int monitoring=0x7f02001e;
        public static final int oi=0x7f02001f;
        public static final int repeat_bg=0x7f020020;
        public static final int repeat_bg_blue=0x7f020021;
        public static final int repeat_bg_orange=0x7f020022;
        public static final int repeat_blue=0x7f020023;
        public static final int repeat_orange=0x7f020024;
        public static final int search_normal=0x7f020025;
        public static final int search_selected=0x7f020026;
        public static final int support=0x7f020027;
        public static final int tab_chatcenter=0x7f020028;
        public static final int tab_chatlist=0x7f020029;
        public static final int tab_focus=0x7f02002a;
        public static final int tab_indicator=0x7f02002b;
        public static final int tab_logout=0x7f02002c;
        public static final int tab_press=0x7f02002d;
        public static final int tab_selected=0x7f02002e;
        public static final int tab_unselected=0x7f02002f;
        public static final int teste=0x7f020030;
        public static final int teste2=0x7f020031;
        public static final int visitor=0x7f020032;
        public static final int visitorchat=0x7f020033;
    }
    public static final class id {
        public static final int ListItemView=0x7f090006;
        public static final int ListViewId=0x7f090013;
        public static final int ListViewMessage=0x7f09001b;
        public static final int aguardandoAtendimento=0x7f09000f;
        public static final int arrow=0x7f09000b;
        public static final int atendimento=0x7f09000a;
        public static final int avatar=0x7f090007;
        public static final int btnFinalizar=0x7f090011;
        public static final int btnLogin=0x7f090003;
        public static final int btnLogout=0x7f090004;
        public static final int btnProsseguir=0x7f090023;
        public static final int btnPushKey=0x7f09001f;
        public static final int btnSend=0x7f090015;
        public static final int btnVoltar=0x7f090010;
        public static final int etLogin=0x7f090018;
        public static final int etMessage=0x7f090014;
        public static final int etSenha=0x7f090019;
        public static final int etSiteId=0x7f090017;
        public static final int footer=0x7f09001c;
        public static final int header=0x7f090000;
        public static final int hora=0x7f09000d;
        public static final int icon=0x7f090020;
        public static final int imageView1=0x7f090001;
        public static final int linearLayout1=0x7f09001d;
        public static final int progressBar1=0x7f09001e;
        public static final int referer=0x7f090009;
        public static final int tVTitle=0x7f090002;
        public static final int textView1=0x7f090016;
        public static final int title=0x7f090021;
        public static final int token=0x7f09000e;
        public static final int tvAbout=0x7f090005;
        public static final int tvListChat=0x7f090012;
        public static final int tvPushKey=0x7f090022;
        public static final int tvVersion=0x7f09001a;
        public static final int username=0x7f090008;
        public static final int visitorImageOrange=0x7f09000c;
    }
    public static final class layout {
        public static final int configuration=0x7f030000;
        public static final int dataview=0x7f030001;
        public static final int footer_repeat=0x7f030002;
        public static final int header_gradient=0x7f030003;
        public static final int itemchatlist=0x7f030004;
        public static final int itemmessaginglist=0x7f030005;
        public static final int itemvisitorlist=0x7f030006;
        public static final int listchat=0x7f030007;
        public static final int listvisitors=0x7f030008;
        public static final int login=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int messaging=0x7f03000b;
        public static final int monitoring=0x7f03000c;
        public static final int tab_indicator=0x7f03000d;
        public static final int welcome=0x7f03000e;
    }
    public static final class raw {
        public static final int dindon=0x7f040000;
    }
    public static final class string {
        public static final int already_registered=0x7f070004;
        public static final int app_name=0x7f070001;
        public static final int error_config=0x7f070003;
        public static final int gcm_deleted=0x7f07000a;
        public static final int gcm_error=0x7f070008;
        public static final int gcm_message=0x7f070007;
        public static final int gcm_recoverable_error=0x7f070009;
        public static final int gcm_registered=0x7f070005;
        public static final int gcm_unregistered=0x7f070006;
        public static final int hello=0x7f070000;
        public static final int options_clear=0x7f070012;
        public static final int options_exit=0x7f070013;
        public static final int options_register=0x7f070010;
        public static final int options_unregister=0x7f070011;
        public static final int server_register_error=0x7f07000e;
        public static final int server_registered=0x7f07000c;
        public static final int server_registering=0x7f07000b;
        public static final int server_unregister_error=0x7f07000f;
        public static final int server_unregistered=0x7f07000d;
        public static final int welcome=0x7f070002;
    }
    public static final class style {
        public static final int app_theme=0x7f080000;
    }
}
