/*
 * Builds the per-user records of a security data file, either for one user given on the command
 * line or for every row of an operators file. Each record holds a user id, name, level and expiry,
 * then an HMAC-MD5 of the user id keyed by the password, then an MD5 over everything before it.
 * generateLine assembles one record by calling generatePassword and generateMD5, and both encode
 * their digests through getOutput. The file mode derives passwords from user ids, rejects
 * duplicates and appends each record to the target file.
 */
package com.selsavia.arch.util;

import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This is just a little helper program for user passwords generate
 */
public class Digest {

    /**
     * With no arguments the operators file is processed; otherwise the arguments must be exactly
     * the five record fields, and the record is printed.
     */
    public static void main(String[] aArgs)
        throws IOException {
        if (aArgs.length == 0) {
            generateByPlainFile();
        } else {
            String line = generateLine(aArgs);
            System.out.println(line);
        }
    }

    /**
     * Special method for very much easy (but error prone...) generation
     */
    private static void generateByPlainFile()
        throws IOException {
        String resourceLocation = "\\tmp\\security\\";
        String targetFileNameWithginalPath = "security.data";
        File sourceResource = new File(resourceLocation + "operators" +
                ".txt");
        if (!sourceResource.exists()) {
            System.out.println(("Couldn't find source file '" +
                sourceResource.getAbsolutePath() + sourceResource.getName() +
                "'"));
            System.exit(
                1);
        } else {
            // The target is deleted first because records are appended one by one below, so an old
            // file would otherwise be extended rather than replaced.
            new File(resourceLocation + targetFileNameWithginalPath).delete();
            System.out.println(("Generating security data file, based on '" +
                sourceResource.getAbsolutePath() + "'...\n"));
            List lines = FileHelper.readAsList(sourceResource);
            StringTokenizer st;
            Set passwords = new HashSet();
            int lineNo = 1;
            String password;
            for (Iterator iterator = lines.iterator();
                iterator.hasNext(); lineNo++) {
                String line = (String)iterator.next();
                // Each row must be "level,userId,name"; any other token count stops the run with
                // exit status 1.
                st = new StringTokenizer(line, ",");
                if (st.countTokens() == 3) {
                    String level = (String)st.nextElement();
                    String userId = (String)st.nextElement();
                    String userName = (String)st.nextElement();
                    String username = userName.trim();
                    // The password is the last three characters of the user id, e.g. "10042" gives
                    // "042", while an id shorter than three characters is used whole, e.g. "7"
                    // gives "7".
                    password = (userId.length() >= 3) ? userId.substring(
                            userId.length() - 3) : userId;
                    // Two ids with the same last three characters, such as "1042" and "2042",
                    // collide here and abort the run.
                    if (passwords.contains(password)) {
                        System.out.println(("Line # " + lineNo + " : Password '" +
                            password + "' for user '" + username +
                            "' alread exists !"));
                        System.exit(
                            1);
                    } else {
                        passwords.add(password);
                    }
                    // The expiry is fixed to "99991231" for every user created from the file.
                    line = generateLine(new String[] {
                            userId, username, level, "99991231", password
                        });
                    // An empty record means generatePassword refused the id or password length.
                    if (line.length() == 0) {
                        System.out.println(("Line # " + lineNo +
                            " : Invalid user id or password !"));
                        System.exit(
                            1);
                    }
                    FileHelper.append(resourceLocation +
                        targetFileNameWithginalPath, line);
                    System.out.println(("Added: '" + line + "'"));
                } else {
                    System.out.println(("Line # " + lineNo +
                        " : Invalid number of tokens !"));
                    System.exit(
                        1);
                }
            }
            // The count is the number of rows read, which equals the records written because any
            // bad row exits before reaching here.
            System.out.println(("\nAdded '" + lines.size() +
                "' user(s) into the " + targetFileNameWithginalPath +
                " file."));
        }
    }

    /**
     * <p> Generates a data string, based on the specified parameters.
     * One string corresponds to an UserBusiness object and is structured as follows:</p>
     * UserBusiness Id, UserBusiness Name, Security Level, Last Operation Date and
     * the Encrypted Password, followed by the Message Digest (MAC).
     */
    public static String generateLine(String[] aArgs) {
        // A wrong argument count prints usage and exits with status 0 rather than returning.
        if (aArgs.length != 5) {
            System.out.println(
                "Usage: Digest [UserId UserName Level Expiration Passwd]");
            System.exit(
                0);
        }
        byte[] userId = UTF8Converter.stringToUTF8(aArgs[0]);
        byte[] password = UTF8Converter.stringToUTF8(aArgs[4]);
        String passwordEncrypted = generatePassword(userId, password);
        StringBuffer line = new StringBuffer();
        if (passwordEncrypted != null) {
            line.append(aArgs[0]);
            line.append(",");
            line.append(aArgs[1]);
            line.append(",");
            line.append(aArgs[2]);
            line.append(",");
            line.append(aArgs[3]);
            line.append(",");
            line.append(passwordEncrypted);
            line.append(",");
            // The MAC covers the five fields together with the trailing comma, e.g.
            // "u1,Ann,2,99991231,<hmac>," is hashed and its digest becomes the sixth field.
            line.append(generateMD5(line.toString()));
        }
        return line.toString();
    }

    /**
     * Genenerate MD5 digest
     */
    private static String generateMD5(String userId) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(UTF8Converter.stringToUTF8(userId));
            byte[] block = md.digest();
            result = getOutput(block);
        } catch (NoSuchAlgorithmException e) {
            result = null;
        }
        return result;
    }

    /**
     * Encrypts UserBusiness password
     */
    private static String generatePassword(byte[] aUserId, byte[] aPassword) {
        String result;
        byte[] passIpad = new byte[64];
        byte[] passOpad = new byte[64];
        {
            // The user id must be 1 to 64 bytes and the password 1 to 16 bytes; otherwise null is
            // returned after printing a message.
            if (aUserId.length == 0 || aUserId.length > 64) {
                System.out.println(
                    "User Id should have length between 1 and 64 bytes");
                return null;
            }
            if (aPassword.length < 1 || aPassword.length > 16) {
                System.out.println(
                    "User password should have length between 1 and 16 bytes");
                return null;
            }
        }
        // Only the password bytes are copied, so the rest of each 64-byte pad stays zero and
        // becomes plain 0x36 or 0x5C after the XOR.
        for (int i = 0; i < aPassword.length; i++) {
            passIpad[i] = aPassword[i];
            passOpad[i] = aPassword[i];
        }
        {
            // These are the standard HMAC inner and outer pad constants applied over a 64-byte MD5
            // block.
            for (int i = 0; i < 64; i++) {
                passIpad[i] ^= 0x36;
                passOpad[i] ^= 0x5C;
            }
        }
        try {
            // The inner hash covers the inner pad followed by the user id, and the outer hash
            // covers the outer pad followed by that inner digest; only the outer digest is
            // returned.
            MessageDigest actual = MessageDigest.getInstance("MD5");
            actual.reset();
            actual.update(passIpad);
            actual.update(aUserId);
            byte[] passMd5 = actual.digest();
            actual.reset();
            actual.update(passOpad);
            actual.update(passMd5);
            result = getOutput(actual.digest());
        } catch (NoSuchAlgorithmException e) {
            result = null;
        }
        return result;
    }

    /**
     * Generates string based on the specified byte array
     */
    private static String getOutput(byte[] aNumber) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < aNumber.length; i++) {
            // The mask turns a signed byte into 0 to 255, e.g. -1 becomes 255 and then "ff". No
            // leading zero is added, so a byte such as 0x0A becomes "a" and the digest text can be
            // shorter than 32 characters.
            result.append(Integer.toHexString((0 | aNumber[i]) & 0xFF));
        }
        return result.toString();
    }
}
