/*
 * Appends a timestamped entry for the given data to a named file in a Helo folder on external
 * storage. It creates the folder and file when they are missing. Each entry is a time line, a data
 * line and a blank separator line.
 */
package com.braveto.w22.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class SaveLog {
	private static final String FILE_SEPARATOR = "/";
	/**
	 * Resolved once at class load from the external storage directory.
	 */
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory() + FILE_SEPARATOR + "Helo/";

	public static void WriteData2SD(String filename, String data) {
		// 创建子目录
		File fileDir = new File(FILE_PATH);
		if (!fileDir.exists()) {
			// mkdir creates only this last folder, so the external storage root must already
			// exist.
			fileDir.mkdir();
		}
		// 创建文件
		File filePath = new File(FILE_PATH + filename);

		if (!filePath.exists()) {
			try {
				// A failure here is only printed, and the write below is still attempted.
				filePath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Calendar calendar = Calendar.getInstance();
		Date d = calendar.getTime();
		// The true flag opens in append mode, so earlier entries are kept. The try-with-resources
		// block closes the writer even when a write fails.
		try (FileWriter fw = new FileWriter(filePath, true)) {
			fw.write("记录的时间" + d.toString());
			fw.write("\r\n");
			fw.write("记录的数据 ：" + data);
			fw.write("\r\n");
			fw.write("\r\n");// 回车
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
