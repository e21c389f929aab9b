/*
 * Holds the views of layout activity_torvenor_video the same way, with a FrameLayout root. inflate
 * builds the layout without a parent, and the constructor looks each view up by id once. The
 * included tooltip layout is wrapped in its own DViewTooltipBinding rather than held as a plain
 * view.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import in.torvenor.digiocamerakit.R;
import in.torvenor.digiocamerakit.digiCamera.CameraView;

/** The view binding of layout activity_torvenor_video, written by hand as the build generates none. */
public final class ActivityTorvenorVideoBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout bottomSheetInstructionsVideo;

  public final Chronometer chronometer;

  public final ImageView dBtnCloseVideo;

  public final ImageView dBtnRecord;

  public final ImageView dBtnStopVideo;

  public final ImageView dBtnSwitchVideo;

  public final DViewTooltipBinding dTooltipLayout;

  public final TextView txtChronometerTotal;

  public final CameraView videoView;

  /**
   * Private; inflate is its only caller.
   */
  private ActivityTorvenorVideoBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.bottomSheetInstructionsVideo = rootView.findViewById(R.id.bottom_sheet_instructions_video);
    this.chronometer = rootView.findViewById(R.id.chronometer);
    this.dBtnCloseVideo = rootView.findViewById(R.id.d_btn_close_video);
    this.dBtnRecord = rootView.findViewById(R.id.d_btn_record);
    this.dBtnStopVideo = rootView.findViewById(R.id.d_btn_stopVideo);
    this.dBtnSwitchVideo = rootView.findViewById(R.id.d_btn_switch_video);
    // The include must keep the id d_tooltip_layout for bind to receive its root view.
    this.dTooltipLayout = DViewTooltipBinding.bind(rootView.findViewById(R.id.d_tooltip_layout));
    this.txtChronometerTotal = rootView.findViewById(R.id.txt_chronometer_total);
    this.videoView = rootView.findViewById(R.id.video_view);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityTorvenorVideoBinding inflate(LayoutInflater inflater) {
    // The cast ties this binding to a FrameLayout at the layout's root; any other root type throws
    // ClassCastException.
    return new ActivityTorvenorVideoBinding(
        (FrameLayout) inflater.inflate(R.layout.activity_torvenor_video, null, false));
  }
}
