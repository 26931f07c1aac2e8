// Stand-in for datatransport's CCT LogResponse (the wait time the server asks for before the next request).
package app.model

import java.io.Reader

class ServerResponse(@JvmField val waitMillis: Long) {
    companion object {
        fun parse(reader: Reader): ServerResponse {
            val wait = Regex("\"nextRequestWaitMillis\"\\s*:\\s*\"?(\\d+)").find(reader.readText())
            return ServerResponse(wait?.groupValues?.get(1)?.toLong() ?: 0L)
        }
    }
}
