/*
 * Stand-in for the root library: a small working replacement written from the app's callers, not
 * the library itself.
 */
package com.stericson.RootShell.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A shell process of this machine (e.g. "su" or "sh") that runs added commands one at a time on
 * its own thread. After each command it echoes a marker with the exit code, so a command may leave
 * a process running in the background and still complete. Its error output is read with its
 * output.
 */
public class Shell {
    private final String mMarker = "--shell-stand-in-done-" + System.nanoTime() + "--";
    private final Process mProcess;
    private final Writer mInput;
    private final BufferedReader mOutput;
    private final LinkedBlockingQueue<Command> mQueue = new LinkedBlockingQueue<Command>();
    private volatile boolean mIsClosed = false;

    public Shell(String... shellCommand) throws IOException {
        mProcess = new ProcessBuilder(shellCommand).redirectErrorStream(true).start();
        mInput = new OutputStreamWriter(mProcess.getOutputStream(), "UTF-8");
        mOutput = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), "UTF-8"));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runCommands();
            }
        }, "Shell stand-in");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queues the command; it runs after those added before it.
     */
    public Command add(Command command) throws IOException {
        if (mIsClosed)
            throw new IOException("Shell is closed");
        mQueue.add(command);
        return command;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    /**
     * Ends the shell process; a running command and those still queued are terminated. Processes
     * it started in the background keep running.
     */
    public void close() {
        mIsClosed = true;
        mProcess.destroy();
        mQueue.add(new Command(-1));
    }

    private void runCommands() {
        Command command = null;
        try {
            while (true) {
                command = mQueue.take();
                if (mIsClosed)
                    break;

                mInput.write(command.getCommand() + "echo " + mMarker + " $?\n");
                mInput.flush();

                int exitCode = readOutput(command);
                command.finish(exitCode);
                command = null;
            }
        } catch (Exception e) {
            mIsClosed = true;
        }

        mProcess.destroy();
        if (command != null)
            command.terminate("Shell closed");
        Command pending;
        while ((pending = mQueue.poll()) != null) {
            pending.terminate("Shell closed");
        }
    }

    /**
     * Hands each line to the command until the marker line, and returns the exit code it carries.
     * Output not ended by a newline comes before the marker on its line.
     */
    private int readOutput(Command command) throws IOException {
        String line;
        while ((line = mOutput.readLine()) != null) {
            int markerPos = line.indexOf(mMarker);
            if (markerPos < 0) {
                command.output(line);
                continue;
            }
            if (markerPos > 0)
                command.output(line.substring(0, markerPos));
            return Integer.parseInt(line.substring(markerPos + mMarker.length()).trim());
        }
        throw new IOException("Shell closed");
    }
}
