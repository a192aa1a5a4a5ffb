/*
 * Runs the Wahoo authorization flow in a WebView and watches for the redirect whose scheme starts
 * with "iconsolepluswahooauth". The code from that redirect is inserted into the token URL and
 * sent through CloudControl. A refresh_token found in the reply is stored, and the activity
 * finishes after three seconds. A request error finishes it immediately, and every other
 * navigation is loaded in the same WebView.
 */
package com.quaveza.iconsole4th.activity.third_party_auth

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.quaveza.iconsole4th.App
import com.quaveza.iconsole4th.CloudControl
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.databinding.ActivityWahooAuthBinding
import com.quaveza.iconsole4th.interfaces.BSCallback
import com.google.gson.JsonElement

class WahooAuthActivity : BaseActivity() {
    private lateinit var binding: ActivityWahooAuthBinding
    private lateinit var webview: WebView
    /**
     * This is read from resources through App's context while the activity is being constructed,
     * before onCreate runs.
     */
    private val WAHOO_AUTH_REQUEST_URL = App.getAppContext().getString(R.string.wahoo_auth_url)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWahooAuthBinding.inflate(layoutInflater)

        setContentView(binding.root)
        webview = binding.webview

        // The authorization page is loaded with JavaScript and DOM storage on, and this custom
        // user agent string is sent with each request.
        webview.settings.apply {
            builtInZoomControls = false
            loadWithOverviewMode = true
            domStorageEnabled = true
            userAgentString = "Mozilla/5.0 (X11;Linux86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24 iConsoleAndroid"
            javaScriptEnabled = true
        }

        // This refers to the inner WebViewClient class below, not android.webkit.WebViewClient
        // directly.
        webview.webViewClient = WebViewClient()
        webview.loadUrl(WAHOO_AUTH_REQUEST_URL)
    }

    inner class WebViewClient : android.webkit.WebViewClient() {
        /**
         * This calls only the base implementation.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Returning true in every case means this method decides all navigation. Redirects to the
         * app scheme are handled in code, and other URLs are reloaded by hand. A null request or
         * URL results in no load.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.let {
                val uri = it.url
                if (uri != null) {
                    // A matching redirect without a code parameter is ignored, and the activity
                    // remains on screen.
                    if(uri.scheme != null && uri.scheme!!.startsWith("iconsolepluswahooauth")) {
                        uri.getQueryParameter("code")?.let { code ->
                            val url = App.getAppContext().getString(R.string.wahoo_token_url)
                            // The token URL template has its "c_o_d_e" marker replaced with the
                            // code, and the raw code is passed as a second argument.
                            CloudControl.requestWahooRefreshToken(url.replace("c_o_d_e", code), code,
                                object : BSCallback() {
                                    override fun onSuccess(jsonElement: JsonElement?) {
                                        // The flag becomes true only if the reply is a JSON object
                                        // containing refresh_token. Otherwise a successful reply
                                        // does not close the screen.
                                        var isWithToken = false
                                        jsonElement?.let { gsonObj ->
                                            gsonObj.asJsonObject?.let { result ->
                                                if (result.has("refresh_token")) {
                                                    val refreshToken = result.get("refresh_token").asString
                                                    CloudControl.saveWahooRefreshToken(refreshToken, null)
                                                    isWithToken = true
                                                }
                                            }
                                        }
                                        if (isWithToken) {
                                            // After saving the token, closing is delayed by 3000
                                            // ms through mHandler.
                                            mHandler.postDelayed({ mContext.finish() }, 3000)
                                        }
                                    }

                                    override fun onError(error: String?) {
                                        // On error, the activity finishes right away with no token
                                        // stored.
                                        mContext.finish()
                                    }
                                })
                        }
                    } else {
                        // Non-redirect URLs are loaded back into this WebView, so the user stays
                        // inside the app during sign-in.
                        view?.loadUrl(uri.toString())
                    }
                }

            }
            return true
        }

        /**
         * This only defers to the base class.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }
    }
}
