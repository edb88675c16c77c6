/*
 * Decides, for each URL the WebView is about to load, whether to hand it to another app, the
 * browser or a dialog, or to let the WebView load it. LinkRules holds the lookup tables of hosts,
 * paths, schemes and sample URLs, and UrlRouter.shouldOverrideUrl checks the URL against them in a
 * fixed order: host substrings first, then naver.me, then exact host and path lists, then an
 * else-if chain keyed by host, path or scheme. A match either launches an Intent through the
 * activity's settingsLauncher, calls LinkLauncher, or shows an AlertDialog whose buttons run store
 * or open-URL actions. Only a URL that matches nothing returns false and stays in the WebView.
 */
package app.actions

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import app.callback.VoidCallback
import app.dialog.CancelClickListener
import app.dialog.ConfirmClickListener
import app.dialog.InvokeClickListener
import app.util.LinkLauncher
import com.prilevan.book.mobile.MainActivity
import com.prilevan.book.mobile.R
import java.net.URISyntaxException

/**
 * 외부 링크 라우팅 규칙을 분리한 단일 진입점.
 */
object LinkRules {
    /**
     * Exact host matches, compared case-sensitively. A match does not keep the page in the
     * WebView; it builds an ACTION_VIEW intent that is launched at the end of shouldOverrideUrl.
     * This list is checked before youtubeHosts, so the bare host youtube.com opens directly, with
     * no install prompt.
     */
    val allowedHosts = arrayOf(
        "nice.checkplus.co.kr",
        "cert.vno.co.kr",
        "forms.gle",
        "developers.kakao.com",
        "m7.book.publisher.example",
        "youtube.com"
    )

    /**
     * Hosts that take the YouTube branch, which checks whether the YouTube app is installed. Bare
     * youtube.com is caught earlier by allowedHosts.
     */
    val youtubeHosts = arrayOf("www.youtube.com", "youtu.be", "m.youtube.com")
    val downloadPaths = arrayOf("/Common/filedownload2", "/Common/filedownloadcheck", "/Common/filedownload")
    /**
     * Only the first entry is read by the router.
     */
    val returnPaths = arrayOf("/Common/returl")
    /**
     * Only the host of this entry is compared, so any path on share.naver.com takes the Naver
     * share branch.
     */
    val naverShareUrls = arrayOf("https://share.naver.com")
    val twitterShareUrls = arrayOf("http://twitter.com/share", "http://twitter.com/intent/tweet")
    val facebookSharerUrls = arrayOf("http://www.facebook.com/sharer")
    val facebookShareUrls = arrayOf("https://m.facebook.com/dialog/share", "https://m.facebook.com/sharer.php")
    val kakaoStoryUrls = arrayOf("https://story.kakao.com/share")
    val facebookPageUrls = arrayOf("https://www.facebook.com/publisher.page")
    /**
     * The path is compared exactly, including the trailing slash, so /publisher.page without the
     * slash does not match.
     */
    val instagramUrls = arrayOf("https://www.instagram.com/publisher.page/")
    val naverPostUrls = arrayOf("https://m.post.naver.com/my.nhn")
    val naverBlogUrls = arrayOf("https://m.blog.naver.com/publisher_blog")

    /**
     * Only the host of each entry is compared, so all three entries reduce to play.google.com. Any
     * URL on that host matches, whatever its id parameter.
     */
    val playStoreUrls = arrayOf(
        "https://play.google.com/store/apps/details?id=com.example.bookapp",
        "https://play.google.com/store/apps/details?id=com.example.mathapp",
        "https://play.google.com/store/apps/details?id=com.example.labapp"
    )

    val prilevanHosts = arrayOf(
        "book.publisher.example",
        "textbook.publisher.example",
        "m.teachers.example",
        "t.teachers.example",
        "www.teachertraining.example",
        "m.elementary.example",
        "kids.elementary.example",
        "www.selfstudy.example",
        "www.tutoring.example",
        "www.koreantest.example",
        "www.koreancourse.example",
        "www.languagecourse.example",
        "www.lifelong.example",
        "www.ebsnurisam.com",
        "tikitoki.ebsnurisam.com",
        "brand.soohakplus.com",
        "m.ivytz.com",
        "m.momntalk.com",
        "www.jumpsky.co.kr",
        "www.terabooks.co.kr",
        "www.publisher.example",
        "www.yes24.com",
        "www.aladin.co.kr",
        "book.interpark.com",
        "www.kyobobook.co.kr",
        "mobile.kyobobook.co.kr",
        "m.yes24.com",
        "m.bookstore.publisher.example",
        "www.ktbook.com",
        "me2.kr"
    )

    /**
     * Order matters: index 0 (sms) selects ACTION_SENDTO in the router, and any other scheme that
     * reaches that point gets ACTION_DIAL.
     */
    val telSchemes = arrayOf("sms", "tel")
    val mailSchemes = arrayOf("mailto")
    /**
     * Compared with ==, so the scheme must be lowercase market to match.
     */
    val marketSchemes = arrayOf("market")

    /**
     * Case-insensitive substring matches against the host, checked before every other rule. For
     * example, m.aladin.co.kr contains aladin and is launched externally at once. Entries without
     * a dot, such as tabtap, match any host that contains them anywhere.
     */
    val externalLinkHosts = arrayOf(
        "bit.ly",
        "tabtap",
        "kyobobook",
        "aladin",
        "yes24",
        "interpark",
        "on.ebs.co.kr"
    )

    /**
     * Holds the routing entry point. It keeps no state between calls; every decision is made from
     * the URL and the activity it is given.
     */
    object UrlRouter {
        /**
         * 외부 앱/브라우저로 처리했으면 true, WebView 가 그대로 로드해야 하면 false 를 반환한다.
         */
        fun shouldOverrideUrl(
            view: WebView,
            url: String,
            context: Context,
            activity: MainActivity,
            callback: VoidCallback
        ): Boolean {
            val uri = Uri.parse(url)
            val host = uri.host
            val path = uri.path

            // Every Intent this method builds itself, rather than passing to LinkLauncher, is
            // started through this launcher.
            val settingsLauncher = activity.settingsLauncher

            // Stays false and is returned only by the final else branch. That is the only path on
            // which the WebView keeps the URL, for example an ordinary https page on an unlisted
            // host.
            var returnVal = false
            // Set by branches that defer their launch to the end of the method. Branches that
            // return early never read it.
            var action: Intent? = null

            // Catches hosts such as bit.ly or anything containing kyobobook. The first match ends
            // the loop; because every match does the same thing, the order of the list does not
            // change the outcome.
            if (host != null) {
                val externalLinkHosts = LinkRules.externalLinkHosts
                var i = 0
                var matched = false
                while (i < externalLinkHosts.size) {
                    val lHost = externalLinkHosts[i]
                    // The host is non-null here because of the check above; the URL is parsed
                    // again rather than reusing host.
                    if (Uri.parse(url).host!!.contains(lHost, true)) {
                        matched = true
                        break
                    }
                    i++
                }
                // Launches a plain ACTION_VIEW intent and consumes the URL before any exact-match
                // list is consulted.
                if (matched) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    settingsLauncher.launch(intent)
                    return true
                }
            }

            // Exact host match. If LinkLauncher throws, the URL is opened with a plain ACTION_VIEW
            // intent instead; either way it counts as handled.
            if (host != null && host == "naver.me") {
                try {
                    LinkLauncher.openNaverOrBrowser(activity, url, true)
                } catch (e: Exception) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    settingsLauncher.launch(intent)
                }
                return true
            }

            // The lambda parameter shadows the outer host. Each list entry is compared with the
            // URL's host, case-sensitively, and a null host never matches.
            val isAllowedHost = allowedHosts.any { host -> Uri.parse(url).host.equals(host, false) }
            // An allowed host is opened outside the WebView. Only action is set here; the launch
            // happens after the chain.
            if (isAllowedHost) {
                action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            } else {
                // The path is checked only when the host is not in allowedHosts. Query strings are
                // not part of the path, so they do not affect the match.
                val isDownload = downloadPaths.any { p -> Uri.parse(url).path.equals(p, false) }
                if (isDownload) {
                    action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                } else if (Uri.parse(url).path.equals(returnPaths[0], false)) {
                    action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                } else if (prilevanHosts.any { h -> Uri.parse(url).host.equals(h, false) }) {
                    action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                } else if (youtubeHosts.any { yh -> Uri.parse(url).host.equals(yh, false) }) {
                    // If the YouTube app is installed, the URL goes to LinkLauncher.openUrl.
                    // Otherwise a dialog offers the OpenYouTubeStore action on confirm and the
                    // OpenUrlEight action for this URL on abort.
                    if (LinkLauncher.isPackageInstalled(activity, "com.google.android.youtube")) {
                        LinkLauncher.openUrl(activity, url)
                        return true
                    } else {
                        val message = activity.getString(R.string.str_try_yt)

                        val aAtInstall = OpenYouTubeStore(activity)
                        val aRejectInstall = OpenUrlEight(activity, url)

                        val ad = AlertDialog.Builder(activity)
                        ad.setMessage(message)
                        ad.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        ad.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                        ad.show()
                        return true
                    }
                } else if (Uri.parse(url)?.host.equals(Uri.parse(facebookPageUrls[0])?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(facebookPageUrls[0])?.path, false)) {
                    val message: String
                    val alertDialog: AlertDialog.Builder
                    if (LinkLauncher.isPackageInstalled(activity, "com.facebook.katana")) {
                        message = activity.getString(R.string.str_fbr_app_view)
                        val aAtInstall = OpenFacebookDeepLink(url, activity, activity)
                        val aRejectInstall = OpenUrlNine(activity, url)
                        alertDialog = AlertDialog.Builder(activity)
                        alertDialog.setMessage(message)
                        alertDialog.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        alertDialog.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                    } else {
                        message = activity.getString(R.string.str_try_fb)
                        val aAtInstall = OpenFacebookStoreAlt(activity)
                        val aRejectInstall = OpenUrlTen(activity, url)
                        alertDialog = AlertDialog.Builder(activity)
                        alertDialog.setMessage(message)
                        alertDialog.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        alertDialog.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                    }
                    alertDialog.show()
                    return true
                } else if (marketSchemes[0] == Uri.parse(url).scheme) {
                    try {
                        val uri = Uri.parse(url)
                        val title = uri.getQueryParameter("id")
                        var isGood = false
                        if (title != null) {
                            if (title.isNotEmpty()) {
                                isGood = true
                            }
                            if (isGood) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$title"))
                                settingsLauncher.launch(intent)
                                return true
                            }
                        }
                        // Reached when id is missing or empty: the original market URI is launched
                        // unchanged.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        settingsLauncher.launch(intent)
                        return true
                    } catch (e: Exception) {
                        // Any exception in the block above retries with the original URI.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        settingsLauncher.launch(intent)
                        return true
                    }
                } else if (telSchemes.any { t -> Uri.parse(url).scheme.equals(t, false) }) {
                    // sms opens the message composer (ACTION_SENDTO), tel the dialer (ACTION_DIAL).
                    // Launch failures are swallowed and the URL still counts as handled.
                    try {
                        val intent = Intent(if (Uri.parse(url).scheme.equals(telSchemes[0], false)) Intent.ACTION_SENDTO else Intent.ACTION_DIAL, Uri.parse(url))
                        settingsLauncher.launch(intent)
                    } catch (e: Exception) {
                        // ignore
                    }
                    return true
                } else if (mailSchemes[0] == Uri.parse(url).scheme) {
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.setType("application/octet-stream")
                        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(url.replace("mailto:", "")))
                        intent.putExtra(Intent.EXTRA_SUBJECT, "")
                        intent.putExtra(Intent.EXTRA_TEXT, "")
                        settingsLauncher.launch(intent)
                    } catch (ex: Exception) {
                        // ignore
                    }
                    return true
                } else if (playStoreUrls.any { ps -> Uri.parse(url).host.equals(Uri.parse(ps).host, false) }) {
                    LinkLauncher.openMarketOrUrl(activity, url)
                    return true
                } else if (Uri.parse(url).scheme.equals("intent", false)) {
                    // A malformed intent URI opens nothing and still counts as handled.
                    val intent = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) } catch (e: URISyntaxException) { return true }
                    // Adding BROWSABLE and clearing component and selector mean the launch cannot
                    // be pinned to an explicit component named in the URI. It has to resolve
                    // through the intent's action, data and categories.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    // The intent is serialized again after these changes; this rewritten URI, not
                    // the original url, is what LinkLauncher receives.
                    val intentUrl = intent.toUri(Intent.URI_INTENT_SCHEME)
                    val uri = intent.dataString
                    // A kakaolink data URI with KakaoTalk installed is opened directly. Without
                    // KakaoTalk, a dialog with only a confirm button offers the store action.
                    if (uri != null && uri.startsWith("kakaolink://", false)) {
                        if (LinkLauncher.isPackageInstalled(activity, "com.kakao.talk")) {
                            LinkLauncher.openIntentUri(activity, intentUrl)
                            return true
                        } else {
                            val message = activity.getString(R.string.str_try_kt)
                            val aAtInstall = OpenKakaoTalkStore(activity)
                            val ad = AlertDialog.Builder(activity)
                            ad.setMessage(message)
                            ad.setPositiveButton(R.string.str_confirm, InvokeClickListener(aAtInstall, 0))
                            ad.show()
                            return true
                        }
                    }
                    // try chrome
                    try {
                        // An intent without a package yields an empty string here, so the Chrome
                        // check is skipped and the URI is opened directly.
                        val pkg = Uri.parse(intent.getPackage() ?: "")
                        // If the intent targets Chrome and Chrome is absent, the Chrome Play Store
                        // page opens instead of the intent.
                        if (pkg.toString() == "com.android.chrome") {
                            if (!LinkLauncher.isPackageInstalled(activity, pkg.toString())) {
                                LinkLauncher.openMarketOrUrl(activity, "https://play.google.com/store/apps/details?id=com.android.chrome")
                                return true
                            }
                        }
                        LinkLauncher.openIntentUri(activity, intentUrl)
                        return true
                    } catch (ex2: Exception) {
                        // fallback to other path
                        try {
                            // Reparses the original url and opens only its data URI with
                            // ACTION_VIEW. Any failure here, including an intent with no data,
                            // also ends with true and nothing opened.
                            val dataUri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).dataString)
                            val intentX = Intent(Intent.ACTION_VIEW, dataUri)
                            settingsLauncher.launch(intentX)
                            return true
                        } catch (ex4: Exception) {
                            return true
                        }
                    }
                } else if (Uri.parse(url).host.equals(Uri.parse(naverShareUrls[0]).host, false)) {
                    val message: String
                    val alertDialog: AlertDialog.Builder
                    if (LinkLauncher.isPackageInstalled(activity, "com.nhn.android.blog")) {
                        message = activity.getString(R.string.str_nblog_app_view)
                        val aAtInstall = ShareToBlogIntent(activity, url)
                        val aRejectInstall = OpenUrlOne(activity, url)
                        alertDialog = AlertDialog.Builder(activity)
                        alertDialog.setMessage(message)
                        alertDialog.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        alertDialog.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                    } else {
                        message = activity.getString(R.string.str_try_naver_blog)
                        val aAtInstall = OpenBlogAppStore(activity)
                        val aRejectInstall = OpenUrlTwo(activity, url)
                        alertDialog = AlertDialog.Builder(activity)
                        alertDialog.setMessage(message)
                        alertDialog.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        alertDialog.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                    }
                    alertDialog.show()
                    return true
                } else if (twitterShareUrls.any { tw -> Uri.parse(url)?.host.equals(Uri.parse(tw)?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(tw)?.path, false) }) {
                    if (LinkLauncher.isPackageInstalled(activity, "com.twitter.android")) {
                        LinkLauncher.openUrl(activity, url)
                        return true
                    } else {
                        val message = activity.getString(R.string.str_try_tws)
                        val aAtInstall = OpenTwitterStore(activity)
                        val aRejectInstall = OpenUrlThree(activity, url)
                        val ad = AlertDialog.Builder(activity)
                        ad.setMessage(message)
                        ad.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        ad.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                        ad.show()
                        return true
                    }
                } else if (Uri.parse(url)?.host.equals(Uri.parse(facebookSharerUrls[0])?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(facebookSharerUrls[0])?.path, false)) {
                    if (LinkLauncher.isPackageInstalled(activity, "com.facebook.katana")) {
                        LinkLauncher.openUrl(activity, url)
                        return true
                    } else {
                        val message = activity.getString(R.string.str_try_fb)
                        val aAtInstall = OpenFacebookStore(activity)
                        val aRejectInstall = OpenUrlFour(activity, url)
                        val ad = AlertDialog.Builder(activity)
                        ad.setMessage(message)
                        ad.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        ad.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                        ad.show()
                        return true
                    }
                } else if (facebookShareUrls.any { fs -> Uri.parse(url)?.host.equals(Uri.parse(fs)?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(fs)?.path, false) }) {
                    // Unlike the neighbouring branches, the missing-app case comes first here. The
                    // installed case parses share parameters instead of opening the URL.
                    if (!LinkLauncher.isPackageInstalled(activity, "com.facebook.katana")) {
                        val message = activity.getString(R.string.str_try_fb)
                        val aAtInstall = OpenFacebookStoreAlt2(activity)
                        val aRejectInstall = OpenUrlFive(activity, url)
                        val ad = AlertDialog.Builder(activity)
                        ad.setMessage(message)
                        ad.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        ad.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                        ad.show()
                        return true
                    } else {
                        try {
                            val uri = Uri.parse(url)
                            val t = uri.getQueryParameter("t")
                            val u = uri.getQueryParameter("u")
                            // If only one of t and u is present, the !! throws. The catch below
                            // then falls back to launching the URL with ACTION_VIEW.
                            if (t != null || u != null) {
                                LinkLauncher.shareToFacebook(activity, t!!, u!!)
                                return true
                            }

                            val appId = uri.getQueryParameter("app_id")
                            val href = uri.getQueryParameter("href")
                            uri.getQueryParameter("display")

                            // Without t or u, app_id plus href shares href as both arguments.
                            if (appId != null && href != null) {
                                LinkLauncher.shareToFacebook(activity, href, href)
                                return true
                            }
                            // Reached when neither parameter pair is present: the URL is consumed
                            // and nothing is opened.
                            return true
                        } catch (e: Exception) {
                            // Sets action instead of returning, so the URL is launched after the
                            // chain.
                            action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        }
                    }
                } else if (kakaoStoryUrls.any { ks -> Uri.parse(url)?.host.equals(Uri.parse(ks)?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(ks)?.path, false) }) {
                    if (LinkLauncher.isPackageInstalled(activity, "com.kakao.story")) {
                        LinkLauncher.openUrl(activity, url)
                        return true
                    } else {
                        val message = activity.getString(R.string.str_try_kts)
                        val aAtInstall = OpenKakaoStoryStore(activity)
                        val aRejectInstall = OpenUrlSix(activity, url)
                        val ad = AlertDialog.Builder(activity)
                        ad.setMessage(message)
                        ad.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        ad.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                        ad.show()
                        return true
                    }
                } else if (Uri.parse(url)?.host.equals(Uri.parse(facebookPageUrls[0])?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(facebookPageUrls[0])?.path, false)) {
                    action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                } else if (Uri.parse(url)?.host.equals(Uri.parse(instagramUrls[0])?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(instagramUrls[0])?.path, false)) {
                    if (LinkLauncher.isPackageInstalled(activity, "com.instagram.android")) {
                        LinkLauncher.openUrl(activity, url)
                        return true
                    } else {
                        val message = activity.getString(R.string.str_try_insta)
                        val aAtInstall = OpenInstagramStore(activity)
                        val aRejectInstall = OpenUrlSeven(activity, url)
                        val ad = AlertDialog.Builder(activity)
                        ad.setMessage(message)
                        ad.setPositiveButton(R.string.str_confirm, ConfirmClickListener(1, aAtInstall))
                        ad.setNegativeButton(R.string.str_abort, CancelClickListener(1, aRejectInstall))
                        ad.show()
                        return true
                    }
                } else if ((Uri.parse(url)?.host.equals(Uri.parse(naverBlogUrls[0])?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(naverBlogUrls[0])?.path, false)) ||
                    (Uri.parse(url)?.host.equals(Uri.parse(naverPostUrls[0])?.host, false) && Uri.parse(url)?.path.equals(Uri.parse(naverPostUrls[0])?.path, false))) {
                    // Naver blog and post pages pass false here, while naver.me passes true; both
                    // are always consumed.
                    LinkLauncher.openNaverOrBrowser(activity, url, false)
                    return true
                } else {
                    // WebView 가 그대로 로드
                    return returnVal
                }
            }

            // Every branch that reaches this point has set action: allowed hosts, download and
            // return paths, listed hosts, and the Facebook share fallback.
            if (action != null) {
                settingsLauncher.launch(action)
            }

            // Returning true tells the WebView not to load the URL itself, because it has already
            // been handed off.
            return true
        }
    }


}
