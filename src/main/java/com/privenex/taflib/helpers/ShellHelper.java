/*
 * Runs shell command lists through RootTools shells, as root or as a normal user, on a background
 * handler thread, and lets callers wait for the result and check it. ShellHelper hands out a
 * RootTools Shell, logging any failure and returning null. Each ShellTask owns one HandlerThread.
 * runCmd resets state and opens the shell on the caller's thread, then posts a task that joins the
 * commands with && into one Command and adds it to the shell. The Command callbacks set completion
 * flags and notify mRunningMutex, which waitFor blocks on; isOk then reads the exit code and runs
 * any pending mount restore.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;
import com.stericson.RootTools.RootTools;
import com.privenex.taflib.types.StrException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class ShellHelper
{

    public static String TAG = ShellHelper.class.getSimpleName();

    /**
     * Number of milliseconds that waitForWithTimeout waits; it is a mutable public static, so
     * changing it affects every task.
     */
    public static int SHELL_TASK_NORMAL_TIMEOUT = 5000;

    /**
     * Returns the single instance held by the Loader class, which the JVM initializes on the first
     * call, so Gtaf.getContext() is read only at that point.
     */
    public static ShellHelper getInstance()
    {
        return Loader.INSTANCE;
    }

    public ShellHelper(Context context)
    {
        mContext = context;
    }

    private Context mContext;


    /**
     * Returns a RootTools shell for the root or non-root flag, or null when opening it fails for
     * any reason; each failure is only logged, so callers must check for null, as setupShell does.
     */
    public Shell getShell(boolean isRoot)
    {
        Shell shell = null;

        try
        {

            shell = RootTools.getShell(isRoot);
        }
        catch (IOException e)
        {
            LogHelper.log(TAG, "getShell", e.getMessage());
        }
        catch (TimeoutException e)
        {
            LogHelper.log(TAG, "getShell", e.getMessage());
        }
        catch (RootDeniedException e)
        {
            LogHelper.log(TAG, "getShell", e.getMessage());
        }
        catch (Exception ex)
        {
            LogHelper.log(TAG, "Exception", ex.getMessage());
        }


        return shell;
    }


    // ==========================================
    // SHELL TASK
    // ==========================================
    public static class ShellTask
    {
        String TAG = "ShellTask";
        /**
         * Set when the shell cannot be prepared or the command cannot be added; isOk then reports
         * failure whatever the exit code.
         */
        private volatile boolean mIsError;
        /**
         * True from runCmd until the command is added to the shell or exits, so isRunning covers
         * the gap before the new mCommand exists, while an older mCommand still reads as
         * completed.
         */
        private volatile boolean mIsPreparing;
        private Shell mShell;
        private long mStartTime;
        /**
         * Command that returns a path to its original mount mode; set by runSu(List, String) and
         * run by isOk through restoreMount.
         */
        private String mRestoreMountCmd = null;
        HandlerThread mHandlerThread = new HandlerThread("ShellTask HandlerThread");
        Handler mHandler;
        /**
         * Non-blank output lines of the current command, filled from the RootTools callback and
         * cleared by reset.
         */
        private ArrayList mOutput = new ArrayList();
        private volatile boolean mIsTerminated = false;
        private volatile boolean mIsCompleted = false;
        private int mWaitForTimeout;
        private Command mCommand;
        /**
         * Monitor that waitFor sleeps on and onCommandExit notifies.
         */
        private Object mRunningMutex = new Object();

        public ShellTask()
        {
            // getLooper blocks until the started thread's looper is ready, so the Handler can be
            // created right away.
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            mHandler = new Handler(looper);
        }


        public void release()
        {
            // Drops any run still queued and stops the looper; runs posted after this do not
            // execute.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }

        public boolean runSu(List cmds)
        {
            // Copies the list into an array and runs it as root; false if a run is already active,
            // root is not granted, or the shell cannot be opened.
            return runCmd(true, (String[]) cmds.toArray(new String[cmds.size()]));
        }

        public boolean runSu(String cmds)
        {
            return runCmd(true, cmds);
        }

        public boolean runSu(List cmds, String path)
        {
            // Wraps the commands so the path is remounted read-write first and put back
            // afterwards: for [a] the run becomes rwMount && sleep 0.1 && a && sleep 0.1 &&
            // restore. The list passed in is modified in place.
            boolean ret = true;

            try
            {
                String rwMountCmd = Gtaf.getIOHelper().getMountCmd(path, IOHelper.MOUNT_RW);
                String pathMountMode = Gtaf.getIOHelper().getMountMode(path);
                if (pathMountMode == null)
                    throw new StrException("Failed to get path original mount mode");

                // Built from the mode read before remounting, so the restore returns the path to
                // that mode.
                String restoreMountCmd = Gtaf.getIOHelper().getMountCmd(path, pathMountMode);

                // Inserted at the front so the remount runs before the caller's commands; because
                // setupCommand joins with &&, a failing remount stops the rest.
                cmds.add(0, rwMountCmd);
                cmds.add(1, "sleep 0.1");

                // Appended so the restore runs last; the && chain skips it when an earlier command
                // fails, and the copy kept in mRestoreMountCmd lets isOk run it as well.
                cmds.add("sleep 0.1");
                cmds.add(restoreMountCmd);


                // True means the command was queued, not that it finished. runCmd's reset clears
                // the restore command, so it is kept only once the run is queued.
                if (!runSu(cmds))
                {
                    throw new StrException("Failed to get path original mount mode");
                }
                mRestoreMountCmd = restoreMountCmd;

            }
            catch (StrException e)
            {
                ret = false;
                e.printStackTrace();
            }

            return ret;
        }

        public boolean runSu(String cmd, String path)
        {
            return runSu(cmd, path, false);
        }

        public boolean runSu(String cmd, String path, boolean asRoot)
        {

            // Wraps the single command in a new list for runSu(List, String), which adds the mount
            // commands around it.
            ArrayList cmds = new ArrayList();
            cmds.add(cmd);

            return runSu(cmds, path);


        }

        public boolean runSh(List cmds)
        {
            return runCmd(false, (String[]) cmds.toArray(new String[cmds.size()]));
        }

        public boolean runSh(String cmds)
        {
            return runCmd(false, cmds);
        }

        public void waitForWithTimeout()
        {
            // Resets the timeout to SHELL_TASK_NORMAL_TIMEOUT and waits once, so the run may still
            // be going when this returns.
            mWaitForTimeout = SHELL_TASK_NORMAL_TIMEOUT;
            waitFor(mWaitForTimeout);
        }


        /**
         * Waits once for at most the timeout in ms, and not at all when no command is running.
         * Zero means no limit, as with Object.wait.
         */
        public void waitFor(int timeout)
        {
            mWaitForTimeout = timeout;
            synchronized (mRunningMutex)
            {
                 try
                { if (isRunning()) mRunningMutex.wait(mWaitForTimeout); }
                catch (InterruptedException e) { e.printStackTrace(); }
            }
        }

        public void waitFor()
        {

            synchronized (mRunningMutex)
            {
                // Rechecks after every wake-up or interrupt and blocks with no limit until
                // isRunning is false; the notify from onCommandExit ends the loop.
                while(isRunning())
                {
                    try
                    {
                        mRunningMutex.wait();
                    }
                    catch (InterruptedException e)
                    { e.printStackTrace(); }
                }
            }



        }

        private void reset()
        {
            // Clears every per-run flag and the output before a new run; it also drops
            // mRestoreMountCmd, which is why runSu(List, String) sets it only after queuing.
            mWaitForTimeout = 0;
            mIsTerminated = false;
            mIsPreparing = false;
            mIsCompleted = false;
            mOutput.clear();
            mRestoreMountCmd = null;
            mIsError = false;
        }

        public boolean runCmd(boolean asRoot, final String... cmds)
        {

            boolean ret = true;

            // Refuses a second run while one is active, and refuses root runs when RootTools
            // reports no access; on success, true only means the work was posted.
            if (isRunning())
            {
                LogHelper.log(TAG, "runSu", "It 's already running");
                return false;
            }


            if (asRoot)
            {
                if (!RootTools.isAccessGiven())
                {
                    LogHelper.log(TAG, "runSu", "root permission denied");
                    return false;
                }
            }


            reset();
            mStartTime = System.currentTimeMillis();

            // Marked before any work so isRunning is true at once and another runCmd is refused
            // until the command is added or exits.
            mIsPreparing = true;
            try
            {
                if (!setupShell(asRoot))
                    throw new StrException("Failed to prepare shell");

                Runnable task = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the handler thread: the command is built and added there, and
                        // RootTools reports back through its callbacks.
                        setupCommand(cmds);
                        runCmdTask();
                    }
                };


                mHandler.post(task);
            }
            catch (StrException e)
            {
                // Shell setup failed, so clearing mIsPreparing ends the run at once and mIsError
                // makes isOk false.
                LogHelper.log(TAG, "runSu", e.getMessage());
                mIsError = true;
                mIsPreparing = false;
                ret = false;
            }


            return ret;

        }

        public void restoreMount()
        {
            // Runs the stored restore command as root and blocks until it ends; runCmd's reset
            // already clears mRestoreMountCmd while queuing this run.
            runSu(mRestoreMountCmd);
            waitFor();
            mRestoreMountCmd = null;
        }


        /**
         * Also runs any pending restore mount command as root and waits for it.
         */
        public boolean isOk()
        {
            boolean ret = false;

            // Success needs no setup or add error, no termination, a built command and exit code
            // 0; it is read before restoreMount, whose run replaces mCommand.
            ret = !mIsError && !mIsTerminated && mCommand != null && mCommand.getExitCode() == 0;
            if (mRestoreMountCmd != null)
            {
                restoreMount();
            }

            return ret;

        }

        public boolean isRunning()
        {
            boolean ret = false;
            LogHelper.log("isRunning");

            // Before any run mCommand is null and nothing is preparing, so a fresh task reports
            // not running.
            if (mIsPreparing)
                ret = true;
            else
            {
                if (mCommand != null)
                {
                    if (!mIsCompleted)
                        ret = true;
                }
            }

            return ret;
        }

        boolean setupShell(boolean asRoot)
        {


            Boolean ret = true;

            try
            {
                // Keeps the shell in mShell for runCmdTask, which runs later on the handler
                // thread.
                mShell = Gtaf.getShellHelper().getShell(asRoot);

                if (mShell == null) throw new Exception("Failed to get shell instance");


            }
            catch (Exception ex)
            {
                LogHelper.log(TAG, "runCmdTask", ex.getMessage());
                ret = false;
            }

            return ret;
        }


        void setupCommand(String[] cmds)
        {
            String finalCmd = null;

            // Folds the commands into one string joined by " && ", so later commands run only if
            // earlier ones succeed: [a, b, c] becomes "a && b && c". An empty array leaves
            // finalCmd null.
            for (String cmdTmp : cmds)
            {
                LogHelper.log(TAG, "setupCommand", cmdTmp);
                if (finalCmd != null)
                {
                    cmdTmp = finalCmd + " && " + cmdTmp;
                }
                finalCmd = cmdTmp;

            }
            LogHelper.log(TAG, "setupCommand", "Joined cmds : " + finalCmd);

            mCommand = new Command(0, new String[] {finalCmd})
            {

                @Override
                public void commandOutput(int id, String line)
                {
                    LogHelper.log(TAG, "commandOutput", line);
                    // Blank and whitespace-only lines are not stored.
                    if (line.trim().length() > 0)
                        mOutput.add(line);

                }

                @Override
                public void commandTerminated(int id, String reason)
                {
                    LogHelper.log(TAG, "commandTerminated", reason);
                    // Flags termination so isOk fails even though onCommandExit marks the run
                    // completed.
                    mIsTerminated = true;
                    onCommandExit();
                }

                @Override
                public void commandCompleted(int id, int exitCode)
                {
                    LogHelper.log(TAG, "commandCompleted", exitCode + "");
                    onCommandExit();
                }
            };
        }

         void runCmdTask()
         {
            try
            {
                // Hands the command to the shell, which runs it and reports through the Command
                // callbacks.
                mShell.add(mCommand);
            }
            catch (Exception ex)
            {
                LogHelper.log(TAG, "runCmdTask", ex.getMessage());
                // The command never reaches the shell: it ends here as failed.
                mIsError = true;
                onCommandExit();
            }

            finally
            {
                // Cleared in every case once the add returns; from then on isRunning depends on
                // mIsCompleted.
                mIsPreparing = false;
            }

        }

        /**
         * Called once the command ends, from a RootTools callback or from runCmdTask's failure
         * path.
         */
        private void onCommandExit()
        {
            // Set before notify so a woken waiter sees isRunning() as false, even when the command
            // ends before runCmdTask's finally clears mIsPreparing. notify() wakes only one
            // waiting thread.
            mIsPreparing = false;
            mIsCompleted = true;
            synchronized (mRunningMutex)
            {
                LogHelper.log("Notifying");
                mRunningMutex.notify();
            }

        }
    }

    // ==========================================
    // LOADER CLASS
    // ==========================================
    private static class Loader
    {
        /**
         * Created on the first getInstance call, when the JVM initializes this holder, using
         * Gtaf's context.
         */
        private static final ShellHelper INSTANCE = new ShellHelper(Gtaf.getContext());
    }

}
