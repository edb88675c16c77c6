package security

/**
 * Marks the classes that hold the device integrity checks.
 */
interface SecurityChecks
