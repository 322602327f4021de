// Stand-in for the app's backend, which cannot be had here: the API (Main/...), the pay host
// (unify order and the Google Play / PayPal notify calls) and the palm analysis endpoint (/photo).
// A small HTTP server on 127.0.0.1 keeping users, orders and files in memory; content and settings
// come from the plain data file server/data.json beside this file.
// The palm analysis is a plain stand-in, no AI: a picture whose base64 decodes to an image
// (PNG, JPEG, GIF or WEBP) counts as a palm and is stored; anything else does not.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

object Backend {

    class Fail(val status: Int, msg: String) : Exception(msg)

    private fun fail(status: Int, msg: String): Nothing = throw Fail(status, msg)

    private val gson = Gson()
    var server: HttpServer? = null
        private set
    private var base = ""

    /** Content and settings read from data.json at start; tests may change them in place. */
    lateinit var data: JsonObject
    private val users = mutableListOf<MutableMap<String, Any?>>()
    private val orders = mutableListOf<MutableMap<String, Any?>>()
    private val pays = mutableMapOf<String, String>()
    private val files = mutableMapOf<String, ByteArray>()

    /** Starts on 127.0.0.1 (port 0 = a free port) with empty state; returns the base URL. */
    fun start(port: Int = 0): String {
        stop()
        val text = Backend::class.java.getResource("/server/data.json")?.readText()
            ?: File("stubs/server/data.json").readText()
        data = JsonParser().parse(text).asJsonObject
        users.clear(); orders.clear(); pays.clear(); files.clear()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}/"
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println(start(args.firstOrNull()?.toInt() ?: 0))
    }

    private fun list(key: String) = data.getAsJsonArray(key).map { it.asJsonObject }

    private fun JsonObject.s(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun now(f: String = "yyyy-MM-dd HH:mm:ss", date: Date = Date()) = SimpleDateFormat(f).format(date)

    private fun need(p: Map<String, String>, key: String) = p[key]?.takeIf { it.isNotEmpty() } ?: fail(400, "$key required")

    private fun ok(d: Any?) = mapOf("status" to 200, "msg" to "ok", "data" to d)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        var code = 200
        var out: Any
        try {
            if (path.startsWith("files/") || path.startsWith("web/")) return serve(ex, path)
            val p = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            form(ex.requestURI.rawQuery, p)
            if (type.startsWith("application/x-www-form-urlencoded")) form(String(body), p)
            if (type.startsWith("application/json")) {
                for ((k, v) in JsonParser().parse(String(body)).asJsonObject.entrySet()) if (v.isJsonPrimitive) p[k] = v.asString
            }
            out = when (path) {
                "Main/CreateOrUpdateUser" -> {
                    val u = user(need(p, "Did"))
                    for (k in listOf("Name", "BirthDay", "BirthTime", "BirthPlace", "Lng", "Lat")) p[k]?.let { u[k] = it }
                    p["Sex"]?.toIntOrNull()?.let { u["Sex"] = it }
                    ok(u["Id"])
                }
                "Main/GetUser" -> ok(user(need(p, "Did")))
                "Main/AppMain" -> ok(data["pay"])
                "Main/GetVersion" -> ok(data.getAsJsonObject("version").deepCopy().apply { addProperty("Cid", p["Cid"] ?: "") })
                "Main/GetProduct" -> ok(list("products").map { pr ->
                    val o = orders.lastOrNull { p["Did"] != null && it["Did"] == p["Did"] && it["ProductId"] == pr["Id"].asInt && it["JoinOrderID"] == null }
                    pr.deepCopy().apply { if (o != null) { addProperty("IsOrder", true); addProperty("OrderID", o["OrderId"] as String) } }
                })
                "Main/GetArticleList" -> list("articles").let { ok(mapOf("Data" to page(p, it), "TotalCount" to it.size)) }
                "Main/GetAstroTb" -> ok(fortune(need(p, "AstroId")))
                "Main/GetConstellationMatching" -> ok(pair(need(p, "key1"), need(p, "key2"), p["DeviceID"] ?: p["Did"]))
                "Main/GetLocation" -> need(p, "Str").let { s -> ok(list("cities").filter { it.s("Name").contains(s, true) || it.s("MainName").contains(s, true) }) }
                "Main/PutFile" -> ok(mapOf("Url" to upload(body, type)))
                "Main/LuckPalmistryCreateOrder" -> createOrder(p)
                "Main/SubscriptionCreateOrder" -> {
                    val s = data.getAsJsonObject("subscription")
                    if (need(p, "goodsID") != s.s("GoodsID")) fail(404, "unknown goods")
                    created(newOrder(p, s.s("GoodsID"), s.s("Price"), null, mapOf("Sub" to true)))
                }
                "Main/LuckPalmistryUpdateOrder" -> {
                    val o = order(need(p, "orderID"))
                    val info = mutableMapOf<String, Any?>()
                    for ((k, n) in INFO) p[k]?.let { info[n] = if (n == "Sex") it.toIntOrNull() ?: 1 else if (n == "CalendarType") it.toBoolean() else it }
                    o["Info"] = info
                    ok(null)
                }
                "Main/GetOrderList" -> {
                    val uid = need(p, "UserID")
                    val paid = need(p, "PayStatus").toInt() != 0
                    val all = orders.filter { it["UserID"] == uid && it["Sub"] == null && (it["PayStatus"] != 0) == paid }.reversed()
                    val items = page(p, all).map { o ->
                        val info = baseOf(o)["Info"] as Map<*, *>?
                        o + mapOf("IsUserInfo" to (info != null), "OneName" to info?.get("Name"))
                    }
                    ok(mapOf("Count" to items.size, "Data" to items))
                }
                "Main/LuckPalmistryGetOrderDetail" -> ok(detail(p))
                "photo" -> photo(p["pic"] ?: "")
                "api/Pay/UnifyOrder" -> unify(p)
                "api/GooglePlay/SubscriptionCommonNotify" -> notify(p, "GooglePlay", need(p, "purchase_token"))
                "api/Paypal/CommonNotify" -> notify(p, "PayPal", p["extra_data"] ?: "")
                else -> { code = 404; mapOf("status" to 404, "msg" to "no such path: $path") }
            }
        } catch (e: Fail) {
            out = mapOf("status" to e.status, "msg" to e.message)
        } catch (e: Exception) {
            out = mapOf("status" to 400, "msg" to "bad request: $e")
        }
        send(ex, code, gson.toJson(out).replace("{base}", base).toByteArray(), "application/json; charset=utf-8")
    }

    private val INFO = listOf("oneName" to "Name", "oneSex" to "Sex", "oneBirthday" to "Birthday", "oneGLBirthDay" to "GlBirthDay",
        "oneCalendarType" to "CalendarType", "oneTimeHour" to "BirthTimeHour", "oneLong" to "Long", "oneLat" to "Lat",
        "oneXz" to "XZ", "oneSX" to "SX", "oneBirthdayCity" to "BirthdayCity")

    private fun form(q: String?, p: MutableMap<String, String>) {
        q?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            p[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun send(ex: HttpExchange, code: Int, b: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }

    private fun serve(ex: HttpExchange, path: String) {
        val f = files[path.substringAfter('/')]
        val title = (list("products") + list("articles")).find { it.s("Url") == "{base}$path" }?.s("Title")
        when {
            f != null -> send(ex, 200, f, if (path.endsWith(".png")) "image/png" else if (path.endsWith(".gif")) "image/gif"
                else if (path.endsWith(".webp")) "image/webp" else "image/jpeg")
            title != null -> send(ex, 200, "<html><head><title>$title</title></head><body><h1>$title</h1></body></html>".toByteArray(), "text/html; charset=utf-8")
            else -> send(ex, 404, "not found".toByteArray(), "text/plain")
        }
    }

    private fun <T> page(p: Map<String, String>, all: List<T>): List<T> {
        val rows = p["Rows"]?.toIntOrNull() ?: 10
        if (rows <= 0) fail(400, "Rows must be positive")
        val page = maxOf(1, p["Page"]?.toIntOrNull() ?: 1)
        return all.drop((page - 1) * rows).take(rows)
    }

    private fun user(did: String) = users.find { it["Did"] == did } ?: mutableMapOf<String, Any?>(
        "Id" to users.size + 1, "Did" to did, "Name" to "", "Sex" to -1, "BirthDay" to "", "BirthTime" to "", "BirthPlace" to "",
        "CreateTime" to now(), "Lat" to "", "Lng" to "", "IsSubscription" to false, "IsScanType" to false
    ).also { users.add(it) }

    private fun subscribed(did: String?, uid: String?) =
        users.find { (did != null && it["Did"] == did) || it["Id"].toString() == uid }?.get("IsSubscription") == true

    private fun order(id: String) = orders.find { it["OrderId"] == id } ?: fail(404, "no such order: $id")

    private fun baseOf(o: MutableMap<String, Any?>) = (o["JoinOrderID"] as String?)?.let { order(it) } ?: o

    /** A sign by its English key ("aries") or by the pair screen's short key ("Ari"). */
    private fun signIndex(key: String) = data.getAsJsonArray("signs").indexOfFirst { it.asJsonArray[0].asString.let { k ->
        k.equals(key, true) || key.length == 3 && k.startsWith(key, true) } }
        .takeIf { it >= 0 } ?: fail(404, "unknown sign: $key")

    private fun signName(i: Int) = data.getAsJsonArray("signs")[i].asJsonArray[1].asString

    /** Levels and texts are picked from the sign and the date of each range, so they change day by day. */
    private fun fortune(key: String): Map<String, Any> {
        val i = signIndex(key)
        val t = data.getAsJsonObject("fortune")
        fun range(date: String): Map<String, Any> {
            fun h(salt: String) = Math.floorMod("$key$date$salt".hashCode(), 997)
            fun pick(k: String) = t.getAsJsonArray(k).let { it[h(k) % it.size()].asString }
            return mapOf("all_level" to 1 + h("a") % 5, "career_level" to 1 + h("c") % 5, "finance_level" to 1 + h("f") % 5,
                "love_level" to 1 + h("l") % 5, "health_level" to "${1 + h("h") % 5}", "health_index" to "${60 + h("hi") % 40}%",
                "busi_index" to "${60 + h("bi") % 40}%", "color" to pick("colors"), "number" to "${1 + h("n") % 9}", "Date" to date,
                "couple" to signName((i + 4 + 4 * (h("cp") % 2)) % 12), "luck" to signName((i + 2 + 8 * (h("lk") % 2)) % 12),
                "all" to pick("all"), "love" to pick("love"), "career" to pick("career"), "finance" to pick("finance"),
                "health" to pick("health"), "beware" to signName((i + 3 + 6 * (h("bw") % 2)) % 12))
        }
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.time
        return mapOf("Name" to signName(i), "Yunshi_today" to range(now("yyyy-MM-dd")), "Yunshi_tomorrow" to range(now("yyyy-MM-dd", tomorrow)),
            "Yunshi_week" to range(now("YYYY-'W'ww")), "Yunshi_month" to range(now("yyyy-MM")), "Yunshi_year" to range(now("yyyy")))
    }

    /** Scores follow the signs' elements (same, in harmony, or not); texts come from data.json. */
    private fun pair(k1: String, k2: String, did: String?): Map<String, Any> {
        val a = signIndex(k1)
        val b = signIndex(k2)
        val rel = if (a % 4 == b % 4) 0 else if (a % 2 == b % 2) 1 else 2
        fun score(s: Int) = "${minOf(99, listOf(86, 76, 60)[rel] + (a + b + s) * (s + 3) % 13)}%"
        val text = data.getAsJsonArray("pair")[rel].asJsonObject
        fun fill(k: String) = text.s(k).replace("{a}", signName(a)).replace("{b}", signName(b))
        return mapOf("IsSubscription" to subscribed(did, null), "ConstellationMatchingData" to mapOf("Id" to a * 12 + b + 1,
            "Key1" to k1, "Key2" to k2, "KeyTitle1" to signName(a), "KeyTitle2" to signName(b), "Zong" to score(0), "AiQing" to score(1),
            "YouQing" to score(2), "HunYin" to score(3), "QinQing" to score(4), "Content" to fill("Content"), "Advice" to fill("Advice")))
    }

    private fun imageExt(b: ByteArray): String? {
        fun at(i: Int, s: String) = b.size >= i + s.length && s.indices.all { b[i + it] == s[it].code.toByte() }
        return when {
            at(0, "\u0089PNG") -> ".png"
            b.size > 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() && b[2] == 0xFF.toByte() -> ".jpg"
            at(0, "GIF8") -> ".gif"
            at(0, "RIFF") && at(8, "WEBP") -> ".webp"
            else -> null
        }
    }

    private fun store(b: ByteArray, ext: String): String {
        val name = "f${files.size + 1}$ext"
        files[name] = b
        return "${base}files/$name"
    }

    private fun upload(body: ByteArray, type: String): String {
        val boundary = type.substringAfter("boundary=", "").trim('"').ifEmpty { fail(400, "multipart body required") }
        val s = String(body, Charsets.ISO_8859_1)
        val at = s.indexOf("filename=\"").takeIf { it >= 0 } ?: fail(400, "file required")
        val from = s.indexOf("\r\n\r\n", at) + 4
        val to = s.indexOf("\r\n--$boundary", from)
        if (from < 4 || to < 0) fail(400, "bad multipart body")
        val bytes = body.copyOfRange(from, to)
        return store(bytes, imageExt(bytes) ?: ".bin")
    }

    private fun photo(pic: String): Map<String, Any> {
        val bytes = try { Base64.getMimeDecoder().decode(pic.substringAfter("base64,")) } catch (e: IllegalArgumentException) { ByteArray(0) }
        val ext = imageExt(bytes) ?: return mapOf("isPalm" to "0", "address" to "")
        return mapOf("isPalm" to "1", "address" to store(bytes, ext))
    }

    private fun newOrder(p: Map<String, String>, goods: String, price: String, pr: JsonObject?, extra: Map<String, Any?>): MutableMap<String, Any?> {
        val n = orders.size + 1
        val o = mutableMapOf<String, Any?>("ID" to n, "OrderId" to "PS${100000 + n}", "UserID" to p["userID"], "Did" to (p["deviceID"] ?: p["Did"]),
            "AddTime" to now(), "PayStatus" to 0, "PayTime" to "", "PayType" to "", "TotalFee" to price.toDouble(), "Price" to price,
            "GoodsID" to goods, "Channel" to p["Channel"], "ExtraData" to "", "PosID" to "default", "ProductId" to pr?.get("Id")?.asInt,
            "ProductIsNative" to (pr?.get("IsNative")?.asBoolean == true), "ProductTitle" to pr?.s("Title"), "OrderName" to pr?.s("Title"),
            "ProductUrl" to pr?.s("Url"), "ProductContent" to pr?.s("Content"), "ProductPicture" to pr?.s("Picture"))
        o.putAll(extra)
        orders.add(o)
        return o
    }

    private fun created(o: Map<String, Any?>): Map<String, Any?> {
        val s = data.getAsJsonObject("subscription")
        return ok(mapOf("ID" to o["ID"], "OrderID" to o["OrderId"], "GoodsID" to o["GoodsID"], "Price" to o["Price"], "ExtraData" to "",
            "PosId" to "default", "IsSubscription" to subscribed(o["Did"] as String?, o["UserID"] as String?),
            "SubscriptionType" to s["SubscriptionType"].asInt, "SubscriptionFreeDays" to s["SubscriptionFreeDays"].asInt))
    }

    /** An order for the whole reading, or (joinOrderID given) for one reading item of an earlier order. */
    private fun createOrder(p: Map<String, String>): Map<String, Any?> {
        val id = need(p, "productId").toInt()
        val pr = list("products").find { it["Id"].asInt == id && it.has("GoodsID") } ?: fail(404, "no such product: $id")
        val join = p["joinOrderID"]?.takeIf { it.isNotEmpty() }?.let { baseOf(order(it))["OrderId"] as String }
        val item = list("palm").find { it.s("Id") == p["titleCode"] }
        val price = if (join != null && item != null) "%.2f".format(item["TotalFee"].asDouble) else pr.s("Price")
        return created(newOrder(p, pr.s("GoodsID"), price, pr,
            mapOf("TitleCode" to (p["titleCode"] ?: ""), "JoinOrderID" to join, "Picture" to p["Picture"])))
    }

    /** Reading items are unlocked by a subscription, or a paid order of the group for the first item (all) or for that item. */
    private fun detail(p: Map<String, String>): Map<String, Any?> {
        val id = p["joinOrderID"]?.takeIf { it.isNotEmpty() } ?: p["orderID"]?.takeIf { it.isNotEmpty() }
        val o = id?.let { baseOf(order(it)) }
        val pid = (o?.get("ProductId") as Int?) ?: p["productId"]?.toIntOrNull() ?: 1
        val pr = list("products").find { it["Id"].asInt == pid && it.has("GoodsID") } ?: fail(404, "no such product: $pid")
        val sub = subscribed(p["deviceID"] ?: p["Did"], p["userID"])
        val palm = list("palm")
        val paid = orders.filter { o != null && (it === o || it["JoinOrderID"] == o["OrderId"]) && it["PayStatus"] != 0 }.map { it["TitleCode"] }
        val picture = o?.get("Picture") as String? ?: ""
        val items = palm.map {
            val k = it.s("Id")
            val unlock = o != null && (sub || palm[0].s("Id") in paid || k in paid)
            val texts = it.getAsJsonArray("Texts")
            val h = Math.floorMod("$picture$k".hashCode(), 997)
            mapOf("Id" to k, "Title" to it.s("Title"), "TotalFee" to it["TotalFee"].asDouble, "Discount" to it.s("Discount"),
                "Score" to "${60 + h % 40}", "Unlock" to unlock, "Content" to if (unlock) texts[h % texts.size()].asString else "")
        }
        val info = o?.get("Info") as Map<*, *>? ?: emptyMap<String, Any?>()
        return info.entries.associate { it.key.toString() to it.value } + mapOf("IsUserInfo" to (o?.get("Info") != null),
            "Picture" to picture, "PriceTitle" to pr.s("Title"), "PriceContent" to pr.s("Content"), "PriceDiscount" to (pr.get("Discount")?.asDouble ?: 1.0),
            "PayStatus" to (o?.get("PayStatus") ?: 0), "OrderId" to (o?.get("OrderId") ?: ""), "JoinOrderID" to o?.get("OrderId"),
            "Content" to items, "IsSubscription" to sub, "Price" to pr.s("Price"))
    }

    /** Pay host: returns the pay data string the pay type needs; the order is paid only by a later notify. */
    private fun unify(p: Map<String, String>): Map<String, Any?> {
        val id = need(p, "order_id")
        val goods = need(p, "goods_id")
        val t = need(p, "type")
        val o = orders.find { it["OrderId"] == id }
        if (o != null && o["GoodsID"] != goods) fail(400, "goods $goods does not match order $id")
        val price = o?.get("Price") as String? ?: list("products").find { it.s("GoodsID") == goods }?.s("Price") ?: fail(404, "unknown goods: $goods")
        val ts = System.currentTimeMillis() / 1000
        val sign = Integer.toHexString("$id$goods$price$ts".hashCode())
        val (type, pay) = when (t) {
            "alipay" -> 1 to "app_id=palm&method=alipay.trade.app.pay&out_trade_no=$id&subject=$goods&total_amount=$price&timestamp=$ts&sign=$sign"
            "wxpay" -> 2 to "appid=wxpalm<br>partnerid=1000<br>prepayid=wx$id<br>noncestr=$sign<br>timestamp=$ts<br>sign=$sign<br>"
            "googlepay" -> 3 to goods
            "paypal" -> 4 to price
            else -> fail(400, "unknown pay type: $t")
        }
        pays[id] = goods
        return ok(mapOf("type" to type, "data" to pay, "orderId" to id))
    }

    private fun notify(p: Map<String, String>, payType: String, proof: String): Map<String, Any?> {
        val id = need(p, "order_id")
        if (pays[id] != need(p, "goods_id")) fail(404, "no payment for order $id")
        orders.find { it["OrderId"] == id }?.let {
            it["PayStatus"] = 1
            it["PayTime"] = now()
            it["PayType"] = payType
            it["ExtraData"] = proof
            if (it["Sub"] == true) users.find { u -> u["Did"] == it["Did"] || u["Id"].toString() == it["UserID"] }?.set("IsSubscription", true)
        }
        return ok(null)
    }
}
