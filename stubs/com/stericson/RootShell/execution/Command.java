/*
 * Stand-in for the root library: a small working replacement written from the app's callers, not
 * the library itself.
 */
package com.stericson.RootShell.execution;

/**
 * A command for Shell.add. Each output line goes to commandOutput, then commandCompleted gets the
 * exit code, or commandTerminated the reason if the shell went away first. Waiters may wait on the
 * command itself until isFinished().
 */
public class Command {
    private final int mId;
    private final String[] mCommand;
    private volatile int mExitCode = -1;
    private volatile boolean mIsFinished = false;

    public Command(int id, String... command) {
        mId = id;
        mCommand = command;
    }

    public void commandOutput(int id, String line) {
    }

    public void commandTerminated(int id, String reason) {
    }

    public void commandCompleted(int id, int exitCode) {
    }

    /**
     * -1 until the command completed.
     */
    public int getExitCode() {
        return mExitCode;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    /**
     * The lines of the command, one per line, as the shell reads them.
     */
    String getCommand() {
        StringBuilder builder = new StringBuilder();
        for (String line : mCommand) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    void output(String line) {
        commandOutput(mId, line);
    }

    /**
     * The exit code is set before commandCompleted, so a listener woken there can read it.
     */
    void finish(int exitCode) {
        mExitCode = exitCode;
        commandCompleted(mId, exitCode);
        setFinished();
    }

    void terminate(String reason) {
        commandTerminated(mId, reason);
        setFinished();
    }

    private synchronized void setFinished() {
        mIsFinished = true;
        notifyAll();
    }
}
