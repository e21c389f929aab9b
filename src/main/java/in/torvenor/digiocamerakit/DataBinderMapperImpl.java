/*
 * Maps this library's two data-bound layouts to their binding classes for the data binding
 * framework. A layout resource id is first turned into a small local constant through a lookup
 * table. The root view's tag is then checked against the expected tag string before a binding is
 * built. Tag strings map back to layout ids through a second table, and the base adapters mapper
 * is returned as a dependency.
 */
package in.torvenor.digiocamerakit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import in.torvenor.digiocamerakit.databinding.BottomSheetPermissionDeniedBindingImpl;
import in.torvenor.digiocamerakit.databinding.TorvenorInstructionsModalBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_BOTTOMSHEETPERMISSIONDENIED = 1;

  private static final int LAYOUT_DIGIOINSTRUCTIONSMODAL = 2;

  /**
   * Maps resource ids to the local constants; SparseIntArray.get returns 0 for ids not listed,
   * which is why the constants start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_permission_denied, LAYOUT_BOTTOMSHEETPERMISSIONDENIED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.torvenor_instructions_modal, LAYOUT_DIGIOINSTRUCTIONSMODAL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout is not one of the two listed here, and the method returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its tag with the "_0" suffix; any other tag on a known layout
      // throws instead of returning null.
      switch(localizedLayoutId) {
        case  LAYOUT_BOTTOMSHEETPERMISSIONDENIED: {
          if ("layout/bottom_sheet_permission_denied_0".equals(tag)) {
            return new BottomSheetPermissionDeniedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_permission_denied is invalid. Received: " + tag);
        }
        case  LAYOUT_DIGIOINSTRUCTIONSMODAL: {
          if ("layout/torvenor_instructions_modal_0".equals(tag)) {
            return new TorvenorInstructionsModalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for torvenor_instructions_modal is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // With several root views, a known layout only has its first view's tag checked for presence,
    // and every path returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the id table: "layout/torvenor_instructions_modal_0" gives
    // R.layout.torvenor_instructions_modal, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0, "_all", is registered, so any other id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is listed so its bindings are available next to this library's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }

    private InnerBrLookup() {}
  }

  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/bottom_sheet_permission_denied_0", R.layout.bottom_sheet_permission_denied);
      sKeys.put("layout/torvenor_instructions_modal_0", R.layout.torvenor_instructions_modal);
    }

    private InnerLayoutIdLookup() {}
  }
}
