/*
 * Writes strings, bytes and string lists to files on external storage, and appends timestamped
 * failure notes to a debug file through print. Paths start from getSDPath(), which ends in a
 * separator or is empty when storage is not mounted. saveDataToFile takes a full path from the
 * caller, while writeFileSdcard and both writelog methods build their own folders under the root.
 * Each write opens a fresh stream, and the boolean methods return false on failure instead of
 * throwing.
 */
package com.belnolix.devicelib.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtil {

	public static final String file_name = "BelnolixBleSdkData";
	/**
	 * Computed once at class load, so a later mount or unmount of storage does not change it.
	 */
	public static final String FILE_CACHE_PATH_ROOT = getSDPath() + "BleSdkData" + File.separator;


	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist)
			sdDir = Environment.getExternalStorageDirectory();
		// Without mounted storage there is no directory; the empty path makes writes fail, not the class.
		return sdDir == null ? "" : sdDir.toString()+File.separator;
	}

	public static boolean fileIsExists(String filename) {
		File f = new File(filename);
		if (!f.exists()) {
			return false;
		}
		return true;
	}

	public static boolean writeFileSdcard(String fileName, String message) {
		boolean status = true;
		try {
			FileOutputStream fout = null;
			// The root already ends in a separator, so this adds a second one; with no storage the
			// path starts at the filesystem root.
			File filedir = new File(FileUtil.getSDPath() +File.separator+ FileUtil.file_name+File.separator);
			File file = new File(FileUtil.getSDPath() + File.separator +FileUtil.file_name+File.separator+ fileName);
			if (!filedir.exists()) {
				// status ends up reflecting only the last create step taken, and stays true when
				// folder and file already exist.
				status = filedir.mkdir();
			}
			if (!file.exists()) {
				status = file.createNewFile();
			}
			String path = file.getAbsoluteFile() + "";
			// Opened in append mode, so repeated calls add to the end; getBytes uses the platform
			// default charset.
			fout = new FileOutputStream(path,true);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			print(fileName+"writeFileSdcard \u02a7\ufffd\ufffd" + e.toString());
			return false;

		}
	}
	/**
	 *加入指定路径文件中
	 * @param fileName
	 * @param data
	 */
	public static boolean saveDataToFile(String fileName,String data){
		if(TextUtils.isEmpty(data))
			return false;
		// Null or empty text is rejected here, and the write always appends.
		return saveDataToFile(fileName,data.getBytes(),true);
	}

	/**
	 *加入指定路径文件中
	 * @param fileName
	 * @param data
	 */
	public static boolean saveDataToFile(String fileName,byte[] data){
		return saveDataToFile(fileName,data,true);
	}
	/**
	 *加入指定路径文件中
	 * @param fileName
	 * @param data
	 * @param append 给文件赋值方式，true为续写，false为重写
	 */
	public static boolean saveDataToFile(String fileName,byte[] data,boolean append){
		// fileName is used as a full path; missing parent folders are not created, so
		// createNewFile throws and the method returns false.
		if(TextUtils.isEmpty(fileName) || data == null || data.length == 0)
			return false;
		File file=new File(fileName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			// With append false the existing content is truncated before writing.
			FileOutputStream fileOutputStream=new FileOutputStream(file,append);
			fileOutputStream.write(data);
			fileOutputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Appends each adapter item to App_project, then file_name, then fileName under the storage
	 * root; the append-mode FileWriter creates the file on first open.
	 */
	public static boolean writelog(ArrayAdapter<String> listAdapter, String fileName) {
		boolean status = true;
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			File filemdir=new File(FileUtil.getSDPath() +File.separator+"App_project"+File.separator);
			File filedir = new File(FileUtil.getSDPath() +File.separator+"App_project"+File.separator+ FileUtil.file_name+File.separator);
			File file = new File(FileUtil.getSDPath() + File.separator +"App_project"+File.separator+FileUtil.file_name+File.separator+ fileName);
			String message = null;
			if (!filemdir.exists()) {
				status = filemdir.mkdir();
			}
			if (!filedir.exists()) {
				status = filedir.mkdir();
			}
			if (!file.exists()) {
			}
			String path = file.getAbsoluteFile().toString();
			for (int i = 0; i < listAdapter.getCount(); i++) {
				message = listAdapter.getItem(i);
				// Each item gets a tab and CRLF, and newLine() then adds another break, so entries
				// are separated by an empty line.
				message += "\t" + "\r\n";
				// A writer is opened and closed per item, so a failure midway leaves the earlier
				// items already written.
				fw = new FileWriter(path, true);
				bw = new BufferedWriter(fw);
				bw.write(message);
				bw.newLine();
				bw.flush();
				bw.close();
				fw.close();
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			print(fileName+"writelog \u02a7\ufffd\ufffd" + e.toString());
			return false;
		}
	}

	/**
	 * Same as the adapter overload but reads from an ArrayList; an empty list writes nothing yet
	 * still creates the folders.
	 */
	public static boolean writelog(ArrayList<String> list, String fileName) {
		boolean status = true;
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			File filemdir=new File(FileUtil.getSDPath() +File.separator+"App_project"+File.separator);
			File filedir = new File(FileUtil.getSDPath() +File.separator+"App_project"+File.separator+ FileUtil.file_name+File.separator);
			File file = new File(FileUtil.getSDPath() + File.separator +"App_project"+File.separator+FileUtil.file_name+File.separator+ fileName);
			String message = null;
			if (!filemdir.exists()) {
				status = filemdir.mkdir();
			}
			if (!filedir.exists()) {
				status = filedir.mkdir();
			}
			if (!file.exists()) {
			}
			String path = file.getAbsoluteFile().toString();
			for (int i = 0; i < list.size(); i++) {
				message = list.get(i);
				message += "\t" + "\r\n";
				fw = new FileWriter(path, true);
				bw = new BufferedWriter(fw);
				bw.write(message);
				bw.newLine();
				bw.flush();
				bw.close();
				fw.close();
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			print(fileName+"writelog \u02a7\ufffd\ufffd" + e.toString());
			return false;
		}
	}

	/**
	 * Returns nothing and swallows IO errors, so the catch blocks above can call it without
	 * handling of their own.
	 */
	public static void print(String str) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		String datetime = "";
		try {
			File path = new File(FileUtil.getSDPath() + File.separator + FileUtil.file_name + "_debug" + ".txt");
			SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			datetime = tempDate.format(new Date()).toString();
			fw = new FileWriter(path, true);
			bw = new BufferedWriter(fw);
			String myreadline = "[" + datetime + "]:" + str;
			// The explicit newline plus newLine() leaves an empty line after every entry.
			bw.write(myreadline + "\n");
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(bw!=null)
					bw.close();
				if(fw!=null)
					fw.close();
			} catch (IOException e1) {
			}
		}
	}
}
