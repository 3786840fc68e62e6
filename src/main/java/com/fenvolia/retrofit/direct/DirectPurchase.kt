@file:JvmName("DirectPurchaseKt")

package com.fenvolia.retrofit.direct

import android.Manifest
import android.provider.Settings
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.PreferenceStorage
import com.fenvolia.common.StringPref
import com.fenvolia.retrofit.Client
import com.fenvolia.retrofit.RetrofitException
import com.fenvolia.retrofit.annotation.RetrofitFenvolia
import com.fenvolia.retrofit.args.ClientArgs
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The direct purchase of the free build: a licence key is checked for this device on the licence
 * server, or released from it so it can be used on another device. lastLicenseCheck is the answer
 * of the last key check; false until a check succeeds, false again after a refusal or a release.
 */
class DirectPurchase {
    private val app get() = CommonApplication.getInstance()
    private val client get() = Client.getClient(ClientArgsDirectPurchase()) as APIDirectPurchase

    /**
     * Needed to tell this device to the licence server.
     */
    val neededPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

    val androidId: Single<String>
        get() = Single.fromCallable { Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: "" }

    fun checkLicense(key: String): Single<ResponseBody> = androidId
        .flatMap { client.checkLicense(RequestLicense(key, it, app.packageName)) }
        .doOnSuccess { lastLicenseCheck = true }
        .doOnError { if (it is RetrofitException && it.response != null) lastLicenseCheck = false }

    fun releaseKey(key: String): Single<ResponseBody> = androidId
        .flatMap { client.releaseKey(RequestLicense(key, it, app.packageName)) }
        .doOnSuccess { lastLicenseCheck = false }

    var lastLicenseCheck: Boolean
        get() = PreferenceStorage.getBoolean2(app, "directpurchaselastlicensecheck")
        private set(value) = PreferenceStorage.setBoolean(app, "directpurchaselastlicensecheck", value)
}

val directPurchase = DirectPurchase()

/**
 * What the licence server is told: the key, this device and the app.
 */
class RequestLicense(val key: String, val deviceId: String, val app: String)

/**
 * The licence server's error body.
 */
class ErrorTaskerServer(val errorMessage: String?)

@RetrofitFenvolia(ServiceName = "DirectPurchase", BaseUrl = "https://directpurchase.example/")
interface APIDirectPurchase {
    @POST("license/check")
    fun checkLicense(@Body request: RequestLicense): Single<ResponseBody>

    @POST("license/release")
    fun releaseKey(@Body request: RequestLicense): Single<ResponseBody>
}

/**
 * Client settings of the licence server. The base URL is a setting: unset, the client uses
 * APIDirectPurchase's BaseUrl, the real host.
 */
class ClientArgsDirectPurchase : ClientArgs<APIDirectPurchase>() {
    override fun getServiceClass() = APIDirectPurchase::class.java

    override fun getBaseUrl(): String? = baseUrlSetting

    companion object {
        @JvmStatic
        var baseUrlSetting by StringPref(prefName = "direct_purchase_base_url")
    }
}
