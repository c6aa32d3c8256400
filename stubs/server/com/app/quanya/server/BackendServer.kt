// Backend replacement (test scope): a small working HTTP server standing in for the app's real
// server, which cannot be had. It serves every call of MyService (POST <base><method> with a form
// field "data" holding a one-object JSON array; GET getTabs, getShortcutDay and any other URL)
// from the state it keeps: users, issued SMS codes, bound platforms, feedback, photos, tabs, the
// offered version. Reply codes and beans are the app's own. Written from the app's callers.
package com.app.quanya.server

import com.app.quanya.config.IndexConfig
import com.app.quanya.config.NumberConfig
import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.request.BindPhoneRequest
import com.app.quanya.protocol.bean.request.GetCodeRequest
import com.app.quanya.protocol.bean.request.LoginByPlatformRequest
import com.app.quanya.protocol.bean.request.LoginRequest
import com.app.quanya.protocol.bean.request.ResetPwdRequest
import com.app.quanya.protocol.bean.request.SetPasswordRequest
import com.app.quanya.protocol.bean.request.SubmitFeedbackRequest
import com.app.quanya.protocol.bean.request.UpdatePwdRequest
import com.app.quanya.protocol.bean.request.UpdateUserRequest
import com.app.quanya.protocol.bean.response.AccountInfoResponse
import com.app.quanya.protocol.bean.response.CheckVersionResponse
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.GetUserInfoResponse
import com.app.quanya.protocol.bean.response.IntervalWrapper
import com.app.quanya.protocol.bean.response.LoginResponse
import com.app.quanya.protocol.bean.response.TabWrapper
import com.app.quanya.protocol.bean.response.TabsResponse
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class BackendServer private constructor() {

    /** password is kept as the app sends it (already md5); null until one is set. */
    class User(val userId: String, var phone: String, var password: String?, var token: String,
               var userName: String, var sex: Int, var photoUrl: String)

    class Feedback(val userId: String, val data: String, val contact: String?)

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://localhost:${http.address.port}/"

    /** While true every request is dropped without a reply, so the app sees a network error. */
    @Volatile var down = false
    /** The version checkVersion offers (its name), or null for "no update". */
    @Volatile var versionName: String? = "1.0.1"
    /** "1" asks the app to show the update dialog. */
    @Volatile var versionRemind = "1"
    /** The APK is sent in this many parts, with a pause after each but the last (a slow network). */
    @Volatile var apkParts = 1
    /** The status the APK download answers with; any but 200 sends an error page instead. */
    @Volatile var apkStatus = 200

    private val byId = ConcurrentHashMap<String, User>()
    private val feedbackList = CopyOnWriteArrayList<Feedback>()
    private val bound = ConcurrentHashMap<Pair<String, String>, String>()
    private val hitCounts = ConcurrentHashMap<String, Int>()
    private val photoList = CopyOnWriteArrayList<ByteArray>()
    private val tabsByCid = ConcurrentHashMap<String, List<TabsResponse.Tab>>()
    // Codes by (phone, the type the app will check it with), the last code per phone, codes sent per day.
    private val codes = ConcurrentHashMap<Pair<String, Int>, String>()
    private val lastCodes = ConcurrentHashMap<String, String>()
    private val sentToday = ConcurrentHashMap<Pair<String, LocalDate>, Int>()
    private val codeRequestList = CopyOnWriteArrayList<Pair<String, Int>>()
    // The user whose phone was last verified for a forgotten password; resetPassword applies to it.
    @Volatile private var resetUserId: String? = null

    private val nextId = AtomicInteger(10000)
    private val random = SecureRandom()
    private val gson = Gson()
    private val num = NumberConfig.instance
    private val idx = IndexConfig.instance
    private val ok = num.successCode
    private val fail = num.errorCode
    /** The APK served at the version's downUrl. */
    val apk = ByteArray(64 * 1024) { (it * 31 + 7).toByte() }

    val users: Collection<User> get() = byId.values
    val feedback: List<Feedback> get() = feedbackList
    /** (uid, type) → userId; type "1" QQ, "2" WeChat, "3" Weibo. */
    val platforms: Map<Pair<String, String>, String> get() = bound
    /** Requests per path (without the leading "/" and the query); a POST's path is its method. */
    val hits: Map<String, Int> get() = hitCounts
    /** Uploaded photos; photo n (from 1) is served at <url>photos/<n>.jpg. */
    val photos: List<ByteArray> get() = photoList
    /** (phone, type) of each getVerificationCode call, in order. */
    val codeRequests: List<Pair<String, Int>> get() = codeRequestList

    init {
        http.createContext("/") { handle(it) }
    }

    fun stop() = http.stop(0)

    fun lastCode(phone: String): String? = lastCodes[phone]

    fun user(phone: String): User? = if (phone.isEmpty()) null else byId.values.firstOrNull { it.phone == phone }

    /** Registers a user as a sign-up would; [password] is the md5 the app would send. */
    fun addUser(phone: String, password: String? = null): User = newUser(phone).also { it.password = password }

    /** Stores an image as a photo (as an upload does) and returns the URL it is served at. */
    fun addPhoto(bytes: ByteArray): String {
        photoList.add(bytes)
        return "${url}photos/${photoList.size}.jpg"
    }

    /** The tabs getTabs serves for [cid]: (name, url) pairs. */
    fun setTabs(cid: String, list: List<Pair<String, String>>) {
        tabsByCid[cid] = list.map { tab(it.first, it.second) }
    }

    private fun handle(ex: HttpExchange) {
        if (down) return ex.close()
        try {
            val path = ex.requestURI.path.removePrefix("/")
            hitCounts.merge(path, 1) { a, b -> a + b }
            if (ex.requestMethod == "POST") {
                val data = form(ex.requestBody.readBytes().toString(Charsets.UTF_8))["data"]
                val reply = data?.let { post(path, it) }
                if (reply == null) send(ex, 404, "unknown call".toByteArray(), "text/plain") else json(ex, reply)
            } else {
                get(ex, path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, e.toString().toByteArray(), "text/plain") }
        } finally {
            ex.close()
        }
    }

    private fun post(method: String, data: String): Any? = when (method) {
        "getVerificationCode" -> getCode(parse(data))
        "checkVerificationCode" -> checkCode(parse(data))
        "setPassword" -> setPassword(parse(data))
        "loginByPwd" -> loginByPwd(parse(data))
        "resetPassword" -> resetPassword(parse(data))
        "getUserInfo" -> getUserInfo(parse(data))
        "updateUser" -> updateUser(parse(data), false)
        "updateUserPhoto" -> updateUser(parse(data), true)
        "getAccountInfo" -> getAccountInfo(parse(data))
        "updatePassword" -> updatePassword(parse(data))
        "bindPhone" -> bindPhone(parse(data))
        "submitFeedback" -> submitFeedback(parse(data))
        "checkVersion" -> checkVersion()
        "loginByPlatform" -> loginByPlatform(parse(data))
        "bindPlatform" -> bindPlatform(parse(data))
        else -> null
    }

    private fun get(ex: HttpExchange, path: String) {
        val query = form(ex.requestURI.rawQuery.orEmpty())
        when {
            path == "getTabs" -> json(ex, TabWrapper().apply {
                tabs = gson.toJson(TabsResponse().apply { data = tabsFor(query["cid"]) })
            })
            path == "getShortcutDay" -> json(ex, IntervalWrapper())
            path == "apk/quanya.apk" -> sendApk(ex)
            path.startsWith("photos/") -> {
                val n = path.removePrefix("photos/").removeSuffix(".jpg").toIntOrNull()
                val bytes = n?.let { photoList.getOrNull(it - 1) }
                if (bytes == null) send(ex, 404, "no photo".toByteArray(), "text/plain")
                else send(ex, 200, bytes, "image/jpeg")
            }
            path.startsWith("web/") -> {
                val page = path.removePrefix("web/")
                val html = "<html><head><title>$page</title></head><body><h1>$page</h1></body></html>"
                send(ex, 200, html.toByteArray(), "text/html; charset=utf-8")
            }
            else -> json(ex, base(ok))
        }
    }

    private fun getCode(r: GetCodeRequest): GetCodeResponse {
        val phone = r.phone.orEmpty()
        codeRequestList.add(phone to r.type)
        val owner = user(phone)
        if (phone.isBlank()) return codeReply(fail, r.type)
        // An unknown phone cannot recover a password: "not registered", and no SMS is sent.
        if (r.type == idx.verifyAccount && owner == null) return codeReply(ok, idx.notRegistered)
        val day = phone to LocalDate.now()
        if ((sentToday[day] ?: 0) >= 10) return codeReply(num.smsLimitCode, r.type)
        sentToday.merge(day, 1) { a, b -> a + b }
        // A login code for an unknown phone answers "not registered"; the app checks it with that type.
        val type = if (r.type == idx.login && owner == null) idx.notRegistered else r.type
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[phone to type] = code
        lastCodes[phone] = code
        println("SMS to $phone: $code")
        return codeReply(ok, type)
    }

    private fun checkCode(r: GetCodeRequest): LoginResponse {
        val phone = r.phone.orEmpty()
        val key = phone to r.type
        if (r.code.isNullOrEmpty() || codes[key] != r.code) return LoginResponse().apply { code = fail }
        codes.remove(key)
        val owner = user(phone)
        return when (r.type) {
            idx.login, idx.notRegistered -> login(owner ?: newUser(phone))
            else -> {
                if (r.type == idx.verifyAccount) resetUserId = owner?.userId
                userReply(owner)
            }
        }
    }

    private fun setPassword(r: SetPasswordRequest): Base {
        val u = byId[r.userId.orEmpty()]
        if (u == null || r.password.isNullOrEmpty()) return base(fail)
        u.password = r.password
        return base(ok)
    }

    private fun loginByPwd(r: LoginRequest): LoginResponse {
        val u = user(r.userPhone.orEmpty())
        if (u?.password == null || u.password != r.password) return LoginResponse().apply { code = fail }
        return login(u)
    }

    // The app sends an empty userId after a logout: the target is the user verified with type verifyAccount.
    private fun resetPassword(r: ResetPwdRequest): Base {
        val u = resetUserId?.let { byId[it] }
        if (u == null || r.password.isNullOrEmpty()) return base(fail)
        u.password = r.password
        resetUserId = null
        return base(ok)
    }

    private fun getUserInfo(r: ResetPwdRequest): GetUserInfoResponse {
        val u = byId[r.userId.orEmpty()] ?: return GetUserInfoResponse().apply { code = fail }
        return GetUserInfoResponse().apply {
            code = ok
            user = GetUserInfoResponse.User().apply { photoUrl = u.photoUrl; sex = u.sex; userName = u.userName }
        }
    }

    private fun updateUser(r: UpdateUserRequest, photo: Boolean): Base {
        val u = byId[r.userId.orEmpty()]
        if (u == null || r.token.isNullOrEmpty() || r.token != u.token) return base(fail)
        if (r.userName?.isBlank() == true || (r.sex != null && r.sex != 1 && r.sex != 2)) return base(fail)
        if (photo) {
            // The app sends a base64 JPEG with line breaks in the photoUrl field.
            val bytes = runCatching { Base64.getMimeDecoder().decode(r.photoUrl.orEmpty()) }.getOrNull()
            if (bytes == null || bytes.isEmpty()) return base(fail)
            u.photoUrl = addPhoto(bytes)
        }
        r.userName?.let { u.userName = it }
        r.sex?.let { u.sex = it }
        return base(ok)
    }

    private fun getAccountInfo(r: ResetPwdRequest): AccountInfoResponse {
        val u = byId[r.userId.orEmpty()] ?: return AccountInfoResponse().apply { code = fail }
        val types = bound.filterValues { it == u.userId }.keys.map { it.second }.distinct().sorted()
        return AccountInfoResponse().apply {
            code = ok
            data = types.map { t -> AccountInfoResponse.Item().apply { type = t } }
        }
    }

    private fun updatePassword(r: UpdatePwdRequest): Base {
        val u = byId[r.userId.orEmpty()] ?: return base(fail)
        if (u.password == null || u.password != r.oldPwd || r.newPwd.isNullOrEmpty()) return base(fail)
        u.password = r.newPwd
        return base(ok)
    }

    private fun bindPhone(r: BindPhoneRequest): Base {
        val u = byId[r.userId.orEmpty()]
        val phone = r.userPhone.orEmpty()
        if (u == null || phone.isBlank()) return base(fail)
        val owner = user(phone)
        if (owner != null && owner !== u) return base(num.phoneBoundCode)
        u.phone = phone
        return base(ok)
    }

    private fun submitFeedback(r: SubmitFeedbackRequest): Base {
        val u = byId[r.userId.orEmpty()]
        if (u == null || r.data.isNullOrBlank()) return base(fail)
        feedbackList.add(Feedback(u.userId, r.data, r.contact))
        return base(ok)
    }

    private fun checkVersion(): CheckVersionResponse {
        val name = versionName ?: return CheckVersionResponse().apply { code = fail }
        return CheckVersionResponse().apply {
            code = ok
            data = CheckVersionResponse.Version().apply {
                setRemind(versionRemind)
                type = name
                downUrl = "${url}apk/quanya.apk"
            }
        }
    }

    private fun loginByPlatform(r: LoginByPlatformRequest): LoginResponse {
        if (r.uid.isNullOrEmpty() || r.type.isNullOrEmpty()) return LoginResponse().apply { code = fail }
        val key = r.uid to r.type
        val u = bound[key]?.let { byId[it] } ?: newUser("", r.name, if (r.gender == "1") 1 else 2, r.iconurl.orEmpty())
        bound[key] = u.userId
        return login(u)
    }

    private fun bindPlatform(r: LoginByPlatformRequest): Base {
        val u = byId[r.userId.orEmpty()]
        if (u == null || r.uid.isNullOrEmpty() || r.type.isNullOrEmpty()) return base(fail)
        val key = r.uid to r.type
        val owner = bound[key]
        if (owner != null && owner != u.userId) return base(num.phoneBoundCode)
        bound[key] = u.userId
        return base(ok)
    }

    private fun newUser(phone: String, name: String? = null, sex: Int = 1, photo: String = ""): User {
        val userName = if (name.isNullOrBlank()) "用户" + phone.takeLast(4) else name
        val u = User(nextId.incrementAndGet().toString(), phone, null, "", userName, sex, photo)
        byId[u.userId] = u
        return u
    }

    private fun login(u: User): LoginResponse {
        u.token = UUID.randomUUID().toString().replace("-", "")
        return userReply(u)
    }

    private fun userReply(u: User?) = LoginResponse().apply {
        code = ok
        if (u != null) {
            token = u.token
            user = LoginResponse.User().apply {
                userId = u.userId; photoUrl = u.photoUrl; sex = u.sex; userName = u.userName; userPhone = u.phone
            }
        }
    }

    private fun codeReply(c: Int, t: Int) = GetCodeResponse().apply { code = c; type = t }

    private fun base(c: Int) = Base().apply { code = c }

    private fun tab(name: String, link: String) = TabsResponse.Tab().apply { this.name = name; this.url = link }

    private fun tabsFor(cid: String?): List<TabsResponse.Tab> = tabsByCid[cid.orEmpty()]
        ?: listOf("首页" to "web/home", "发帖" to "web/post", "发现" to "web/discover").map { tab(it.first, url + it.second) }

    private inline fun <reified T> parse(data: String): T =
        gson.fromJson(gson.fromJson(data, JsonArray::class.java)[0], T::class.java)

    private fun form(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun json(ex: HttpExchange, reply: Any) =
        send(ex, 200, gson.toJson(reply).toByteArray(), "application/json; charset=utf-8")

    private fun sendApk(ex: HttpExchange) {
        if (apkStatus != 200) return send(ex, apkStatus, "no such file".toByteArray(), "text/plain")
        ex.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
        ex.sendResponseHeaders(200, apk.size.toLong())
        val parts = apkParts
        ex.responseBody.use { out ->
            for (i in 1..parts) {
                val from = apk.size * (i - 1) / parts
                out.write(apk, from, apk.size * i / parts - from)
                out.flush()
                if (i < parts) Thread.sleep(500)
            }
        }
    }

    private fun send(ex: HttpExchange, status: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        fun start(): BackendServer = BackendServer().also { it.http.start() }
    }
}
