/*
 * Runs ReportStart.main with each report name and checks the printed text for one expected row,
 * cells joined by " | ", or for a usage line when the name is unknown.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.Store;

class ReportStartTest {
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so everything main prints is in the buffer before it is read; the
        // finally block puts the real stream back even when main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            Store.clear();
            ReportStart.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void eachReportPrintsItsColumnsAndRows() {
        assertTrue(run("age").contains("ORG01 | M001 | pcs | 310 | 65 | 100 | 0 | 0 | 0 | 145"));
        assertTrue(run("sum").contains("ORG01 | M001 | pcs | 270 | 65 | 25 | 310"));
        assertTrue(run("realbal").contains("ORG01 | M001 | WH01 |  | pcs | 285 | 20 | 265"));
        assertTrue(run("nosuch").startsWith("usage:"));
    }
}
