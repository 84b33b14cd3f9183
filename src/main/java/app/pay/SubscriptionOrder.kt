package app.pay

import android.os.Build
import app.abtest.PrefStore
import app.bootstrap.printMsg
import com.galvobex.beldafen.GameApplication
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import org.apache.commons.codec.binary.Base64
import org.json.JSONException
import org.json.JSONObject
import sdk.device.DeviceInfo
import u.a.a.a.Signature
import u.b.a.HttpCallback
import u.b.a.HttpClient
import u.b.a.HttpMethod
import u.b.a.f.RequestTask
import u.b.a.j.HttpRequest
import u.b.a.k.HttpResponse

/**
 * Submit subscription order to backend
 */
object SubscriptionOrder{

    /**
     * orderId: given by client
     * token: given by client
     * productId: given by client
     */
    fun submitOrder(orderId:String, token:String, productId:String, saveErrorInfo:Boolean){

        //packet the content need to submit to backend
        val context = GameApplication.getContext()
        val content = StringBuffer()
        content.append("{")
        content.append("\"phead\"").append(":")
        val phead = JSONObject()
        try {
            phead.put("pkgname", context.packageName)
            phead.put("country", DeviceInfo.getCountry(context))
            phead.put("", DeviceInfo.getDeviceId(context))
            phead.put("", DeviceInfo.getVersionName(context))
            phead.put("lang", DeviceInfo.getLanguage(context))
            phead.put("platform", "ANDROID")
            phead.put("vcode", DeviceInfo.getVersionCode(context))
            phead.put("vname", Build.VERSION.RELEASE)
        } catch (e:JSONException){
            // exception
        }
        content.append(phead.toString())
        content.append(",")
        content.append("\"subscription\"").append(":")
        val subscription = JSONObject()
        try {
            subscription.put("orderId", orderId)
            subscription.put("token", token)
            subscription.put("packageName", context.packageName)
            subscription.put("productId", productId)
        } catch (e:JSONException) {
            // exception
        }
        content.append(subscription.toString())
        content.append("}")
        "the Content string is: $content".printMsg()

        //create the request
        val builder = HttpRequest.Builder()
        builder.url("https://subscription.example")
        builder.method = HttpMethod.POST
        val path = "/api/v1/subscription/subscriptionOrder"
        builder.path = path
        builder.connectTime = 10000
        builder.retryNum = 3
        // headers
        builder.headers["Content-Type"] = "application/json"
        val signature = Signature.sign(HttpMethod.POST.toString(), path, "", "", content.toString())
        builder.headers["X-Signature"] = signature
        // body data transformed
        var result = ""
        val bodyContent = content.toString()
        val keyBytes = "".toByteArray()
        val desKeySpec = DESKeySpec(keyBytes)
        val secretKeyFactory = SecretKeyFactory.getInstance("DES")
        val secretKey = secretKeyFactory.generateSecret(desKeySpec)
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val plainText = cipher.doFinal(bodyContent.toByteArray(Charset.forName("utf-8")))
        result = Base64.encodeBase64URLSafeString(plainText)
        builder.content = result

        //send the request
        val request = builder.build()
        HttpClient.getInstance().execute(RequestTask(request, OrderCallback(orderId, token, productId, saveErrorInfo)))

    }

    /**
     * Get the data successfully
     * Get the data failure with HTTP response code
     * Failure without any response
     * Response succeeded or not
     *
     * 1. Failure with HTTP response code and failure without HTTP response code have the same deal -- save the data to local (if saveErrorInfo)
     * 2. Response succeeded remove the saved data from local
     * 3. Response failed save the data to local (if saveErrorInfo)
     *
     */
    class OrderCallback(private val orderId:String, private val token:String, private val productId:String, private val saveErrorInfo:Boolean):HttpCallback{

        override fun onResponse(response: HttpResponse) {

            // success
            if (response.code in 200..299) {
                // response body
                val body = response.body
                // decrypt the body
                var plainBody = ""
                val responseBody: JSONObject
                try {
                    val keyBytes = "".toByteArray()
                    val desKeySpec = DESKeySpec(keyBytes)
                    val secretKeyFactory = SecretKeyFactory.getInstance("DES")
                    val secretKey = secretKeyFactory.generateSecret(desKeySpec)
                    val cipher = Cipher.getInstance("DES")
                    cipher.init(Cipher.DECRYPT_MODE, secretKey)

                    val plainText = cipher.doFinal(Base64.decodeBase64(body))
                    val result = String(plainText, charset = Charset.forName("utf-8"))
                    plainBody = result
                    "the response body is: $plainBody".printMsg()

                    //parse the body to json format and get $.success
                    responseBody = JSONObject(plainBody)
                } catch (e: Exception) {
                    // a body that can't be read is no confirmation: kept for retry as a failure
                    onError(e)
                    return
                }
                if(responseBody.optInt("success") == 1){//success cause of the code by Backend
                    //clear local record
                    val info = JSONObject()
                    try {
                        info.put("orderId", orderId)
                        info.put("token", token)
                        info.put("productId", productId)
                    } catch (e:JSONException){
                        // exception
                    }
                    val subscribeInfo2 = "#"+info.toString()
                    val localSubscribeInfo2 = PrefStore.subscribeInfo2
                    if(localSubscribeInfo2.contains(subscribeInfo2)){//contains
                        val result = localSubscribeInfo2.replace(subscribeInfo2, "", false)// remove the data
                        PrefStore.subscribeInfo2 = result
                    }
                } else {//failed cause of the code by Backend
                    if (saveErrorInfo) {
                        //save the data to local
                        val info = JSONObject()
                        try {
                            info.put("orderId", orderId)
                            info.put("token", token)
                            info.put("productId", productId)
                        } catch (e:JSONException){
                            // exception
                        }
                        val subscribeInfo = info.toString()
                        val localSubscribeInfo = PrefStore.subscribeInfo2
                        val result = localSubscribeInfo + "#" + subscribeInfo
                        PrefStore.subscribeInfo2 = result
                    }
                }
            }//response code not 2xx
            else {
                if (saveErrorInfo) {
                    //save the data to local
                    val info = JSONObject()
                    try {
                        info.put("orderId", orderId)
                        info.put("token", token)
                        info.put("productId", productId)
                    } catch (e:JSONException){
                        // exception
                    }
                    val subscribeInfo = info.toString()
                    val localSubscribeInfo = PrefStore.subscribeInfo2
                    val result = localSubscribeInfo + "#" + subscribeInfo
                    PrefStore.subscribeInfo2 = result
                }
            }
        }

        override fun onError(e: Exception) {
            "onError:${e.message}".printMsg()

            if (saveErrorInfo) {
                //save the data to local
                val info = JSONObject()
                try {
                    info.put("orderId", orderId)
                    info.put("token", token)
                    info.put("productId", productId)
                } catch (e1:JSONException){
                    // exception
                }
                val subscribeInfo = info.toString()
                val localSubscribeInfo = PrefStore.subscribeInfo2
                val result = localSubscribeInfo + "#" + subscribeInfo
                PrefStore.subscribeInfo2 = result
            }
        }
    }

}
