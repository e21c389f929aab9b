/*
 * Holds the views of layout activity_torvenor_preview for direct use. inflate builds the layout
 * without a parent, the constructor looks each view up by id once, and getRoot returns the
 * LinearLayout root to pass to setContentView. findViewById gives null for an id the layout lacks,
 * which leaves that field null instead of failing at inflation.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import in.torvenor.digiocamerakit.R;
import in.torvenor.digiocamerakit.digiCamera.views.TorvenorCutoutOverlayView;
import in.torvenor.digiocamerakit.digiCamera.views.TorvenorLoaderView;

/** The view binding of layout activity_torvenor_preview, written by hand as the build generates none. */
public final class ActivityTorvenorPreviewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView btnErrorRetake;

  public final LinearLayout cardErrorRetake;

  public final LinearLayout cardSubmitRetake;

  public final ImageView dCorporateLogo;

  public final TorvenorCutoutOverlayView dCutoutOverlay;

  public final LinearLayout dFrReTake;

  public final FrameLayout dFrSubmit;

  public final TorvenorLoaderView ddLoaderAnimation;

  public final LinearLayout errorCard;

  public final ImageView iconCamera;

  public final ImageView ivPreview;

  public final LottieAnimationView lottieLoader;

  public final ImageView retakeCameraIcon;

  public final TextView retakePhotoD;

  public final TextView tvInfo;

  /**
   * Private, so inflate is the only way to build it and the root is always this layout's
   * LinearLayout.
   */
  private ActivityTorvenorPreviewBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // findViewById's result is cast to each field's type, so a view of another class under one of
    // these ids throws ClassCastException here.
    this.btnErrorRetake = rootView.findViewById(R.id.btn_error_retake);
    this.cardErrorRetake = rootView.findViewById(R.id.card_error_retake);
    this.cardSubmitRetake = rootView.findViewById(R.id.card_submit_retake);
    this.dCorporateLogo = rootView.findViewById(R.id.d_corporate_logo);
    this.dCutoutOverlay = rootView.findViewById(R.id.d_cutoutOverlay);
    this.dFrReTake = rootView.findViewById(R.id.d_fr_reTake);
    this.dFrSubmit = rootView.findViewById(R.id.d_fr_submit);
    this.ddLoaderAnimation = rootView.findViewById(R.id.dd_loader_animation);
    this.errorCard = rootView.findViewById(R.id.errorCard);
    this.iconCamera = rootView.findViewById(R.id.icon_camera);
    this.ivPreview = rootView.findViewById(R.id.ivPreview);
    this.lottieLoader = rootView.findViewById(R.id.lottieLoader);
    this.retakeCameraIcon = rootView.findViewById(R.id.retake_camera_icon);
    this.retakePhotoD = rootView.findViewById(R.id.retake_photo_d);
    this.tvInfo = rootView.findViewById(R.id.tvInfo);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityTorvenorPreviewBinding inflate(LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes from the XML are ignored, and the cast
    // throws if the layout's root is not a LinearLayout.
    return new ActivityTorvenorPreviewBinding(
        (LinearLayout) inflater.inflate(R.layout.activity_torvenor_preview, null, false));
  }
}
