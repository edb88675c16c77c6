/*
 * Hash function choices; UNKNOWN_HASH holds ordinal 0 and SHA1 ordinal 1.
 */
package crypto

/**
 * The order matters: CryptoUtils.hmacAlgorithmName reads the ordinal.
 */
enum class HashAlgorithm {
    UNKNOWN_HASH,
    SHA1,
    SHA384,
    SHA256,
    SHA512,
    SHA224
}
