/*
 * Tests driver downloads against a local HttpServer that counts requests and serves three cases: a
 * valid zip holding h2/h2.jar, a response that announces 100000 bytes but sends only the zip
 * before closing, and 404 for any other path. serve builds the zip, starts the server, points
 * dbschema.drivers.url at it and deletes the three driver folders, so each test starts with no
 * downloaded driver.
 */
package com.alravia.dbs.cli.command.connectivity

import com.alravia.dbs.config.system.Sys
import com.alravia.dbs.sys.installLogging
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

/** The driver site is a server of this machine that serves a zip made here (dbschema.drivers.url). */
class DownloadDriverCommandTest {

    /**
     * Port 0 lets the system pick a free port, read back later from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = AtomicInteger()
    private val jar = "a driver jar".toByteArray()

    @BeforeTest
    fun serve() {
        installLogging()
        // use closes the ZipOutputStream, writing the zip's directory, before toByteArray reads
        // the bytes.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("h2/h2.jar")); it.write(jar) }
        }.toByteArray()
        server.createContext("/jdbc-drivers/") { exchange ->
            requests.incrementAndGet()
            when (exchange.requestURI.path) {
                "/jdbc-drivers/h2jdbcdriver.zip" -> exchange.sendResponseHeaders(200, zip.size.toLong())
                    .also { exchange.responseBody.write(zip) }
                // announces more than it sends, then the connection closes
                "/jdbc-drivers/brokenjdbcdriver.zip" -> exchange.sendResponseHeaders(200, 100_000)
                    .also { exchange.responseBody.write(zip) }
                else -> exchange.sendResponseHeaders(404, -1)
            }
            // Closing the exchange ends the response; in the broken case the body falls short of
            // the announced length, so the client gets a cut-off stream.
            exchange.close()
        }
        server.start()
        System.setProperty("dbschema.drivers.url", "http://127.0.0.1:${server.address.port}/jdbc-drivers/")
        for (name in listOf("H2", "Broken", "Unknown")) {
            Sys.getDriverFolder(name).toFile().deleteRecursively()
        }
    }

    @AfterTest
    fun stop() = server.stop(0)

    @Test
    fun `the H2 driver is downloaded and unzipped into its folder once`() {
        DownloadDriverCommand.ensureH2Driver()
        assertContentEquals(jar, Files.readAllBytes(Sys.getDriverFolder("H2").resolve("h2/h2.jar")))
        DownloadDriverCommand.ensureH2Driver()
        // The second call finds the driver already in its folder and sends no request, so the
        // count stays 1.
        assertEquals(1, requests.get())
    }

    @Test
    fun `a download cut short leaves no archive, and a name the site lacks brings no driver`() {
        assertFailsWith<Exception> { DownloadDriverCommand.downloadDriver("Broken") }
        // The failed download must not leave its partial driver.zip behind.
        assertFalse(Files.exists(Sys.getDriverFolder("Broken").resolve("driver.zip")))

        assertFailsWith<IOException> { DownloadDriverCommand.downloadDriver("Unknown") }
        // The !! requires the folder to exist after the failed download, and it must hold no jar.
        assertEquals(emptyList(), Sys.getDriverFolder("Unknown").toFile().list()!!.filter { it.endsWith(".jar") })
    }
}
