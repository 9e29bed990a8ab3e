/*
 * Holds a consumer id and issuer, both defaulting to empty strings.
 */
package engagement

class IssuerCredentials(
        val consumerId: String? = "",
        val issuer: String? = ""
) {
    override fun toString() : String {
        return "{consumerId=$consumerId, issuer=$issuer}"
    }
}
