/*
 * Supplies a java.util.Random that implementers obtain from their chosen source.
 */
package app.random

import java.util.Random

interface RandomSource {
    val random: Random
}
