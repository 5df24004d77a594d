/*
 * Stand-in for the root library: a small working replacement written from the app's callers, not
 * the library itself.
 */
package com.stericson.RootTools.containers;

import java.io.File;

/**
 * One line of /proc/mounts: the device and where it is mounted.
 */
public class Mount {
    private final File mDevice;
    private final File mMountPoint;

    public Mount(File device, File mountPoint) {
        mDevice = device;
        mMountPoint = mountPoint;
    }

    public File getDevice() {
        return mDevice;
    }

    public File getMountPoint() {
        return mMountPoint;
    }
}
