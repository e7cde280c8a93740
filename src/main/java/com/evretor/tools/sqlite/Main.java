/*
 * Runs a command-line SQL shell on a SQLite database file using the Android database API. The
 * single file argument is opened once into the shared db field; -c allows the file to be created.
 * Each stdin line is split on semicolons, and each statement goes to select when it reads as a
 * query, or to exec otherwise. The loop never ends on its own.
 */
package com.evretor.tools.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Main {

    /**
     * Built once in the static block and used both for parsing and for the help text.
     */
    private static Options options;
    /**
     * Assigned in main before the read loop starts; select and exec both depend on it.
     */
    private static SQLiteDatabase db;

    static {
        options = new Options();
        options.addOption("h", "help", false, "Show this help message");
        options.addOption("c", "create", false, "Create a new database if it does not already exist");
    }

    public static void main(String[] args) {

        CommandLineParser parser = new DefaultParser();
        CommandLine cmd = null;
        try {
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            System.err.println(e.getMessage());
            printHelp();
            System.exit(1);
        }

        // Help is checked before the argument count, so "-h" with no file still exits with status
        // 0.
        if (cmd.hasOption("h")) {
            printHelp();
            System.exit(0);
        }
        List<String> argList = cmd.getArgList();
        if (argList.isEmpty()) {
            printHelp();
            System.exit(0);
        }
        if (argList.size() > 1) {
            System.err.println("Error too many arguments");
            System.exit(1);
        }

        String file = argList.get(0);
        // Without -c the database is opened read-write with no create flag.
        if (cmd.hasOption("c")) {
            db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } else {
            db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
        }

        Scanner in = new Scanner(System.in);
        while (true) {
            System.out.println("Enter sql command...");
            String line = in.nextLine();
            // "SELECT 1; DELETE FROM t;" gives "SELECT 1" and " DELETE FROM t"; split drops the
            // trailing empty piece, and the blank check skips any empty middle piece.
            String[] statements = line.split(";");

            // The try wraps the whole loop, so one failing statement skips the rest of that line,
            // but the shell carries on.
            try {
                for (String stmt : statements) {
                    if (stmt.isBlank()) {
                        continue;
                    }

                    // The pattern must match the whole statement, so only text that begins with
                    // SELECT (any case) and a space, after any spaces, is run as a query.
                    // Everything else goes to exec.
                    if (stmt.matches("(?i)\\s*SELECT .+")) {
                        select(stmt);
                    } else {
                        exec(stmt);
                    }

                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
        }
    }

    private static void printHelp() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("sqlite -hc FILE", "Runs sql commands on an sqlite database", options, "");
    }

    private static void select(String query) {
        Cursor cur = db.rawQuery(query, null);
        // For an empty result, only a message on stderr is printed, with no column header.
        if (cur.getCount() == 0) {
            System.err.println("No records found");
            cur.close();
            return;
        }

        for (String col : cur.getColumnNames()) {
            System.out.print(col);
            System.out.print(' ');
        }
        System.out.println();

        // A new cursor sits before the first row, so the first moveToNext lands on row 0. A NULL
        // column value prints as "null".
        while (cur.moveToNext()) {
            for (int i = 0; i < cur.getColumnCount(); i++) {
                System.out.print(cur.getString(i));
                System.out.print(' ');
            }
            System.out.println();
        }
        cur.close();
    }

    private static void exec(String stmt) {
        db.execSQL(stmt);
    }

}
