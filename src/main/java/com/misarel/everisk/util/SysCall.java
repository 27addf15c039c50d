/*
 * Thin static facade over file-system calls, plus the Linux open-flag and st_mode constants those
 * calls take. open, write, read, close and exist each pass their arguments straight to FR and
 * return its result unchanged, so callers must supply raw flag and mode bits built from the
 * constants below. The S_IS* helpers classify a mode word and return 0 on a match and 1 otherwise,
 * which is the reverse of a C truth value. test runs one open, create, write, read and close
 * sequence against a file in the app cache directory and logs each result.
 */
package com.misarel.everisk.util;

import android.content.Context;

public class SysCall {
	
	/**
	 * Flag values are written partly in hex and partly in octal; O_CREAT|O_RDWR, for example, is
	 * 0x40|2 = 66, the number logged in test.
	 */
	public static final int O_RDONLY = 0;
	public final static int O_WRONLY = 1;
	public final static int O_RDWR = 2;
	public static final int O_ACCMODE = 3;
	public final static int O_APPEND = 0x400;
	public final static int O_CREAT = 0x40;
	public final static int O_NONBLOCK = 0x800;
	public final static int O_TRUNC = 0x200;
	public final static int O_NOCTTY = 0x100;
	public static final int O_LARGEFILE = 0100000;
	public static final int O_DIRECTORY = 0200000;
	public static final int O_NOFOLLOW = 0400000;
	public static final int O_DIRECT = 040000;
	public static final int O_NOATIME = 01000000;
	public static final int O_CLOEXEC = 02000000;
	public static final int O_DSYNC = 010000;
	public static final int O_EXCL = 0200;
	public static final int FASYNC = 0x2000;
	
	/**
	 * S_IFMT masks the file-type bits of a mode word; each S_IF* value below is one exact pattern
	 * within that mask, not a single bit, so types must be compared after masking rather than
	 * tested bit by bit.
	 */
	public static final int S_IFMT = 0170000;
	public static final int S_IFLNK = 0120000;
	public static final int S_IFREG = 0100000;
	public static final int S_IFDIR = 0040000;
	public static final int S_IFCHR = 0020000;
	public static final int S_IFBLK = 0060000;
	public static final int S_IFIFO = 0010000;
	public static final int S_IFSOCK = 0140000;
	
	/**
	 * Each S_IRWX* group is the union of its three bits, e.g. 0400|0200|0100 = 0700.
	 */
	public static final int S_IRWXU = 00700;
	public static final int S_IRUSR = 00400;
	public static final int S_IWUSR = 00200;
	public static final int S_IXUSR = 00100;

	public static final int S_IRWXG = 00070;
	public static final int S_IRGRP = 00040;
	public static final int S_IWGRP = 00020;
	public static final int S_IXGRP = 00010;

	public static final int S_IRWXO = 00007;
	public static final int S_IROTH = 00004;
	public static final int S_IWOTH = 00002;
	public static final int S_IXOTH = 00001;
	
	public static final int S_ISUID = 04000; 
    public static final int S_ISGID = 02000;
    public static final int S_ISVTX = 01000;
	
	public static int open(String filepath,int flags,int mode){
		return FR.so(filepath, flags, mode);
	}
	
	public static int write(int fd,byte[] buf,int count){
		return FR.sw(fd, buf, count);
	}
	
	public static int read(int fd,byte[] buf,int count){
		return FR.sr(fd, buf, count);
	}
	
	public static int close(int fd){
		return FR.sc(fd);
	}
	
	public static boolean exist(String path){
		return FR.se(path);
	}
	
	/**
	 * Compare the result against 0 to test for a match: mode 0120777 masked with 0170000 gives
	 * 0120000, so this returns 0.
	 */
	public static final int S_ISLNK(int m){
		return ((m)&S_IFMT)==S_IFLNK?0:1;
	}
	
	public static final int S_ISREG(int m){
		return ((m)&S_IFMT)==S_IFREG?0:1;
	}
	
	public static final int S_ISDIR(int m){
		return ((m)&S_IFMT)==S_IFDIR?0:1;
	}
	
	public static final int S_ISCHR(int m){
		return ((m)&S_IFMT)==S_IFCHR?0:1;
	}
	
	public static final int S_ISBLK(int m){
		return ((m)&S_IFMT)==S_IFBLK?0:1;
	}
	
	public static final int S_ISFIFO(int m){
		return ((m)&S_IFMT)==S_IFIFO?0:1;
	}
	
	public static final int S_ISSOCK(int m){
		return ((m)&S_IFMT)==S_IFSOCK?0:1;
	}
	
	public static void test(Context con){
		String path = con.getCacheDir()+"/sysopen.txt";
		// Opened without O_CREAT, so this call can fail when the file does not exist yet; the
		// result is only logged and the sequence continues regardless.
		int ret = SysCall.open(path, O_RDWR, 0);
		EveriskLog.d("open file ["+path+"] ret:"+ret+" flag: "+O_RDWR);
		
		int fd = SysCall.open(path, O_CREAT|O_RDWR,S_IRWXU);
		if (fd >= 0) {//create file
			String msg = "hello world!";
			// The count is the character length, which equals the byte length for this ASCII text
			// (12); both are logged so they can be compared.
			ret = SysCall.write(fd, msg.getBytes(), msg.length());
			EveriskLog.d("open file ,write:["+msg+"], ret:"+ret+", buf.length:"+msg.length()+", buf.getBytes.len:"+msg.getBytes().length);
			byte[] buf = new byte[100];
			ret = SysCall.read(fd, buf, buf.length);
			EveriskLog.d("open file ,read:["+new String(buf)+"], ret:"+ret+", bytes.length:"+buf.length);
			ret = SysCall.close(fd);
			if (ret < 0) {
				EveriskLog.e("open file ,close failed.");
			}
		}
		else {
			EveriskLog.e("open file or create ["+path+"] ret:"+fd+" flags:"+(O_CREAT|O_RDWR));
		}
	}
}
