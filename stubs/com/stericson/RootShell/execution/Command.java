/*
 * Stand-in for the root library: a small working replacement written from the app's callers, not
 * the library itself.
 */
package com.stericson.RootShell.execution;

import android.os.Handler;
import android.os.Looper;

/**
 * A command for Shell.add. Each output line goes to commandOutput, then commandCompleted gets the
 * exit code, or commandTerminated the reason if the shell went away first. A command built on a
 * thread with a Looper gets these calls on that thread, posted after what it is running now;
 * otherwise they come on the shell's thread. The exit code and isFinished() are set on the shell's
 * thread, so a waiter may wait on the command itself until isFinished() without a Looper.
 */
public class Command {
    private final int mId;
    private final String[] mCommand;
    private final Handler mHandler;
    private volatile int mExitCode = -1;
    private volatile boolean mIsFinished = false;

    public Command(int id, String... command) {
        mId = id;
        mCommand = command;
        // A plain Command hears nothing, so nothing is posted for it.
        Looper looper = Looper.myLooper();
        mHandler = looper != null && getClass() != Command.class ? new Handler(looper) : null;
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

    void output(final String line) {
        deliver(new Runnable() {
            @Override
            public void run() {
                commandOutput(mId, line);
            }
        });
    }

    /**
     * The exit code is set before commandCompleted, so a listener woken there can read it.
     */
    void finish(final int exitCode) {
        mExitCode = exitCode;
        deliver(new Runnable() {
            @Override
            public void run() {
                commandCompleted(mId, exitCode);
            }
        });
        setFinished();
    }

    void terminate(final String reason) {
        deliver(new Runnable() {
            @Override
            public void run() {
                commandTerminated(mId, reason);
            }
        });
        setFinished();
    }

    private void deliver(Runnable call) {
        if (mHandler != null)
            mHandler.post(call);
        else
            call.run();
    }

    private synchronized void setFinished() {
        mIsFinished = true;
        notifyAll();
    }
}
