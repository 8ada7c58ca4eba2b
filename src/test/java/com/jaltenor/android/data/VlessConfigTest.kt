/*
 * Checks how VlessConfig reads links and builds its Xray JSON. Reality and ws/tls links must put
 * their query values into the outbound's vnext user and streamSettings. Names are URL-decoded,
 * input with surrounding spaces is accepted, and malformed links give null. Every outbound read
 * also asserts the fixed inbound on port 10808 and a first routing rule that goes to direct.
 */
package com.jaltenor.android.data

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltenor.android.ui.LINK_A
import com.jaltenor.android.ui.LINK_B
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VlessConfigTest {
    private fun outbound(link: String): JsonObject {
        val json = JsonParser.parseString(VlessConfig.fromLink(link)!!.toXrayJson()).asJsonObject
        assertEquals(10808, json.getAsJsonArray("inbounds")[0].asJsonObject["port"].asInt)
        assertEquals("direct", json.getAsJsonObject("routing").getAsJsonArray("rules")[0].asJsonObject["outboundTag"].asString)
        return json.getAsJsonArray("outbounds")[0].asJsonObject
    }

    /**
     * Descends through every key but the last as nested objects, then reads the last key as a
     * string. For example, at("streamSettings", "realitySettings", "publicKey") goes down two
     * objects and reads publicKey. A missing object along the path ends in an exception.
     */
    private fun JsonObject.at(vararg path: String): String =
        path.dropLast(1).fold(this) { node, key -> node.getAsJsonObject(key) }[path.last()].asString

    @Test
    fun realityLinkGivesAVlessOutboundWithRealitySettings() {
        val outbound = outbound(LINK_A)
        val server = outbound.getAsJsonObject("settings").getAsJsonArray("vnext")[0].asJsonObject
        assertEquals("127.0.0.1", server["address"].asString)
        assertEquals(9, server["port"].asInt)
        val user = server.getAsJsonArray("users")[0].asJsonObject
        assertEquals("11111111-1111-1111-1111-111111111111", user["id"].asString)
        assertEquals("xtls-rprx-vision", user["flow"].asString)
        assertEquals("none", user["encryption"].asString)
        assertEquals("tcp", outbound.at("streamSettings", "network"))
        assertEquals("PUBLICKEY", outbound.at("streamSettings", "realitySettings", "publicKey"))
        assertEquals("ab12", outbound.at("streamSettings", "realitySettings", "shortId"))
        assertEquals("example.com", outbound.at("streamSettings", "realitySettings", "serverName"))
    }

    @Test
    fun wsTlsLinkGivesTlsAndWebSocketSettings() {
        val outbound = outbound(LINK_B)
        assertEquals("tls", outbound.at("streamSettings", "security"))
        assertEquals("cdn.example.org", outbound.at("streamSettings", "tlsSettings", "serverName"))
        assertEquals("/ws", outbound.at("streamSettings", "wsSettings", "path"))
        assertEquals("cdn.example.org", outbound.at("streamSettings", "wsSettings", "headers", "Host"))
    }

    @Test
    fun linksAreReadOrRefused() {
        // The surrounding spaces are trimmed and the bracketed IPv6 host loses its brackets. %20
        // decodes to a space, and with no query, security defaults to none.
        val a = VlessConfig.fromLink("  vless://id@[::1]:8443#My%20Server  ")!!
        assertEquals("::1", a.address)
        assertEquals(8443, a.port)
        assertEquals("My Server", a.name)
        assertEquals("none", a.security)
        assertNotEquals(a.id, VlessConfig.fromLink(LINK_A)!!.id)
        // Refused in turn: a wrong scheme, no user id, no port, and port 70000, which is above
        // 65535.
        for (bad in listOf("vmess://id@host:1", "vless://host:1", "vless://id@host", "vless://id@host:70000")) {
            // The link is used as the assertion message, so a failure names its case.
            assertNull(bad, VlessConfig.fromLink(bad))
        }
    }
}
