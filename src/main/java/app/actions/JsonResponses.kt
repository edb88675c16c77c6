/*
 * Builds JSON success replies to WebView requests: each builder keeps the request's own fields,
 * sets isSuccessfull to the string "true" and adds an args object holding the result.
 */
package app.actions

import android.webkit.WebView
import app.model.SendPushInfoToWV
import org.json.JSONObject
import runnables.TaskRunnable

object JsonResponses {

    fun buildSuccessResponse(data: String, content: String?): String {
        // Throws JSONException unless data is the text of a JSON object.
        val jsonObj = JSONObject(data)
        jsonObj.put("isSuccessfull", "true")
        val args = JSONObject()
        args.put("value", content)
        jsonObj.put("args", args)
        // org.json removes a key that is put with null, so reason is dropped rather than sent; a
        // null content likewise leaves value out of args.
        jsonObj.put("reason", null)
        return jsonObj.toString()
    }

    fun buildLoginResponse(rawPayload: String?, pushInfo: SendPushInfoToWV): String {
        val jsonObj = JSONObject(rawPayload)
        jsonObj.put("isSuccessfull", "true")
        val args = JSONObject()
        args.put("value", "true")
        args.put("mUUID", pushInfo.mUUID)
        args.put("mLoginID", pushInfo.mLoginID)
        args.put("mLoginEmail", pushInfo.mLoginEmail)
        args.put("mIsFcmKeyChange", pushInfo.mIsFcmKeyChange)
        args.put("mFcmTokenKey", pushInfo.mFcmTokenKey)
        args.put("mLoginDone", pushInfo.mLoginDone)
        args.put("mPType", pushInfo.mPType)
        jsonObj.put("args", args)
        jsonObj.put("reason", null)
        return jsonObj.toString()
    }

    fun runScriptOnWebView(wv: WebView, script: String) {
        // View.post queues the task to run later on the UI thread.
        wv.post(TaskRunnable(2, wv, script))
    }
}
