/*
 * Runs both update launchers in turn with System.out captured, and expects each to print the same
 * line once, in order; line separators are normalised to \n so the comparison holds on any
 * platform.
 */
package install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class UpdateLaunchersTest {

    /**
     * Both launch install4j's update program, whose stand-in says that updates are not available.
     */
    @Test
    void theUpdateLaunchersRunTheUpdateProgram() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            App1978428957Id1357.main(new String[0]);
            App1978428957Id138.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Updates are not available.\nUpdates are not available.\n", printed.toString().replace(System.lineSeparator(), "\n"));
    }
}
