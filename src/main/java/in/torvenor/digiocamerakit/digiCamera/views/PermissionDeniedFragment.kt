/*
 * Shows a prompt when a permission is missing, using title, permission name and message arguments,
 * each with English fallback text. The settings button flags the host TorvenorCameraActivity,
 * opens this app's system settings page and pops the back stack. The close button reports a cancel
 * to CameraLauncher and finishes the activity. Colours come from the camera config and are applied
 * in onResume.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.databinding.BottomSheetPermissionDeniedBinding

class PermissionDeniedFragment : Fragment() {

    private var _binding: BottomSheetPermissionDeniedBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetPermissionDeniedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Argument keys are "title", "permissions" and "message"; for example, a "permissions"
        // value of "Microphone" makes the button read "Enable Microphone Access".
        val title = arguments?.getString("title") ?: "Permission Required"
        val permission = arguments?.getString("permissions") ?: "Camera"
        val message = arguments?.getString("message") ?: "This feature requires permissions to function."
        
        binding.tvPermissionTitle.text = title
        binding.tvPermissionMessage.text = message
        binding.btnGoToSettings.text = "Enable $permission Access"

        binding.btnGoToSettings.setOnClickListener {
            // Open App Settings
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a "package:<name>" URI so the settings screen opens on this app's details
            // page.
            intent.data = Uri.fromParts("package", requireActivity().packageName, null)
            
            // Mark that we're returning from settings
            (activity as? TorvenorCameraActivity)?.setReturningFromSettings(true)
            
            startActivity(intent)
            
            // Pop this fragment from back stack once settings opens
            parentFragmentManager.popBackStack()
        }

        binding.permModalClose.setOnClickListener {
            // Notify cancellation and close the activity
            CameraLauncher.notifyCancel()
            // Cancellation is reported before finish so the listener hears it while the activity
            // still exists.
            requireActivity().finish()
        }
    }

    private fun updateColorOfViews() {
        val config = CameraLauncher.getConfig()
        val primaryColor = config?.primaryHexColor ?: "#005BC1"
        val backgroundColor = Color.parseColor(primaryColor)
        
        // Tint the close button with the primary color
        binding.permModalClose.drawable.setColorFilter(PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN))
        
        // Update "Go to Settings" button background tint
        binding.btnGoToSettings.backgroundTintList = ColorStateList.valueOf(backgroundColor)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from settings, and the binding is non-null at
        // that point because the view exists.
        updateColorOfViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
