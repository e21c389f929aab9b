/*
 * Abstract data binding of the instructions modal. It holds the selfie instruction block, the list
 * container, four instruction rows as nested item bindings, and the close icon. The `inflate`
 * overloads route through `DataBindingUtil` with this layout. The implementing subclass finds
 * every view and binds every row before calling the protected constructor, so each field is set
 * once at construction.
 */
package in.torvenor.digiocamerakit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import in.torvenor.digiocamerakit.R;

/** The data binding of layout torvenor_instructions_modal, written by hand as the build generates none. */
public abstract class TorvenorInstructionsModalBinding extends ViewDataBinding {
  public final LinearLayout captureSelfieInstruction;

  public final TextView captureSelfieInstText;

  public final LinearLayout instructionsList;

  /**
   * Holds a nested binding, not a view: a row's picture and words are reached through its
   * `instructionImage` and `instructionText` fields.
   */
  public final TorvenorInstructionItemBinding itemAdequateLighting;

  public final TorvenorInstructionItemBinding itemNoHatsMasks;

  public final TorvenorInstructionItemBinding itemNoPhotoOfPhoto;

  public final TorvenorInstructionItemBinding itemWearSuitableClothing;

  public final ImageView modalClose;

  /**
   * Arguments are stored in the order given. Several share a type, so a caller that swaps two of
   * them still compiles but wires the wrong views.
   */
  protected TorvenorInstructionsModalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout captureSelfieInstruction, TextView captureSelfieInstText, LinearLayout instructionsList,
      TorvenorInstructionItemBinding itemAdequateLighting, TorvenorInstructionItemBinding itemNoHatsMasks,
      TorvenorInstructionItemBinding itemNoPhotoOfPhoto, TorvenorInstructionItemBinding itemWearSuitableClothing,
      ImageView modalClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.captureSelfieInstruction = captureSelfieInstruction;
    this.captureSelfieInstText = captureSelfieInstText;
    this.instructionsList = instructionsList;
    this.itemAdequateLighting = itemAdequateLighting;
    this.itemNoHatsMasks = itemNoHatsMasks;
    this.itemNoPhotoOfPhoto = itemNoPhotoOfPhoto;
    this.itemWearSuitableClothing = itemWearSuitableClothing;
    this.modalClose = modalClose;
  }

  public static TorvenorInstructionsModalBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component, which is null unless one was set on `DataBindingUtil`.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static TorvenorInstructionsModalBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // A non-null `component` that is not a `DataBindingComponent` fails the cast with a
    // `ClassCastException`.
    return DataBindingUtil.inflate(inflater, R.layout.torvenor_instructions_modal, root, attachToRoot,
        (DataBindingComponent) component);
  }
}
