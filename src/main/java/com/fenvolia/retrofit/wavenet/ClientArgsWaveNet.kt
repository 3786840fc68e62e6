package com.fenvolia.retrofit.wavenet

import com.fenvolia.common.StringPref
import com.fenvolia.retrofit.args.ClientArgs

/**
 * Client settings of the text-to-speech API. The base URL is a setting: unset, the client uses
 * APIWaveNet's BaseUrl, the real host.
 */
class ClientArgsWaveNet : ClientArgs<APIWaveNet>() {
    override fun getServiceClass() = APIWaveNet::class.java

    override fun getBaseUrl(): String? = baseUrlSetting

    companion object {
        /**
         * Read once, when the first WaveNet call builds the client.
         */
        @JvmStatic
        var baseUrlSetting by StringPref(prefName = "wavenet_base_url")
    }
}
