// Stand-in for the app's content server and for the YouTube Data API's videos call, for the tests and
// the start. It serves the files of its data folder, with "{base}" in them read as its own address,
// and answers /youtube/v3/videos?id=ID&key=KEY&part=snippet from the folder's videos.json (no
// items for an unknown id).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class StubServer(port: Int = 0, private val dataDir: File = File("stubs/server/data")) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val base: String get() = "http://localhost:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            try {
                if (exchange.requestURI.path == "/youtube/v3/videos") videos(exchange) else file(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun file(exchange: HttpExchange) {
        val file = File(dataDir, exchange.requestURI.path)
        if (!file.isFile) return reply(exchange, 404, "text/plain", "not found".toByteArray())
        if (file.name.endsWith(".json")) reply(exchange, 200, "application/json", file.readText().replace("{base}", base).toByteArray())
        else reply(exchange, 200, "image/png", file.readBytes())
    }

    private fun videos(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val known = JSONObject(File(dataDir, "videos.json").readText().replace("{base}", base))
        val items = JSONArray()
        val id = query["id"] ?: ""
        known.optJSONObject(id)?.let { items.put(JSONObject().put("id", id).put("snippet", it)) }
        reply(exchange, 200, "application/json", JSONObject().put("items", items).toString().toByteArray())
    }

    private fun reply(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
