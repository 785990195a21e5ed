/*
 * Captures standard output and error into in-memory buffers around each test, then drives XFLog
 * and LoadXFLogConfigFile and checks the captured text and the log files that the configuration
 * points at. The logging calls must happen after captureStreams has run, so that console output
 * lands in the buffers. Most tests reset or reload the configuration first, because the logger's
 * file paths and line formats are shared static state.
 */
package com.quasaria.xflog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class XFLogTest{
    /**
     * Saved when the instance is built, before captureStreams swaps the streams, so restoreStreams
     * can put the originals back.
     */
    private final PrintStream realOut = System.out;
    private final PrintStream realErr = System.err;
    /**
     * JUnit creates a new instance for each test by default, so each test starts with empty
     * buffers.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeEach
    void captureStreams(){
        // Autoflush makes printed lines reach the buffer before the assertions read it.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreStreams(){
        System.setOut(realOut);
        System.setErr(realErr);
    }

    private static String read(File file) throws IOException{
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void mainWarnsWithItsException() throws IOException{
        // The same warning, including the exception message and the stack frame in Main, must
        // appear on stderr, in the error log and in the combined log.
        Main.main(new String[0]);
        for (String text : new String[]{err.toString(StandardCharsets.UTF_8),
                read(LoadXFLogConfigFile.getErrorLoggerPath()), read(LoadXFLogConfigFile.getAllLoggerPath())}){
            assertTrue(text.contains("[main/WARN]: \n"), text);
            assertTrue(text.contains("Exception in thread \"main\" java.lang.Exception: 123\n"), text);
            assertTrue(text.contains("\tat com.quasaria.xflog.Main.main(Main.java:6)"), text);
        }
    }

    @Test
    void levelsGoToTheirStreamsAndFiles() throws IOException{
        // Resets to the default configuration so that the formats asserted below hold whatever
        // order the tests run in.
        LoadXFLogConfigFile.useDefaultConfig();
        XFLog.info("info message");
        XFLog.debug("debug message");
        XFLog.err("error message");
        String stdout = out.toString(StandardCharsets.UTF_8);
        String stderr = err.toString(StandardCharsets.UTF_8);
        String infoLog = read(LoadXFLogConfigFile.getNormalLoggerPath());
        String errorLog = read(LoadXFLogConfigFile.getErrorLoggerPath());
        String allLog = read(LoadXFLogConfigFile.getAllLoggerPath());
        // INFO and DEBUG lines belong on stdout, in the normal log and in the combined log, and
        // never on stderr or in the error log.
        for (String line : new String[]{"[main/INFO]: info message", "[main/DEBUG]: debug message"}){
            assertTrue(stdout.contains(line) && infoLog.contains(line) && allLog.contains(line), line);
            assertFalse(stderr.contains(line) || errorLog.contains(line), line);
        }
        // ERROR is the mirror case: stderr, the error log and the combined log, but not stdout or
        // the normal log.
        String line = "[main/ERROR]: error message";
        assertTrue(stderr.contains(line) && errorLog.contains(line) && allLog.contains(line));
        assertFalse(stdout.contains(line) || infoLog.contains(line));
    }

    @Test
    void stdoutNamesTheCaller(){
        LoadXFLogConfigFile.useDefaultConfig();
        // The line number is read on the same source line as the call, so it equals the caller
        // line XFLog must report.
        XFLog.stdout("to the console"); int line = new Throwable().getStackTrace()[0].getLineNumber();
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[main/INFO] [STDOUT]: [com.quasaria.xflog.XFLogTest.stdoutNamesTheCaller:"
                + line + "]: to the console\n"), out.toString(StandardCharsets.UTF_8));
        // An instance initializer runs inside the anonymous class's constructor, so the caller
        // shows as XFLogTest$1.<init>; this depends on the class being the first anonymous class
        // in XFLogTest.
        new Object(){{ XFLog.stdout("from a constructor"); }}; line = new Throwable().getStackTrace()[0].getLineNumber();
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[main/INFO] [STDOUT]: [com.quasaria.xflog.XFLogTest$1.<init>:"
                + line + "]: from a constructor\n"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void sleepWaitsAtLeastTheLowerBound(){
        long start = System.nanoTime();
        XFLog.sleep(40L);
        // 40 ms is 40_000_000 ns. Only a lower bound is checked, because scheduling can make a
        // sleep run longer.
        assertTrue(System.nanoTime() - start >= 40_000_000L);
        start = System.nanoTime();
        XFLog.sleep(30, 60);
        assertTrue(System.nanoTime() - start >= 30_000_000L);
    }

    @Test
    void loadReadsACustomConfigWrittenFromTheKeywords() throws IOException{
        // As used here, keywords 0 to 4 set the normal log name, the error log name, the line
        // format, the exception line and the stack frame line.
        String[] keyword = LoadXFLogConfigFile.getKeyword();
        LoadXFLogConfigFile.load(keyword[0] + "=custom_info_$FILE_TIME$.log;\n"
                + keyword[1] + "=custom_error_$FILE_TIME$.log;\n"
                + keyword[2] + "=$FORMAT$ | $CONTENT$;\n"
                + keyword[3] + "=$EXCEPTION_TYPE$ says $EXCEPTION_CONTENT%%NEW_LINE$;\n"
                + keyword[4] + "=  from $CLASS_NAME$ line $LINE_NUMBER$;\n"
                + "malformed=a=b;");
        // The entry with two '=' signs must be dropped instead of stored.
        assertFalse(LoadXFLogConfigFile.getConfigList().containsKey("malformed"));
        assertTrue(LoadXFLogConfigFile.getNormalLoggerPath().getName().startsWith("custom_info_"));
        // Built here so that its first stack frame carries this test's line number, which
        // $LINE_NUMBER$ must reproduce.
        IllegalStateException exception = new IllegalStateException("bad state");
        XFLog.warn("custom warn", exception);
        // By the templates above, this gives "WARN | custom warn", the exception type and message
        // followed by a newline, then the indented frame naming the source file.
        String expected = "WARN | custom warn\njava.lang.IllegalStateException says bad state\n  from XFLogTest.java line "
                + exception.getStackTrace()[0].getLineNumber() + "\n";
        File errorLog = LoadXFLogConfigFile.getErrorLoggerPath();
        assertTrue(errorLog.getName().startsWith("custom_error_"), errorLog.getName());
        // startsWith requires that the new custom error file begins with this entry.
        assertTrue(read(errorLog).startsWith(expected), read(errorLog));
        assertTrue(read(LoadXFLogConfigFile.getAllLoggerPath()).contains(expected));
    }
}
