/*
 * Provides one process-wide, reassignable java.util.logging logger named dav4jvm.
 */
package at.bitfire.dav4jvm

import java.util.logging.Logger

object Constants {
    var log = Logger.getLogger("dav4jvm")!!
}
