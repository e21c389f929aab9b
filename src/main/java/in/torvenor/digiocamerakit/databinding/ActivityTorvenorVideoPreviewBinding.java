/*
 * Gives typed access to every child of the video preview screen so callers skip repeated lookups.
 * `inflate` builds the layout without a parent. The private constructor then finds each child once
 * by id and stores it in a final public field. `getRoot` returns the same `FrameLayout`, which the
 * caller must attach to a window or parent itself.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewbinding.ViewBinding;
import in.torvenor.digiocamerakit.R;

/** The view binding of layout activity_torvenor_video_preview, written by hand as the build generates none. */
public final class ActivityTorvenorVideoPreviewBinding implements ViewBinding {
  /**
   * Also the value `getRoot` returns; it is set once and never reassigned.
   */
  private final FrameLayout rootView;

  public final ImageView imagePlay;

  public final ImageView imagePreview;

  public final SeekBar playerSeekbar;

  public final TextView retakeVideo;

  public final TextView submitVideo;

  public final LinearLayout torvenorLnrPrevOtp;

  public final TextView txtCurrentTime;

  public final TextView txtPrevOtpTorvenor;

  public final TextView txtTotalTime;

  public final VideoView videoView;

  /**
   * `findViewById` returns null for an id missing from the layout, so such a field stays null. A
   * view of another type fails the implicit cast here with a `ClassCastException`.
   */
  private ActivityTorvenorVideoPreviewBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.imagePlay = rootView.findViewById(R.id.imagePlay);
    this.imagePreview = rootView.findViewById(R.id.imagePreview);
    this.playerSeekbar = rootView.findViewById(R.id.player_seekbar);
    this.retakeVideo = rootView.findViewById(R.id.retake_video);
    this.submitVideo = rootView.findViewById(R.id.submit_video);
    this.torvenorLnrPrevOtp = rootView.findViewById(R.id.torvenor_lnr_prev_otp);
    this.txtCurrentTime = rootView.findViewById(R.id.txt_current_time);
    this.txtPrevOtpTorvenor = rootView.findViewById(R.id.txt_prev_otp_torvenor);
    this.txtTotalTime = rootView.findViewById(R.id.txt_total_time);
    this.videoView = rootView.findViewById(R.id.video_view);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and attachToRoot false, the root's XML layout params are not applied and
   * the view is not attached. The cast requires the layout's root element to be a `FrameLayout`.
   */
  public static ActivityTorvenorVideoPreviewBinding inflate(LayoutInflater inflater) {
    return new ActivityTorvenorVideoPreviewBinding(
        (FrameLayout) inflater.inflate(R.layout.activity_torvenor_video_preview, null, false));
  }
}
