/*
 * main runs the start test through JUnitCore, so Robolectric's runner sets up the Android
 * environment before Host is made. start then reads until end of input and hands each command to
 * Host.
 */
package com.brisarex.hunter;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android starts it, then reads the hosts' commands from
 * standard input, one a line (see the README). Not a test: surefire runs no class of this name.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HunterStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when the run reported no failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host host = new Host(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                try {
                    // An exception from one command is printed and reading goes on, so one bad
                    // line neither ends the loop nor fails the run.
                    host.run(line);
                } catch (Exception e) {
                    System.out.println("failed: " + e);
                }
            }
        }
    }
}
