package com.galtelio.smarthome.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galtelio.smarthome.core.FritzCredentials
import com.galtelio.smarthome.stubs.FritzBoxStub
import com.galtelio.smarthome.stubs.TvStub
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start (not run by `mvn test`): Robolectric hosts MainActivity with its settings
 * pointing at both stand-ins on 127.0.0.1, and the main screen is drawn to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadmeStart {
    @Test
    fun start() {
        val tv = TvStub(3000, "AA:BB:CC:DD:EE:01", 40009).apply { start() }
        val fritz = FritzBoxStub(49000, "tv-admin", "s3cret")
        // The host entry is keyed by the same address as the saved TV host, with 30 of 60 minutes
        // used and two tickets left.
        fritz.hosts["127.0.0.1"] = FritzBoxStub.Host("LGwebOSTV", timeUsed = 30, timeMax = 60, tickets = 2)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("smarthome", 0)
        prefs.edit().putString("tv_host", "127.0.0.1").putString("tv_mac", "AA:BB:CC:DD:EE:01")
            .putString("wake_address", "127.0.0.1").putInt("wake_port", 40009).commit()
        PreferencesStore(prefs).saveCredentials(FritzCredentials("127.0.0.1", 49000, "tv-admin", "s3cret"))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val budget = activity.findViewById<TextView>(R.id.fritzBudgetStatusText)!!
        val end = System.currentTimeMillis() + 10_000
        // Idling runs whatever has been posted to the main looper. The loop ends once the budget
        // text is set or after ten seconds, whichever comes first, and the screen is drawn either
        // way.
        while (budget.text.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val screen = activity.window.decorView
        // Both specs are exact and match the bitmap's 1080 by 1920 size, so the laid-out window
        // fills the whole picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Both servers hold local ports, so they are stopped after the picture is written.
        tv.stop()
        fritz.stop()
    }
}
