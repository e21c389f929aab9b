// Stands in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle), which the registry does not
// serve, and for the camera device itself: the camera's picture is the image file that the run names in the system
// property camera.input, delivered to the bound use cases ten times a second on the main thread until they are
// unbound or their lifecycle ends. Without a readable file the camera delivers nothing.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ProcessCameraProvider private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val bound = mutableListOf<UseCase>()
    private var frame: Bitmap? = null
    private val tick = object : Runnable {
        override fun run() {
            val current = frame ?: return
            bound.toList().forEach { UseCase.deliver(it, current) }
            if (bound.isNotEmpty()) handler.postDelayed(this, FRAME_MS)
        }
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        frame = System.getProperty(INPUT)?.let { BitmapFactory.decodeFile(it) }
        bound.addAll(useCases)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = unbind(*useCases)
        })
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, FRAME_MS)
        return object : Camera {}
    }

    fun unbind(vararg useCases: UseCase) {
        useCases.filter { bound.remove(it) }.forEach { UseCase.unbind(it) }
        if (bound.isEmpty()) handler.removeCallbacks(tick)
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private const val INPUT = "camera.input"
        private const val FRAME_MS = 100L
        private val instance by lazy { ProcessCameraProvider() }

        suspend fun awaitInstance(context: Context): ProcessCameraProvider = instance
    }
}
