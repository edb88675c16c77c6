/*
 * Checks how the running activity's WebViewClient routes each followed URL: which links stay in
 * the WebView, which open another app or the browser through a started intent, and which first ask
 * in an alert dialog. The follow helper calls shouldOverrideUrlLoading and idles the looper, and
 * started reads the next activity intent the shadow recorded, so each follow is paired with one
 * started check. App links are tried twice: with the app missing, a dialog offers its store page
 * or the plain URL; after install, the link opens directly.
 */
package com.prilevan.book.mobile

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Links followed in the running MainActivity's WebView, routed by LinkRules.
 */
@RunWith(RobolectricTestRunner::class)
class LinkRulesTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        TestDevice.setUp()
        activity = TestDevice.launch()
        // Takes the service started at launch off the shadow's list, so only what the links start
        // is left to read.
        shadowOf(activity).nextStartedService
    }

    /**
     * The String overload of shouldOverrideUrlLoading is deprecated. It returns true when the app
     * handles the link itself and false when the WebView should load it.
     */
    @Suppress("DEPRECATION")
    private fun follow(url: String): Boolean {
        val webView = activity.binding.webView
        // Cleared first so that getLatestAlertDialog afterwards reports only a dialog this link
        // opened, or null.
        ShadowAlertDialog.reset()
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        // Dialogs and intents posted to the main looper only take effect after idling.
        TestDevice.idle()
        return handled
    }

    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    private fun install(packageName: String) {
        // A bare PackageInfo is enough for the package manager to report the app as installed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })
    }

    private fun assertViews(url: String, intent: Intent?) {
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals(url, intent.dataString)
    }

    /** Follows url, checks the dialog's message, presses the button and returns what it started. */
    private fun press(url: String, message: Int, button: Int): Intent? {
        assertTrue(follow(url))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(message), shadowOf(dialog).message.toString())
        // Idling after the click lets the button's action run before the next started intent is
        // read; the result is null if the press started nothing.
        dialog.getButton(button).performClick()
        TestDevice.idle()
        return started()
    }

    private fun store(id: String) = "market://details?id=$id"

    /** The dialog for a missing app: confirm opens the app's store page, abort opens the url. */
    private fun assertStoreDialog(url: String, message: Int, app: String) {
        // Each press follows the URL anew and gets its own dialog. Confirm gives the app's market
        // details page, and abort views the URL itself.
        assertEquals(store(app), press(url, message, AlertDialog.BUTTON_POSITIVE)!!.dataString)
        assertViews(url, press(url, message, AlertDialog.BUTTON_NEGATIVE))
    }

    @Test
    fun outsideShopHostsOpenInTheBrowser() {
        // Hosts other than the app's own are handled by the app rather than loaded, and are viewed
        // outside it.
        assertTrue(follow("https://bit.ly/3abc"))
        assertViews("https://bit.ly/3abc", started())
        assertTrue(follow("https://m.aladin.co.kr/shop/1"))
        assertViews("https://m.aladin.co.kr/shop/1", started())
    }

    @Test
    fun naverMeOpensInTheNaverApp() {
        // The query and fragment are kept in the link to show that it is passed on whole.
        val link = "https://naver.me/x1?from=book&id=2#top"
        assertTrue(follow(link))
        val opened = started()!!.data!!
        // The intent's data uses the other app's in-app browser scheme. The whole original link,
        // fragment included, goes in its url parameter, and target is set to new.
        assertEquals("naversearchapp://inappbrowser", opened.scheme + "://" + opened.host)
        assertEquals(link, opened.getQueryParameter("url"))
        assertEquals("new", opened.getQueryParameter("target"))
    }

    @Test
    fun allowedHostsDownloadsReturnPathAndPartnersOpenOutside() {
        // A form host, the download and return paths on the app's own host, and a partner host are
        // all viewed outside, even though two of them share the app's host.
        for (url in listOf(
            "https://forms.gle/q1",
            "https://mobile.example/Common/filedownload?f=7",
            "https://mobile.example/Common/returl?to=1",
            "https://m.ivytz.com/p/2",
        )) {
            assertTrue(follow(url))
            assertViews(url, started())
        }
    }

    @Test
    fun appLinksOpenTheInstalledAppOrOfferItsStore() {
        val cases = listOf(
            Triple("https://www.youtube.com/watch?v=1", "com.google.android.youtube", R.string.str_try_yt),
            Triple("http://twitter.com/share?text=a", "com.twitter.android", R.string.str_try_tws),
            Triple("http://www.facebook.com/sharer?u=x", "com.facebook.katana", R.string.str_try_fb),
            Triple("https://story.kakao.com/share?url=x", "com.kakao.story", R.string.str_try_kts),
            Triple("https://www.instagram.com/publisher.page/", "com.instagram.android", R.string.str_try_insta),
        )
        // For each app, when it is missing the store dialog shows that app's message. After
        // install, the same link opens straight away as a view of the URL, with no dialog.
        for ((url, app, message) in cases) {
            assertStoreDialog(url, message, app)
            install(app)
            assertTrue(follow(url))
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertViews(url, started())
        }
    }

    @Test
    fun facebookPageAsksEitherWay() {
        val page = "https://www.facebook.com/publisher.page"
        assertStoreDialog(page, R.string.str_try_fb, "com.facebook.katana")
        install("com.facebook.katana")
        // With the app installed, a page link still asks, but with a different message. Confirm
        // opens a deep link whose href parameter is the whole page URL, query included.
        val deepLink = press("$page?ref=book&tab=1", R.string.str_fbr_app_view, AlertDialog.BUTTON_POSITIVE)!!.data!!
        assertEquals("fb://facewebmodal/f", deepLink.scheme + "://" + deepLink.host + deepLink.path)
        assertEquals("$page?ref=book&tab=1", deepLink.getQueryParameter("href"))
        // Aborting that dialog views the page URL instead.
        assertViews(page, press(page, R.string.str_fbr_app_view, AlertDialog.BUTTON_NEGATIVE))
    }

    @Test
    fun marketLinksKeepOnlyTheIdOrOpenAsTheyAre() {
        // A market details link keeps only its id, so the referrer is dropped. Other market links,
        // such as search, are viewed unchanged.
        assertTrue(follow("market://details?id=com.example.reader&referrer=x"))
        assertViews(store("com.example.reader"), started())
        assertTrue(follow("market://search?q=book"))
        assertViews("market://search?q=book", started())
        // A web store details link becomes the same market link, again dropping every parameter
        // except id.
        assertTrue(follow("https://play.google.com/store/apps/details?id=com.example.reader&hl=ko"))
        assertViews(store("com.example.reader"), started())
    }

    @Test
    fun telDialsSmsComposesAndMailtoSends() {
        // tel dials and sms composes, both with the link unchanged as data. mailto becomes a send
        // intent with the address as its only recipient.
        for ((url, action) in listOf("tel:0212345678" to Intent.ACTION_DIAL, "sms:0212345678" to Intent.ACTION_SENDTO)) {
            assertTrue(follow(url))
            val dial = started()!!
            assertEquals(action, dial.action)
            assertEquals(url, dial.dataString)
        }
        assertTrue(follow("mailto:help@mobile.example"))
        val mail = started()!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("help@mobile.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun intentLinksGoToKakaoTalkChromesStoreOrTheirData() {
        val kakao = "intent://send?id=1#Intent;scheme=kakaolink;package=com.kakao.talk;end"
        assertEquals(store("com.kakao.talk"), press(kakao, R.string.str_try_kt, AlertDialog.BUTTON_POSITIVE)!!.dataString)
        install("com.kakao.talk")
        assertTrue(follow(kakao))
        assertViews("kakaolink://send?id=1", started())

        // This browser package is never installed, yet its store page opens at once with no
        // dialog. For another missing package, the data URL is viewed. A link with no package
        // starts nothing but still counts as handled.
        assertTrue(follow("intent://shop.example/p#Intent;scheme=https;package=com.android.chrome;end"))
        assertViews(store("com.android.chrome"), started())
        assertTrue(follow("intent://shop.example/p#Intent;scheme=https;package=com.example.browser;end"))
        assertViews("https://shop.example/p", started())
        assertTrue(follow("intent://shop.example/p#Intent;scheme=https"))
        assertNull(started())
    }

    @Test
    fun naverShareSendsToTheBlogAppOrOffersItsStore() {
        // The share link carries a percent-encoded target URL and a title.
        val share = "https://share.naver.com/web/shareView?url=https%3A%2F%2Fmobile.example%2Fb%2F1&title=Book"
        assertStoreDialog(share, R.string.str_try_naver_blog, "com.nhn.android.blog")
        install("com.nhn.android.blog")
        // With the blog app installed a second dialog asks. Confirm sends the decoded target URL
        // as text and the title as subject straight to that package.
        val send = press(share, R.string.str_nblog_app_view, AlertDialog.BUTTON_POSITIVE)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.nhn.android.blog", send.`package`)
        assertEquals("https://mobile.example/b/1", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Book", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertViews(share, press(share, R.string.str_nblog_app_view, AlertDialog.BUTTON_NEGATIVE))
    }

    @Test
    fun mobileFacebookShareSendsToTheAppOrOffersItsStore() {
        // The title comes from t and the target from u. Unlike the share link above, once the app
        // is installed it sends at once, without a dialog.
        val share = "https://m.facebook.com/sharer.php?t=Book&u=https://mobile.example/b/1"
        assertStoreDialog(share, R.string.str_try_fb, "com.facebook.katana")
        install("com.facebook.katana")
        assertTrue(follow(share))
        val send = started()!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.facebook.katana", send.`package`)
        assertEquals("Book", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("https://mobile.example/b/1", send.getStringExtra(Intent.EXTRA_TEXT))

        // A dialog share link gives its href as the text. Without an href nothing is started,
        // though the link is still handled.
        assertTrue(follow("https://m.facebook.com/dialog/share?app_id=9&href=https://mobile.example/b/2"))
        assertEquals("https://mobile.example/b/2", started()!!.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(follow("https://m.facebook.com/dialog/share?display=touch"))
        assertNull(started())
    }

    @Test
    fun naverBlogOpensOutsideAndTheAppsOwnPagesStayInTheWebView() {
        // A blog host opens outside. A page on the app's own host returns false and starts
        // nothing, so the WebView loads it.
        assertTrue(follow("https://m.blog.naver.com/publisher_blog"))
        assertViews("https://m.blog.naver.com/publisher_blog", started())
        assertFalse(follow("https://mobile.example/books/12"))
        assertNull(started())
    }
}
