/*
 * Writes descriptors to a file in JSON Lines format, one descriptor per line in list order.
 * Missing parent directories are created first.
 */
package com.alravia.common.jdbc_driver_descriptor.writer

import com.alravia.common.jdbc_driver_descriptor.marshaller.DriverDescriptorMarshaller
import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import java.io.Writer
import java.nio.file.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.writer

object DriverDescriptorsJsonlWriter {


    fun writeInJsonLinesFormat(destinationFile: Path, driverDescriptors: List<DriverDescriptor>) {
        destinationFile.createParentDirectories()
        // An existing file is replaced, so an empty list leaves an empty file.
        destinationFile.useBufferedWriter { writer ->
            driverDescriptors.forEach {
                writer.write(DriverDescriptorMarshaller.serializeToASingleLine(it))
                // Every line ends with a newline, the last one included.
                writer.write("\n")
            }
        }
    }

    // opens the file as UTF-8 and hands a buffered writer to the action, closing both afterwards
    private fun Path.useBufferedWriter(action: (Writer) -> Unit) {
        // Closing the buffered writer flushes it and closes the file writer, and the outer use
        // still closes the file if buffering fails.
        writer().use { fileWriter ->
            fileWriter.buffered().use { bufferedWriter ->
                action(bufferedWriter)
            }
        }
    }

}
