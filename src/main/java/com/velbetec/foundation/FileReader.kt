/*
 * Hands out a stream's bytes in caller-sized chunks until read gives null, after which close
 * releases the stream.
 */
package com.velbetec.foundation

import java.io.InputStream

/**
 * Reads a streaming asset for the game's script. It owns the stream handed to it by Foundation.
 */
class FileReader(private val inputStream: InputStream) {

    // The next bytes of the stream, at most maxBytes of them, or null at the end of the stream.
    fun read(maxBytes: Int): ByteArray? {
        val buffer = ByteArray(maxBytes)
        val count = inputStream.read(buffer)
        // The copy trims the buffer to the bytes actually read, which can be fewer than maxBytes.
        return if (count < 0) null else buffer.copyOf(count)
    }

    fun close() {
        inputStream.close()
    }
}
