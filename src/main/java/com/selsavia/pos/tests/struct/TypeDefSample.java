/*
 * Builds three TypeDefVO records of name and age and prints one line per record, names coming from
 * a table decode fills at class load. TypeDefVO.flag and RecoverableException.counter feed each
 * other. A nonzero flag makes each constructor bump the counter and stops printing after one
 * record. After printing, main raises the flag if the counter is nonzero.
 */
package com.selsavia.pos.tests.struct;

import com.selsavia.arch.exception.RecoverableException;

public class TypeDefSample {
	public static class TypeDefVO {
		public static int flag;
		public String name;
		public int age;

		public TypeDefVO(String name, int age) {
			int i = flag;
			// These defaults are overwritten by the next two assignments.
			this.name = null;
			this.age = -1;
			this.name = name;
			this.age = age;
			// Adds one to the counter for each record built while flag was nonzero on entry.
			if (i != 0) {
				RecoverableException.counter++;
			}
		}
	}

	private static String strings[] = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	public static void main(String args[]) {
		int i = TypeDefVO.flag;
		(new TypeDefSample()).printPeople();
		if (RecoverableException.counter != 0) {
			i++;
			// The flag becomes its entry value plus one, e.g. 0 becomes 1.
			TypeDefVO.flag = i;
		}
	}

	private void printPeople() {
		// Ages 30, 35 and 40 use names strings[1], strings[2] and strings[3].
		TypeDefVO persons[] = {
				new TypeDefVO(strings[1],
						30),
				new TypeDefVO(strings[2],
						35),
				new TypeDefVO(strings[3],
						40) };
		for (int i = 0; i < persons.length; i++) {
			// Each line is the name, strings[0], the age, then strings[4].
			System.out.println((new StringBuffer()).append(persons[i].name)
					.append(strings[0]).append(persons[i].age).append(
							strings[4]).toString());
			// With a nonzero flag only the first record is printed.
			if (TypeDefVO.flag != 0) {
				break;
			}
		}
	}

	private static char[] toChars(String s) {
		char ca[] = s.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char) (ca[0] ^ 24);
		}
		return ca;
	}

	// XORs each char with a repeating five-char key
	private static String decode(char[] ca) {
		int i = 0;
		for (int j = ca.length; i < j; i++) {
			char mask[] = { '+', 'u', '\030', '!', '\030' };
			ca[i] = (char) (ca[i] ^ mask[i % mask.length]);
		}
		return new String(ca).intern();
	}
}
