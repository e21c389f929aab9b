package in.torvenor.digiocamerakit;

public final class R {
  private R() {}

  public static final class anim {
    public static int slide_in_bottom = 0x7f010039;

    public static int slide_out_bottom = 0x7f01003a;

    private anim() {}
  }

  public static final class color {
    public static int d_capture_button_text_color = 0x7f06006d;

    public static int d_torvenor_c_blue = 0x7f06006e;

    public static int d_torvenor_c_orange = 0x7f06006f;

    public static int d_torvenor_white_c = 0x7f060070;

    public static int d_rounded_background_light_peach = 0x7f060071;

    public static int d_rounded_background_light_peach_modal = 0x7f060072;

    public static int d_text_color_primary = 0x7f060073;

    public static int translucent_permission = 0x7f06037c;

    private color() {}
  }

  public static final class drawable {
    public static int bg_capture_button = 0x7f0800a0;

    public static int d_bg_capture_button_selector = 0x7f0800c3;

    public static int d_bg_glass_button = 0x7f0800c4;

    public static int d_bg_glass_button_disabled = 0x7f0800c5;

    public static int d_bg_read_instructions_button = 0x7f0800c6;

    public static int d_bg_tooltip_box = 0x7f0800c7;

    public static int d_torvenor_logo_ = 0x7f0800c8;

    public static int d_ic_back = 0x7f0800c9;

    public static int d_ic_bullet_point = 0x7f0800ca;

    public static int d_ic_cam_toggle = 0x7f0800cb;

    public static int d_ic_camera = 0x7f0800cc;

    public static int d_ic_close = 0x7f0800cd;

    public static int d_ic_error = 0x7f0800ce;

    public static int d_ic_error_triangle = 0x7f0800cf;

    public static int d_ic_face_capture = 0x7f0800d0;

    public static int d_ic_flip = 0x7f0800d1;

    public static int d_ic_shield = 0x7f0800d2;

    public static int d_instruction1 = 0x7f0800d3;

    public static int d_instruction2 = 0x7f0800d4;

    public static int d_instruction3 = 0x7f0800d5;

    public static int d_instruction4 = 0x7f0800d6;

    public static int d_rect_white = 0x7f0800d7;

    public static int d_rounded_background_torvenor_blue = 0x7f0800d8;

    public static int d_rounded_background_light_peach = 0x7f0800d9;

    public static int d_tooltip_arrow = 0x7f0800da;

    public static int ic_drop_down = 0x7f080102;

    public static int ic_drop_up = 0x7f080103;

    public static int ic_pause = 0x7f080112;

    public static int ic_play_arrow = 0x7f080114;

    public static int ic_take_video = 0x7f08011b;

    public static int stop_shape_button = 0x7f080193;

    private drawable() {}
  }

  public static final class id {
    public static int bottom_sheet_instructions = 0x7f0a0080;

    public static int bottom_sheet_instructions_video = 0x7f0a0081;

    public static int bottom_sheet_permission_denied = 0x7f0a0082;

    public static int btn_error_retake = 0x7f0a008f;

    public static int btn_go_to_settings = 0x7f0a0090;

    public static int camera_view = 0x7f0a009e;

    public static int capture_selfie_inst_text = 0x7f0a00a0;

    public static int capture_selfie_instruction = 0x7f0a00a1;

    public static int cardPreview = 0x7f0a00a3;

    public static int card_error_retake = 0x7f0a00a4;

    public static int card_submit_retake = 0x7f0a00a5;

    public static int card_submit_retake1 = 0x7f0a00a6;

    public static int chronometer = 0x7f0a00b6;

    public static int circleOverlay = 0x7f0a00b7;

    public static int d_btn_capture = 0x7f0a00dd;

    public static int d_btn_capture_card = 0x7f0a00de;

    public static int d_btn_close = 0x7f0a00df;

    public static int d_btn_close_video = 0x7f0a00e0;

    public static int d_btn_record = 0x7f0a00e1;

    public static int d_btn_stopVideo = 0x7f0a00e2;

    public static int d_btn_switch_camera = 0x7f0a00e3;

    public static int d_btn_switch_camera_card = 0x7f0a00e4;

    public static int d_btn_switch_video = 0x7f0a00e5;

    public static int d_capture_image_layout = 0x7f0a00e6;

    public static int d_corporate_logo = 0x7f0a00e7;

    public static int d_cutoutOverlay = 0x7f0a00e8;

    public static int d_fr_reTake = 0x7f0a00e9;

    public static int d_fr_reTake1 = 0x7f0a00ea;

    public static int d_fr_submit = 0x7f0a00eb;

    public static int d_fr_submit1 = 0x7f0a00ec;

    public static int d_lnr_ade_light = 0x7f0a00ed;

    public static int d_loader_animation = 0x7f0a00ee;

    public static int d_main = 0x7f0a00f0;

    public static int d_main_tooltip = 0x7f0a00f1;

    public static int d_tooltip_arrow = 0x7f0a00f3;

    public static int d_tooltip_layout = 0x7f0a00f4;

    public static int d_tooltip_text = 0x7f0a00f5;

    public static int dd_loader_animation = 0x7f0a00fb;

    public static int torvenor_lnr_prev_otp = 0x7f0a010f;

    public static int torvenor_timer_layout = 0x7f0a0111;

    public static int errorCard = 0x7f0a0135;

    public static int error_icon_modal = 0x7f0a0139;

    public static int flash_overlay = 0x7f0a0150;

    public static int graphicView = 0x7f0a0160;

    public static int icon_camera = 0x7f0a0179;

    public static int imagePlay = 0x7f0a0181;

    public static int imagePreview = 0x7f0a0182;

    public static int instruction_image = 0x7f0a0195;

    public static int instruction_text = 0x7f0a0196;

    public static int instructions_list = 0x7f0a0197;

    public static int item_adequate_lighting = 0x7f0a019e;

    public static int item_no_hats_masks = 0x7f0a019f;

    public static int item_no_photo_of_photo = 0x7f0a01a0;

    public static int item_wear_suitable_clothing = 0x7f0a01a2;

    public static int ivPreview = 0x7f0a01a3;

    public static int ivPreview1 = 0x7f0a01a4;

    public static int iv_shield = 0x7f0a01a7;

    public static int layout_progress = 0x7f0a01b4;

    public static int lottieLoader = 0x7f0a01d5;

    public static int lottieLoader1 = 0x7f0a01d6;

    public static int main = 0x7f0a01da;

    public static int modal_close = 0x7f0a020b;

    public static int p_tv_powered_by = 0x7f0a025e;

    public static int perm_modal_close = 0x7f0a0270;

    public static int permission_card = 0x7f0a0272;

    public static int player_seekbar = 0x7f0a0275;

    public static int previewView = 0x7f0a027d;

    public static int retake_camera_icon = 0x7f0a0294;

    public static int retake_photo_d = 0x7f0a0296;

    public static int retake_video = 0x7f0a0297;

    public static int submit_preview_d = 0x7f0a02f8;

    public static int submit_video = 0x7f0a02f9;

    public static int title = 0x7f0a032a;

    public static int tvInfo = 0x7f0a0347;

    public static int tv_capture_photo = 0x7f0a034d;

    public static int tv_permission_message = 0x7f0a0354;

    public static int tv_permission_title = 0x7f0a0355;

    public static int tv_powered_by = 0x7f0a0356;

    public static int txt_chronometer_total = 0x7f0a037c;

    public static int txt_current_time = 0x7f0a037d;

    public static int txt_prev_otp_torvenor = 0x7f0a0380;

    public static int txt_total_time = 0x7f0a0385;

    public static int video_main = 0x7f0a0392;

    public static int video_view = 0x7f0a0393;

    public static int view1 = 0x7f0a0394;

    public static int viewbottom = 0x7f0a039f;

    private id() {}
  }

  public static final class layout {
    public static int activity_torvenor_camera = 0x7f0d001e;

    public static int activity_torvenor_preview = 0x7f0d001f;

    public static int activity_torvenor_video = 0x7f0d0020;

    public static int activity_torvenor_video_preview = 0x7f0d0021;

    public static int bottom_sheet_permission_denied = 0x7f0d002b;

    public static int cameraview_layout = 0x7f0d002c;

    public static int d_view_tooltip = 0x7f0d0032;

    public static int torvenor_instruction_item = 0x7f0d004b;

    public static int torvenor_instructions_modal = 0x7f0d004c;

    private layout() {}
  }

  public static final class raw {
    public static int d_face_verify_api = 0x7f130001;

    private raw() {}
  }

  public static final class string {
    public static int adequate_lighting_on_the_face = 0x7f14001d;

    public static int camera_access_denied_please_enable_it_to_capture_your_photo = 0x7f140033;

    public static int capture_selfie = 0x7f14003a;

    public static int enable_camera_access = 0x7f140098;

    public static int no_hats_masks_or_glasses = 0x7f14012e;

    public static int no_photo_of_photo_video = 0x7f140130;

    public static int retake_p = 0x7f140155;

    public static int retake_photo_d = 0x7f140156;

    public static int unable_to_access_camera = 0x7f1401b8;

    public static int wear_suitable_clothing = 0x7f1401cb;

    private string() {}
  }

  public static final class style {
    public static int d_SdkMaterialTheme = 0x7f1504c3;

    private style() {}
  }
}
