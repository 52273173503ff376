/*
 * Writes one SQL file to a temporary directory and captures System.out while LexerRunner.main
 * lexes it. It then checks the printed header and two of the printed tokens.
 */
package com.alravia.dbs.diagram.util.sql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LexerRunnerTest {

    @Test
    void itPrintsTheTokensOfEachFileNamed(@TempDir Path dir) throws Exception {
        Path sql = dir.resolve("one.sql");
        Files.writeString(sql, "SELECT name, 42 FROM shop.customers;");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The capture stream flushes automatically; the original stream is restored in finally, so
        // later tests print normally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            LexerRunner.main(new String[]{sql.toString()});
        } finally {
            System.setOut(out);
        }
        String tokens = printed.toString();
        assertTrue(tokens.startsWith("Lexing [" + sql + "]"), tokens);
        // The number token and the qualified name's last part must both appear, each in its
        // tab-separated form.
        assertTrue(tokens.contains("number \t\t42") && tokens.contains("\t\tcustomers"), tokens);
    }
}
