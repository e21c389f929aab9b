package in.torvenor.digiocamerakit.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import in.torvenor.digiocamerakit.R;

/** The binding implementation of layout bottom_sheet_permission_denied, written by hand as the build generates none. */
public class BottomSheetPermissionDeniedBindingImpl extends BottomSheetPermissionDeniedBinding {
  public BottomSheetPermissionDeniedBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0,
        root.findViewById(R.id.btn_go_to_settings),
        root.findViewById(R.id.perm_modal_close),
        root.findViewById(R.id.tv_permission_message),
        root.findViewById(R.id.tv_permission_title));
    root.setTag(null);
  }
}
