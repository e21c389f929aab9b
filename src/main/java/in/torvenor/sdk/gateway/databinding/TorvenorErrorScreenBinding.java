/*
 * Holds typed references to the error screen's views. bind looks up the code, heading and
 * description texts, the icon and the reload button under the given root, and the constructor
 * stores them with the root itself as the main layout. If a view is missing, bind throws a
 * NullPointerException naming its id, so a caller gets either a complete binding or none.
 */
package in.torvenor.sdk.gateway.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import in.torvenor.sdk.gateway.R;

/** Binding for layout torvenor_error_screen (included in torvenor_webview). */
public class TorvenorErrorScreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout errorScreenMain;

  @NonNull
  public final TextView errorCodeText;

  @NonNull
  public final TextView errorHeadingText;

  @NonNull
  public final TextView errorDescriptionText;

  @NonNull
  public final ImageView errorPageIcon;

  @NonNull
  public final Button reloadButton;

  protected TorvenorErrorScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout errorScreenMain, TextView errorCodeText, TextView errorHeadingText,
      TextView errorDescriptionText, ImageView errorPageIcon, Button reloadButton) {
    // Passes no binding component and zero observed fields, so no bound variables are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.errorScreenMain = errorScreenMain;
    this.errorCodeText = errorCodeText;
    this.errorHeadingText = errorHeadingText;
    this.errorDescriptionText = errorDescriptionText;
    this.errorPageIcon = errorPageIcon;
    this.reloadButton = reloadButton;
  }

  /** The root is the screen itself (its id is replaced by the include's id). */
  @NonNull
  public static TorvenorErrorScreenBinding bind(@NonNull View view) {
    // Set only on the first failed lookup in the checked order, so one exception names one id even
    // when several views are missing.
    String missingId;
    TextView errorCodeText = view.findViewById(R.id.error_code_text);
    TextView errorHeadingText = view.findViewById(R.id.error_heading_text);
    TextView errorDescriptionText = view.findViewById(R.id.error_description_text);
    ImageView errorPageIcon = view.findViewById(R.id.error_page_icon);
    Button reloadButton = view.findViewById(R.id.reload_button);
    if (errorCodeText == null) missingId = "error_code_text";
    else if (errorHeadingText == null) missingId = "error_heading_text";
    else if (errorDescriptionText == null) missingId = "error_description_text";
    else if (errorPageIcon == null) missingId = "error_page_icon";
    else if (reloadButton == null) missingId = "reload_button";
    else {
      // The root itself becomes errorScreenMain, so bind needs a LinearLayout root; any other view
      // type fails here with a ClassCastException.
      return new TorvenorErrorScreenBinding(null, view, 0, (LinearLayout) view, errorCodeText,
          errorHeadingText, errorDescriptionText, errorPageIcon, reloadButton);
    }
    throw new NullPointerException("Missing required view with ID: " + missingId);
  }
}
