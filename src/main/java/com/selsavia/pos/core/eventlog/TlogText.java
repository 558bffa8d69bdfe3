/*
 * Holds a log record with four 50-character text slots and replays it against a register by record
 * type. Each setter writes its text into the record through addLogEntry and keeps a copy in a
 * field, while each getter reads the text back from the record. fill chooses an action by
 * getType(), calling register, transaction or helper methods, and returns a result for a few
 * types. The static string table is built when the class loads by passing each literal through
 * toChars and then decode.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.RegisterHelper;

public class TlogText extends Tlog {

 /**
  * Field TEXT_1_POSITION
  */
 private static final int TEXT_1_POSITION = 132;

 /**
  * Field TEXT_1_SIZE
  */
 private static final int TEXT_1_SIZE = 50;

 /**
  * Field TEXT_2_POSITION
  */
 private static final int TEXT_2_POSITION = TEXT_1_POSITION + TEXT_1_SIZE;

 /**
  * Field TEXT_2_SIZE
  */
 private static final int TEXT_2_SIZE = 50;

 /**
  * Field TEXT_3_POSITION
  */
 private static final int TEXT_3_POSITION = TEXT_2_POSITION + TEXT_2_SIZE;

 /**
  * Field TEXT_3_SIZE
  */
 private static final int TEXT_3_SIZE = 50;

 /**
  * Field TEXT_4_POSITION
  */
 private static final int TEXT_4_POSITION = TEXT_3_POSITION + TEXT_3_SIZE;

 /**
  * Field TEXT_4_SIZE
  */
 private static final int TEXT_4_SIZE = 50;

 /**
  * Field text1
  */
 private java.lang.String text1;

 /**
  * Field text2
  */
 private java.lang.String text2;

 /**
  * Field text3
  */
 private java.lang.String text3;

 /**
  * Field text4
  */
 private java.lang.String text4;

 /**
  * Built once at class initialization; fill compares index 1 with the first text for type 211 and
  * passes indexes 0 and 2 to the exception thrown for unlisted types.
  */
 private static String[] strings = { decode(toChars("")),
   decode(toChars("")),
   decode(toChars(""))};

 /**
  * Constructor TlogText
  *
  * @param    type             an int
  */
 public TlogText(int type) {
  super(type);
 }

 /**
  * Method getTlogText1
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogText1() {
  // Slots are contiguous: slot 1 starts at 132, slot 2 at 182, slot 3 at 232 and slot 4 at 282,
  // each 50 wide; getters read the record, not the text fields.
  return getStringLogEntry(TEXT_1_POSITION, TEXT_1_SIZE);
 }

 /**
  * Method getTlogText2
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogText2() {
  return getStringLogEntry(TEXT_2_POSITION, TEXT_2_SIZE);
 }

 /**
  * Method getTlogText3
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogText3() {
  return getStringLogEntry(TEXT_3_POSITION, TEXT_3_SIZE);
 }

 /**
  * Method getTlogText4
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogText4() {
  return getStringLogEntry(TEXT_4_POSITION, TEXT_4_SIZE);
 }

 /**
  * Method setTlogText1
  *
  * @param     tlogText1  a  java.lang.String
  */
 public void setTlogText1(java.lang.String tlogText1) {
  // The record is written first; the field copy feeds only getTlogValidateExpression.
  addLogEntry(TEXT_1_POSITION, TEXT_1_SIZE, tlogText1);
  this.text1 = tlogText1;
 }

 /**
  * Method setTlogText2
  *
  * @param     tlogText2  a  java.lang.String
  */
 public void setTlogText2(java.lang.String tlogText2) {
  addLogEntry(TEXT_2_POSITION, TEXT_2_SIZE, tlogText2);
  this.text2 = tlogText2;
 }

 /**
  * Method setTlogText3
  *
  * @param     tlogText3  a  java.lang.String
  */
 public void setTlogText3(java.lang.String tlogText3) {
  addLogEntry(TEXT_3_POSITION, TEXT_3_SIZE, tlogText3);
  this.text3 = tlogText3;
 }

 /**
  * Method setTlogText4
  *
  * @param     tlogText4  a  java.lang.String
  */
 public void setTlogText4(java.lang.String tlogText4) {
  addLogEntry(TEXT_4_POSITION, TEXT_4_SIZE, tlogText4);
  this.text4 = tlogText4;
 }

 /**
  * Method fill
  *
  * @param     _register  a  IRegister
  *
  * @return    an Object
  *
  */
 public Object fill(IRegister _register) {
  // Types 51, 56 and 219 return a helper result, while the other handled types return null after
  // their action. Types 9, 12, 50, 58, 59 and 220 are accepted with no action, and any type not
  // listed throws.
  switch (getType()) {
   case 51:
    return RegisterHelper.executeBeginOfDay(_register, this);
   case 56:
    return _register.executeEndOfDay(getDate(), getTime());
   case 225:
    _register.getCurrentTransaction().doSave(this);
    break;
   case 226:
    _register.getCurrentTransaction().doRestore(this);
    break;
   case 233:
    _register.getCurrentTransaction().doForeignCurrency(this);
    break;
   case 235:
    _register.getCurrentTransaction().doPutCustomInfo(this);
    break;
   case 236:
    _register.getCurrentTransaction().doRemoveCustomInfo(this);
    break;
   case 237:
    _register.getCurrentTransaction().doSelectedCurrency(this);
    break;
   case 239:
    _register.getCurrentTransaction().doSelectedBooth(this);
    break;
   case 238:
    _register.getCurrentTransaction().removePromotionData(this);
    break;
   case 35:
    CoreEntityHelper.registerCashDrawerOpeningEvent(_register);
    break;
   case 44:
    CoreEntityHelper.registerCashDrawerCloseEvent(_register, this);
    break;
   case 229:
    CoreEntityHelper.changePodType(_register, this);
    break;
   case 210:
    CoreEntityHelper.setManager(_register, this);
    // setManager has already run, so the manager is set even with no open transaction; the
    // authorization is logged only when a current transaction exists.
    if (_register.getCurrentTransaction() == null) {
     return null;
    }
    _register.getCurrentTransaction().logAuthorization(this);
    break;
   case 211:
    CoreEntityHelper.setSessionProperty(this);
    // on a matching key, forward the second text as a DT mode update
    if (strings[1].equals(getTlogText1())) {
     // The new type-216 record carries this record's second text in its first slot, the same shape
     // that case 216 hands to updateDtMode directly.
     TlogText ct =
      new TlogText(216);
     ct.setTlogText1(getTlogText2());
     CoreEntityHelper.updateDtMode(_register, ct);
    }
    break;
   case 217:
    CoreEntityHelper.removeSessionProperty(this);
    break;
   case 216:
    CoreEntityHelper.updateDtMode(_register, this);
    break;
   case 219:
    // The count from addSkimOperation is boxed because fill returns Object.
    return new Integer(CoreEntityHelper.addSkimOperation(_register));
   case 9:
   case 12:
   case 50:
   case 58:
   case 59:
   case 220:
    break;
   default:
    // Takes strings[0] as the first argument, plus an array holding strings[2] and the record type
    // as text.
    throw new EventRecordException(
     strings[0],
     new String[] { strings[2], String.valueOf(getType())});
  }
  return null;
 }

 /**
  * Method getTlogValidateExpression
  *
  * @return    a  java.lang.StringBuffer
  *
  */
 public StringBuffer getTlogValidateExpression() {
	 // Built from the field copies, so a slot never set on this instance is appended as "null",
	 // and the four texts run on with nothing between them.
	 StringBuffer sb = new StringBuffer("");
	 sb.append(text1);sb.append("");
	 sb.append(text2);sb.append("");
	 sb.append(text3);sb.append("");
	 sb.append(text4);sb.append("");
	 return sb;
 }


 public void afterParsing() {
 }

 /**
  * toCharArray returns a new array, so the literal itself is untouched; only a one-character input
  * is changed, and longer or empty inputs come back as they are.
  */
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= 0x0073;
  }
  return chars;
 }

 private static String decode(char[] s) {
  int sz = s.length;
  for (int i = 0; i < sz; ++i) {
   int key;
   // The key cycles every five positions: index 7 gives 7 % 5 = 2 and key 33, and index 4 falls to
   // the default key 115. Because XOR undoes itself, running the same keys over the output
   // restores the input.
   switch (i % 5) {
    case 0:
     key = 14;
     break;
    case 1:
     key = 60;
     break;
    case 2:
     key = 33;
     break;
    case 3:
     key = 34;
     break;
    default:
     key = 115;
     break;
   }
   s[i] = ((char) (s[i] ^ key));
  }
  // Interned, so equal decoded strings share one instance.
  return new String(s).intern();
 }

}
