package de.solsavia.meinesbk

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): brings up the backend stand-in, lets Robolectric create the
 * Application and launch the launcher activity, lets the main looper run, then prints the screen
 * reached and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = AppRunner.backend()
        val app = AppRunner().launch()
        println(app.describe())
        println("Backend requests: " + backend.requests())
        val png = File(System.getProperty("screen.png", "target/screen.png"))
        app.screenshot(png)
        println("Picture: $png")
    }
}
