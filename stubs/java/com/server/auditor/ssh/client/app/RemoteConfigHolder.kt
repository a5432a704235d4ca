// Stands in for the remote config (A/B experiment) service: it has no experiment values, so the
// screens that read it show their default variant.
package com.server.auditor.ssh.client.app

object RemoteConfigHolder {

    class RemoteConfig(private val values: Map<String, String>) {
        /** The values of [keys] that the config has, or [default] when it has none of them. */
        fun getExperimentValues(keys: List<String>, default: Map<String, String>?): Map<String, String>? =
            values.filterKeys { it in keys }.ifEmpty { default }
    }

    val holder = Holder()

    class Holder {
        fun current(): RemoteConfig? = RemoteConfig(emptyMap())
    }
}
