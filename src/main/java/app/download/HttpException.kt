/*
 * The two-argument constructor makes the message "HTTP " plus the code, for example "HTTP 404".
 */
package app.download

/** A reply outside 2xx: its status code and the body the server sent with it (its error text). */
class HttpException(val code: Int, message: String, val body: String?) : Exception(message) {
    constructor(code: Int, body: String?) : this(code, "HTTP $code", body)
}
