/*
 * Wraps one inflated instruction row: `bind` casts the view to `LinearLayout` and finds the image
 * and text before the constructor runs. `dLnrAdeLight` is the same object as the root. The
 * instructions modal binding calls `bind` once for each of its included rows.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import in.torvenor.digiocamerakit.R;

/** The view binding of layout torvenor_instruction_item, written by hand as the build generates none. */
public final class TorvenorInstructionItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout dLnrAdeLight;

  public final ImageView instructionImage;

  public final TextView instructionText;

  private TorvenorInstructionItemBinding(LinearLayout rootView, ImageView instructionImage,
      TextView instructionText) {
    this.rootView = rootView;
    this.dLnrAdeLight = rootView;
    this.instructionImage = instructionImage;
    this.instructionText = instructionText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null view passes the cast but throws a `NullPointerException` at the first `findViewById`. A
   * non-`LinearLayout` view throws a `ClassCastException`.
   */
  public static TorvenorInstructionItemBinding bind(View rootView) {
    return new TorvenorInstructionItemBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.instruction_image), rootView.findViewById(R.id.instruction_text));
  }
}
