/*
 * Connects the WebView page and the Android host: the page calls postMessage with a JSON request,
 * and its targetFunc field picks a branch. Two branches reply at the end through JsonResponses.
 * The others reply themselves or hand work to runnables. JavascriptInterface methods are called
 * off the UI thread, so UI and activity work is sent through runOnUiThread or webView.post. The
 * context must be the MainActivity given to the constructor, because several branches cast it
 * back.
 */
package app.actions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.model.CookieData
import app.model.SendPushInfoToWV
import com.google.gson.Gson
import com.prilevan.book.mobile.MainActivity
import com.prilevan.book.mobile.wv.CommonWebView
import org.json.JSONObject
import permissions.PermissionUtils
import runnables.RunnableHelper
import secureprefs.SecurePrefs
import runnables.ActionRunnable
import runnables.TaskRunnable
import java.util.UUID

/**
 * The MainActivity is kept only as a Context, and branches cast it back to Activity or
 * MainActivity when they need activity features.
 */
class JsBridge(mContext: MainActivity, webView: CommonWebView) {

	val context: Context = mContext
	val webView: WebView = webView

	/**
	 * Builds the login and push payload for the page, keyed by a device id that is created once
	 * and then reused from SecurePrefs.
	 */
	fun sendAppInfo(requestJson: String?, cookieData: CookieData, pushEnabled: Boolean?, pushToken: String?) {
		val ctx = context
		val uuid = UUID.randomUUID().toString()
		// A random UUID without hyphens gives a 32-character hex id, which is stored only when no
		// id exists yet.
		val newUuid = uuid.replace("-", "")
		var savedUuid = if (SecurePrefs.Factory.getInstance(ctx) != null) SecurePrefs.getString("UUID") else null
		// Store a new device id when none has been saved yet
		if (savedUuid!!.isEmpty() && SecurePrefs.Factory.getInstance(ctx) != null) {
            SecurePrefs.putString("UUID", newUuid)
        }
		// Reading the id again makes sure a value stored just above is the one sent.
		savedUuid = if (SecurePrefs.Factory.getInstance(ctx) != null) SecurePrefs.getString("UUID") else null
		// Login details are sent, with the flag "true", only when LoginID, LoginGradeType and
		// LoginType are all non-empty. Otherwise the id and email are blank and the flag is
		// "false". A null pushEnabled is sent as the text "null".
		val webviewData = if(cookieData.LoginID.isNotEmpty() &&
			cookieData.LoginGradeType!!.isNotEmpty() && cookieData.LoginType!!.isNotEmpty()){
			SendPushInfoToWV(savedUuid ,cookieData.LoginID,cookieData.LoginEmail,pushEnabled.toString(),pushToken,"true","AOS")
		}else{
			SendPushInfoToWV(savedUuid ,"","",pushEnabled.toString(),pushToken,"false","AOS")
		}

		val jsonString = JsonResponses.buildLoginResponse(requestJson, webviewData)
		JsonResponses.runScriptOnWebView(webView, jsonString)

	}

	@JavascriptInterface
	fun postMessage(json: String) {
		// The request is parsed into a Map only to read targetFunc. Branches that need nested
		// fields parse the JSON again with JSONObject.
		val map = Gson().fromJson(json, Map::class.java)
		val targetFunc = map!!["targetFunc"] as String?

		if (targetFunc != null) {
			var successContent: String? = null
			var deferredFunName: String? = null

			when (targetFunc) {
                "getVersion"-> {
                    successContent = "1.1.1.8"}
				"getDeviceNetwork" -> {
					// Checks transports in a fixed order, so a network with both Wi-Fi and
					// cellular reports "wifi". Ethernet reports "unknown". No active network,
					// another transport or an exception all end as "none" below.
					val connM = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
					try {
						val activeNet = connM.activeNetwork
						if (activeNet != null) {
							val caps = connM.getNetworkCapabilities(activeNet)
							if (caps != null) {
								successContent = when {
									caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
									caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
									caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "unknown"
									else -> null
								}
							}
						}
					} catch (e: Exception) { }
					successContent = successContent ?: "none"
				}

				"checkPmsCamera" -> {
					// The reply repeats the whole request and adds isSuccessfull, args.value and a
					// null reason. On Android 13 and later, the value is true only if notification
					// permission is granted as well.
					val responseJson = JSONObject(json)
					responseJson.put("isSuccessfull", "true")
					val permResult = JSONObject()
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						if (PermissionUtils.PermissionChecker.hasPhotoPermissions(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
						) {
							permResult.put("value", true)
						} else {
							permResult.put("value", false)
							(context as Activity).runOnUiThread(app.ui.ActionRunnable(context, 2))
						}
					} else {
						if (PermissionUtils.PermissionChecker.hasPhotoPermissions(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						) {
							permResult.put("value", true)
						} else {
							permResult.put("value", false)
							(context as Activity).runOnUiThread(app.ui.ActionRunnable(context, 2))
						}
					}
					responseJson.put("args", permResult)
					responseJson.put("reason", null as String?)
					// TaskRunnable code 2 escapes the JSON and sends it to the page as a 'message'
					// CustomEvent.
					webView.post(TaskRunnable(2, webView, responseJson.toString()))
					return
				}

				"getPushToken" -> {
					// The callback acts only when it receives true. It then runs RunnableHelper
					// code 1 with the original request on the UI thread.
					val cb: (Boolean) -> Unit = { granted ->
						if (granted) {
							try {
								(context as MainActivity).runOnUiThread(RunnableHelper(1, this@JsBridge, json))
							} catch (e: Exception) { }
						}
					}
					try {
						(context as MainActivity).runOnUiThread(ActionRunnable(2, this, cb))
					} catch (e: Exception) { }
					return
				}

				"checkPmsPush" -> {
					(context as MainActivity).runOnUiThread(RunnableHelper(2, this, json))
					return
				}

				"callLinkingOpenUrl" -> {
					try {
						// Opens data.value, after trimming, with an ACTION_VIEW intent. A missing
						// data object or a non-string value throws, and the exception is
						// swallowed, so nothing opens. An empty value is skipped.
						val payload = JSONObject(json)
						val dataNode = payload.getJSONObject("data")
						var linkValue: String? = null
						if (dataNode.has("value")) {
							linkValue = dataNode.get("value") as String
						}
						val safeVal = linkValue ?: ""
						if (safeVal.isNotEmpty()) {
							val normalized = safeVal.trim()
							val browsingIntent = Intent(
								Intent.ACTION_VIEW,
								Uri.parse(normalized)
							)
							(context as MainActivity).settingsLauncher.launch(
								browsingIntent
							)
						}
					} catch (e: Exception) { }
					return
				}

				"callAlertMsg" -> {
					try {
						// Title and value are optional and stay null when absent. Both are passed
						// to DialogOrErrorTask with mode 0 on the UI thread.
						val node = JSONObject(json).getJSONObject("data")
						var titleStr: String? = null
						if (node.has("title")) {
							titleStr = node.get("title") as String
						}
						var contentStr: String? = null
						if (node.has("value")) {
							contentStr = node.get("value") as String
						}
						(context as Activity).runOnUiThread(DialogOrErrorTask(context, titleStr, contentStr, 0))
					} catch (e: Exception) { }
					return
				}
                "setAppStorage" -> deferredFunName = "setAppStorage"
                "reqPmsCamera" -> deferredFunName = "reqPmsCamera"
                "reqPmsPhoto" -> {
                    // The permission set depends on the SDK level. The result goes to the
                    // activity's permission callback under request code 10003, so no reply is sent
                    // from here.
                    val permArr = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        PermissionUtils.PHOTO_PERMISSIONS
                    }else{
                        PermissionUtils.LEGACY_PHOTO_PERMISSIONS
                    }
                    ActivityCompat.requestPermissions(context as Activity , permArr, 10003)
                    return
                }
                "checkPmsPhoto" -> deferredFunName = "checkPmsPhoto"
                "reqPmsGPS" -> deferredFunName = "reqPmsGPS"
                "checkPmsGPS" -> deferredFunName = "checkPmsGPS"
                "getPmsCamera" -> deferredFunName = "getPmsCamera"
            }

			// Only getVersion and getDeviceNetwork set successContent, so only they reach the
			// generic success reply.
			if (successContent != null) {
				val response = JsonResponses.buildSuccessResponse(json, successContent)
				JsonResponses.runScriptOnWebView(webView, response)
			} else {
				targetFunc.equals(deferredFunName)
			}

		}
	}
}
