/*
 * Abstract data binding of the permission-denied sheet: it keeps its button, close icon and two
 * texts as final public fields. Both `inflate` overloads end in `DataBindingUtil.inflate` with
 * this layout. `BottomSheetPermissionDeniedBindingImpl` finds the views by id and passes them to
 * the protected constructor.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import in.torvenor.digiocamerakit.R;

/** The data binding of layout bottom_sheet_permission_denied, written by hand as the build generates none. */
public abstract class BottomSheetPermissionDeniedBinding extends ViewDataBinding {
  public final Button btnGoToSettings;

  public final ImageView permModalClose;

  public final TextView tvPermissionMessage;

  public final TextView tvPermissionTitle;

  /**
   * `_localFieldCount` goes straight to `ViewDataBinding`; the implementing subclass passes 0, so
   * no observable fields are tracked.
   */
  protected BottomSheetPermissionDeniedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnGoToSettings, ImageView permModalClose, TextView tvPermissionMessage,
      TextView tvPermissionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGoToSettings = btnGoToSettings;
    this.permModalClose = permModalClose;
    this.tvPermissionMessage = tvPermissionMessage;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  public static BottomSheetPermissionDeniedBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses whatever default component `DataBindingUtil` holds, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static BottomSheetPermissionDeniedBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // `component` must be a `DataBindingComponent` or null; any other object fails the cast with a
    // `ClassCastException`. With attachToRoot true the inflated view is added to root.
    return DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_permission_denied, root, attachToRoot,
        (DataBindingComponent) component);
  }
}
