package com.privenex.taflib.helpers;

import java.io.File;
import java.io.FileFilter;

class IOHelper$1 implements FileFilter {
	@Override
	public boolean accept(File file) { 
		// Accepts regular files only; directories are filtered out.
		return file.isFile();
	}
}
