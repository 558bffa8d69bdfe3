package com.selsavia.utils.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class OneDayPasswordGen {

	public static void main(String[] args) {
		Calendar cal = GregorianCalendar.getInstance();
		// With no arguments the list starts on day 1 of the current month. With year and 1-based
		// month it starts on day 1 of that month. With exactly one argument nothing is set, so it
		// starts today.
		if (args.length == 0) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		} else if (args.length >= 2) {
			cal.set(Integer.parseInt(args[0]), Integer.parseInt(args[1]) - 1, 1);
		}

		// The loop stops once adding a day moves the calendar into the next month.
		int month = cal.get(Calendar.MONTH);
		SimpleDateFormat dtF = new SimpleDateFormat("yyyy_MMM");
		File oneDayFile = new File("./", "OneDayPassword_" + dtF.format(cal.getTime()) + ".txt");

		try {
			if (!oneDayFile.exists()) {
				oneDayFile.createNewFile();
			}
			PrintStream out = new PrintStream(new FileOutputStream(oneDayFile));
			// Redirects standard output so printPassword writes to the file. Any later prints in
			// this process go there too.
			System.setOut(out);
			System.out.println("Date (YYYY/MM/DD)\tPassword");
			do {
				printPassword("" + cal.get(Calendar.YEAR),
						twoBytesInt(cal.get(Calendar.MONTH) + 1), twoBytesInt(cal
								.get(Calendar.DAY_OF_MONTH)));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} while (cal.get(Calendar.MONTH) == month);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads the number with a leading zero to two digits.
	 */
	private static String twoBytesInt(int input) {
		// Keeps the last two digits, e.g. 7 -> "007" -> "07". Values above 99 lose their leading
		// digits.
		String s = "00" + Integer.toString(input);
		s = s.substring(s.length() - 2);
		return s;
	}

	private static void printPassword(String yyyy, String month, String day) {
		String pwd = createPassword(yyyy + month + day + "NEWPOS6");
		System.out.println(yyyy + "/" + month + "/" + day + "\t\t" + pwd);
	}

	private static String createPassword(String key) {
		String hash = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.reset();
			md.digest();

			byte[] output = md.digest(key.getBytes());
			hash = getFormatedOutput(output, 4);

			// Reads the first 4 digest bytes as a number of at most 4294967295 (10 digits) and
			// keeps the last 8 digits. For example, "000000ff" becomes "00000255", and the maximum
			// becomes "94967295".
			String password = "00000000" + Long.toString(Long.parseLong(hash, 16));
			return password.substring(password.length() - 8);
		} catch (NoSuchAlgorithmException e) {
			hash = null;
		}

		return hash;
	}

	/**
	 * 
	 * @param digest
	 *            es el arreglo de byte que se esta formateando.
	 * @param len
	 *            es la longitud del arreglo que debe ser transformada. Si se
	 *            envia un valor menor a <code>0</code> se transforma por
	 *            defecto todo el arreglo.
	 * @return cadena con el formato correspondiente.
	 */
	private static String getFormatedOutput(byte[] digest, int len) {
		StringBuffer hexString = new StringBuffer();

		// A negative len or one past the end converts the whole array.
		if (len < 0 || len > digest.length) {
			len = digest.length;
		}

		for (int i = 0; i < len; i++) {
			hexString.append(toFormatedHex(digest[i]));
		}

		return hexString.toString();
	}

	/**
	 * 
	 * @param b
	 *            es el <code>byte</code> a formatear.
	 * @return cadena con el formato
	 */
	private static String toFormatedHex(byte b) {
		// The mask stops sign extension. Byte -1 gives "ff" instead of "ffffffff".
		int maskedInt = (int) b & 0xFF;
		String hex = Integer.toHexString(maskedInt);

		// Pads single digits, e.g. 0x0a -> "a" -> "0a".
		hex = "00" + hex;
		hex = hex.substring(hex.length() - 2);

		return hex;
	}
}
