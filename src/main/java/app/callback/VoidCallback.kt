package app.callback

/**
 * A callback with no argument and no result, run when a dialog button or link action fires.
 */
typealias VoidCallback = () -> Unit
