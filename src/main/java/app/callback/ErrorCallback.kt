package app.callback

/**
 * Receives a result and a throwable; DialogOrErrorTask passes null as the result.
 */
typealias ErrorCallback = (Any?, Throwable?) -> Unit
