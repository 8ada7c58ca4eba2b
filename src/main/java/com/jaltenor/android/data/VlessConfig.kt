package com.jaltenor.android.data

import com.google.gson.GsonBuilder
import java.net.URLDecoder
import java.util.UUID

/** One VLESS server, as made from its vless:// link and kept by ServerRepository. */
data class VlessConfig(
    val id: String,
    val name: String,
    val address: String,
    val port: Int,
    val uuid: String,
    val security: String,
    val type: String,
    val sni: String?,
    val publicKey: String?,
    val shortId: String?,
    val fingerprint: String?,
    val flow: String?,
    val path: String?,
    val host: String?,
    val link: String
) {
    /** A whole core config: a local SOCKS inbound, this server as the VLESS outbound, a direct one. */
    fun toXrayJson(): String {
        // A LinkedHashMap keeps insertion order, so network and security are written first.
        // Security values other than reality and tls, such as none, get no settings block.
        val stream = linkedMapOf<String, Any?>("network" to type, "security" to security)
        when (security) {
            "reality" -> stream["realitySettings"] = mapOf(
                "serverName" to sni, "publicKey" to publicKey, "shortId" to shortId,
                "fingerprint" to (fingerprint ?: "chrome"), "spiderX" to ""
            )
            "tls" -> stream["tlsSettings"] = mapOf(
                "serverName" to (sni ?: host ?: address), "fingerprint" to fingerprint, "allowInsecure" to false
            )
        }
        // Only ws and grpc get extra settings, and tcp or any other type carries just its network
        // name. For grpc, path holds the serviceName parameter when the link used that key.
        when (type) {
            "ws" -> stream["wsSettings"] = mapOf("path" to (path ?: "/"), "headers" to mapOf("Host" to (host ?: sni)))
            "grpc" -> stream["grpcSettings"] = mapOf("serviceName" to path)
        }
        val config = mapOf(
            "log" to mapOf("loglevel" to "info", "access" to ""),
            "inbounds" to listOf(
                mapOf(
                    "tag" to "socks", "protocol" to "socks", "listen" to "127.0.0.1", "port" to SOCKS_PORT,
                    "settings" to mapOf("auth" to "noauth", "udp" to true),
                    "sniffing" to mapOf("enabled" to true, "destOverride" to listOf("http", "tls"))
                )
            ),
            "outbounds" to listOf(
                mapOf(
                    "tag" to "proxy", "protocol" to "vless",
                    "settings" to mapOf(
                        "vnext" to listOf(
                            mapOf(
                                "address" to address, "port" to port,
                                "users" to listOf(mapOf("id" to uuid, "encryption" to "none", "flow" to flow))
                            )
                        )
                    ),
                    "streamSettings" to stream
                ),
                mapOf("tag" to "direct", "protocol" to "freedom")
            ),
            "routing" to mapOf(
                "domainStrategy" to "IPIfNonMatch",
                "rules" to listOf(mapOf("type" to "field", "ip" to listOf("geoip:private"), "outboundTag" to "direct"))
            )
        )
        return GsonBuilder().setPrettyPrinting().create().toJson(config)
    }

    companion object {
        const val SOCKS_PORT = 10808

        /**
         * Reads vless://uuid@host:port?type=..&security=..&sni=..&pbk=..&sid=..&fp=..&flow=..#name;
         * null for anything else.
         */
        fun fromLink(link: String): VlessConfig? {
            val text = link.trim()
            if (!text.startsWith("vless://", ignoreCase = true)) return null
            val body = text.substring("vless://".length)
            val main = body.substringBefore('#')
            // A trailing slash, as in host:443/?type=ws, is stripped so that the port still
            // parses.
            val authority = main.substringBefore('?').trimEnd('/')
            // With no '@' the empty default leaves uuid empty, and the check below rejects the
            // link.
            val uuid = authority.substringBefore('@', "")
            val hostPort = authority.substringAfter('@')
            // Splitting at the last colon lets a bracketed IPv6 host keep its colons: [::1]:443
            // gives address ::1 and port 443.
            val address = hostPort.substringBeforeLast(':').removeSurrounding("[", "]")
            val port = hostPort.substringAfterLast(':', "").toIntOrNull()
            if (uuid.isEmpty() || address.isEmpty() || port == null || port !in 1..65535) return null
            // Pieces without '=' are dropped and only values are percent-decoded. A value keeps
            // any later '=' signs, and a repeated key keeps its last value.
            val params = main.substringAfter('?', "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to decode(it.substringAfter('=')) }
            // Each parse draws a fresh random id, so the same link read twice gives two records
            // with different ids. An empty or missing fragment names the server after its address.
            return VlessConfig(
                id = UUID.randomUUID().toString(),
                name = decode(body.substringAfter('#', "")).ifEmpty { address },
                address = address,
                port = port,
                uuid = uuid,
                security = params["security"] ?: "none",
                type = params["type"] ?: "tcp",
                sni = params["sni"],
                publicKey = params["pbk"],
                shortId = params["sid"],
                fingerprint = params["fp"],
                flow = params["flow"],
                path = params["path"] ?: params["serviceName"],
                host = params["host"],
                link = text
            )
        }

        /**
         * Plus signs are escaped before decoding because URLDecoder would otherwise turn them into
         * spaces: a+b becomes a%2Bb, which decodes back to a+b.
         */
        private fun decode(text: String): String = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8")
    }
}
