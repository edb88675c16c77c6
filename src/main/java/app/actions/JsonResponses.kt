package app.actions

import android.webkit.WebView
import app.model.PushInfo
import org.json.JSONObject
import garledex.TaskRunnable

object JsonResponses {

    /**
     * Throws JSONException unless data is a JSON object. Example: {"id":3} with content "x" yields
     * {"id":3,"isSuccessfull":"true","args":{"value":"x"}}.
     */
    fun buildSuccessResponse(data: String, content: String?): String {
        val jsonObj = JSONObject(data)
        jsonObj.put("isSuccessfull", "true")
        val args = JSONObject()
        args.put("value", content)
        jsonObj.put("args", args)
        // Putting null removes the key, so the result never carries a reason entry.
        jsonObj.put("reason", null)
        return jsonObj.toString()
    }

    fun buildLoginResponse(rawPayload: String, pushInfo: PushInfo): String {
        val jsonObj = JSONObject(rawPayload)
        jsonObj.put("isSuccessfull", "true")
        val args = JSONObject()
        args.put("value", "true")
        args.put("mUUID", pushInfo.uuid)
        args.put("mLoginID", pushInfo.loginId)
        args.put("mLoginEmail", pushInfo.loginEmail)
        args.put("mIsFcmKeyChange", pushInfo.isFcmKeyChange)
        args.put("mFcmTokenKey", pushInfo.fcmTokenKey)
        args.put("mLoginDone", pushInfo.loginDone)
        args.put("mPType", pushInfo.pType)
        jsonObj.put("args", args)
        jsonObj.put("reason", null)
        return jsonObj.toString()
    }

    fun runScriptOnWebView(wv: WebView, script: String?) {
        // post queues the task to run on the view's UI thread.
        wv.post(TaskRunnable(2, wv, script))
    }
}
