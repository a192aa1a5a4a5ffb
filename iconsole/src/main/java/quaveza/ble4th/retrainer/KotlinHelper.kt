/*
 * Small extension helpers for null fallbacks, UShort shifts, hex strings and byte splitting.
 */
package quaveza.ble4th.retrainer

inline fun<R> R?.otherwise(block: () -> R): R = this ?: block.invoke()

infix fun UShort.shl(b: Int): UShort = (toInt() shl b).toUShort()
infix fun UShort.shr(b: Int): UShort = (toInt() shr b).toUShort()

fun ByteArray.toHexString(): String {
    // The unsigned view keeps bytes from printing as negative numbers, so bytes 0x0A, 0xFF give
    // "0aff".
    return asUByteArray().joinToString(""){
        it.toString(16).padStart(2,'0')
    }
}

/**
 * 0x1234 gives high byte 0x12 and low byte 0x34.
 */
fun Int.highByte() : Byte {
    return ((this shr 8) and 0xFF).toByte()
}
fun UShort.highByte() : Byte {
    return ((this.toInt() shr 8) and 0xFF).toByte()
}
fun Int.lowByte() : Byte {
    return (this and 0xFF).toByte()
}
fun UShort.lowByte() : Byte {
    return (this.toInt() and 0xFF).toByte()
}
