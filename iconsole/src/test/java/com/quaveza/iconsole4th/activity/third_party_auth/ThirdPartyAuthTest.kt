/*
 * Runs the two third-party auth screens against CloudServer on port 8787, after FlowControl has
 * refreshed its token there. Each screen's WebView is given a login URL. The test fetches that URL
 * itself, takes the 302 Location and hands it to the screen's WebViewClient. It then checks the
 * refresh token stored on the cloud and that the screen finishes after a delay. settle() is the
 * shared wait, polling the looper while network replies arrive on other threads.
 */
package com.quaveza.iconsole4th.activity.third_party_auth

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.quaveza.iconsole4th.FlowControl
import com.quaveza.iconsole4th.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudServer
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration

/** The Wahoo and Huawei screens, started by Intent, with the redirect handed to their WebView client as the host would. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyAuthTest {
    private val cloud = CloudServer(Files.createTempDirectory("cloud"))

    @Before
    fun setUp() {
        cloud.start(8787)
        var signedIn = false
        // The refresh completes asynchronously; the test waits for its callback before any screen
        // opens.
        FlowControl.getInstance().refreshToken { signedIn = true }
        settle { signedIn }
    }

    @After
    fun tearDown() = cloud.stop()

    @Test
    fun wahooTokenIsStored() = authorise(WahooAuthActivity::class.java, "wahoo")

    @Test
    fun huaweiTokenIsStored() = authorise(HuaweiAuthActivity::class.java, "huawei")

    @Test
    fun refusedCodeFinishesAtOnce() {
        val screen = Robolectric.buildActivity(WahooAuthActivity::class.java).setup().get()
        // A code the cloud never issued: the screen finishes and no refresh token is stored.
        redirect(screen, "iconsolepluswahooauth://callback?code=never-issued")
        settle { screen.isFinishing }
        assertEquals("[]", cloud.stored("wahoo/refresh_tokens"))
    }

    private fun authorise(screenClass: Class<out Activity>, provider: String) {
        val screen = Robolectric.buildActivity(screenClass).setup().get()
        val page = URL(shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            .openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header can be read and passed on as the host
        // would.
        page.instanceFollowRedirects = false
        assertEquals(302, page.responseCode)
        redirect(screen, page.getHeaderField("Location"))
        settle { cloud.stored("$provider/refresh_tokens") != "[]" }
        // Exactly one entry: a 36-character hex-and-hyphen refresh_token and a numeric id.
        assertTrue(cloud.stored("$provider/refresh_tokens").matches(Regex("""\[\{"refresh_token":"[-0-9a-f]{36}","id":\d+}]""")))
        // The screen stays open at first and has finished once three seconds of looper time have
        // passed.
        assertFalse(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.isFinishing)
    }

    private fun redirect(screen: Activity, location: String) {
        val webview = screen.findViewById<WebView>(R.id.webview)!!
        // true means the client handled the callback URL itself rather than loading it.
        assertTrue(webview.webViewClient.shouldOverrideUrlLoading(webview, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(location)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
    }

    /** Runs the main looper until done holds, the cloud answering on OkHttp's threads meanwhile. */
    private fun settle(done: () -> Boolean) {
        // A five-second wall-clock limit; the final assert fails the test instead of letting it
        // hang.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives other threads time to deliver responses between idles.
            Thread.sleep(10)
        }
        assertTrue(done())
    }
}
