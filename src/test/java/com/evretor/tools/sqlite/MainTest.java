/*
 * Runs the tool end to end in a child JVM through AppProcess, feeding standard input from a file
 * and capturing the exit status, standard output and standard error into fields that each test
 * then checks. Each run call overwrites those three fields, so assertions must follow the run they
 * check. Files live in a fresh temporary folder that is also the child's working directory, so a
 * relative name such as my.db resolves there.
 */
package com.evretor.tools.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int status;
    private String out;
    private String err;

    // Starts the tool as a device would, through AppProcess in a JVM of its own.
    private void run(String input, String... args) throws Exception {
        File in = tmp.newFile();
        File o = tmp.newFile();
        File e = tmp.newFile();
        Files.writeString(in.toPath(), input);
        // The child uses this JVM's own java binary and classpath, so AppProcess and its sandbox
        // are found without further setup.
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), AppProcess.class.getName()));
        cmd.addAll(List.of(args));
        // Output goes to files rather than pipes, so nothing needs draining while waitFor blocks
        // until the child exits.
        status = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectInput(in).redirectOutput(o).redirectError(e).start().waitFor();
        out = Files.readString(o.toPath());
        err = Files.readString(e.toPath());
    }

    @Test
    public void usage() throws Exception {
        run("", "-h");
        assertEquals(0, status);
        assertTrue(out, out.contains("usage: sqlite -hc FILE"));
        assertTrue(out, out.contains("-c,--create") && out.contains("-h,--help"));
        // With no arguments at all the usage text still prints and the status is 0.
        run("");
        assertEquals(0, status);
        assertTrue(out, out.contains("usage: sqlite -hc FILE"));
    }

    @Test
    public void badCommandLine() throws Exception {
        run("", "-x");
        assertEquals(1, status);
        assertTrue(err, err.contains("Unrecognized option: -x"));
        assertTrue(out, out.contains("usage: sqlite -hc FILE"));
        run("", "a.db", "b.db");
        assertEquals(1, status);
        assertTrue(err, err.contains("Error too many arguments"));
    }

    @Test
    public void opening() throws Exception {
        run("", "my.db");
        assertEquals(1, status);
        assertTrue(err, err.contains("SQLiteCantOpenDatabaseException"));
        // A failed open without -c leaves no database file behind.
        assertFalse(new File(tmp.getRoot(), "my.db").exists());
        run("create table t(a);insert into t values(7)\n", "-c", "my.db");
        run("select * from t\n", "my.db");
        assertTrue(out, out.contains("a \n7 \n"));
    }

    @Test
    public void statements() throws Exception {
        run("create table t(a);;insert into t values(1);bogus;insert into t values(2)\nselect * from t\n", "-c", "my.db");
        assertTrue(err, err.contains("syntax error"));
        // The syntax error on bogus drops the rest of that line, so row 2 is never inserted and
        // the select shows only 1; once input runs out, the next read fails and the status is 1.
        assertEquals("Enter sql command...\nEnter sql command...\na \n1 \nEnter sql command...\n", out);
        assertEquals(1, status);
        assertTrue(err, err.contains("NoSuchElementException"));
    }

    @Test
    public void queries() throws Exception {
        run("create table t(a,b);insert into t values(1,'x')\nselect a, b from t\nselect a from t; select b from t\nSELECT * FROM t WHERE a=2\n", "-c", "my.db");
        assertTrue(out, out.contains("a b \n1 x \n"));
        // Two queries on one line print their result sets one after the other.
        assertTrue(out, out.contains("a \n1 \nb \nx \n"));
        assertTrue(err, err.contains("No records found"));
    }
}
