/*
 * Constant build metadata: debug flag off, plus the application ID, version name and version code.
 */
package net.selravex.bins

object BuildConfig {
    const val DEBUG = false
    const val APPLICATION_ID = "net.selravex.bins"
    const val VERSION_NAME = "1.11.9"
    const val VERSION_CODE = 1
}
