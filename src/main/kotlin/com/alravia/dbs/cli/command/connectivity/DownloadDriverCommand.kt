/*
 * Downloads a JDBC driver archive for a named connectivity over HTTPS into that connectivity's
 * driver folder and unpacks it there. downloadDriver builds the URL, rejects non-2xx responses,
 * streams the body to driver.zip and then passes the archive to FxHelper.unzipDriver.
 * ensureH2Driver calls downloadDriver for H2 only when the H2 folder is missing, not a directory,
 * or empty.
 */
package com.alravia.dbs.cli.command.connectivity

import com.alravia.common.logging.logger.SmartLogger
import com.alravia.dbs.config.system.Sys
import com.alravia.dbs.sys.HttpsHelper
import com.alravia.dbs.sys.fx.FxHelper
import org.apache.hc.client5.http.classic.methods.HttpGet
import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.logging.log4j.LogManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

class DownloadDriverCommand {

    companion object {
        private val logger = SmartLogger(LogManager.getLogger(DownloadDriverCommand::class.java))

        @JvmStatic
        fun downloadDriver(connectivityName: String) {
            val driversDir = Sys.getDriverFolder(connectivityName)
            if (Files.notExists(driversDir)) {
                logger.info { "Download Driver '$driversDir'" }
                Files.createDirectories(driversDir)
            }
            val targetFile = driversDir.resolve("driver.zip")
            // Any driver.zip from an earlier run is removed first, so a response with no entity
            // leaves no old archive behind.
            Files.deleteIfExists(targetFile)
            HttpsHelper.createHttpClient().build().use { httpClient ->
                val httpGet = HttpGet(System.getProperty("dbschema.drivers.url", "https://downloads.example/jdbc-drivers/") + connectivityName.lowercase() + "jdbcdriver.zip")
                httpClient.execute(httpGet) { httpResponse: ClassicHttpResponse ->
                    if (httpResponse.code !in 200..299) {
                        throw IOException("Driver download for '$connectivityName' failed: HTTP ${httpResponse.code} ${httpResponse.reasonPhrase}")
                    }
                    val entity = httpResponse.entity
                    // With no entity nothing is written or unzipped, and the call returns
                    // normally.
                    if (entity != null) {
                        try {
                            entity.content.use { source ->
                                BufferedInputStream(source).use { bufferedInputStream ->
                                    Files.newOutputStream(targetFile).use { outputStream ->
                                        BufferedOutputStream(outputStream).use { bufferedOutputStream ->
                                            bufferedInputStream.copyTo(bufferedOutputStream)
                                        }
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Remove the partially written archive
                            Files.deleteIfExists(targetFile)
                            // Rethrowing after cleanup lets the caller see the original failure.
                            throw e
                        }
                        // Unzipping happens only after every stream above is closed, so the
                        // archive is fully flushed.
                        FxHelper.unzipDriver(targetFile, driversDir)
                    }
                    // The handler's result is not used, so it returns null.
                    null
                }
            }
        }

        @JvmStatic
        fun ensureH2Driver() {
            val h2DriverDir = Sys.getDriverFolder("H2")
            // This passes whenever the folder is not known to be missing, including when its
            // existence cannot be determined.
            if (!Files.notExists(h2DriverDir)) {
                if (Files.isDirectory(h2DriverDir) && hasEntries(h2DriverDir)) return
            }
            downloadDriver("H2")
        }

        /**
         * Returns true if the folder has at least one entry, reading only the first, and closes
         * the stream on return.
         */
        private fun hasEntries(directory: Path): Boolean {
            Files.newDirectoryStream(directory).use { stream -> return stream.iterator().hasNext() }
        }
    }
}
