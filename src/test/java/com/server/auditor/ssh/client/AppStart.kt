/*
 * Picks the activity to open, runs it through its lifecycle, then reads back what it rendered. The
 * start.activity property wins when set; otherwise the package manager's launch intent is used.
 * With neither, the test prints a hint and returns without failing. After setup and an idle main
 * looper, the decor view is walked for visible text and then drawn into a bitmap saved as PNG.
 */
package com.server.auditor.ssh.client

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of starting the app under Robolectric: starts the launcher activity of the manifest,
 * or the one named by -Dstart.activity, lets it settle, prints its visible texts and saves a screenshot
 * to target/start.png. Run it with `mvn -B test -Dtest=AppStart` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val named = System.getProperty("start.activity").orEmpty()
        val component = if (named.isNotEmpty()) {
            // A leading dot means the name is relative to the application's package, so ".Home" in
            // package a.b becomes a.b.Home; any other value is taken as a full class name.
            ComponentName(app, if (named.startsWith(".")) app.packageName + named else named)
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName)?.component
        }
        if (component == null) {
            println("The manifest names no launcher activity yet: name one with -Dstart.activity=<class>")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, Intent(Intent.ACTION_MAIN).setComponent(component)).setup().get()
        // Runs the tasks posted during setup, so layout sizes and text are in place before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        println("Started ${component.className}")
        printTexts(root)
        // A view that has not been laid out has zero width or height, and creating a zero-sized
        // bitmap throws, so each side is at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        // use closes the stream even if compress fails; PNG is lossless, so the quality argument
        // has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
