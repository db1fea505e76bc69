/*
 * Stand-in for the Bravaro server, for runs and tests. It answers on loopback the calls that the
 * app's clients make (ajax.html svc calls and their batch, avl_evts, hit tests, geocoding, video
 * files and streams), computing each answer from the request, the data file
 * stubs/server/bravaro-data.json (found from the working directory) and the edits made so far.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class BravaroStubServer(dataFile: File = File("stubs/server/bravaro-data.json")) {

    /** An error answer `{"error": code}`, thrown by the handlers and caught by the dispatcher. */
    class Fail(val code: Int, val reason: String? = null) : RuntimeException("error $code")

    private class Layer(val unit: JsonObject, val msgs: List<JsonObject>)

    private class Session(val id: String) {
        val flags = HashMap<Long, Long>()
        val watched = LinkedHashMap<Long, Set<String>>()
        val events = ArrayList<JsonObject>()
        val layers = HashMap<String, Layer>()
        var report: JsonObject? = null
    }

    private val data: JsonObject = JsonParser.parseString(locate(dataFile).readText()).asJsonObject
    private val day = data["day"].asLong
    private val account = data["account"].asJsonObject
    private val user = data["user"].asJsonObject
    private val units = data["units"].asJsonArray.map { it.asJsonObject }
    private val groups = data["groups"].asJsonArray.map { it.asJsonObject }
    private val resource = data["resource"].asJsonObject
    private val items = LinkedHashMap<Long, JsonObject>()
    private val sessions = HashMap<String, Session>()
    private val streams = HashMap<String, String>()
    private var server: HttpServer? = null
    private var front: ServerSocket? = null
    private var baseUrl = ""

    init {
        fun put(o: JsonObject, cls: Int) { o.addProperty("cls", cls); items[o["id"].asLong] = o }
        put(user, 1); units.forEach { put(it, 2) }; put(resource, 3); groups.forEach { put(it, 17) }
    }

    /**
     * Binds 127.0.0.1 on a free port and returns `http://127.0.0.1:<port>`. The port is a relay that
     * percent-encodes the `{`/`}` that the app leaves in URLs (the JDK server refuses them).
     */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        s.start()
        server = s
        val f = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        front = f
        Thread { relay(f, s.address.port) }.apply { isDaemon = true }.start()
        baseUrl = "http://127.0.0.1:${f.localPort}"
        return baseUrl
    }

    fun stop() {
        front?.close()
        server?.stop(0)
        server = null
    }

    private fun relay(front: ServerSocket, port: Int) {
        while (!front.isClosed) {
            val c = try { front.accept() } catch (e: IOException) { return }
            Thread { try { c.use { pass(it, port) } } catch (e: IOException) { } }.apply { isDaemon = true }.start()
        }
    }

    private fun pass(c: Socket, port: Int) {
        val head = readHead(c.getInputStream()) ?: return
        val lines = head.split("\r\n")
        val (method, target, version) = lines[0].split(" ", limit = 3)
        val fixed = target.map { ch -> if (ch in "{}|\\^`\"<> ") "%%%02X".format(ch.code) else ch.toString() }.joinToString("")
        val len = lines.firstOrNull { it.startsWith("Content-Length:", true) }?.substringAfter(":")?.trim()?.toInt() ?: 0
        val body = c.getInputStream().readNBytes(len)
        Socket("127.0.0.1", port).use { b ->
            b.getOutputStream().write(headOf("$method $fixed $version", lines.drop(1)) + body)
            val rsp = readHead(b.getInputStream()) ?: return
            rsp.split("\r\n").let { c.getOutputStream().write(headOf(it[0], it.drop(1))) }
            b.getInputStream().transferTo(c.getOutputStream())
        }
    }

    private fun headOf(first: String, headers: List<String>) = (listOf(first) + headers.filter { !it.startsWith("Connection:", true) } +
        "Connection: close").joinToString("\r\n", postfix = "\r\n\r\n").toByteArray(Charsets.ISO_8859_1)

    private fun readHead(inp: InputStream): String? {
        val sb = StringBuilder()
        while (!sb.endsWith("\r\n\r\n")) sb.append(inp.read().takeIf { it >= 0 }?.toChar() ?: return null)
        return sb.removeSuffix("\r\n\r\n").toString()
    }

    // --- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = fields(ex.requestURI.rawQuery) + if (ex.requestHeaders.getFirst("Content-Type")
                    ?.contains("x-www-form-urlencoded") == true) fields(body) else emptyMap()
            val out: Any = try {
                when {
                    path == "/bravaro/ajax.html" -> ajax(form["svc"] ?: throw Fail(2), form)
                    path == "/avl_evts" -> avlEvents(session(form["sid"]))
                    path == "/avl_hittest_time" -> hitTestTime(session(form["sid"]), form)
                    path == "/avl_hittest_pos" -> hitTestPos(session(form["sid"]), form)
                    path.endsWith("/gis_geocode") -> geocode(form)
                    path.startsWith("/v1/") -> video(ex, path.split("/").drop(2), form, body)
                    else -> { reply(ex, 404, "text/plain", "not found".toByteArray()); return }
                }
            } catch (f: Fail) {
                obj("error" to f.code).apply { f.reason?.let { addProperty("reason", it) } }
            } catch (e: Export) {
                e.bytes
            } catch (e: RuntimeException) {
                obj("error" to 4, "reason" to e.toString())
            }
            when (out) {
                is ByteArray -> reply(ex, 200, "application/pdf", out)
                else -> reply(ex, if (out is JsonObject && out.has("status")) out["status"].asInt else 200,
                    "application/json", out.toString().toByteArray())
            }
        } catch (e: Exception) {
            reply(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun fields(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { kv -> kv.substringBefore("=").let(::dec) to dec(kv.substringAfter("=", "")) }

    private fun dec(s: String) = try { URLDecoder.decode(s, "UTF-8") } catch (e: IllegalArgumentException) { s }

    private fun session(sid: String?): Session = sessions[sid] ?: throw Fail(1)

    // --- ajax

    private fun ajax(svc: String, form: Map<String, String>): JsonElement {
        val p = form["params"]?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) } ?: JsonObject()
        return when (svc) {
            "token/login" -> login(p.asJsonObject.str("token") in account["tokens"].asJsonArray.map { it.asJsonObject.str("h") })
            "core/use_auth_hash" -> login(p.asJsonObject.str("authHash") == account.str("authHash"))
            "account/get_expiration" -> expiration(p.asJsonObject.str("login"))
            else -> {
                val s = session(form["sid"])
                if (svc == "core/batch") batch(s, p.asJsonObject) else call(s, svc.trimStart('/'), p)
            }
        }
    }

    private fun batch(s: Session, p: JsonObject): JsonArray = JsonArray().also { out ->
        p["params"].asJsonArray.forEach { e ->
            val o = e.asJsonObject
            out.add(try {
                call(s, o.str("svc").trimStart('/'), o["params"] ?: JsonObject())
            } catch (f: Fail) {
                obj("error" to f.code)
            } catch (x: RuntimeException) {
                obj("error" to 4, "reason" to x.toString())
            })
        }
    }

    private fun call(s: Session, svc: String, pe: JsonElement): JsonElement {
        val p = if (pe.isJsonObject) pe.asJsonObject else JsonObject()
        return when (svc) {
            "core/logout" -> { sessions.remove(s.id); ok() }
            "token/list" -> account["tokens"].asJsonArray
            "token/update" -> tokenUpdate(p)
            "core/search_items" -> search(p)
            "core/search_item" -> obj("item" to render(item(p.long("id")), p.long("flags")), "flags" to p.long("flags"))
            "core/update_data_flags" -> dataFlags(s, p["spec"].asJsonArray)
            "core/set_session_property", "render/set_locale", "report/cleanup_result" -> {
                if (svc == "report/cleanup_result") s.report = null
                ok()
            }
            "core/get_hw_types" -> filter(data["hwTypes"].asJsonArray, p["filterValue"]?.asJsonArray?.map { it.asLong })
            "core/get_hw_cmds" -> commands(unit(p.long("unitId")))
            "file/type_library" -> data["typeLibrary"].asJsonArray
            "unit/get_icon_library" -> JsonArray().apply {
                // Each library icon with its colour variants, named "<icon>_<colour>.png".
                data["iconLibrary"].asJsonArray.map { it.asJsonArray }.forEach { icon ->
                    val name = icon[0].asString
                    add(obj("defaultIcon" to name, "isRotatable" to (icon[1].asInt == 1)).apply {
                        icon[2].asJsonArray.forEach { addProperty("${it.asString}Icon", name.replace(".png", "_${it.asString}.png")) }
                    })
                }
            }
            "item/update_custom_property" -> {
                val o = item(p.long("itemId"))
                val v = p["value"]?.let { v -> if (v.isJsonPrimitive) v.asString else v.toString() } ?: ""
                if (v.isEmpty()) o.obj("prp").remove(p.str("name")) else o.obj("prp").addProperty(p.str("name"), v)
                changed(o, obj("prp" to o.obj("prp")))
                obj("n" to p.str("name"), "v" to v)
            }
            "item/update_name" -> item(p.long("itemId")).let {
                if (p.str("name").isBlank()) throw Fail(4)
                it.addProperty("nm", p.str("name")); changed(it, obj("nm" to p.str("name"))); obj("nm" to p.str("name"))
            }
            "unit/update_image" -> unit(p.long("itemId")).let {
                it.addProperty("uri", p.str("path")); changed(it, obj("uri" to p.str("path"))); obj("uri" to p.str("path"), "ugi" to 1)
            }
            "unit/get_video_settings" -> obj("settings" to JsonArray().apply {
                unit(p.long("itemId")).arr("video").forEach { v -> add(v.asJsonArray.let { obj("channel" to it[0], "flags" to it[1], "name" to it[2]) }) }
            })
            "unit/update_video_settings" -> {
                val u = unit(p.long("itemId"))
                u.add("video", JsonArray().apply {
                    p.arr("settings").map { it.asJsonObject }.filter { it.has("name") }.forEachIndexed { i, v ->
                        add(JsonArray().apply { add(v["channel"]?.asInt ?: (i + 1)); add(v.long("flags")); add(v.str("name")) })
                    }
                })
                ok()
            }
            "unit/exec_cmd", "unit/send_cmd" -> sendCommand(p)
            "unit/get_report_settings" -> unit(p.long("itemId")).obj("rs")
            "messages/load_interval" -> loadMessages(item(p.long("itemId")), p.long("timeFrom"), p.long("timeTo"), p)
            "messages/load_last" -> {
                // A notification's id (no item's): the user's messages of that notification.
                val nid = p.long("itemId").takeIf { it !in items && resource.arr("unf").any { n -> n.asJsonObject.long("id") == it } }
                val msgs = loadMessages(if (nid != null) user else item(p.long("itemId")), p["timeFrom"]?.asLong ?: 0, p["lastTime"]?.asLong ?: Long.MAX_VALUE, p)["messages"]
                    .asJsonArray.filter { nid == null || it.asJsonObject.obj("p").long("nid") == nid }
                val n = p["lastCount"]?.asInt?.takeIf { it > 0 } ?: msgs.size
                val last = JsonArray().apply { msgs.drop(max(0, msgs.size - n)).forEach { add(it) } }
                obj("count" to last.size(), "messages" to last)
            }
            "events/check_updates" -> checkUpdates(s)
            "events/update_units" -> updateUnits(s, p)
            "events/load" -> loadEvents(p)
            "render/create_messages_layer" -> createLayer(s, p)
            "render/get_messages" -> layer(s, p).let { l ->
                JsonArray().apply { range(l, p).forEach { add(layerMessage(l.unit, it, p.has("calcSensors"))) } }
            }
            "unit/calc_sensors" -> layer(s, p).let { l ->
                val sid = p.long("sensorId")
                JsonArray().apply {
                    range(l, p).forEach { m -> add(JsonObject().apply { sensorValues(l.unit, m).filter { sid == 0L || it.first == sid }
                        .forEach { (id, v, unit) -> addProperty(id.toString(), text(v, unit)) } }) }
                }
            }
            "render/remove_layer" -> { s.layers.remove(p.str("layerName")); ok() }
            "render/create_zones_layer" -> {
                val ids = p.arr("zones").flatMap { r -> r.asJsonObject.arr("zoneId").map { it.asLong } }
                obj("name" to p.str("layerName"), "bounds" to bounds(zones().filter { it.long("id") in ids }.flatMap { points(it) }))
            }
            "report/get_report_data" -> filter(resourceOf(p).arr("rep"), p["col"]?.asJsonArray?.map { it.asLong }).let { a ->
                JsonArray().apply { a.forEach { add(reportTemplate(it.asJsonObject)) } }
            }
            "report/exec_report" -> execReport(s, p)
            "report/export_result" -> throw Export(pdf(s.report ?: throw Fail(4)))
            "resource/get_notification_data" -> filter(resourceOf(p).arr("unf"), p["col"]?.asJsonArray?.map { it.asLong })
            "resource/update_notification" -> updateList(resourceOf(p), "unf", p)
            "resource/get_zone_data" -> JsonArray().apply {
                filter(resourceOf(p).arr("zl"), p["col"]?.asJsonArray?.map { it.asLong }).forEach { add(zone(it.asJsonObject).apply { addProperty("rid", p.long("itemId")) }) }
            }
            "resource/update_zone" -> updateList(resourceOf(p), "zl", p)
            "resource/update_zones_group" -> updateList(resourceOf(p), "zg", p)
            "resource/get_zones_by_point" -> zonesByPoint(p["spec"].asJsonObject)
            "resource/get_unit_trailers" -> JsonArray()
            "user/get_locale" -> user.obj("locale")
            "user/get_dst_time" -> dstTime(p.long("timeFrom"), p.long("timeTo"))
            "user/get_keys" -> JsonObject()
            "user/update_mobile_app" -> updateList(user, "mapps", p)
            "user/update_password" -> updatePassword(p)
            else -> throw Fail(2)
        }
    }

    /** Carries report/export_result's PDF past the JSON path. */
    private class Export(val bytes: ByteArray) : RuntimeException()

    // --- session and account

    /**
     * account/get_expiration: for the user's login, the whole days left until its `expiry` property
     * (0 once passed); flags 1 (show the alert) when an expiry is set, alerts from min_days 0.
     */
    private fun expiration(login: String): JsonObject {
        if (login != user.str("nm")) throw Fail(4)
        val expiry = user.obj("prp")["expiry"]?.asString?.toLongOrNull() ?: 0L
        val days = if (expiry > 0) max(0L, (expiry - now() + 86399) / 86400) else 0L
        return obj("flags" to if (expiry > 0) 1 else 0, "min_days" to 0, "days" to days)
    }

    private fun login(ok: Boolean): JsonObject {
        if (!ok) throw Fail(8)
        val s = Session(UUID.randomUUID().toString().replace("-", ""))
        sessions[s.id] = s
        return obj(
            "eid" to s.id, "host" to "127.0.0.1", "au" to user.str("nm"), "tm" to now(),
            "wsdk_version" to "1.57", "local_version" to "2405", "base_url" to baseUrl,
            "video_service_url" to baseUrl, "gis_sid" to s.id, "gis_geocode" to baseUrl, "gis_render" to "$baseUrl/gis_render",
            "user" to render(user, -1), "features" to user.obj("features"),
            "classes" to obj("user" to 1, "avl_unit" to 2, "avl_resource" to 3, "avl_unit_group" to 17)
        )
    }

    /** The user's password: the old one must match, the new one must differ from it. */
    private fun updatePassword(p: JsonObject): JsonObject {
        if (p.long("userId") != user.long("id")) throw Fail(7)
        if (p.str("oldPassword") != user.str("pw")) throw Fail(4, "SET_PASSWORD_FAILED")
        if (p.str("newPassword") == p.str("oldPassword")) throw Fail(4, "PASSWORD_NOT_BE_CURRENT_PASSWORD")
        user.addProperty("pw", p.str("newPassword"))
        return JsonObject()
    }

    private fun tokenUpdate(p: JsonObject): JsonObject {
        val tokens = account["tokens"].asJsonArray
        val t = if (p.str("callMode") == "create") JsonObject().also { tokens.add(it); it.addProperty("h", UUID.randomUUID().toString().replace("-", "")) }
            else tokens.map { it.asJsonObject }.firstOrNull { it.str("h") == p.str("h") } ?: throw Fail(4)
        if (p.str("callMode") == "delete") tokens.remove(t) else copyInto(t, p)
        return t
    }

    // --- items

    private fun item(id: Long) = items[id] ?: throw Fail(7)
    private fun unit(id: Long) = item(id).takeIf { it.long("cls") == 2L } ?: throw Fail(4)
    private fun resourceOf(p: JsonObject) = item(p.long("itemId")).takeIf { it.long("cls") == 3L } ?: throw Fail(4)
    private fun zones() = resource.arr("zl").map { it.asJsonObject }
    private fun typeOf(o: JsonObject) = when (o.long("cls")) { 1L -> "user"; 2L -> "avl_unit"; 3L -> "avl_resource"; else -> "avl_unit_group" }

    /** The item as the server sends it, with the parts that [flags] ask for (-1: all). */
    private fun render(o: JsonObject, flags: Long): JsonObject {
        fun has(bit: Long) = flags < 0 || flags >= 0xFFFFFFFFL || flags and bit != 0L
        val r = obj("nm" to o["nm"], "cls" to o["cls"], "id" to o["id"], "mu" to (o["mu"] ?: 0), "uacl" to -1)
        if (has(2)) r.add("prp", o.obj("prp"))
        when (o.long("cls")) {
            1L -> {
                listOf("fl", "hm", "crt", "bact").forEach { r.add(it, o[it]) }
                r.add("mapps", JsonObject().apply { o.arr("mapps").forEach { add(it.asJsonObject.str("id"), it) } })
            }
            2L -> {
                if (has(0x10)) { r.add("uri", o["uri"]); r.addProperty("ugi", 1) }
                if (has(0x100)) { r.add("uid", o["uid"]); r.add("hw", o["hw"]); r.add("ph", o["ph"]) }
                if (has(0x400)) lastMessage(o)?.let { r.add("pos", it["pos"]); r.add("lmsg", it) }
                if (has(0x1000)) r.add("sens", JsonObject().apply { sensors(o).forEach { add(it.str("id"), it) } })
                if (has(0x200)) r.add("cmds", commands(o))
                if (has(0x100000)) lastMessage(o)?.let { m ->
                    r.add("prms", JsonObject().apply { m.obj("p").entrySet().forEach { add(it.key, obj("v" to it.value, "ct" to m["t"], "at" to m["t"])) } })
                }
            }
            3L -> {
                fun map(key: String, f: (JsonObject) -> JsonObject) = JsonObject().apply { o.arr(key).forEach { add(it.asJsonObject.str("id"), f(it.asJsonObject)) } }
                if (has(0x100)) r.add("unf", map("unf") { it })
                if (has(0x1000)) r.add("zl", map("zl") { zone(it) })
                if (has(0x1000) || has(0x100000)) r.add("zg", map("zg") { it })
                if (has(0x2000)) r.add("rep", map("rep") { reportTemplate(it) })
            }
            else -> { r.add("u", o["u"]); if (has(0x10)) r.add("uri", o["uri"]) }
        }
        return r
    }

    private fun search(p: JsonObject): JsonObject {
        val spec = p.obj("spec")
        val names = spec.str("propName").split(",")
        val masks = spec.str("propValueMask").ifEmpty { "*" }.split(",")
        fun values(o: JsonObject, name: String): List<String?> = when (name) {
            "sys_name" -> listOf(o.str("nm"))
            "sys_id" -> listOf(o.str("id"))
            "sys_unique_id" -> listOf(o["uid"]?.asString)
            "notifications" -> o.arr("unf").map { it.asJsonObject.str("n") }
            else -> listOf(o.obj("prp")[name]?.asString)
        }
        val found = items.values.filter { typeOf(it) == spec.str("itemsType") }.filter { o ->
            names.zip(masks + List(max(0, names.size - masks.size)) { masks.last() }).any { (n, m) ->
                val neg = m.startsWith("!")
                val hit = values(o, n).ifEmpty { listOf(null) }.any { v -> wild(m.removePrefix("!"), v ?: "null") }
                hit != neg
            }
        }.let { l ->
            when (spec.str("sortType").split(",").first()) {
                "sys_name", "notifications" -> l.sortedBy { it.str("nm").lowercase() }
                "sys_id" -> l.sortedBy { it.long("id") }
                else -> l
            }
        }
        val from = p.long("from").toInt().coerceAtLeast(0)
        val to = p.long("to").let { if (it <= 0L || it >= found.size) found.size - 1 else it.toInt() }
        val page = if (from <= to) found.subList(from, to + 1) else emptyList()
        return obj("searchSpec" to spec, "dataFlags" to p.long("flags"), "totalItemsCount" to found.size,
            "indexFrom" to from, "indexTo" to if (page.isEmpty()) 0 else to,
            "items" to JsonArray().apply { page.forEach { add(render(it, p.long("flags"))) } })
    }

    private fun wild(mask: String, v: String): Boolean =
        Regex(mask.split("*").joinToString(".*") { part -> part.split("?").joinToString(".") { Regex.escape(it) } },
            RegexOption.IGNORE_CASE).matches(v)

    private fun dataFlags(s: Session, spec: JsonArray): JsonArray = JsonArray().also { out ->
        spec.map { it.asJsonObject }.filter { it.has("data") }.forEach { e ->
            val ids = when (e.str("type")) {
                "type" -> items.values.filter { typeOf(it) == e.str("data") }.map { it.long("id") }
                "col" -> e.arr("data").map { it.asLong }
                else -> listOf(e.long("data"))
            }
            ids.filter { it in items }.forEach { id ->
                val f = e.long("flags")
                val old = s.flags[id] ?: 0L
                val now = when (e.long("mode")) { 0L -> f; 1L -> old or f; else -> old and f.inv() }
                if (now == 0L) s.flags.remove(id) else s.flags[id] = now
                out.add(obj("i" to id, "d" to if (now == 0L) JsonNull.INSTANCE else render(items[id]!!, now), "f" to now))
            }
        }
    }

    /** Queues an update event for every session that watches [o]. */
    private fun changed(o: JsonObject, d: JsonObject) {
        sessions.values.filter { o.long("id") in it.flags }.forEach { it.events.add(obj("i" to o["id"], "t" to "u", "d" to d)) }
    }

    private fun avlEvents(s: Session): JsonObject {
        val ev = JsonArray().apply { s.events.forEach { add(it) } }
        s.events.clear()
        return obj("tm" to now(), "events" to ev)
    }

    private fun updateList(owner: JsonObject, key: String, p: JsonObject): JsonArray {
        val list = owner.arr(key)
        val id = p.long("id")
        val old = list.firstOrNull { it.asJsonObject.long("id") == id }?.asJsonObject
        val mode = p.str("callMode")
        val result = when (mode) {
            "create" -> JsonObject().also { n ->
                // A copy (oldItemId, oldZoneId) takes what the request leaves out from the source zone.
                if (p.has("oldZoneId")) item(p.long("oldItemId")).arr(key).map { it.asJsonObject }
                    .firstOrNull { it.long("id") == p.long("oldZoneId") }?.entrySet()?.forEach { n.add(it.key, it.value.deepCopy()) }
                copyInto(n, p)
                n.addProperty("id", (list.maxOfOrNull { it.asJsonObject.long("id") } ?: 0L) + 1); n.addProperty("ct", now())
                list.add(n)
            }
            "update", "enable" -> (old ?: throw Fail(4)).also { copyInto(it, p); it.addProperty("mt", now()) }
            "delete" -> { list.remove(old ?: throw Fail(4)); null }
            else -> throw Fail(4)
        }
        val out = result?.let { if (key == "zl") zone(it) else it } ?: JsonNull.INSTANCE
        changed(owner, obj(key to obj((result?.long("id") ?: id).toString() to out)))
        return JsonArray().apply { add(result?.long("id") ?: id); add(out) }
    }

    private fun copyInto(o: JsonObject, p: JsonObject) =
        p.entrySet().filter { it.key !in setOf("itemId", "id", "callMode", "oldItemId", "oldZoneId", "h") }.forEach { o.add(it.key, it.value) }

    // --- messages

    private fun now() = System.currentTimeMillis() / 1000

    /** The unit's data messages (one a data row), in time order. */
    private fun messages(u: JsonObject): List<JsonObject> = u.arr("msgs").map { it.asJsonArray }.map { r ->
        val t = day + r[0].asLong * 60
        obj("t" to t, "f" to 1, "tp" to "ud",
            "pos" to obj("y" to r[1], "x" to r[2], "z" to 30, "s" to r[3], "c" to r[4], "sc" to 12),
            "p" to obj("in1" to r[5], "fuel" to r[6], "speed" to r[3], "pwr_ext" to if (r[5].asInt == 1) 13.8 else 12.4))
    }

    private fun positionAt(u: JsonObject, t: Long) = messages(u).lastOrNull { it.long("t") <= t }?.obj("pos") ?: messages(u).first().obj("pos")

    private fun lastMessage(u: JsonObject) = messages(u).let { m -> m.lastOrNull { it.long("t") <= now() } ?: m.lastOrNull() }

    private fun allMessages(o: JsonObject): List<JsonObject> = when (o.long("cls")) {
        2L -> (messages(o) + o.arr("evts").map { it.asJsonArray }.map { e ->
            val t = day + e[0].asLong * 60
            val pos = positionAt(o, t)
            obj("t" to t, "f" to 0x600, "tp" to "evt", "et" to e[1], "x" to pos["x"], "y" to pos["y"], "pos" to pos, "p" to obj("event" to e[1], "trigger" to e[2]))
        } + o.arr("cmdlog").map { it.asJsonObject }).sortedBy { it.long("t") }
        1L -> o.arr("messages").map { it.asJsonArray }.map { m ->
            val t = day + m[0].asLong * 60
            val pos = positionAt(unit(m[3].asLong), t)
            obj("t" to t, "f" to 0x1140000, "tp" to "ud", "p" to obj("tm" to t, "text" to m[1], "nf" to m[2], "uid" to m[3],
                "lat" to pos["y"], "lon" to pos["x"], "nid" to m[4]))
        }
        else -> emptyList()
    }

    private fun loadMessages(o: JsonObject, from: Long, to: Long, p: JsonObject): JsonObject {
        val flags = p.long("flags")
        val mask = p.long("flagsMask")
        val all = o.long("cls") != 2L || flags == mask || mask and 0xFF00L == 0L
        val list = allMessages(o).filter { it.long("t") in from..to && (all || it.long("f") and mask == flags and mask) }
        val n = p["loadCount"]?.asLong?.takeIf { it > 0 } ?: Long.MAX_VALUE
        return obj("count" to list.size, "messages" to JsonArray().apply { list.take(min(n, list.size.toLong()).toInt()).forEach { add(it) } })
    }

    private fun sendCommand(p: JsonObject): JsonObject {
        val u = unit(p.long("itemId"))
        val name = p.str("commandName")
        // A command message (the video timeline's "_vt") names the unit's command by its type.
        if (u.arr("cmds").none { it.asString == name || it.asString == p["commandType"]?.asString }) throw Fail(4)
        if (!u.has("cmdlog")) u.add("cmdlog", JsonArray())
        u.arr("cmdlog").add(obj("t" to now(), "f" to 0x400, "tp" to "ucr", "cn" to name, "ca" to p.str("param"), "cl" to p.str("linkType")))
        if ("_video_timeline" in listOf(name, p.str("commandType"))) videoTimeline(u, JsonParser.parseString(p.str("param")).asJsonObject)
        return ok()
    }

    /** The unit's answer to the video timeline command: its recordings (files) of the channel in the interval, as its property. */
    private fun videoTimeline(u: JsonObject, q: JsonObject) {
        val (from, to) = q.long("start_time") to q.long("end_time")
        val segments = JsonArray().apply {
            u.arr("files").map { it.asJsonArray }.filter { it[0].asLong == q.long("cha_ns") }.map { videoDay() + it[2].asLong * 60 to videoDay() + it[2].asLong * 60 + it[3].asLong }
                .filter { (s, e) -> e > from && s < to }.forEach { (s, e) -> add(obj("start_time" to s, "end_time" to e)) }
        }
        changed(u, obj("prp" to obj("video_timeline" to obj("update_time" to now(), "start_time" to from, "end_time" to to, "timelines" to segments).toString())))
    }

    private fun commands(u: JsonObject) = JsonArray().apply {
        data["commands"].asJsonArray.map { it.asJsonObject }.filter { c -> u.arr("cmds").any { it.asString == c.str("n") } }.forEach { add(it) }
    }

    private fun sensors(u: JsonObject) = (u["sens"] ?: data["sensors"]).asJsonArray.map { it.asJsonArray }.map { s ->
        obj("id" to s[0], "n" to s[1], "t" to s[2], "d" to "", "m" to s[4], "p" to s[3], "f" to 0, "c" to "{\"appear_in_popup\":true}", "vt" to 0, "vs" to 0, "tbl" to JsonArray())
    }

    /** (sensor id, value, unit of measure) of each sensor for one message. */
    private fun sensorValues(u: JsonObject, m: JsonObject) = sensors(u).map { s ->
        Triple(s.long("id"), m.obj("p")[s.str("p")]?.asDouble ?: -348201.3876, s.str("m"))
    }

    private fun text(v: Double, unit: String) = if (unit == "On/Off") (if (v != 0.0) "On" else "Off") else "${fmt(v)} $unit"

    private fun fmt(v: Double) = if (v == Math.rint(v)) v.toLong().toString() else "%.1f".format(Locale.US, v)

    // --- trips and events

    private fun km(a: JsonObject, b: JsonObject): Double {
        val (la1, lo1, la2, lo2) = listOf(a.dbl("y"), a.dbl("x"), b.dbl("y"), b.dbl("x")).map { Math.toRadians(it) }
        val h = sin((la2 - la1) / 2).let { it * it } + cos(la1) * cos(la2) * sin((lo2 - lo1) / 2).let { it * it }
        return 2 * 6371.0 * atan2(sqrt(h), sqrt(1 - h))
    }

    private fun point(m: JsonObject) = m.obj("pos").let { obj("t" to m["t"], "y" to it["y"], "x" to it["x"]) }

    /** Runs of messages with [pred] true, as intervals with mileage (meters) and speeds. */
    private fun runs(u: JsonObject, from: Long, to: Long, pred: (JsonObject) -> Boolean): List<JsonObject> {
        val out = ArrayList<JsonObject>()
        var cur = ArrayList<JsonObject>()
        fun close() {
            if (cur.size > 1 || cur.size == 1 && cur[0].obj("pos").long("s") > 0) {
                val m = cur.zipWithNext { a, b -> km(a.obj("pos"), b.obj("pos")) }.sum()
                val sp = cur.map { it.obj("pos").dbl("s") }
                out.add(obj("from" to point(cur.first()), "to" to point(cur.last()), "m" to m * 1000, "max_speed" to sp.max(),
                    "avg_speed" to sp.average(), "duration" to cur.last().long("t") - cur.first().long("t"), "state" to 1))
            }
            cur = ArrayList()
        }
        messages(u).filter { it.long("t") in from..to }.forEach { if (pred(it)) cur.add(it) else close() }
        close()
        return out
    }

    private fun trips(u: JsonObject, from: Long, to: Long) = runs(u, from, to) { it.obj("p").long("in1") == 1L }

    private fun fillings(u: JsonObject, from: Long, to: Long) = messages(u).filter { it.long("t") in from..to }.zipWithNext()
        .filter { (a, b) -> abs(b.obj("p").dbl("fuel") - a.obj("p").dbl("fuel")) >= 10 }
        .map { (a, b) -> obj("t" to b["t"], "type" to if (b.obj("p").dbl("fuel") > a.obj("p").dbl("fuel")) "filling" else "theft",
            "value" to abs(b.obj("p").dbl("fuel") - a.obj("p").dbl("fuel")), "y" to b.obj("pos")["y"], "x" to b.obj("pos")["x"],
            "sensor" to sensors(u).first { it.str("p") == "fuel" }["id"]) }

    private fun loadEvents(p: JsonObject): JsonObject {
        val u = unit(p.long("itemId"))
        val sel = p.obj("selector")
        val from = sel["timeFrom"]?.asLong ?: p.long("timeFrom")
        val to = sel["timeTo"]?.asLong ?: p.long("timeTo")
        val over = Regex("s>(\\d+)").find(sel.str("expr"))?.groupValues?.get(1)?.toDouble()
        val limit = u.obj("rs").dbl("speedLimit")
        return JsonObject().apply {
            p.arr("detectors").map { it.asJsonObject.str("type") }.forEach { type ->
                add(type, JsonArray().apply {
                    when (type) {
                        "trips" -> trips(u, from, to).filter { over == null || it.dbl("max_speed") > over }
                        "speedings" -> runs(u, from, to) { it.obj("pos").dbl("s") > limit }.onEach { it.addProperty("limit", limit) }
                        "lls" -> fillings(u, from, to)
                        else -> emptyList()
                    }.forEach { add(it) }
                })
            }
        }
    }

    /**
     * events/update_units: mode 0 makes the listed items the watched ones, 1 adds them (with their
     * `detect` detectors), 2 removes them. An unknown item fails the call. Answers the watched ids.
     */
    private fun updateUnits(s: Session, p: JsonObject): JsonObject {
        val list = p.arr("units").map { it.asJsonObject }
        if (list.any { it.long("id") !in items }) throw Fail(4)
        when (p.long("mode")) {
            0L -> { s.watched.clear(); list.forEach { s.watched[it.long("id")] = it.obj("detect").keySet().toSet() } }
            1L -> list.forEach { s.watched[it.long("id")] = s.watched[it.long("id")].orEmpty() + it.obj("detect").keySet() }
            2L -> list.forEach { s.watched.remove(it.long("id")) }
            else -> throw Fail(4)
        }
        return obj("units" to JsonArray().apply { s.watched.keys.forEach { add(it) } })
    }

    private fun checkUpdates(s: Session): JsonObject = JsonObject().apply {
        val ids = s.watched.keys.filter { items[it]?.long("cls") == 2L }
            .ifEmpty { s.flags.keys.filter { items[it]?.long("cls") == 2L } }.ifEmpty { units.map { it.long("id") } }
        ids.map { unit(it) }.forEach { u ->
            val m = lastMessage(u) ?: return@forEach
            val values = sensorValues(u, m).associate { (id, v, unit) ->
                id to obj("value" to v, "text_value" to text(v, unit), "format" to obj("value" to text(v, unit), "raw_value" to v))
            }
            fun part(ids: List<Long>) = JsonObject().apply { ids.forEach { add(it.toString(), values[it]) } }
            val trip = trips(u, day, m.long("t")).lastOrNull()?.takeIf { it.obj("to").long("t") == m.long("t") }
            add(u.str("id"), JsonArray().apply {
                add(obj("trips" to (trip ?: obj("from" to point(m), "to" to point(m), "m" to 0, "max_speed" to 0, "avg_speed" to 0, "state" to 0))
                    .also { it.add("curr_speed", m.obj("pos")["s"]) }))
                add(obj("ignition" to part(listOf(1))))
                add(obj("lls" to part(listOf(2))))
                add(obj("sensors" to part(values.keys.toList())))
            })
        }
    }

    // --- track layer

    private fun createLayer(s: Session, p: JsonObject): JsonObject {
        val u = unit(p.long("itemId"))
        val msgs = messages(u).filter { it.long("t") in p.long("timeFrom")..p.long("timeTo") }
        val name = p.str("layerName")
        s.layers[name] = Layer(u, msgs)
        return obj("name" to name, "bounds" to bounds(msgs.map { it.obj("pos") }), "units" to JsonArray().apply {
            if (msgs.isNotEmpty()) add(layerUnit(u, msgs))
        })
    }

    private fun layerUnit(u: JsonObject, msgs: List<JsonObject>) = obj("id" to u["id"],
        "msgs" to obj("count" to msgs.size, "first" to end(msgs.first()), "last" to end(msgs.last())),
        "mileage" to msgs.zipWithNext { a, b -> km(a.obj("pos"), b.obj("pos")) }.sum() * 1000,
        "max_speed" to msgs.maxOf { it.obj("pos").long("s") })

    private fun end(m: JsonObject) = obj("time" to m["t"], "lat" to m.obj("pos")["y"], "lon" to m.obj("pos")["x"])

    private fun bounds(pos: List<JsonObject>) = JsonArray().apply {
        if (pos.isNotEmpty()) listOf(pos.minOf { it.dbl("y") }, pos.minOf { it.dbl("x") }, pos.maxOf { it.dbl("y") }, pos.maxOf { it.dbl("x") }).forEach { add(it) }
    }

    private fun layer(s: Session, p: JsonObject) = s.layers[p["layerName"]?.asString ?: p.str("source")] ?: throw Fail(4)

    private fun range(l: Layer, p: JsonObject): List<JsonObject> {
        val from = p.long("indexFrom").toInt().coerceIn(0, l.msgs.size)
        return l.msgs.subList(from, min(p.long("indexTo") + 1, l.msgs.size.toLong()).toInt().coerceAtLeast(from))
    }

    private fun layerMessage(u: JsonObject, m: JsonObject, calc: Boolean) = obj("t" to m["t"], "tp" to m["tp"], "pos" to m["pos"], "p" to m["p"]).also { r ->
        if (calc) r.add("sensors", JsonObject().apply {
            sensorValues(u, m).forEach { (id, v, unit) -> add(id.toString(), obj("value" to v, "format" to obj("value" to text(v, unit), "raw_value" to v))) }
        })
    }

    private fun hitTestTime(s: Session, f: Map<String, String>): JsonObject {
        val t = f["time"]?.toLong() ?: throw Fail(4)
        val l = s.layers[f["layerName"]] ?: s.layers.values.firstOrNull { it.unit.str("id") == f["unitId"] } ?: throw Fail(4)
        if (l.msgs.isEmpty()) throw Fail(4)
        val i = l.msgs.indices.minByOrNull { abs(l.msgs[it].long("t") - t) }!!
        return obj("index" to i)
    }

    private fun hitTestPos(s: Session, f: Map<String, String>): JsonObject {
        val at = obj("y" to f["lat"]!!.toDouble(), "x" to f["lon"]!!.toDouble())
        val radius = f["radius"]?.toDoubleOrNull() ?: 0.0
        val best = s.layers.values.flatMap { it.msgs }.minByOrNull { km(it.obj("pos"), at) } ?: return JsonObject()
        if (radius > 0 && km(best.obj("pos"), at) > radius) return JsonObject()
        return obj("currMsg" to obj("pos" to best["pos"], "t" to best["t"]))
    }

    // --- geofences and addresses

    private fun points(z: JsonObject) = z.arr("p").map { it.asJsonObject }

    private fun zone(z: JsonObject) = z.deepCopy().also { r ->
        val b = bounds(points(z).flatMap { p -> listOf(-1, 1).map { k -> obj("y" to p.dbl("y") + k * p.dbl("r") / 111320,
            "x" to p.dbl("x") + k * p.dbl("r") / 111320 / cos(Math.toRadians(p.dbl("y")))) } })
        if (b.size() == 4) r.add("b", obj("min_y" to b[0], "min_x" to b[1], "max_y" to b[2], "max_x" to b[3],
            "cen_y" to (b[0].asDouble + b[2].asDouble) / 2, "cen_x" to (b[1].asDouble + b[3].asDouble) / 2))
        // Area (m²) and perimeter (m) from the shape: a circle's radius, a line's length and width, a polygon's sides.
        val pts = points(z).ifEmpty { return@also }
        val m = pts.map { (it.dbl("x") - pts[0].dbl("x")) * 111320 * cos(Math.toRadians(pts[0].dbl("y"))) to (it.dbl("y") - pts[0].dbl("y")) * 111320 }
        val len = pts.zipWithNext().sumOf { (a, b) -> km(a, b) * 1000 }
        val radius = pts[0].dbl("r").takeIf { it > 0 } ?: z.dbl("w")
        val (ar, pr) = when (z.long("t")) {
            3L -> Math.PI * radius * radius to 2 * Math.PI * radius
            1L -> len * z.dbl("w") to 2 * (len + z.dbl("w"))
            else -> abs(m.indices.sumOf { i -> m[i].first * m[(i + 1) % m.size].second - m[(i + 1) % m.size].first * m[i].second }) / 2 to len + km(pts.last(), pts[0]) * 1000
        }
        r.addProperty("ar", ar); r.addProperty("pr", pr)
    }

    private fun inside(z: JsonObject, at: JsonObject): Boolean {
        val pts = points(z)
        return when (z.long("t")) {
            3L -> pts.isNotEmpty() && km(pts[0], at) * 1000 <= pts[0].dbl("r").takeIf { it > 0 }.let { it ?: z.dbl("w") }
            1L -> pts.zipWithNext().any { (a, b) ->
                (1..20).any { k -> km(obj("y" to a.dbl("y") + (b.dbl("y") - a.dbl("y")) * k / 20, "x" to a.dbl("x") + (b.dbl("x") - a.dbl("x")) * k / 20), at) * 1000 <= z.dbl("w") }
            }
            else -> pts.indices.count { i ->
                val a = pts[i]; val b = pts[(i + 1) % pts.size]
                (a.dbl("y") > at.dbl("y")) != (b.dbl("y") > at.dbl("y")) &&
                    at.dbl("x") < (b.dbl("x") - a.dbl("x")) * (at.dbl("y") - a.dbl("y")) / (b.dbl("y") - a.dbl("y")) + a.dbl("x")
            } % 2 == 1
        }
    }

    private fun zonesByPoint(spec: JsonObject): JsonObject {
        val at = obj("y" to spec.dbl("lat"), "x" to spec.dbl("lon"))
        val asked = spec["zoneId"]?.asJsonObject
        return JsonObject().apply {
            items.values.filter { it.long("cls") == 3L && (asked == null || asked.has(it.str("id"))) }.forEach { r ->
                val only = asked?.get(r.str("id"))?.asJsonArray?.map { it.asLong }?.takeIf { it.isNotEmpty() }
                add(r.str("id"), JsonArray().apply {
                    r.arr("zl").map { it.asJsonObject }.filter { (only == null || it.long("id") in only) && inside(it, at) }.forEach { add(it["id"]) }
                })
            }
        }
    }

    private fun geocode(f: Map<String, String>): JsonArray = JsonArray().apply {
        JsonParser.parseString(f["coords"] ?: "[]").asJsonArray.map { it.asJsonObject }.forEach { c ->
            val at = obj("y" to c.dbl("lat"), "x" to c.dbl("lon"))
            val place = data["places"].asJsonArray.map { it.asJsonArray }.minByOrNull { km(obj("y" to it[1], "x" to it[2]), at) }!!
            val d = km(obj("y" to place[1], "x" to place[2]), at)
            val zone = zones().firstOrNull { inside(it, at) }?.str("n")
            add(listOfNotNull(zone, place[0].asString + if (d >= 1) ", %.1f km".format(Locale.US, d) else "").joinToString(", "))
        }
    }

    // --- DST

    private fun dstTime(from: Long, to: Long): JsonObject {
        val zone = TimeZone.getTimeZone(if (user.obj("prp").str("dst") == "1") "Europe/Lisbon" else "UTC")
        fun on(t: Long) = if (zone.inDaylightTime(Date(t * 1000))) 1 else 0
        val changes = (from..to step 3600).filter { on(it) != on(it - 3600) }
        return JsonObject().apply { (listOf(from) + changes + to).forEach { addProperty(it.toString(), on(it)) } }
    }

    // --- reports

    private fun reportTemplate(t: JsonObject) = obj("id" to t["id"], "n" to t["n"], "ct" to t["ct"],
        "p" to obj("bind" to t.obj("bind"), "bindGr" to JsonArray()).toString(),
        "tbl" to JsonArray().apply { t.arr("tbl").forEach { c -> add(obj("n" to c.asJsonArray[0], "l" to c.asJsonArray[1])) } })

    private fun execReport(s: Session, p: JsonObject): JsonObject {
        val tpl = resource.arr("rep").map { it.asJsonObject }.firstOrNull { it.long("id") == p.long("reportTemplateId") } ?: throw Fail(4)
        val target = item(p.long("reportObjectId"))
        val us = if (target.long("cls") == 17L) target.arr("u").map { unit(it.asLong) } else listOf(unit(target.long("id")))
        val iv = p.obj("interval")
        val from = iv.long("from"); val to = iv.long("to")
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = SimpleTimeZone(user.obj("prp").long("tz").toInt() * 1000, "user") }
        fun d(t: Long) = date.format(Date(t * 1000))
        val trips = us.flatMap { u -> trips(u, from, to).map { u to it } }
        val stats = listOf("Report" to tpl.str("n"), "Object" to target.str("nm"), "Interval begin" to d(from), "Interval end" to d(to),
            "Mileage" to "%.1f km".format(Locale.US, trips.sumOf { it.second.dbl("m") } / 1000), "Trips" to trips.size.toString())
        val tables = JsonArray()
        tpl.arr("tbl").map { it.asJsonArray }.filter { it[0].asString != "unit_stats" }.forEach { t ->
            val (header, rows) = when (t[0].asString) {
                "unit_events" -> listOf("Unit", "Time", "Event") to us.flatMap { u ->
                    allMessages(u).filter { it.str("tp") == "evt" && it.long("t") in from..to }.map { listOf(u.str("nm"), d(it.long("t")), it.str("et")) }
                }
                "unit_fillings" -> listOf("Unit", "Time", "Type", "Volume") to us.flatMap { u ->
                    fillings(u, from, to).map { listOf(u.str("nm"), d(it.long("t")), it.str("type"), "${fmt(it.dbl("value"))} l") }
                }
                else -> listOf("Unit", "Beginning", "End", "Mileage", "Max speed") to trips.map { (u, r) ->
                    listOf(u.str("nm"), d(r.obj("from").long("t")), d(r.obj("to").long("t")), "%.1f km".format(Locale.US, r.dbl("m") / 1000), "${fmt(r.dbl("max_speed"))} km/h")
                }
            }
            if (rows.isNotEmpty()) tables.add(obj("name" to t[0], "label" to t[1], "grouping" to JsonObject(), "flags" to 0, "rows" to rows.size,
                "level" to 0, "columns" to header.size, "header" to strings(header), "total" to strings(List(header.size) { "" }),
                "data" to JsonArray().apply { rows.forEach { add(strings(it)) } }))
        }
        val msgs = us.flatMap { u -> messages(u).filter { it.long("t") in from..to } }
        val result = obj("msgsRendered" to msgs.size, "stats" to JsonArray().apply { stats.forEach { add(strings(listOf(it.first, it.second))) } },
            "tables" to tables, "attachments" to JsonArray())
        s.report = obj("title" to tpl["n"], "result" to result)
        val layer = obj("name" to "report_layer", "bounds" to bounds(msgs.map { it.obj("pos") }), "units" to JsonArray().apply {
            us.forEach { u -> messages(u).filter { it.long("t") in from..to }.takeIf { it.isNotEmpty() }?.let { add(layerUnit(u, it)) } }
        })
        return obj("reportResult" to result, "reportLayer" to layer)
    }

    private fun strings(l: List<String>) = JsonArray().apply { l.forEach { add(it) } }

    /** A one-page PDF with the report's statistics and tables, written out object by object. */
    private fun pdf(report: JsonObject): ByteArray {
        val lines = ArrayList<String>()
        lines.add(report.str("title"))
        val r = report.obj("result")
        r.arr("stats").forEach { lines.add(it.asJsonArray.joinToString(": ") { e -> e.asString }) }
        r.arr("tables").map { it.asJsonObject }.forEach { t ->
            lines.add(""); lines.add(t.str("label")); lines.add(t.arr("header").joinToString(" | ") { it.asString })
            t.arr("data").forEach { row -> lines.add(row.asJsonArray.joinToString(" | ") { it.asString }) }
        }
        val text = lines.take(60).joinToString("\n") { l ->
            "(" + l.map { c -> if (c.code > 126) '?' else c }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*"
        }
        val content = "BT /F1 9 Tf 11 TL 40 800 Td\n$text\nET"
        val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${content.length} >>\nstream\n$content\nendstream")
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

    // --- video

    /** The day the stand-in's cameras recorded their files: yesterday (UTC), whatever day it runs. */
    private fun videoDay() = (now() / 86400 - 1) * 86400

    private fun video(ex: HttpExchange, parts: List<String>, q: Map<String, String>, body: String): Any {
        val auth = ex.requestHeaders.getFirst("Authorization")
        if (auth == null || auth !in sessions && account["tokens"].asJsonArray.none { it.asJsonObject.str("h") == auth }) {
            return obj("status" to 401, "error" to 1)
        }
        val method = ex.requestMethod
        val u = unit(parts.getOrNull(1)?.toLongOrNull() ?: throw Fail(4))
        return when {
            parts[0] == "files" && method == "GET" -> obj("files" to JsonObject().apply {
                val from = q["time_from"]?.toLongOrNull() ?: 0L
                val to = q["time_to"]?.toLongOrNull() ?: Long.MAX_VALUE
                u.arr("files").map { it.asJsonArray }.filter { videoDay() + it[2].asLong * 60 in from..to }.groupBy { it[0].asString }.forEach { (ch, fs) ->
                    add(ch, JsonArray().apply { fs.forEach { f -> add(videoFile(u, f)) } })
                }
            })
            parts[0] == "files" && method == "DELETE" -> {
                u.arr("files").firstOrNull { it.asJsonArray[1].asString == parts.getOrNull(2) }?.let { u.arr("files").remove(it) } ?: throw Fail(4)
                ok()
            }
            parts[0] == "files" && method == "POST" -> {
                val tags = JsonParser.parseString(body).asJsonObject.arr("tags")
                tags.map { it.asJsonObject }.forEach { t ->
                    u.arr("files").add(JsonArray().apply {
                        add(q["cha_n"]?.toIntOrNull() ?: 1); add("manual_${t.long("start_time")}.mp4")
                        add((t.dbl("start_time").toLong() - videoDay()) / 60); add(t.long("duration")); add(0); add(t.str("type")); add(0)
                    })
                }
                ok()
            }
            parts[0] == "streams" && method == "POST" -> {
                val id = UUID.randomUUID().toString().take(8)
                streams[id] = "${u.str("id")}:${q["cha_n"]}:${q["time"]}"
                obj("streams" to JsonArray().apply { add(obj("stream_id" to id)) })
            }
            parts[0] == "streams" && parts.size == 3 -> obj("streams" to JsonArray().apply {
                if (parts[2] in streams) add(obj("stream_id" to parts[2], "stream_link" to "index.m3u8"))
            })
            else -> throw Fail(4)
        }
    }

    private fun videoFile(u: JsonObject, f: JsonArray): JsonObject {
        val t = videoDay() + f[2].asLong * 60
        return obj("url" to "$baseUrl/v1/files/${u.str("id")}/${f[1].asString}", "tags" to JsonArray().apply {
            add(obj("start_time" to t, "type" to f[5], "event_time" to t.toDouble(), "duration" to f[3], "manual" to if (f[5].asString == "manual") 1 else 0,
                "cha_n" to f[0], "dur" to f[3], "size" to f[4], "starred" to f[6], "name" to f[1]))
        })
    }

    // --- JSON helpers

    private fun ok() = obj("error" to 0)

    private fun filter(a: JsonArray, ids: List<Long>?) = JsonArray().apply {
        a.map { it.asJsonObject }.filter { ids.isNullOrEmpty() || it.long("id") in ids }.forEach { add(it) }
    }

    private fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
        kv.forEach { (k, v) ->
            when (v) {
                null -> add(k, JsonNull.INSTANCE)
                is JsonElement -> add(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                else -> addProperty(k, v.toString())
            }
        }
    }

    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
    private fun JsonObject.long(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.let { it.asString.toDoubleOrNull()?.toLong() } ?: 0L
    private fun JsonObject.dbl(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0
    private fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(k, it) }
    private fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add(k, it) }

    companion object {
        /** The data file as given, or found from the working directory upwards. */
        private fun locate(f: File): File = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, f.path) }.firstOrNull { f.isAbsolute.not() && it.isFile } ?: f

        @JvmStatic
        fun main(args: Array<String>) {
            val server = BravaroStubServer(args.firstOrNull()?.let(::File) ?: File("stubs/server/bravaro-data.json"))
            println(server.start())
        }
    }
}
