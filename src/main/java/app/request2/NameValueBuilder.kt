package app.request2

/**
 * One name-value pair that a request sends as a query parameter.
 */
class NameValueBuilder(val name: String, val value: String?)
