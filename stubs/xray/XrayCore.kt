// STAND-IN for the Xray core, which on phones is a native library. It reads the config JSON,
// needs a VLESS outbound whose server answers on TCP, listens on the config's SOCKS inbound and
// relays CONNECT requests straight to their destination, counting bytes both ways, and writes log
// lines in the core's format. It speaks no VLESS: nothing goes through the server.
package xray

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

/**
 * Serves each SOCKS client on its own thread, counting relayed bytes into uplink and downlink,
 * until stop closes the listener and tracked sockets.
 */
class XrayCore(private val log: (String) -> Unit) {
    /** Bytes sent out through the SOCKS inbound, and bytes received back. */
    val uplink = AtomicLong()
    val downlink = AtomicLong()
    lateinit var server: InetSocketAddress
        private set

    private var listener: ServerSocket? = null
    private var acceptor: Thread? = null
    private val sockets = Collections.synchronizedSet(HashSet<Socket>())
    private var privateTag = "direct"

    /** Starts the core on configJson; throws when the config or its server is unusable. */
    fun start(configJson: String) {
        val config = JsonParser.parseString(configJson).asJsonObject
        val vless = config.getAsJsonArray("outbounds")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("protocol")?.asString == "vless" }
            ?: throw IOException("no VLESS outbound in config")
        val vnext = vless.getAsJsonObject("settings").getAsJsonArray("vnext")[0].asJsonObject
        server = InetSocketAddress(vnext.get("address").asString, vnext.get("port").asInt)
        line("[Info] Xray 1.8.24 (stand-in) started")
        try {
            // Xray does not dial the outbound server at startup, but this stub refuses to start
            // when a five-second TCP connect to it fails.
            Socket().use { it.connect(server, 5_000) }
        } catch (e: IOException) {
            line("[Error] proxy/vless/outbound: failed to reach ${server.hostString}:${server.port} > ${e.message}")
            throw IOException("server ${server.hostString}:${server.port} unreachable: ${e.message}", e)
        }
        config.getAsJsonObject("routing")?.getAsJsonArray("rules")?.map { it.asJsonObject }
            ?.firstOrNull { rule -> rule.getAsJsonArray("ip")?.any { it.asString == "geoip:private" } == true }
            ?.let { privateTag = it.get("outboundTag").asString }
        val socks = config.getAsJsonArray("inbounds").map { it.asJsonObject }.first { it.get("protocol").asString == "socks" }
        val socket = ServerSocket()
        socket.reuseAddress = true
        socket.bind(InetSocketAddress(socks.get("listen")?.asString ?: "127.0.0.1", socks.get("port").asInt))
        listener = socket
        line("[Info] proxy/socks: listening TCP on ${socket.inetAddress.hostAddress}:${socket.localPort}")
        val tag = socks.tagOr("socks")
        val proxyTag = vless.tagOr("proxy")
        acceptor = thread(isDaemon = true, name = "xray-accept") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (_: IOException) { break }
                thread(isDaemon = true) { serve(client, tag, proxyTag) }
            }
        }
    }

    fun stop() {
        listener?.close()
        // The port is free once the accepting thread has left accept().
        acceptor?.join(2_000)
        synchronized(sockets) { sockets.forEach { runCatching { it.close() } } }
        line("[Info] core: Xray stopped")
    }

    private fun JsonObject.tagOr(default: String) = get("tag")?.asString ?: default

    // SOCKS5 without authentication, CONNECT only
    private fun serve(client: Socket, inTag: String, proxyTag: String) {
        sockets.add(client)
        try {
            val input = DataInputStream(client.getInputStream())
            val output = client.getOutputStream()
            if (input.readUnsignedByte() != 5) return
            input.skipNBytes(input.readUnsignedByte().toLong())
            // Always selects no authentication and ignores any auth setting in the inbound,
            // whereas Xray's SOCKS inbound can require a password.
            output.write(byteArrayOf(5, 0))
            input.readUnsignedByte()
            val command = input.readUnsignedByte()
            input.readUnsignedByte()
            val host = when (input.readUnsignedByte()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress
                4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress
                else -> String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) })
            }
            val port = input.readUnsignedShort()
            // Anything but CONNECT, including UDP ASSOCIATE, gets reply code 7 here, while Xray's
            // SOCKS inbound can relay UDP when it is enabled.
            if (command != 1) {
                output.write(byteArrayOf(5, 7, 0, 1, 0, 0, 0, 0, 0, 0))
                return
            }
            // Only the logged tag follows the geoip:private rule; every connection is dialed
            // directly, unlike Xray, which routes by all its rules.
            val outTag = if (isPrivate(host)) privateTag else proxyTag
            val remote = try {
                Socket().apply { connect(InetSocketAddress(host, port), 5_000) }
            } catch (e: IOException) {
                line("[Warning] app/proxyman/outbound: failed to dial tcp:$host:$port > ${e.message}")
                output.write(byteArrayOf(5, 5, 0, 1, 0, 0, 0, 0, 0, 0))
                return
            }
            sockets.add(remote)
            output.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            line("from ${client.inetAddress.hostAddress}:${client.port} accepted tcp:$host:$port [$inTag -> $outTag]")
            val upstream = thread(isDaemon = true) { pump(input, remote.getOutputStream(), uplink, remote) }
            pump(remote.getInputStream(), output, downlink, client)
            upstream.join()
            remote.close()
            sockets.remove(remote)
        } catch (_: IOException) {
        } finally {
            client.close()
            sockets.remove(client)
        }
    }

    private fun pump(from: InputStream, to: OutputStream, counter: AtomicLong, target: Socket) {
        val buffer = ByteArray(8192)
        try {
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                to.flush()
                counter.addAndGet(n.toLong())
            }
            target.shutdownOutput()
        } catch (_: IOException) {
        }
    }

    private fun isPrivate(host: String): Boolean = try {
        val address = InetAddress.getByName(host)
        address.isLoopbackAddress || address.isSiteLocalAddress || address.isLinkLocalAddress
    } catch (_: IOException) {
        false
    }

    private fun line(text: String) {
        log("${SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(Date())} $text")
    }
}
