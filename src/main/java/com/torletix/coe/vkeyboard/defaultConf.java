/*
 * Fills caller-supplied arrays with the built-in keyboard layout and window settings, writing into
 * existing elements rather than creating them. setKeyboard names 60 key slots and gives each key a
 * pair of strings, while setDefault writes 40 setting names and then their values by position.
 * Both change the array passed in and return that same array, so every element, and each
 * confPair's key, must already exist. A shorter array or a null element throws an exception part
 * way through, leaving the earlier slots filled.
 */
package com.torletix.coe.vkeyboard;

public class defaultConf {
	/**
	 * Expects at least 60 elements arranged as five rows of twelve. Slot names are B, a two-digit
	 * row, a two-digit column, then char, so index = (row-1)*12 + (column-1); for example, index
	 * 25 is row 3, column 2, giving B0302char.
	 */
	public static confPair[] setKeyboard(confPair[] myKeyboard){
		myKeyboard[0].name="B0101char";
		myKeyboard[1].name="B0102char";
		myKeyboard[2].name="B0103char";
		myKeyboard[3].name="B0104char";
		myKeyboard[4].name="B0105char";
		myKeyboard[5].name="B0106char";
		myKeyboard[6].name="B0107char";
		myKeyboard[7].name="B0108char";
		myKeyboard[8].name="B0109char";
		myKeyboard[9].name="B0110char";
		myKeyboard[10].name="B0111char";
		myKeyboard[11].name="B0112char";
		myKeyboard[12].name="B0201char";
		myKeyboard[13].name="B0202char";
		myKeyboard[14].name="B0203char";
		myKeyboard[15].name="B0204char";
		myKeyboard[16].name="B0205char";
		myKeyboard[17].name="B0206char";
		myKeyboard[18].name="B0207char";
		myKeyboard[19].name="B0208char";
		myKeyboard[20].name="B0209char";
		myKeyboard[21].name="B0210char";
		myKeyboard[22].name="B0211char";
		myKeyboard[23].name="B0212char";
		myKeyboard[24].name="B0301char";
		myKeyboard[25].name="B0302char";
		myKeyboard[26].name="B0303char";
		myKeyboard[27].name="B0304char";
		myKeyboard[28].name="B0305char";
		myKeyboard[29].name="B0306char";
		myKeyboard[30].name="B0307char";
		myKeyboard[31].name="B0308char";
		myKeyboard[32].name="B0309char";
		myKeyboard[33].name="B0310char";
		myKeyboard[34].name="B0311char";
		myKeyboard[35].name="B0312char";
		myKeyboard[36].name="B0401char";
		myKeyboard[37].name="B0402char";
		myKeyboard[38].name="B0403char";
		myKeyboard[39].name="B0404char";
		myKeyboard[40].name="B0405char";
		myKeyboard[41].name="B0406char";
		myKeyboard[42].name="B0407char";
		myKeyboard[43].name="B0408char";
		myKeyboard[44].name="B0409char";
		myKeyboard[45].name="B0410char";
		myKeyboard[46].name="B0411char";
		myKeyboard[47].name="B0412char";
		myKeyboard[48].name="B0501char";
		myKeyboard[49].name="B0502char";
		myKeyboard[50].name="B0503char";
		myKeyboard[51].name="B0504char";
		myKeyboard[52].name="B0505char";
		myKeyboard[53].name="B0506char";
		myKeyboard[54].name="B0507char";
		myKeyboard[55].name="B0508char";
		myKeyboard[56].name="B0509char";
		myKeyboard[57].name="B0510char";
		myKeyboard[58].name="B0511char";
		myKeyboard[59].name="B0512char";
		
		
		
		
		// First Line
		myKeyboard[0].key.setKeys("~","`");
		// Each call stores its first string in the key's lower-case field and its second in the
		// upper-case field, so index 1 gets "!" as lower case and "1" as upper case; the same
		// order runs through every row below.
		myKeyboard[1].key.setKeys("!","1");
		myKeyboard[2].key.setKeys("@","2");
		myKeyboard[3].key.setKeys("#","3");
		myKeyboard[4].key.setKeys("$","4");
		myKeyboard[5].key.setKeys("%","5");
		myKeyboard[6].key.setKeys("^","6");
		myKeyboard[7].key.setKeys("&","7");
		myKeyboard[8].key.setKeys("*","8");
		myKeyboard[9].key.setKeys("(","9");
		myKeyboard[10].key.setKeys(")","0");
		// Both strings are equal, so this key yields the same text whichever case is read.
		myKeyboard[11].key.setKeys("DEL","DEL");
		// Second Line
		myKeyboard[12].key.setKeys("_","-");
		myKeyboard[13].key.setKeys("+","=");
		myKeyboard[14].key.setKeys("Q","q");
		myKeyboard[15].key.setKeys("W","w");
		myKeyboard[16].key.setKeys("E","e");
		myKeyboard[17].key.setKeys("R","r");
		myKeyboard[18].key.setKeys("T","t");
		myKeyboard[19].key.setKeys("Y","y");
		myKeyboard[20].key.setKeys("U","u");
		myKeyboard[21].key.setKeys("I","i");
		myKeyboard[22].key.setKeys("O","o");
		myKeyboard[23].key.setKeys("P","p");
		// Third Line
		myKeyboard[24].key.setKeys("{","[");
		myKeyboard[25].key.setKeys("}","]");
		myKeyboard[26].key.setKeys("A","a");
		myKeyboard[27].key.setKeys("S","s");
		myKeyboard[28].key.setKeys("D","d");
		myKeyboard[29].key.setKeys("F","f");
		myKeyboard[30].key.setKeys("G","g");
		myKeyboard[31].key.setKeys("H","h");
		myKeyboard[32].key.setKeys("J","j");
		myKeyboard[33].key.setKeys("K","k");
		myKeyboard[34].key.setKeys("L","l");
		myKeyboard[35].key.setKeys("|","\\");
		// Fourth Line
		myKeyboard[36].key.setKeys(":",";");
		myKeyboard[37].key.setKeys("\"","\'");
		myKeyboard[38].key.setKeys("Z","z");
		myKeyboard[39].key.setKeys("X","x");
		myKeyboard[40].key.setKeys("C","c");
		myKeyboard[41].key.setKeys("V","v");
		myKeyboard[42].key.setKeys("B","b");
		myKeyboard[43].key.setKeys("N","n");
		myKeyboard[44].key.setKeys("M","m");
		myKeyboard[45].key.setKeys("<",",");
		myKeyboard[46].key.setKeys(">",".");
		myKeyboard[47].key.setKeys("?","/");
		
		// Fifth Line
		myKeyboard[48].key.setKeys("res1","res1");
		myKeyboard[49].key.setKeys("res2","res2");
		myKeyboard[50].key.setKeys("res3","res3");
		myKeyboard[51].key.setKeys("res4","res4");
		myKeyboard[52].key.setKeys("res5","res5");
		myKeyboard[53].key.setKeys("res6","res6");
		myKeyboard[54].key.setKeys("res7","res7");
		myKeyboard[55].key.setKeys("res8","res8");
		myKeyboard[56].key.setKeys("res9","res9");
		myKeyboard[57].key.setKeys("res10","res10");
		myKeyboard[58].key.setKeys("res11","res11");
		myKeyboard[59].key.setKeys("res12","res12");
		
		return myKeyboard;
		
	}
	
	/**
	 * Expects at least 40 elements. The running index i gives each setting a fixed position, and
	 * the n-th name written here pairs with the n-th value written below. Adding, removing or
	 * reordering a name without the same change to the values shifts every later pairing.
	 */
	public static confWin[] setDefault(confWin[] myConf){
		int i=0;
		myConf[i++].name="ButtonLineOffset";
		myConf[i++].name="ButtonLine1";
		myConf[i++].name="ButtonLine2";
		myConf[i++].name="ButtonLine3";
		myConf[i++].name="ButtonLine4";
		myConf[i++].name="ButtonLine5";
		myConf[i++].name="ButtonLine6";
		myConf[i++].name="WindowSizeX";
		myConf[i++].name="WindowSizeY";
		myConf[i++].name="ButtonSizeX";
		myConf[i++].name="ButtonSizeY";
		myConf[i++].name="Button01Start";
		myConf[i++].name="Button02Start";
		myConf[i++].name="Button03Start";
		myConf[i++].name="Button04Start";
		myConf[i++].name="Button05Start";
		myConf[i++].name="Button06Start";
		myConf[i++].name="Button07Start";
		myConf[i++].name="Button08Start";
		myConf[i++].name="Button09Start";
		myConf[i++].name="Button10Start";
		myConf[i++].name="Button11Start";
		myConf[i++].name="Button12Start";
		myConf[i++].name="SpaceButtonStart";
		myConf[i++].name="SpaceButtonSizeX";
		myConf[i++].name="SpaceButtonSizeY";
		myConf[i++].name="CapsLockButtonStart";
		myConf[i++].name="CapsLockButtonSizeX";
		myConf[i++].name="CapsLockButtonSizeY";
		myConf[i++].name="ButtonLineTO";
		myConf[i++].name="TOButtonStart";
		myConf[i++].name="TOButtonSizeX";
		myConf[i++].name="TOButtonSizeY";
		myConf[i++].name="ClearButtonStart";
		myConf[i++].name="ClearButtonSizeX";
		myConf[i++].name="ClearButtonSizeY";
		myConf[i++].name="EnterButtonStart";
		myConf[i++].name="EnterButtonSizeX";
		myConf[i++].name="EnterButtonSizeY";
		myConf[i++].name="DefaultTextOrientation";
		
		// Resetting i restarts at element 0 so values land on the same slots as their names;
		// without it the writes would run past the 40 named elements.
		i=0;
		myConf[i++].value="0";
		// The six row positions rise by 33 each: 70, 103, 136, 169, 202, 235.
		myConf[i++].value="70";
		myConf[i++].value="103";
		myConf[i++].value="136";
		myConf[i++].value="169";
		myConf[i++].value="202";
		myConf[i++].value="235";
		myConf[i++].value="640";
		myConf[i++].value="240";
		myConf[i++].value="48";
		myConf[i++].value="30";
		// Column starts rise by 50 from 15 to 565, which is 2 more than ButtonSizeX of 48; 565 +
		// 48 = 613 stays below WindowSizeX of 640.
		myConf[i++].value="15";
		myConf[i++].value="65";
		myConf[i++].value="115";
		myConf[i++].value="165";
		myConf[i++].value="215";
		myConf[i++].value="265";
		myConf[i++].value="315";
		myConf[i++].value="365";
		myConf[i++].value="415";
		myConf[i++].value="465";
		myConf[i++].value="515";
		myConf[i++].value="565";
		myConf[i++].value="66";
		myConf[i++].value="347";
		myConf[i++].value="30";
		myConf[i++].value="15";
		myConf[i++].value="48";
		myConf[i++].value="30";
		myConf[i++].value="25";
		myConf[i++].value="600";
		myConf[i++].value="20";
		myConf[i++].value="26";
		myConf[i++].value="415";
		myConf[i++].value="98";
		myConf[i++].value="30";
		myConf[i++].value="515";
		myConf[i++].value="98";
		myConf[i++].value="30";
		// Every value is stored as a string; this last one is text, while all the earlier ones are
		// digit strings that need parsing to be used as numbers.
		myConf[i++].value="LEFT_TO_RIGHT";
		
		// Returns the same array it was given, now holding all 40 name and value pairs.
		return myConf;
	}
	
	
}
