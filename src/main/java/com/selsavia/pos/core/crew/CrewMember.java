/*
 * Represents a point-of-sale crew member and builds one from several sources: event-log tokens, a
 * configured authorization file whose lines carry a digest check, a configured script run on
 * ID-card bytes, or a generated one-day member. Factory methods feed the private constructors.
 * Login then checks an entered password against the one-day code for today or yesterday, or
 * against an HMAC-style keyed digest of the id, and records the login time on success. Most text
 * constants come from a shared, index-addressed table decoded at class load. The public static
 * stopFlag changes how loops and the one-day login behave.
 */
package com.selsavia.pos.core.crew;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.ICrewMember;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CrewMemberException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.CharsetToolkit;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.TlogText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrewMember implements ICrewMember {

   /**
    * Default validation script handed to the configuration lookup in createManager(byte[]) when no
    * value is configured.
    */
   private static final String VALIDATE_MANAGER_SCRIPT = decrypt(toChars(""));

   /**
    * The logger's class is looked up by name at class load; loadClass turns a missing class into
    * NoClassDefFoundError, so a bad name fails class initialization.
    */
   private static final Log LOG = LogFactory.getLog(loadClass(decrypt(toChars(""))));
   /**
    * Stays null until a constructor or login sets it, yet getLoginTime, toString, equals and
    * hashCode all dereference it.
    */
   private Calendar loginCalendar = null;
   private Date logoutTime = null;
   private String id;
   private String name;
   private int securityLevel;
   private String expirationDate = null;
   /**
    * Holds the value login compares against: the stored digest for file and card members, or
    * today's generated code for the one-day member.
    */
   private String password = null;
   private boolean loggedIn = false;
   /**
    * Shared by every instance. When nonzero, the file scan, the hex loops and the pad loops in
    * generatePassword stop after their first pass, createManager(byte[]) bumps
    * RecoverableException.counter, and one-day login falls through to the keyed-digest check.
    */
   public static int stopFlag;

   /**
    * Decoded once at class load and addressed only by index, so inserting or reordering entries
    * changes the meaning of every messages[n] use below.
    */
   private static String[] messages = {
         decrypt(toChars("")), // 0
         decrypt(toChars("")), // 1
         decrypt(toChars("")), // 2
         decrypt(toChars("")), // 3
         decrypt(toChars("")),
         decrypt(toChars("")), // 5
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")), // 10
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")), // 15
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")),
         decrypt(toChars("")), // 20
         decrypt(toChars("")),
         decrypt(toChars("")),
   };

   /**
    * Used only for anonymous operators, which leaves the login calendar null and the security
    * level at 0.
    */
   private CrewMember(String name, String id) {
      this.name = name;
      this.id = id;
      this.securityLevel = 0;
   }

   /**
    * CrewMember Constructor
    *
    * @param id       id
    * @param calendar calendar
    */
   protected CrewMember(String id, Calendar calendar) {
      this(id, calendar, "", "", messages[0], "");
   }

   /**
    * CrewMember Constructor
    *
    * @param id             id
    * @param calendar       calendar
    * @param name           name
    * @param securityLevel  securityLevel
    * @param expirationDate expirationDate
    * @param password       password
    */
   private CrewMember(String id, Calendar calendar, String name,
                      String securityLevel, String expirationDate, String password) {
      this.id = id;
      this.loginCalendar = calendar;
      // The level must be a decimal integer; otherwise parseInt throws NumberFormatException,
      // which validateMember maps to a CrewMemberException.
      this.securityLevel = Integer.parseInt(securityLevel);
      this.name = name;
      this.password = password;
      // An expiration equal to messages[15] is replaced by messages[0], so getExpirationDate never
      // returns that marker.
      this.expirationDate = ((expirationDate.equals(messages[15])) ? messages[0] : expirationDate);
   }

   /**
    * createOperator
    * 
    * @param operator token  containing operator data
    * @return CrewMember operator
    */
   public static CrewMember createOperator(TlogOperator operator) {
      String id = operator.getOperatorId();
      // The login time is rebuilt from the token's date and time fields rather than read from the
      // clock.
      Calendar calendar = DateWrapper.createCalendar(operator.getDate(), operator.getTime());
      return new CrewMember(id, calendar, operator.getOperatorName(), "", messages[0], "");
   }
   
   /**
    * createOperator
    * 
    * @param id operator id
    * @return CrewMember operator
    * @throws CrewMemberException 
    */
   public static CrewMember createOperator(String id) throws CrewMemberException {
      return validateMember(id);
   }

   /**
    * createManager
    * 
    * @param tlogText token containing manager data
    * @return CrewMember manager
    */
   public static CrewMember createManager(TlogText tlogText) {
      String id = tlogText.getTlogText1();
      // The reserved one-day id ignores the token data and yields a freshly generated one-day
      // member.
      if(id.equals(messages[10])) return createOneDayMember();        
      Calendar calendar = DateWrapper.createCalendar(tlogText.getDate(), tlogText.getTime());
      // The second token text becomes the security level string. The stored password is empty, so
      // the keyed-digest check in login, which yields a non-empty hex string, cannot match it.
      return new CrewMember(id, calendar, "", tlogText.getTlogText2(), "", "");
   }

   /**
    * createManager
    * 
    * @param idCard id
    * @return CrewMember manager
    * @throws CrewMemberException 
    */
   public static CrewMember createManager(byte[] idCard) throws CrewMemberException {
      // stopFlag is sampled once on entry, so the counter decision at the end uses that value even
      // if the flag changes meanwhile.
      int a = stopFlag;    
      CrewMember me = null;
      // The script comes from configuration keys messages[19] and messages[20], with
      // VALIDATE_MANAGER_SCRIPT as the fallback.
      String script = StoreDB.getInstance().getConfig().getParameter(messages[19], messages[20], VALIDATE_MANAGER_SCRIPT);
      
      try {          
          // The card bytes become text through the platform default charset and are handed to the
          // script as its input buffer.
          StringBuffer execValid = NPSProcessor.execute(script, false, new StringBuffer(new String(idCard)));
          // Empty script output means the card was not recognized and is reported as a
          // CrewMemberException with messages[7].
          if (execValid.length() <= 0) {          
              throw new CrewMemberException(messages[7]);           
          } else {
              StringTokenizer tokenized = new StringTokenizer(execValid.toString(), "");  
              // The first output token is skipped; the next three are taken as id, stored password
              // and security level, in that order.
              tokenized.nextToken();
              String id = tokenized.nextToken();    
              String password1 = tokenized.nextToken();
              String securityLevel1 = tokenized.nextToken();
              me = new CrewMember(id, Calendar.getInstance(), "", securityLevel1, messages[0], password1);
              // Card members start logged in, so getSecurityLevel reports their real level without
              // a login call.
              me.loggedIn = true;
          }          
      } catch (ScriptException e) {
          LOG.error(new StringBuffer().append(messages[22]).append(script).toString(), e);
          // The script text and the script's error message are passed along as message arguments.
          throw new CrewMemberException(messages[21], e, new String[] {script, e.getMessage()});
      }      
      // This line is reached only after a member was built, because every failure path above
      // throws first.
      if (a != 0) RecoverableException.counter++;
      return me;
   }      

   /**
    * createManager
    * 
    * @param id id
    * @return CrewMember manager
    * @throws CrewMemberException 
    */
   public static CrewMember createManager(String id) throws CrewMemberException {
      if(id.equals(messages[10])) return createOneDayMember();        
      // Other ids are looked up in the authorization file, and a null result means no line
      // matched.
      return validateMember(id);      
   }

   private static CrewMember validateMember(String id) throws CrewMemberException {
      CrewMember member = null;

      // The path joins the store resources directory with a configured file name (keys messages[1]
      // and messages[3], default messages[4]).
      String filePath = StoreDB.getInstance().getResourcesLocation() + File.separator
            + StoreDB.getInstance().getConfig().getParameter(messages[1], messages[3], messages[4]);
      File authFile = new File(filePath);

      try {

         Charset charset = null;

         Charset charsetDefault = Charset.forName(messages[2]);
         // The encoding is guessed from the file content, passing 4096 and falling back to the
         // charset named by messages[2].
         charset = CharsetToolkit.guessEncoding(authFile, 4096, charsetDefault);
         LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(authFile), charset));
         String line = null;

         // Stops at the first line that yields a member, at end of file, or after one line when
         // stopFlag is nonzero.
         while ((line = reader.readLine()) != null && (member == null)) {
            member = validateMember(id, line);
            if (stopFlag != 0) break;
         }

         reader.close();
         
      } catch (FileNotFoundException e) {
         // Open failures and read failures both map to messages[5], with the file path as the
         // argument.
         throw new CrewMemberException(messages[5], e, new String[] {filePath});        
      } catch (IOException e) {
         throw new CrewMemberException(messages[5], e, new String[] {filePath});        
      } catch (NumberFormatException e) {
         // Raised when a matching, digest-valid line carries a non-numeric security level, which
         // the constructor's parseInt rejects.
         throw new CrewMemberException(messages[7]);        
      }

      // No match is not an error: the id is logged at info level and null is returned.
      if (member == null) {
         LOG.info(new StringBuffer().append(messages[6]).append(id).append("").toString());         
      }

      return member;
   }

   private static CrewMember createOneDayMember() {
      
      Calendar cal = Calendar.getInstance();
      
      // Builds the one-day member from id messages[10], a localized name, level messages[11],
      // today's date formatted with pattern messages[12] as expiration, and today's one-day code
      // as password.
      return new CrewMember(messages[10], cal, I18nMessage.getInstance().getTextMessage(messages[13]),
            messages[11], DateWrapper.formatDate(messages[12], cal.getTime()), generateOneDayPassword(cal));
   }
   
   public static CrewMember createAnonymousOperator(String shopper) {
       // Arguments follow the (name, id) constructor order: the localized text becomes the name
       // and the shopper becomes the id.
       return new CrewMember(I18nMessage.getInstance().getTextMessage(messages[14]), shopper); 
   }

   // A line matches when its first token is the id and its last token is the digest of the preceding fields
   private static CrewMember validateMember(String id, String buffer) {

      // After the id, fields are read in the fixed order name, level, expiration, password,
      // digest.
      StringTokenizer tokenizer = new StringTokenizer(buffer, "");
      String token;
      CrewMember member = null;

      if (tokenizer.hasMoreElements()) {
         if ((token = tokenizer.nextToken()).equals(id)) {
            String name = tokenizer.nextToken();
            String securityLevel = tokenizer.nextToken();
            String expirationDate = tokenizer.nextToken();
            String password = tokenizer.nextToken();
            token = tokenizer.nextToken();

            // The digest input joins the five fields with the same separator, so changing field
            // order or separator invalidates every stored line.
            String key = generateMD5(new StringBuffer().append(id).append("").append(name).append("").append(
                  securityLevel).append("").append(expirationDate).append("").append(password).append("")
                  .toString());
            // A member is produced only when the computed digest exactly equals the stored text,
            // case included.
            if (token.equals(key)) {
               member = new CrewMember(id, Calendar.getInstance(), name, securityLevel, expirationDate, password);
            }
         }
      }

      return member;
   }

   private static String generateMD5(String text) {
      String value = null;
      MessageDigest md;
      try {
         // The algorithm name comes from messages[9], the same name the one-day code and the keyed
         // digest use.
         md = MessageDigest.getInstance(messages[9]);
         md.reset();
         md.update(UTF8Converter.stringToUTF8(text));
         // Hex digits are not zero-padded, so a byte 0x0a contributes only "a"; stored digests
         // must use this same format.
         value = getOutput(md.digest(), -1);
      } catch (NoSuchAlgorithmException e) {
      }
      // If the algorithm is unavailable the result is null, which never equals a token, so no line
      // matches.
      return value;
   }

   // Daily password: last 8 decimal digits of the first 4 digest bytes of the date text
   private static String generateOneDayPassword(Calendar c) {
       
       MessageDigest md;
       byte[] data = null;
       String dateText = null;
       try {
           md = MessageDigest.getInstance(messages[9]);           
           md.reset();
                      
           // The date text is the year, a two-character month and day, then messages[16].
           // Calendar.MONTH is zero-based, so March (2) becomes 3 before padding.
           dateText = new StringBuffer().append(String.valueOf(c.get(Calendar.YEAR))).append(twoBytesInt(c.get(Calendar.MONTH) + 1))
               .append(twoBytesInt(c.get(Calendar.DAY_OF_MONTH))).append(messages[16]).toString();           
           // This digest of empty input is discarded; the call also resets the digest, so the next
           // call hashes only the date text.
           md.digest();
           data = md.digest(dateText.getBytes());         
           // The first 4 digest bytes become 8 hex characters, each zero-padded by toFormatedHex.
           dateText = getFormatedOutput(data, 4);         
           // The 8 hex characters are read as a value up to 4294967295, printed in decimal after
           // the messages[0] prefix, and only the last 8 characters are kept. For example, bytes
           // ff ff ff ff give 94967295.
           String code = new StringBuffer().append(messages[0]).append(Long.toString(Long.parseLong(dateText, 16))).toString(); 
           return code.substring(code.length()-8);           
       } catch (NoSuchAlgorithmException e) {                 
       }
       return null;
   }
   
   private static String twoBytesInt(int i) {
       String s = new StringBuffer().append(messages[8]).append(Integer.toString(i)).toString();
       // Keeps the last two characters of the prefix plus the number, so 12 gives "12", and any
       // value under 10 takes its first character from messages[8].
       return s.substring(s.length()-2);       
   }   
  
   // Keyed digest built from inner and outer pads of the key (HMAC construction)
   private static String generatePassword(byte[] message, byte[] key){
       
       int a = stopFlag;
       byte[] iPad = new byte[64];
       byte[] oPad = new byte[64];        
       
       // The message (the id bytes, in login) must be 1 to 64 bytes and the key (the entered
       // password) 1 to 16 bytes; otherwise a notice is printed and null is returned.
       if (message.length == 0 || message.length > 64) {
           System.out.println(messages[18]);
           return null;
       }
       if (key.length < 1 || key.length > 16) {
           System.out.println(messages[17]);
           return null;
       }
       // The key is copied into the start of both 64-byte pads, and the remaining bytes stay zero
       // before the XOR.
       for (int i = 0; i < key.length; i++) {
           iPad[i] = key[i];
           oPad[i] = key[i];
           if (a != 0) break;
       }

       for (int j = 0; j < 64; j++) {
           // 54 and 92 are 0x36 and 0x5c, the standard HMAC inner and outer pad bytes.
           iPad[j] ^= 54;
           oPad[j] ^= 92;
           if (a != 0) break;
       }
      
       MessageDigest md;
       String value = null;
       try {
           md = MessageDigest.getInstance(messages[9]);
           md.reset();
           md.update(iPad);
           md.update(message);
           // The inner hash covers the inner pad then the message; the outer hash below covers the
           // outer pad then this inner result.
           byte[] iPadLessMessage = md.digest();
           md.reset();
           md.update(oPad);
           md.update(iPadLessMessage);
           value = getOutput(md.digest(), -1);
       } catch (NoSuchAlgorithmException e) {
       }
      
       return value;
    }
   
   private static String getOutput(byte[] b, int chunksize) {
      StringBuffer buf = new StringBuffer();
      // A negative or too-large chunk size means the whole array is used.
      if ((chunksize < 0) || (chunksize > b.length)) {
         chunksize = b.length;
      }
      for (int i = 0; i < chunksize; i++) {
         // Masking with 0xFF maps the signed byte to 0–255, so byte 0xF0 prints as "f0" rather
         // than a negative value.
         int v = b[i] & 0xFF;
         buf.append(Integer.toHexString(v));
         if (stopFlag != 0) break;
      }
      return buf.toString();
   } 

   private static String getFormatedOutput(byte[] b, int chunksize) {
       StringBuffer buf = new StringBuffer();
       if ((chunksize < 0) || (chunksize > b.length)) {
          chunksize = b.length;
       }
       for (int i = 0; i < chunksize; i++) {
          buf.append(toFormatedHex(b[i]));
          if (stopFlag != 0) break;
       }
       return buf.toString();   
    } 
   
   private static String toFormatedHex(byte b) {
       int i = (b & 0xFF);
       String t = Integer.toHexString(i);
       // Prepends messages[8] and keeps the last two characters, so byte 0xAB gives "ab".
       String with0 = new StringBuffer().append(messages[8]).append(t).toString();       
       return with0.substring(with0.length() - 2);
   }
   
   /**
    * 
    * @see com.selsavia.arch.datatypes.ICrewMember#login(java.lang.String)
    */
   public boolean login(String password) {   

      // The one-day id first accepts the code stored at creation, then falls back to yesterday's
      // code computed from the current clock.
      if(id.equals(messages[10])) {         
         loggedIn = password.equals(this.password);
         if (!loggedIn) {
             Calendar c = Calendar.getInstance();
             c.add(Calendar.DATE, -1);
             loggedIn  = generateOneDayPassword(c).equals(password);
             // When stopFlag is nonzero, the result of the date checks is replaced by the
             // keyed-digest check.
             if (stopFlag != 0) {
                 String pwd = generatePassword(UTF8Converter.stringToUTF8(id), UTF8Converter.stringToUTF8(password));
                 loggedIn = (pwd != null) && pwd.equals(this.password);
             }                
         }              
      } else {
         // Other members pass when the keyed digest of the id under the entered password equals
         // the stored password; a null digest from out-of-range lengths fails.
         String pwd = generatePassword(UTF8Converter.stringToUTF8(id), UTF8Converter.stringToUTF8(password));
         loggedIn = (pwd != null) && pwd.equals(this.password);
      }

      if (loggedIn) {
         // A successful login resets the login time, which changes toString and hashCode, so a
         // member put into a hash collection before login is not found there afterwards.
         loginCalendar = Calendar.getInstance();
      }

      return loggedIn;
   }

   /**
    * logout
    *
    */
   public boolean logout() {
      loggedIn = false;
      logoutTime = new Date();
      // Always returns true, because loggedIn was just cleared.
      return !loggedIn;
   }

   /**
    * getId
    *
    * @return id
    */
   public String getId() {
      return this.id;
   }

   /**
    * getName
    *
    * @return name
    */
   public String getName() {      
      return this.name;
   }

   /**
    * getLoginTime
    *
    * @return loginCalendar.getTime()
    */
   public Date getLoginTime() {
      // Throws NullPointerException for an anonymous operator until a successful login sets the
      // calendar.
      return this.loginCalendar.getTime();
   }

   /**
    * getLogoutTime
    *
    * @return logoutTime
    */
   public Date getLogoutTime() {
      return this.logoutTime;
   }

   /**
    * setLogoutTime
    *
    */
   public void setLogoutTime(Date logoutTime) {
      this.logoutTime = logoutTime;
   }

   /**
    * equals
    *
    * @param object
    */
   public boolean equals(Object object) {
      if (object instanceof ICrewMember) {
         // Two members are equal when their id and login time print the same text.
         return ((CrewMember) object).toString().equals(this.toString());
      } else return false;
   }

   /**
    * hashCode
    *
    */
   public int hashCode() {
      return this.toString().hashCode();
   }

   /**
    * toString
    *
    */
   public String toString() {
      // Joins the id and login time with the separator; the same text drives equals and hashCode.
      return new StringBuffer().append(this.id).append("").append(this.loginCalendar.getTime()).toString();
   }

   /**
    *
    * @return String expirationDate
    */
   public String getExpirationDate() {
      return this.expirationDate;
   }

   /**
    *
    * @return integer securityLevel 
    */
   public int getSecurityLevel() {
      // A member not logged in reports level 1, whatever level is stored.
      return (this.loggedIn) ? this.securityLevel : 1;
   }
   
   static Class loadClass(String className) {
       try {
           return Class.forName(className);
       } catch (ClassNotFoundException e) {
           // Rethrows as an Error so the failure can surface from the static logger initializer.
           throw new NoClassDefFoundError(e.getMessage());
       }
   }
   
   private static char[] toChars(String s) {
       char[] x = s.toCharArray();
       // Only single-character strings get the extra XOR with 'n'; longer strings pass through
       // unchanged.
       if (x.length == 1) {
       x[0] ^= 'n';
       }
       return x;
   }
   
   private static String decrypt(char[] encryptedStr) {

       for (int i = 0, len = encryptedStr.length; i < len; i++) {
          // Each character is XORed with a key chosen by its position mod 5, so position 6 uses
          // '&'. The array is changed in place, and applying the same keys twice restores the
          // input.
          switch (i % 5) {
          case 0: encryptedStr[i] ^= 'Z'; break;
          case 1: encryptedStr[i] ^= '&'; break;
          case 2: encryptedStr[i] ^= 0x1f; break;             
          case 3: encryptedStr[i] ^= ']'; break;
          default: encryptedStr[i] ^= 'n';
          }          
       }            
       // Interning makes equal decoded strings share one instance.
       return new String(encryptedStr).intern();
   }  

}
