package com.galvobex.beldafen

import org.robolectric.RuntimeEnvironment

/**
 * Writes what an earlier start left in one of the app's preferences files (`entries` in Android's
 * XML form), for a test whose app starts later (@LazyApplication).
 */
internal fun storedByAnEarlierStart(file: String, vararg entries: String) {
    // The app reads its preferences from shared_prefs in this data folder, so the file is read as
    // its own.
    val prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.galvobex.beldafen-dataDir").resolve("shared_prefs")
    prefs.toFile().mkdir()
    // Any earlier file of that name is overwritten.
    prefs.resolve("$file.xml").toFile().writeText("<map>${entries.joinToString("")}</map>")
}
