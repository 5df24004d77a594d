/*
 * Runs and controls processes through shell commands. Process lookup and kill go to RootTools.
 * exec builds one command string from cmd and args, optionally backgrounds it with '&', and
 * optionally wraps it in an su --context call. It runs the string through ShellHelper.ShellTask
 * with su or sh and then waits on the task. Failures are logged and reported through return values
 * rather than thrown.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.stericson.RootTools.RootTools;
import com.privenex.taflib.types.StrException;

public class ProcessHelper {
    public static String TAG = ProcessHelper.class.getSimpleName();

    private Context mContext;


    public static ProcessHelper getInstance() {
        return Loader.INSTANCE;
    }

    private ProcessHelper(Context context) {
        this.mContext = context;
    }



    public boolean shIsProcessRunning(String procName) {
        return RootTools.isProcessRunning(procName);
    }



    public boolean suKillProcess(String procName) {
        boolean res = false;
        try {
            // A false result becomes a StrException only so that it reaches the log in the catch;
            // res stays false.
            res = RootTools.killProcess(procName);
            if(!res)
                throw new StrException("Failed to kill process");
        } catch (StrException e) {
            LogHelper.log(TAG, "suKillProcess", e.getMessage());
        }
        return res;
    }



    // run cmd in the background using su with the init SELinux context
    public ShellHelper.ShellTask suconInitExecInBackground(String cmd, String... args) {
        LogHelper.log("suconInitExecInBackground");

        // Passing "init" makes exec wrap the command in "su --context u:r:init:s0 -c".
        return exec(cmd, true, "init", true, args);
    }

    // run cmd using su
    public ShellHelper.ShellTask suExecInBackground(String cmd, String... args) {
            return exec(cmd, true, null, true, args);
    }


    // run cmd using su or sh and wait for the shell task
    public ShellHelper.ShellTask exec(String cmd, boolean useSu, String context, boolean background, String... args) {
        ShellHelper.ShellTask shellTask = new ShellHelper.ShellTask();
        // Args are joined with single spaces and no quoting, e.g. ("ls", "-l", "/data") gives "ls
        // -l /data"; with no args the command keeps a trailing space.
        cmd += " " + TextUtils.join(" ", args);

        // if we want to start the command and return immediately, use '&'
        if (background) {
            cmd += " &";
        }

        // add selinux context to command if needed
        if (context != null) {
            // Trace: cmd "sh x.sh" with context "init" and background true becomes: su --context
            // u:r:init:s0 -c "sh x.sh &" &.
            cmd = "su" + " --context u:r:" + context + ":s0 -c \"" + cmd + "\" &";
        }

        // just execute the resulting command String
        LogHelper.log("exec cmd : " + cmd);
        try {
            // If the task fails to start, waitFor is skipped, but the task is still returned so
            // the caller can inspect it.
            boolean res = (useSu ? shellTask.runSu(cmd) : shellTask.runSh(cmd));
            if(!res)
                throw new StrException("Failed to execute process");
            shellTask.waitFor();
        }catch(StrException e) {
            LogHelper.log(TAG, "exec", e.getMessage());

        }

        return shellTask;
    }

    public boolean suIntSig(int pid) {
        // Sends signal 2 (SIGINT) through su.
        return shSendSig(pid, 2, true);
    }

    // send a signal to pid
    public boolean shSendSig(int pid, int sig, boolean useSu) {
        boolean retVal = false;
        ShellHelper.ShellTask shellTask = new ShellHelper.ShellTask();

        try {
            String cmd = "kill -" + sig + " " + pid;
            boolean res = (useSu ? shellTask.runSu(cmd) : shellTask.runSh(cmd));
            if (!res)
                throw new StrException("Failed to send signel to pid");

            // Waits with a time limit, then isOk decides the result; a failed start leaves retVal
            // false.
            shellTask.waitForWithTimeout();

            retVal = shellTask.isOk();
        }catch(StrException e) {
            LogHelper.log(TAG, "shSendSig", e.getMessage());

        }

        return retVal;
    }



    private static class Loader {
        private static final ProcessHelper INSTANCE = new ProcessHelper(Gtaf.getContext());
    }

}
