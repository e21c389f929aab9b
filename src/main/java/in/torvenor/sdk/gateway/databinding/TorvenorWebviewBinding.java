/*
 * Gathers the web page screen's views into one object: the progress bar with its layout and
 * message, the swipe-refresh container, the WebView and its layout, and the included error screen.
 * bind looks up all seven under the root and checks them in a fixed order. It throws a
 * NullPointerException naming the first missing id. The error screen is then bound through
 * TorvenorErrorScreenBinding.bind, so that screen's own views must be present too.
 */
package in.torvenor.sdk.gateway.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import in.torvenor.sdk.gateway.R;
import in.torvenor.sdk.gateway.ui.custom.TorvenorLinearProgress;

/** Binding for layout torvenor_webview, written as the data-binding compiler would. */
public class TorvenorWebviewBinding extends ViewDataBinding {
  @NonNull
  public final TorvenorLinearProgress progressBar;

  @NonNull
  public final LinearLayout progressBarLayout;

  @NonNull
  public final TextView loadingMsgTxtV;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshContainer;

  /**
   * A nested binding, not a view; the included screen's root and children are reached through it.
   */
  @NonNull
  public final TorvenorErrorScreenBinding torvenorErrorScreen;

  @NonNull
  public final WebView webView;

  @NonNull
  public final RelativeLayout webViewLayout;

  protected TorvenorWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TorvenorLinearProgress progressBar, LinearLayout progressBarLayout, TextView loadingMsgTxtV,
      SwipeRefreshLayout swipeRefreshContainer, TorvenorErrorScreenBinding torvenorErrorScreen,
      WebView webView, RelativeLayout webViewLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.progressBarLayout = progressBarLayout;
    this.loadingMsgTxtV = loadingMsgTxtV;
    this.swipeRefreshContainer = swipeRefreshContainer;
    this.torvenorErrorScreen = torvenorErrorScreen;
    this.webView = webView;
    this.webViewLayout = webViewLayout;
  }

  @NonNull
  public static TorvenorWebviewBinding bind(@NonNull View view) {
    // Records which id failed, so the single exception below can name it.
    String missingId;
    TorvenorLinearProgress progressBar = view.findViewById(R.id.progress_bar);
    LinearLayout progressBarLayout = view.findViewById(R.id.progress_bar_layout);
    TextView loadingMsgTxtV = view.findViewById(R.id.loading_msg_txt_v);
    SwipeRefreshLayout swipeRefreshContainer = view.findViewById(R.id.swipe_refresh_container);
    // Fetched as a plain View because only its presence is checked here; its typed children are
    // bound later.
    View errorScreen = view.findViewById(R.id.torvenor_error_screen);
    WebView webView = view.findViewById(R.id.web_view);
    RelativeLayout webViewLayout = view.findViewById(R.id.web_view_layout);
    if (progressBar == null) missingId = "progress_bar";
    else if (progressBarLayout == null) missingId = "progress_bar_layout";
    else if (loadingMsgTxtV == null) missingId = "loading_msg_txt_v";
    else if (swipeRefreshContainer == null) missingId = "swipe_refresh_container";
    else if (errorScreen == null) missingId = "torvenor_error_screen";
    else if (webView == null) missingId = "web_view";
    else if (webViewLayout == null) missingId = "web_view_layout";
    else {
      // The error screen's bind runs only after every lookup here has succeeded. It can still
      // throw for a missing child view or for a root that is not a LinearLayout.
      return new TorvenorWebviewBinding(null, view, 0, progressBar, progressBarLayout, loadingMsgTxtV,
          swipeRefreshContainer, TorvenorErrorScreenBinding.bind(errorScreen), webView, webViewLayout);
    }
    throw new NullPointerException("Missing required view with ID: " + missingId);
  }
}
