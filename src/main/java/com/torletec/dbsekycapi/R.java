package com.torletec.dbsekycapi;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int blue_border = 2131099682;
        public static int colorBlack = 2131099700;
        public static int colorBlue = 2131099701;
        public static int colorButtonDisable = 2131099703;
        public static int colorButtonEnabled = 2131099704;
        public static int colorPrimary = 2131099727;
        public static int colorRed = 2131099729;
        public static int colorWhite = 2131099740;
        public static int colorYelow = 2131099741;
        public static int gray = 2131099823;
        public static int hint = 2131099828;
        public static int light_blue = 2131099830;
        public static int light_gray = 2131099831;
        public static int red = 2131100511;
        public static int success = 2131100525;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int corner = 2131165281;
        public static int margin = 2131165754;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int aadhaar_logo = 2131230789;
        public static int account_circle_24px = 2131230869;
        public static int arrow_drop_down_24px = 2131230870;
        public static int baseline_arrow_back_ios_new_24 = 2131230875;
        public static int baseline_check_circle_outline_24 = 2131230876;
        public static int baseline_error_outline_24 = 2131230877;
        public static int baseline_remove_red_eye_24 = 2131230878;
        public static int baseline_warning_24 = 2131230879;
        public static int blue_stroke_bg = 2131230882;
        public static int button_bg = 2131230891;
        public static int checkbox_visibility_selector = 2131230892;
        public static int custom_loader = 2131230913;
        public static int cvl_logo = 2131230914;
        public static int device_bg = 2131230944;
        public static int torvenor = 2131230945;
        public static int editext_bg = 2131230950;
        public static int face = 2131230951;
        public static int fingerprint = 2131230953;
        public static int fingerprint_24px = 2131230954;
        public static int g_translate = 2131230955;
        public static int g_translate_24px = 2131230956;
        public static int gradiant_bg = 2131230959;
        public static int ic_arrow = 2131230960;
        public static int ic_button_arrow_white = 2131230967;
        public static int ic_launcher_background = 2131230982;
        public static int ic_launcher_foreground = 2131230983;
        public static int line = 2131231016;
        public static int loader = 2131231017;
        public static int round_bg = 2131231114;
        public static int rounded_bottom_bg = 2131231115;
        public static int scanner_bg = 2131231116;
        public static int scroll_view = 2131231117;
        public static int scroll_view_thumb = 2131231118;
        public static int spinner = 2131231120;
        public static int spinner_bg = 2131231121;
        public static int square_bg = 2131231122;
        public static int visibility_24px = 2131231130;
        public static int visibility_off_24px = 2131231131;
    }

    public static final class font {
        private font() {
        }

        public static int lato_bold = 2131296256;
        public static int lato_light = 2131296257;
        public static int lato_regular = 2131296258;
        public static int lato_thin = 2131296259;
    }

    public static final class id {
        private id() {
        }

        public static int aadhaarLayout = 2131361809;
        public static int authType = 2131361899;
        public static int biometricLayout = 2131361914;
        public static int bottomLayout = 2131361917;
        public static int btnCancel = 2131361927;
        public static int btnCapture = 2131361928;
        public static int btnInstall = 2131361929;
        public static int btnLanguage = 2131361930;
        public static int cbConsent = 2131361961;
        public static int cbPassword = 2131361962;
        public static int clientLogo = 2131361978;
        public static int consentLayout = 2131361989;
        public static int constraintLayout = 2131361992;
        public static int deviceLayout = 2131362057;
        public static int edAadhaarNo = 2131362090;
        public static int gTranslate = 2131362137;
        public static int guideBegin = 2131362148;
        public static int guideBegin1 = 2131362149;
        public static int guideEnd = 2131362150;
        public static int guideEnd1 = 2131362151;
        public static int guideLast = 2131362152;
        public static int guideStart = 2131362153;
        public static int imageView = 2131362179;
        public static int imageView2 = 2131362180;
        public static int imageView3 = 2131362181;
        public static int imgDeviceStatus = 2131362183;
        public static int inputLayout = 2131362196;
        public static int lineBackground = 2131362235;
        public static int loader1 = 2131362253;
        public static int loader2 = 2131362254;
        public static int loader3 = 2131362255;
        public static int loader4 = 2131362256;
        public static int loaderLayout = 2131362257;
        public static int pgBar = 2131362419;
        public static int rcvRdlist = 2131362440;
        public static int rdServiceIcon = 2131362441;
        public static int rdServiceName = 2131362442;
        public static int rootLayout = 2131362476;
        public static int scan = 2131362485;
        public static int scannerLayout = 2131362486;
        public static int selectedLang = 2131362507;
        public static int termsBackground = 2131362572;
        public static int timestamp = 2131362601;
        public static int toolBar = 2131362606;
        public static int topHeader = 2131362613;
        public static int txnId = 2131362670;
        public static int txtAuthType = 2131362671;
        public static int txtBackInstruction = 2131362672;
        public static int txtChooseRdApp = 2131362673;
        public static int txtConsent = 2131362674;
        public static int txtDeviceName = 2131362675;
        public static int txtDeviceStatus = 2131362676;
        public static int txtFaceRdOption = 2131362677;
        public static int txtHint = 2131362678;
        public static int txtNavigatingHint = 2131362679;
        public static int txtProgressTitle = 2131362680;
        public static int txtRdAppRequired = 2131362681;
        public static int txtRdInstruction = 2131362682;
        public static int txtTermsCondition = 2131362683;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_esign_layout = 2131558435;
        public static int esign_bottom_dialog = 2131558486;
        public static int rd_service_bottom_sheet_dialog = 2131558579;
        public static int rd_service_installed_list_layout = 2131558580;
        public static int rd_service_list_bottom_dialog = 2131558581;
        public static int toolbar = 2131558589;
    }

    public static final class string {
        private string() {
        }

        public static int adhar_hint = 2132017182;
        public static int app_name = 2132017185;
        public static int back_instruction = 2132017187;
        public static int bio_auth = 2132017189;
        public static int capture_fingerprint = 2132017208;
        public static int capture_iris = 2132017209;
        public static int choose_an_rd_service_app = 2132017251;
        public static int choose_face_rd_app = 2132017252;
        public static int cvl_esign_consent = 2132017290;
        public static int cvl_t_c = 2132017291;
        public static int cvl_terms_condition = 2132017292;
        public static int device_connected = 2132017293;
        public static int device_not_connected = 2132017295;
        public static int torvenor_instruction = 2132017301;
        public static int enter_aadhaar_number_here = 2132017307;
        public static int face_auth = 2132017317;
        public static int face_instruction = 2132017318;
        public static int face_rd_instruction = 2132017319;
        public static int fingerprint_authentication = 2132017321;
        public static int install_now = 2132017333;
        public static int internal_err_occurred = 2132017334;
        public static int invalid_aadhaar_no = 2132017335;
        public static int io_exception = 2132017336;
        public static int iris_auth = 2132017337;
        public static int iris_service_instruction = 2132017338;
        public static int null_data = 2132017459;
        public static int rd_service_app_required = 2132017484;
        public static int rd_service_instruction = 2132017485;
        public static int select_consent = 2132017503;
        public static int text_cancel = 2132017525;
        public static int uable_to_get_piddata = 2132017590;
        public static int unable_serialize_response_xml = 2132017591;
        public static int unable_to_serialize__xml = 2132017598;
        public static int user_Cancel = 2132017601;
        public static int verify_your_face = 2132017606;
        public static int verifying_eye = 2132017607;
        public static int verifying_face = 2132017608;
        public static int verifying_fingerprint = 2132017609;
        public static int xml_type = 2132017618;
    }

    public static final class style {
        private style() {
        }

        public static int BottomSheetDialogTheme = 2132082980;
        public static int BottomSheetStyle = 2132082981;
        public static int EkycApi_AppTheme = 2132082997;
    }
}
