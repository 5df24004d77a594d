package com.privenex.taflib.helpers;

import android.content.Context;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.containers.Mount;
import com.privenex.taflib.types.StrException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IOHelper {
    static String TAG = "IOHelper";
    
	private Context mContext; 
	
	public static String EXTORAGE_APP_FOLDER = "smartscrolltools" ;
	public static String SYSTEM_DIR="/system";
	public static String MOUNT_RW="rw";
	public static String MOUNT_RO="ro";
	

	private static class Loader {
	    /**
	     * Reads Gtaf.getContext() once, on the first getInstance() call. If Gtaf.init has not run
	     * by then, mContext stays null for the life of the process.
	     */
	    private static final IOHelper INSTANCE = new IOHelper(Gtaf.getContext());
	}
	 
	public static IOHelper getInstance() { 
	    return Loader.INSTANCE;
	}
 
	private IOHelper(Context context) {
		mContext = context;
	}
	


	
	/**
	 * Returns null when the file is empty or cannot be read. Errors are logged, not thrown. Each
	 * byte becomes one char, with no charset decoding.
	 */
	public String readFile(File requestedFile){
	
		FileInputStream inst = null;		
		String ret = null;
		
		StringBuffer sb = new StringBuffer("");
		
		try {
			
		    int readed =-1;
			inst = new FileInputStream(requestedFile);
			while( (readed= inst.read()) != -1){
					sb.append( (char) readed);
			}
		    inst.close(); 
		
			if (sb.length() > 0) {
				ret =sb.toString();
			}
			
		} catch (Exception ex) {
			LogHelper.log(TAG, "readFile", ex.getMessage());
		} finally{
			try{
				if(inst != null ){
					inst.close();  
				}
			}catch(IOException ioe){}
		}
		
		return ret; 
	}	
	
	
	public boolean folderExists(String path) { 
		boolean ret = false;
		
		
		File file = new File(path);
		ret =  (file.exists() && file.isDirectory()) ? true : false;
		
		
		return ret;
	}	
	
	/**
	 * A missing path and a failed delete are both logged. The result then comes from the
	 * exception's ret().
	 */
	public boolean deletePath(String path) { 
		boolean ret = true;
		try{
			
			File file = new File(path);	
			if(file.exists()){
				
				if(!file.delete()){
					throw new StrException("Failed to remove the path");
				}
				
			}else{
				throw new StrException("Path not found", true);
			}
		}catch(StrException ex){
			LogHelper.log(TAG, "deletePath", ex.getMessage());
			ret = ex.ret();
		}
		
		return ret;
	}	
	
	
	public String getMountMode(String path) { 
		 String ret = null;
		 try {
			 
			ret = RootTools.getMountedAs(path);
			
	
		} catch (Exception ex) { 
			LogHelper.log(TAG, "getMountMode", ex.getMessage());
		}  
		return ret;
	}	

	
	/**
	 * Needs an exact string match with a mount point, so "/system/" does not find "/system".
	 * Returns null when nothing matches or the lookup fails.
	 */
	public String getPathDevice(String path) { 
		 String ret = null;
		 try {
			 
			 List<Mount> ms = RootTools.getMounts();
			for (Mount m: ms) {
					if(m.getMountPoint().getPath().equals(path)) {
						ret = m.getDevice().getAbsolutePath(); 
						break;
					}
			}
		
			
	
		} catch (Exception ex) { 
			LogHelper.log(TAG, "getPathDevice", ex.getMessage());
		}  
		return ret;
	}	
	
	
	/**
	 * Any mode other than MOUNT_RW is treated as "ro". Only builds the command text, e.g. "mount
	 * -o remount,rw <device> /system". Returns null if the device is not found.
	 */
	public String getMountCmd(String path , String mode) { 
		 String cmd = null; 
		 ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		 mode = mode.equals(IOHelper.MOUNT_RW) ? "rw" : "ro";
		 try { 
			
			 	String device = getPathDevice(path);
			 	if(device == null){
			 		throw new StrException("Failed to get path device");
			 	}   

			   cmd = "mount -o remount,"+mode+" "+device+ " "+ path;
			
	
		} catch (Exception ex) { 
			LogHelper.log(TAG, "getMountCmd", ex.getMessage());
		} finally {
			stask.release();
		}
		return cmd;
	}	
	

	
	/**
	 * Returns the longest mount point that prefixes path, e.g. "/system/app/x.apk" with mounts "/"
	 * and "/system" gives "/system". Returns null on failure.
	 */
	public String getMountPoint(String path) { 
		 String ret = null; 
		 ArrayList<String> mountPoints = new ArrayList<String>();
		 int maxLength = 0;
		 try {
			 
			
			List<Mount> ms = RootTools.getMounts();
			for (Mount m: ms) {
				if(path.startsWith(m.getMountPoint().getAbsolutePath())){
					mountPoints.add(m.getMountPoint().getAbsolutePath());
				}
			}
			
			// The longest matching mount point is the one containing the path
			for(String mount: mountPoints){
				if(mount.length() > maxLength){
					maxLength = mount.length();
					ret = mount;
				}
			}

			
	
		} catch (Exception ex) { 
			LogHelper.log(TAG, "getMountPoint", ex.getMessage());
		}  
		return ret;
	}	
	
	public boolean shMkdir(String path) {
		return shMkdir(path, false , false);
	}	
	
	
	/**
	 * Checks each prefix of path in order. It issues mkdir for the first missing one and for every
	 * component after it, parents first. Example: "/data/a/b" with only "/data" present gives
	 * "mkdir /data/a/" then "mkdir /data/a/b/". Returns true when nothing needs creating.
	 */
	public boolean shMkdir(String path, boolean privileged, boolean useMountPoint) {
		ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		boolean ret = true;
	    String[] elements = path.split("/");
	    String partialPath = "";
	    boolean exists = false;
        List<String> cmds = new ArrayList<String>();
        
 
	    
	    for(int i=0; i < elements.length; i++){
	    	
	    	// Empty elements come from the leading slash, and adding "/" for them keeps
	    	// partialPath absolute.
	    	if(elements[i].equals("")){
	    		partialPath += "/";
	    		continue;
	    	}
	    	
	    	partialPath += elements[i] + "/";
	    	
	    	exists = Gtaf.getIOHelper().folderExists(partialPath);
	    	LogHelper.log("Folder : " + partialPath + " = " + exists);
			if(!exists){
				
			    cmds.add("mkdir " + partialPath);
			    LogHelper.log("cmd : "+ "mkdir " + partialPath);
			    
			    for(int j=i+1; j < elements.length; j++){
			    	partialPath += elements[j] + "/";
			        cmds.add("mkdir " + partialPath);
			    	LogHelper.log("cmd : "+ "mkdir " + partialPath);
			    }
			    break;
			}
		   
	    }

	    if(cmds.size() != 0){
	    	try{
			    // privileged selects su over sh. useMountPoint also hands su the mount point of
			    // path.
			    if( privileged ? 
			    		useMountPoint ? !stask.runSu(cmds , getMountPoint(path)) : !stask.runSu(cmds ) : !stask.runSh(cmds ) ){
				 	throw new StrException("Failed to run mkdir command");
				}
				
			    // Wait for the command to finish before reading isOk().
			    stask.waitForWithTimeout();
	 			
				if(!stask.isOk()){
					throw new StrException("mkdir command failed");
				}
	
	    	}catch(StrException ex){
	 			LogHelper.log(TAG, "shMkdir", ex.getMessage());
	 			ret = false;
	 		}finally{
	    		 stask.release();
	    	}
	    }

		return ret;
	}		

	public boolean shChmod(String path, int permission) {
		return shChmod( path,  permission, false, false);
	}	
	
	public boolean shChmod(String path, int permission, boolean privileged, boolean useMountPoint) {
		ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		 
		try{
			// permission is written out in decimal, so pass 755, not the Java octal literal 0755,
			// which prints as 493.
			String cmd = "chmod " + permission + " " + path;
		    if( privileged ? useMountPoint ? !stask.runSu(cmd, getMountPoint(path)) : !stask.runSu(cmd) : !stask.runSh(cmd)  ){
			 	throw new StrException("Failed to run chmod command");
			}
			
		    stask.waitForWithTimeout();
 			
			return stask.isOk();
			
 		}catch(StrException ex){
 			LogHelper.log(TAG, "shChmod", ex.getMessage());
 			return false;
 		}finally{
	    	 stask.release();
	    }
 
	}	
	
	public boolean suChcon(String context, String path) {
		return shChcon(context,  path , true, false);
	}		
	public boolean shChcon(String context, String path, boolean privileged, boolean useMountPoint) {
		ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		 
		try{
			String cmd = "chcon "+ context +" " + path;
		    if( privileged ? useMountPoint ? !stask.runSu(cmd, getMountPoint(path)) : !stask.runSu(cmd) : !stask.runSh(cmd) ){
			 	throw new StrException("Failed to run chcon command");
			}
			
		    stask.waitForWithTimeout();
 			
			return stask.isOk();
			
 		}catch(StrException ex){
 			LogHelper.log(TAG, "shChcon", ex.getMessage());
 			return false;
 		}finally{
	    	 stask.release();
	    }
 
	}		
	
	public boolean shCopyFile(String src, String dist) {
		return shCopyFile(src, dist, false, false);
	}	
	
	public boolean shCopyFile(String src, String dist, boolean privileged, boolean useMountPoint) {
		ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		 
		try{
			String cmd = "cat " + src + ">" + dist;
		    // The mount point comes from dist because that is the side being written.
		    if( privileged ? useMountPoint ?  !stask.runSu(cmd, getMountPoint(dist)) : !stask.runSu(cmd) : !stask.runSh(cmd) ){
			 	throw new StrException("Failed to run cat command");
			}
			
		    stask.waitForWithTimeout();
 			
			return stask.isOk();
			
 		}catch(StrException ex){
 			LogHelper.log(TAG, "shCopyFile", ex.getMessage());
 			return false;
 		}finally{
	    	 stask.release();
	    }
 
	}	
	
	public boolean shRemoveFile(String src) {
		return shRemoveFile(src, false, false);
	}
	
	public boolean shRemoveFile(String src, boolean privileged, boolean useMountPoint) {
		ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		 
		try{
			String cmd = "rm " + src; 
					
		    if( privileged ? useMountPoint ?  !stask.runSu(cmd, getMountPoint(src)) : !stask.runSu(cmd) : !stask.runSh(cmd) ){
			 	throw new StrException("Failed to run rm command");
			}
			
		    stask.waitForWithTimeout();
 			
			return stask.isOk();
			
 		}catch(StrException ex){
 			LogHelper.log(TAG, "shRemoveFolder", ex.getMessage());
 			return false;
 		}finally{
	    	 stask.release();
	    }
 
	}	
	public boolean shRemoveFolder(String src) {
		return shRemoveFolder(src, false,false);
	}	
	public boolean shRemoveFolder(String src, boolean privileged, boolean useMountPoint) {
		ShellHelper.ShellTask stask = new ShellHelper.ShellTask();
		 
		try{
			String cmd = "rm -R " + src; 
					
		    if( privileged ? useMountPoint ?  !stask.runSu(cmd, getMountPoint(src)) : !stask.runSu(cmd) : !stask.runSh(cmd) ){
			 	throw new StrException("Failed to run rm command");
			}
			
		    stask.waitForWithTimeout();
 			
			return stask.isOk();
			
 		}catch(StrException ex){
 			LogHelper.log(TAG, "shRemoveFolder", ex.getMessage());
 			return false;
 		}finally{
	    	 stask.release();
	    }
 
	}	
	
	/**
	 * parent and name are joined as-is, so parent needs a trailing separator. Only the last level
	 * is created. Any existing entry at that path counts as success.
	 */
	public boolean createFolder(String name, String parent) {
		File folder = new File(parent+name);
		boolean ret = true;
		try{ 					
			if(!folder.exists()){
				if( !folder.mkdir()  ){
					throw new StrException("Failed to create folder " + name);  
				} 
			}
			
		}catch(StrException ex){
			Gtaf.getLog();
			LogHelper.log(TAG, "createFolder", ex.getMessage());
			ret = false;
		}

		
		return ret;
	}

	public boolean copyFile(String src, String dst) {
		boolean ret = false;
 		InputStream in = null;
		OutputStream out = null;
		boolean isTargetOverWriten = false;
		LogHelper.log(TAG, "copyFile", "src: " +  src +" , des : "  + dst);
		
		try {
			File srcFile = new File(src); 
			//make sure the file exists in the source path
			if(!srcFile.exists()){
				throw new StrException("Source file not found");
			}
			
			
			File dstFile= new File(dst);
			
			// A dst with no parent directory throws here, ends in the generic catch and returns
			// false.
			File dstFolder = dstFile.getParentFile(); 
			if(!dstFolder.exists()){
				if( !dstFolder.mkdirs() ){
					throw new StrException("Failed to create destination folder");
				}
			}
			// An existing target is deleted and recreated, not appended to.
			if (dstFile.exists()) {
				isTargetOverWriten = dstFile.delete();
				if (!isTargetOverWriten) {
					throw new StrException("Failed to replace target file");
				}
			}
			
			isTargetOverWriten = dstFile.createNewFile();
			if(!isTargetOverWriten){
				throw new StrException("Failed to create target file");
			}
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dstFile);
  
			copyStream(in, out);
			ret = true;
 		}catch( StrException ex){
			LogHelper.log(TAG, "copyFile", ex.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{

			try{
				if(in!=null){
					in.close();
				}
				if(out != null){
					out.flush();
					out.close();
				}
			}catch(Exception ioe){
			}
		}
		return ret;
	}
 
 
 
	/**
	 * Closes and flushes neither stream; the caller owns both.
	 */
	public void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[16384];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}


	
	static class FilesOnlyFilter implements FileFilter {
		@Override
		public boolean accept(File file) { 
			// Accepts regular files only; directories are filtered out.
			return file.isFile();
		}
	}
}
