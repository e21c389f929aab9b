/*
 * Wraps an already inflated tooltip view: `bind` casts it to `LinearLayout` and looks up the text
 * child once. A view of another type throws a `ClassCastException`.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import in.torvenor.digiocamerakit.R;

/** The view binding of layout d_view_tooltip, written by hand as the build generates none. */
public final class DViewTooltipBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout dMainTooltip;

  public final TextView dTooltipText;

  private DViewTooltipBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // Points at the root itself, not at a child view.
    this.dMainTooltip = rootView;
    this.dTooltipText = rootView.findViewById(R.id.d_tooltip_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DViewTooltipBinding bind(View rootView) {
    return new DViewTooltipBinding((LinearLayout) rootView);
  }
}
