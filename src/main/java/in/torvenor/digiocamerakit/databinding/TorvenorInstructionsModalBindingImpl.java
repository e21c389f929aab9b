/*
 * Finds each view of the instructions modal by id and wraps each of the four included rows with
 * `TorvenorInstructionItemBinding.bind`. It then hands everything to the parent constructor,
 * tracking no observable fields.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import in.torvenor.digiocamerakit.R;

/** The binding implementation of layout torvenor_instructions_modal, written by hand as the build generates none. */
public class TorvenorInstructionsModalBindingImpl extends TorvenorInstructionsModalBinding {
  public TorvenorInstructionsModalBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Each included row id must be present, or `bind` receives null and throws a
    // `NullPointerException`. Each row's root must also be a `LinearLayout`, or `bind` throws a
    // `ClassCastException`.
    super(bindingComponent, root, 0,
        root.findViewById(R.id.capture_selfie_instruction),
        root.findViewById(R.id.capture_selfie_inst_text),
        root.findViewById(R.id.instructions_list),
        TorvenorInstructionItemBinding.bind(root.findViewById(R.id.item_adequate_lighting)),
        TorvenorInstructionItemBinding.bind(root.findViewById(R.id.item_no_hats_masks)),
        TorvenorInstructionItemBinding.bind(root.findViewById(R.id.item_no_photo_of_photo)),
        TorvenorInstructionItemBinding.bind(root.findViewById(R.id.item_wear_suitable_clothing)),
        root.findViewById(R.id.modal_close));
    // Clears the root's tag once every view has been bound.
    root.setTag(null);
  }
}
