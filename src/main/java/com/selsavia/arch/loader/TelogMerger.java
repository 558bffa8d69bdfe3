/*
 * Merges the files of one directory, in name order, into a single telog written through a single
 * TelogRecorder that is configured with the merged path. The entry at listing position 0 is copied
 * whole. Each later entry is skipped up to and including its first type 203 record, and the rest
 * of it is copied. Per-file and total counts of copied records are printed.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.util.eventrecorder.TelogRecorder;
import com.selsavia.pos.core.eventlog.Tlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TelogMerger {

	/**
	 * Property name tag for the Telog file
	 */
	private static final String TELOG_FILE_TAG = decode(encode(""));

	/**
	 * Path for Telog file.
	 */
	private static final String PATH_FOR_FRAGMENTED_TELOGS = decode(encode(""));
	/**
	 * Used both as the directory made by createResultDir and as the recorder's telog file
	 * parameter.
	 */
	private static final String PATH_FOR_MERGED_TELOG = decode(encode(""));

	public static void main(String[] args) {
		System.out.println(decode(encode("")));

		try {
			// The output directory must exist before the recorder is initialised with that path.
			createResultDir();
			TelogRecorder telogRecorder = new TelogRecorder();
			Map config = getConf();
			telogRecorder.onInitialize(config);

			File[] files = getFragmentedFiles();
			long totalRecords = 0;
			// i is the position in the sorted listing and counts directories too, so only the
			// entry at position 0 is copied from its first line.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					String fileName = file.getCanonicalFile().toString();
					long count = 0;
					System.out.println(decode(encode("")) + fileName + decode(encode("")));
					count = write(telogRecorder, fileName, i);
					System.out.println(decode(encode("")) + count + decode(encode("")) + PATH_FOR_MERGED_TELOG + "");
					totalRecords += count;
				}
			}

			System.out.println(decode(encode("")) + totalRecords + decode(encode("")));

		} catch (Exception e) {
			// Any failure ends the whole merge at that file.
			e.printStackTrace();
		}

	}

	private static File[] getFragmentedFiles() {
		File dir = new File(PATH_FOR_FRAGMENTED_TELOGS);

		// listFiles returns null when the directory is missing. Arrays.sort then throws, and main
		// catches that.
		File[] files = dir.listFiles();
		Arrays.sort(files);

		return files;

	}

	private static void createResultDir() {
		new File(PATH_FOR_MERGED_TELOG).mkdirs();
	}

	public static long write(TelogRecorder telogRecorder, String fileName, int i) throws Exception {

		File rFile = new File(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(rFile)));
		String line = null;
		long count = 0;
		while ((line = reader.readLine()) != null) {

			Tlog telog = Tlog.wrap(line);
			// i < 1 means copying. A type 203 record sets i to 0, so that record itself is skipped
			// and every following line is copied and counted.
			if (i < 1) {
				telogRecorder.write(telog);
				count++;
			} else {
				if (telog.getType() == 203) {
					System.out.println(decode(encode("")) + i + decode(encode("")));
					i = 0;
					continue;
				} else {
					// ignore all the telogs till the next type 203 Telog
					System.out.println(decode(encode("")) + telog.getType() + decode(encode("")) + i + decode(encode("")));
				}
				continue;
			}
		}

		reader.close();

		return count;
	}

	/**
	 * Maps each parameter name to its Parameter object, which is the form onInitialize receives.
	 */
	private static Map getConf() {
		Map configuration = new HashMap();
		Parameter telogFile = new Parameter();
		telogFile.setName(TELOG_FILE_TAG);
		telogFile.setValue(PATH_FOR_MERGED_TELOG);

		configuration.put(TELOG_FILE_TAG, telogFile);

		Parameter otherParameter = new Parameter();
		otherParameter.setValue(decode(encode("")));
		otherParameter.setName(decode(encode("")));

		configuration.put(decode(encode("")), otherParameter);

		return configuration;
	}

	private static char[] encode(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
		    chars[0] ^= 9;
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by index mod 5: 80, 59, 109, 31, 9. A
	 * one-character input was already XORed with 9 by encode.
	 */
	private static String decode(char chars[]) {
		char result[] = chars;
		int length = result.length;
		for (int index = 0; length > index; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 80;
				break;

			case 1:
				key = 59;
				break;

			case 2:
				key = 109;
				break;

			case 3:
				key = 31;
				break;

			default:
				key = 9;
				break;
			}
			result[index] = (char) (result[index] ^ key);
		}

		return (new String(result)).intern();
	}
}
