package com.norterix

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Prints what an activity shows (its view tree with texts) and writes a PNG of its window. */
object Screen {
  fun print(activity: Activity, png: File = File("target/screen.png")) {
    ShadowLooper.idleMainLooper()
    val root = activity.window.decorView
    println("== ${activity.javaClass.name}")
    dump(root, "")
    if (root.width == 0) root.layout(0, 0, 1080, 1920)
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    png.parentFile?.mkdirs()
    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("== window written to ${png.absolutePath}")
  }

  private fun dump(view: View, indent: String) {
    if (view.visibility != View.VISIBLE) return
    val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
    println("$indent${view.javaClass.simpleName}$id$text")
    if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
  }
}

/**
 * Android's part at process start: creates every content provider the manifest declares, which is where the modules
 * register with the gateway. Robolectric creates a provider only when its authority is first resolved.
 */
object ProcessStart {
  fun createProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
      app.contentResolver.acquireContentProviderClient(it.authority)?.close()
    }
  }
}

/** The start command: launches the app as its host would (README: Start). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
  @Test
  fun app() {
    ProcessStart.createProviders()
    println("modules registered with the gateway: " +
        ModuleType.entries.filter { AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(it) != null })
    Screen.print(Robolectric.buildActivity(MainActivity::class.java).setup().get(), File("target/app.png"))
  }
}
