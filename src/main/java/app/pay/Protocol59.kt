/*
 * Builds one order-report record from device, app and order fields and hands it to StatsClient off
 * the caller's thread. reportOrder fills in fixed opcode and result values for an order.
 */
package app.pay

import android.content.Context
import com.galvobex.beldafen.GameApplication
import java.text.SimpleDateFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdk.device.DeviceInfo
import sdk.stats.StatsClient

/**
 * type is "2" for subscriptions and "1" otherwise; entrance and orderId pass through unchanged.
 */
fun reportOrder(skuId: String, entrance: String, orderId: String, isSubPayment: Boolean) {
    upload(GameApplication.getContext(),skuId, "j005", entrance,"1", orderId,if (isSubPayment) "2" else "1")
}

/**
 * 商店订单结果上报。
 */
fun upload(
    context: Context,
    skuId: String,
    opcode: String,
    entrance: String,
    result: String,
    orderId: String,
    type: String
) {
    // Runs in GlobalScope, so the caller returns at once and the upload is not tied to any
    // lifecycle.
    GlobalScope.launch {
        val mBuffer = StringBuffer()
        // Twenty fields are joined by "||", and each one, the last included, is followed by the
        // separator. Empty fields are still written so later fields keep their positions. The
        // timestamp uses the device's default time zone and locale.
        mBuffer.append(59).append("||")
            .append(DeviceInfo.getDeviceId(context)).append("||")
            .append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()))
            .append("||")
            .append(context.packageName).append("||")
            .append(skuId).append("||")
            .append(opcode).append("||")
            .append(result).append("||").append(DeviceInfo.getOsVersion(context))
            .append("||").append(DeviceInfo.getModel(context)).append("||")
            .append(DeviceInfo.getBrand(context)).append("||").append(DeviceInfo.getCountry(context))
            .append("||")
        // entrance is followed by an empty field, then orderId.
        mBuffer.append(entrance).append("||").append("").append("||")
        mBuffer.append(orderId).append("||")
            .append(0).append("||")
            .append(DeviceInfo.getChannel(context)).append("||")
            .append("").append("||")
            .append("").append("||")
            .append(type).append("||")
            .append(DeviceInfo.getNetworkType(context)).append("||")
        StatsClient.getInstance(context).upload(mBuffer.toString(), 3)
    }
}
