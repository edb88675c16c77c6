package app.random

/**
 * Base of the random sources; each subclass says where its generator comes from.
 */
abstract class RandomProvider : RandomSource
