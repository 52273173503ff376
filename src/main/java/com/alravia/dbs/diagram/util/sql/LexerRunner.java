/*
 * Command-line tool that lexes each file named in the arguments with SqlLexer and prints the type
 * and text of every token, one per line, until nextToken returns null.
 */
package com.alravia.dbs.diagram.util.sql;

import java.io.FileInputStream;

public class LexerRunner {

    public static void main(String[] args) {
        for (String fileName : args) {
            try (FileInputStream in = new FileInputStream(fileName)) {
                System.out.println("Lexing [" + fileName + "]");
                SqlLexer lexer = new SqlLexer(in);

                Token tok;
                do {
                    tok = lexer.nextToken();

                    if (tok != null) {
                        System.out.println(tok.type + " \t\t" + tok.text);
                    }

                } while (tok != null);

            } catch (Exception e) {
                e.printStackTrace(System.out);
                // Any failure prints its trace to standard output and exits with status 1, so the
                // remaining files are not lexed.
                System.exit(1);
            }
        }
    }
}
