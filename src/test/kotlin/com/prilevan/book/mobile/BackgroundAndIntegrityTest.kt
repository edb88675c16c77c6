/*
 * Tests the work that runs outside the screen: each BackTaskService job against real files, the
 * root check, the signature and installer checks, and login cookie parsing.
 */
package com.prilevan.book.mobile

import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.webkit.CookieManager
import app.integrity.NaverLoginUtil
import app.integrity.SignatureVerifier
import app.model.CookieData
import app.ui.BaseFrameActivity
import com.prilevan.book.mobile.services.BackTaskService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundAndIntegrityTest {
    @Before
    fun start() = TestDevice.setUp()

    /** Starts BackTaskService with the job id as Android would and waits until it stops itself. */
    private fun runJob(id: Int) {
        // startId 7 lets the loop recognise this start's own stopSelf.
        val controller = Robolectric.buildService(BackTaskService::class.java, Intent().putExtra("ID", id))
            .create().startCommand(0, 7)
        val service = shadowOf(controller.get())
        val deadline = System.currentTimeMillis() + 20_000
        // The job runs on Dispatchers.IO and stops itself from Main, so the loop keeps idling the
        // main thread until stopSelf(7) lands or twenty seconds pass.
        while (service.stopSelfId != 7 && System.currentTimeMillis() < deadline) {
            TestDevice.idle()
            Thread.sleep(10)
        }
        assertEquals(7, service.stopSelfId)
    }

    /**
     * Makes missing parent folders and writes one character, so each file exists before a job
     * runs.
     */
    private fun file(dir: File, name: String) = File(dir, name).apply { parentFile!!.mkdirs(); writeText("x") }

    @Test
    fun backTaskServiceClearsWhatEachJobNames() {
        val ctx = TestDevice.context()
        val dataDir = File(ctx.packageManager.getPackageInfo(ctx.packageName, 0).applicationInfo!!.dataDir)
        val cached = file(ctx.cacheDir, "img/a.png")
        val saved = file(ctx.filesDir, "b.json")
        val http = file(File(dataDir, "cache/WebView/Default/HTTP Cache/Cache_Data"), "index")
        val database = file(ctx.getDatabasePath("webview.db").parentFile!!, "webview.db")
        val webData = file(File(dataDir, "app_webview"), "Default/Cookies")

        // Job 3 deletes only the HTTP cache; every other file must survive.
        runJob(3)
        assertFalse(http.exists())
        assertTrue(cached.exists() && saved.exists() && database.exists() && webData.exists())

        // Job 1 empties cache, files and databases but keeps the folders and leaves WebView data.
        runJob(1)
        assertFalse(cached.exists() || saved.exists() || database.exists())
        assertTrue(cached.parentFile!!.isDirectory && http.parentFile!!.isDirectory)
        assertTrue(webData.exists())

        // Job 2 removes WebView data but keeps its folder.
        runJob(2)
        assertFalse(webData.exists())
        assertTrue(webData.parentFile!!.isDirectory)

        runJob(4)
    }

    @Test
    fun rootCheckFindsSuOnThePath() {
        // Depends on the host: it fails unless some PATH folder holds su, and only then expects
        // the root check to be true.
        val suOnPath = System.getenv("PATH")!!.split(":").any { File(it, "su").exists() }
        assertTrue("this machine has su on its PATH", suOnPath)
        assertTrue(NaverLoginUtil.isDeviceRooted(TestDevice.context()))
    }

    @Test
    fun unsignedBuildFailsTheSignatureAndInstallerChecks() {
        val activity = TestDevice.launch()
        val pm = shadowOf(activity.packageManager)
        // The package gets one fixed certificate, so its digest is known in advance.
        pm.getInternalMutablePackageInfo(activity.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("616263"))) }
        // An installer is set, yet the installer check must still fail for this build.
        pm.setInstallSourceInfo(activity.packageName, "com.android.vending", "com.android.vending")

        // SHA-256 of "abc"
        assertEquals(
            "ba:78:16:bf:8f:01:cf:ea:41:41:40:de:5d:ae:22:23:b0:03:61:a3:96:17:7a:9c:b4:10:ff:61:f2:00:15:ad",
            SignatureVerifier.getSignatureDigest(activity, activity.packageName, "SHA-256"))
        assertFalse(SignatureVerifier.verifySignature(activity))
        assertFalse(BaseFrameActivity.isInstalledFromPlayStore(activity))
    }

    @Test
    fun loginCookiesNeedBothIdAndEmail() {
        val cookies = CookieManager.getInstance()
        val page = "https://mobile.example/my"
        cookies.setCookie(page, "LoginID=reader1")
        // With only LoginID set, every field comes back empty, not just the missing ones.
        assertEquals(CookieData("", "", "", "", "", "", ""), NaverLoginUtil.parseLoginCookies(page))
        cookies.setCookie(page, "LoginEmail=reader@mobile.example")
        cookies.setCookie(page, "LoginType=N")
        cookies.setCookie(page, "LoginKey=a2V5MQ==")
        // Once email exists too, all four values are read back verbatim.
        val login = NaverLoginUtil.parseLoginCookies(page)
        assertEquals("a2V5MQ==", login.LoginKey)
        assertEquals("reader1", login.LoginID)
        assertEquals("reader@mobile.example", login.LoginEmail)
        assertEquals("N", login.LoginType)
    }
}
