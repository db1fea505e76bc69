package start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.config.ServerSettings
import app.map.google.GoogleMapController
import app.presentation.root.RootController
import app.tracking.BaseMapController
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.GoogleMap
import com.google.gson.JsonObject
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import stubs.server.BravaroStubServer
import java.time.Duration
import java.util.TimeZone

/**
 * Starts the stand-in server before each test and points the app's server setting at it. The
 * device's zone is the stand-in user's (tz -10800, no DST), as on the user's phone, whatever the
 * machine's zone: the app reads some times in the device's zone and some in the user's.
 */
abstract class OnStubServer {
    protected val server = BravaroStubServer()
    private val machineZone = TimeZone.getDefault()

    @Before
    fun startServer() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"))
        ServerSettings.baseUrl = server.start()
    }

    @After
    fun stopServer() {
        server.stop()
        TimeZone.setDefault(machineZone)
    }

    /** A field of the running stand-in server (its live data), to read or edit from a test. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> serverField(name: String): T = server.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(server) as T

    /** The stand-in's live item (unit, user, resource...) with that id. */
    protected fun serverItem(id: Long): JsonObject = serverField<Map<Long, JsonObject>>("items")[id]!!

    /** The stand-in's resource (geofences, their groups, notifications). */
    protected fun serverResource(): JsonObject = serverField("resource")
}

/** The auth hash of the stand-in data's account. */
const val AUTH_HASH = "a3f1c2d4e5b60718293a4b5c6d7e8f90"

/** A sign-in link as the hosting's mails carry it. */
fun authLink(hash: String = AUTH_HASH): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse("https://hosting.example/login?authHash=$hash"))

/** MainActivity started (created, resumed and shown) as the launcher starts it. */
fun launch(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }

/** MainActivity signed in by the auth link and showing the root screen. */
fun signedIn(): ActivityController<MainActivity> {
    val launched = launch(authLink())
    settleUntil { launched.get().top() is RootController }
    settle(1000)
    return launched
}

fun MainActivity.top(): Controller = router.backstack.last().controller

fun MainActivity.root() = router.getControllerWithTag("RootController") as RootController

/** The screen of the root's selected tab. */
fun RootController.tab(): Controller? = childRouters.first().backstack.lastOrNull()?.controller

/** Taps the back arrow that the toolbar of the screen on top shows. */
fun MainActivity.tapBackArrow() {
    settle()
    val toolbar = top().view!!.findViewById<Toolbar>(R.id.toolbar)!!
    val arrow = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.singleOrNull { it is ImageButton && it.drawable != null && it.drawable === toolbar.navigationIcon }
    assertTrue("the toolbar shows a back arrow", arrow != null && arrow.isShown && arrow.width > 0)
    arrow!!.performClick()
    settle(600)
}

/** Taps the root tab [id] (0 units ... 9 tracks, as RootController numbers them) and lets it load. */
fun MainActivity.openTab(id: Int): Controller? {
    findViewById<View>(R.id.tabs)!!.findViewWithTag<View>(id).performClick()
    settle(1000)
    return root().tab()
}

/** Lets the main thread and the app's background work run for a while. */
fun settle(millis: Long = 300) {
    repeat((millis / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits (up to 10 s) until [done] holds, letting the app run meanwhile. */
fun settleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) settle(100)
}

/** The texts the screen shows: visible text views and the texts of Compose content. */
fun screenTexts(activity: Activity): List<String> {
    val texts = mutableListOf<String>()
    fun walk(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is RootForTest) {
            view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            }
        } else if (view is TextView && view.text.isNotEmpty()) {
            texts += view.text.toString()
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(activity.window.decorView)
    return texts.filter { it.isNotBlank() }
}

/** A field of [this] or of a class it extends, read by reflection: the app's parts that no view shows. */
fun Any.field(name: String): Any? =
    generateSequence<Class<*>>(javaClass) { it.superclass }.firstNotNullOf { c -> c.declaredFields.find { it.name == name } }
        .apply { isAccessible = true }.get(this)

/** The stand-in Google map that [BaseMapController] draws on. */
fun BaseMapController.googleMap(): GoogleMap? = (field("mapController") as? GoogleMapController)?.field("googleMap") as GoogleMap?

/** Draws the activity's window into a PNG file. */
fun screenshot(activity: Activity, file: File) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
