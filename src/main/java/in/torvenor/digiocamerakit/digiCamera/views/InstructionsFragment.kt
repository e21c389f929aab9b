/*
 * Shows a modal with four instruction cards, each a text and image pair, plus a capture button
 * themed from the camera config. Tapping the close icon or the capture button removes the fragment
 * through a fragment transaction. The view binding exists only between onCreateView and
 * onDestroyView. onViewCreated wires the close button, then populateInstructionItems fills the
 * cards, reads colours from CameraLauncher with fallback hex values and stores the primary colour
 * in the shared TorvenorCameraColors. A host may call the public setCardColors to recolour the
 * cards, but only while the view exists.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.R
import `in`.torvenor.digiocamerakit.databinding.TorvenorInstructionsModalBinding
import `in`.torvenor.digiocamerakit.utils.TorvenorCameraColors

class InstructionsFragment : Fragment() {

    /**
     * Backing field for the view binding, non-null only while the view hierarchy is alive.
     */
    private var _binding: TorvenorInstructionsModalBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, which
     * includes calls to setCardColors at those times.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        _binding = TorvenorInstructionsModalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Close button logic: removes this fragment from the FragmentManager when tapped
        binding.modalClose.setOnClickListener {
            // The safe calls make a tap do nothing once the fragment is detached, and commit
            // schedules the removal rather than running it at once.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
        populateInstructionItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not kept alive by a fragment
        // instance that outlives its view.
        _binding = null
    }

    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
     * otherwise; for example, "#005BC1" becomes the opaque colour 0xFF005BC1.
     */
    fun setCardColors(primaryColor: String, secondaryColor: String) {
        val bgColor = Color.parseColor(primaryColor)
        // Parsed only to validate the value; the result is not used
        Color.parseColor(secondaryColor)
        binding.instructionsList.setBackgroundColor(bgColor) // entire list
        binding.itemAdequateLighting.dLnrAdeLight.setBackgroundColor(bgColor)
        binding.itemNoPhotoOfPhoto.dLnrAdeLight.setBackgroundColor(bgColor)
        binding.itemNoHatsMasks.dLnrAdeLight.setBackgroundColor(bgColor)
        binding.itemWearSuitableClothing.dLnrAdeLight.setBackgroundColor(bgColor)

        // Reduce opacity of the list and the cards
        binding.instructionsList.alpha = 0.45f
        // Alpha applies to a view and everything drawn inside it, so each card's text and image
        // fade along with its background.
        binding.itemAdequateLighting.dLnrAdeLight.alpha = 0.45f
        binding.itemNoPhotoOfPhoto.dLnrAdeLight.alpha = 0.45f
        binding.itemNoHatsMasks.dLnrAdeLight.alpha = 0.45f
        binding.itemWearSuitableClothing.dLnrAdeLight.alpha = 0.45f
    }

    private fun populateInstructionItems() {
        // Adequate Lighting
        binding.itemAdequateLighting.instructionText.setText(getString(R.string.adequate_lighting_on_the_face))
        // Every item binding exposes the same field names, so instructionText and instructionImage
        // reach a different card through each item.
        binding.itemAdequateLighting.instructionImage.setImageResource(R.drawable.d_instruction1)
        // No Photo of Photo/Video
        binding.itemNoPhotoOfPhoto.instructionText.setText(getString(R.string.no_photo_of_photo_video))
        binding.itemNoPhotoOfPhoto.instructionImage.setImageResource(R.drawable.d_instruction2)
        // No Hats/Masks/Glasses
        binding.itemNoHatsMasks.instructionText.setText(getString(R.string.no_hats_masks_or_glasses))
        binding.itemNoHatsMasks.instructionImage.setImageResource(R.drawable.d_instruction3)
        // Wear Suitable Clothing
        binding.itemWearSuitableClothing.instructionText.setText(getString(R.string.wear_suitable_clothing))
        binding.itemWearSuitableClothing.instructionImage.setImageResource(R.drawable.d_instruction4)
        
        // --- DYNAMIC THEMING FOR CAPTURE BUTTON ---
        val primaryColor = CameraLauncher.getConfig()?.primaryHexColor ?: "#005BC1"
        // The fallbacks apply when getConfig returns null or when the particular colour field is
        // null.
        val secondaryColor = CameraLauncher.getConfig()?.secondaryHexColor ?: "#FFFFFF"

        // Writes the shared TorvenorCameraColors value, so code that reads ENABLE_COLOR afterwards
        // sees this primary colour.
        TorvenorCameraColors.ENABLE_COLOR = primaryColor
        // An invalid config string throws at this point, which aborts onViewCreated.
        val backgroundColor = Color.parseColor(TorvenorCameraColors.ENABLE_COLOR)
        val textColor = Color.parseColor(secondaryColor)
        
        // SRC_IN keeps the background drawable's shape and alpha but replaces its colour with
        // backgroundColor.
        binding.captureSelfieInstruction.background.setColorFilter(PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN))
        binding.captureSelfieInstText.setTextColor(textColor)

        // The capture button only dismisses the modal, using the same removal as the close button.
        binding.captureSelfieInstruction.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }

        // --- DYNAMIC THEMING FOR CLOSE BUTTON ---
        // Tint the close button icon black
        binding.modalClose.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.modalClose.context, android.R.color.black))
    }

}
