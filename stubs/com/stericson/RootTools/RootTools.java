/*
 * Stand-in for the root library: a small working replacement written from the app's callers, not
 * the library itself. Its shells run commands for real through this machine's shell: "su" where
 * it works, else "sh" (the stand-in stands for a rooted device). Mounts come from /proc/mounts;
 * processes are found by their exact name and acted on by pid.
 */
package com.stericson.RootTools;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;
import com.stericson.RootTools.containers.Mount;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RootTools {
    /**
     * The kernel keeps at most this many characters of a process name.
     */
    private static final int PROCESS_NAME_LENGTH = 15;

    private static Shell sRootShell;
    private static Shell sShell;
    private static Boolean sIsSuWorking;

    /**
     * One shell of each kind is kept and handed out again until it is closed.
     */
    public static synchronized Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root) {
            if (sRootShell == null || sRootShell.isClosed())
                sRootShell = new Shell(isSuWorking() ? "su" : "sh");
            return sRootShell;
        }

        if (sShell == null || sShell.isClosed())
            sShell = new Shell("sh");
        return sShell;
    }

    public static synchronized void closeAllShells() throws IOException {
        if (sRootShell != null)
            sRootShell.close();
        if (sShell != null)
            sShell.close();
        sRootShell = null;
        sShell = null;
    }

    /**
     * True when this machine has a shell to run root commands with (su, or sh in its place).
     */
    public static boolean isRootAvailable() {
        return findBinary("su") || findBinary("sh");
    }

    /**
     * True when the root shell runs a command and it succeeds.
     */
    public static boolean isAccessGiven() {
        try {
            return runRoot("id") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<Mount> getMounts() throws IOException {
        List<Mount> mounts = new ArrayList<Mount>();
        for (String[] fields : readMounts()) {
            mounts.add(new Mount(new File(fields[0]), new File(fields[1])));
        }
        return mounts;
    }

    /**
     * "rw" or "ro" for the mount holding path (the longest mount point it lies under), null if
     * none does.
     */
    public static String getMountedAs(String path) throws IOException {
        String mode = null;
        int maxLength = -1;
        for (String[] fields : readMounts()) {
            String mountPoint = fields[1];
            boolean holds = path.equals(mountPoint)
                    || path.startsWith(mountPoint.endsWith("/") ? mountPoint : mountPoint + "/");
            if (holds && mountPoint.length() > maxLength) {
                maxLength = mountPoint.length();
                mode = fields[3].split(",")[0];
            }
        }
        return mode;
    }

    public static boolean isProcessRunning(String processName) {
        return !findPids(processName).isEmpty();
    }

    /**
     * Kills (signal 9, through the root shell) every process of exactly this name; false when none
     * runs or the kill fails.
     */
    public static boolean killProcess(String processName) {
        List<String> pids = findPids(processName);
        if (pids.isEmpty())
            return false;

        StringBuilder cmd = new StringBuilder("kill -9");
        for (String pid : pids) {
            cmd.append(' ').append(pid);
        }
        try {
            return runRoot(cmd.toString()) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Probed once: su must run a command without asking anything.
     */
    private static synchronized boolean isSuWorking() {
        if (sIsSuWorking == null) {
            sIsSuWorking = false;
            try {
                Process process = new ProcessBuilder("su", "-c", "true")
                        .redirectInput(new File("/dev/null"))
                        .redirectOutput(new File("/dev/null"))
                        .redirectErrorStream(true)
                        .start();
                if (process.waitFor(10, TimeUnit.SECONDS))
                    sIsSuWorking = process.exitValue() == 0;
                else
                    process.destroy();
            } catch (Exception e) {
                sIsSuWorking = false;
            }
        }
        return sIsSuWorking;
    }

    /**
     * Runs cmd in the root shell and waits for its exit code.
     */
    private static int runRoot(String cmd) throws Exception {
        Command command = new Command(0, cmd);
        getShell(true).add(command);
        synchronized (command) {
            while (!command.isFinished()) {
                command.wait();
            }
        }
        return command.getExitCode();
    }

    private static boolean findBinary(String name) {
        String path = System.getenv("PATH");
        if (path == null)
            return false;
        for (String dir : path.split(":")) {
            if (new File(dir, name).exists())
                return true;
        }
        return false;
    }

    /**
     * The fields of each line of /proc/mounts: device, mount point, type, flags, ...
     */
    private static List<String[]> readMounts() throws IOException {
        List<String[]> mounts = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                if (fields.length >= 4)
                    mounts.add(fields);
            }
        } finally {
            reader.close();
        }
        return mounts;
    }

    /**
     * Pids of the processes named processName: the name the kernel keeps for the process must be
     * it (cut to 15 characters), and the program, or the script an interpreter runs, must be a
     * file of exactly that name.
     */
    private static List<String> findPids(String processName) {
        List<String> pids = new ArrayList<String>();
        String shortName = processName.length() > PROCESS_NAME_LENGTH
                ? processName.substring(0, PROCESS_NAME_LENGTH) : processName;

        File[] entries = new File("/proc").listFiles();
        if (entries == null)
            return pids;

        for (File entry : entries) {
            String pid = entry.getName();
            if (!pid.matches("[0-9]+"))
                continue;

            String comm = readProcFile(new File(entry, "comm"));
            if (comm == null || !comm.trim().equals(shortName))
                continue;
            String cmdline = readProcFile(new File(entry, "cmdline"));
            if (cmdline == null)
                continue;

            String[] args = cmdline.split("\0");
            for (int i = 0; i < args.length && i < 2; i++) {
                if (new File(args[i]).getName().equals(processName)) {
                    pids.add(pid);
                    break;
                }
            }
        }
        return pids;
    }

    /**
     * Null when the process is gone.
     */
    private static String readProcFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                StringBuilder builder = new StringBuilder();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    builder.append(new String(buffer, 0, count, "UTF-8"));
                }
                return builder.toString();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
