/*
 * Writes one IO object to a file with Java serialization and reads it back, printing progress
 * along the way. ObjectOutputStream and ObjectInputStream find the private writeObject and
 * readObject hooks. readObject also registers the object for validateObject, which rejects a
 * restored object whose name is null. write must run before read, because read opens the file that
 * write created. A nonzero flag raises the shared counter in the constructor, and a nonzero
 * counter after the round trip sets flag to one more than its starting value.
 */
package com.selsavia.pos.tests.persistence;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;


public class IO implements java.io.Serializable, java.io.ObjectInputValidation{
	/**
	 * name, acme2 and acme are non-transient, so all three are written; the static flag and
	 * messages are not part of the stream.
	 */
	private String name;
	private String acme2;
	
	private String acme; public static int flag;
	private static String[] messages = { decode(toChars("")), 
			decode(toChars("")), 
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	public String getAcme() {
		return acme;
	}
	public String getName() {
		return name;
	}
	
	public IO(String name){
		int stop=IO.flag;
		acme2=messages[11];
		acme=messages[11];
		this.name=name;
		if(stop!=0){ 
			int i=com.selsavia.arch.exception.RecoverableException.counter;
			i++;
			com.selsavia.arch.exception.RecoverableException.counter=i;
		}
	}
	private void readObject( java.io.ObjectInputStream in )
	throws java.io.OptionalDataException, ClassNotFoundException, java.io.IOException
	{
		System.out.println(messages[15]);
		// Registration happens before defaultReadObject; the callback runs only after the whole
		// object graph is read, so name is already restored when it runs.
		in.registerValidation( this, 0 ); // set this object to be the one that gets validated
		in.defaultReadObject();
	}

	private void writeObject( java.io.ObjectOutputStream out )
	throws java.io.IOException 
	{
		System.out.println(messages[10]);
		out.defaultWriteObject();
	}

	public void validateObject()
	throws java.io.InvalidObjectException
	{
		System.out.println(messages[14]);
		if (name == null){
			// This exception surfaces from in.readObject() in read, where it is caught.
			throw new java.io.InvalidObjectException(messages[13]);		
		}

	}
	
	public static void main(String[] args) throws IOException, ClassNotFoundException{
		int stop=IO.flag;
		String filename=messages[12];
		write(filename);
		read(filename);
		if(com.selsavia.arch.exception.RecoverableException.counter!=0){stop++;flag=(stop);}
	}
	
	private static void read(String filename) throws IOException, ClassNotFoundException{
		System.out.println(messages[9] + filename + messages[3]);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename));
		try{
			IO o = (IO)in.readObject();
			System.out.println(messages[5] + o.getName() + messages[7] + o.acme2);
			System.out.println(messages[8] + filename + messages[4]);
		}
		catch(InvalidObjectException e){
			System.out.println(messages[6]);
		}
	}
	
	private static void write(String filename) throws FileNotFoundException, IOException{
		System.out.println(messages[2] + filename + messages[3]);
		IO i = new IO(messages[1]);
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(filename));
		// Triggers the private writeObject hook above, which writes the three string fields.
		o.writeObject(i);
		o.flush();
		o.close();
		System.out.println(messages[0] + filename + messages[3]);
	}
	private static char[] toChars(String s){
		char[] data = s.toCharArray();
		int c=0;
		if(data.length==1){
			(data)[c]^=4;
		}
		return data;
	}
	private static String decode(char[] data){
		int c=0;
		int l = data.length;


		while(l>c){
			(data)[c]^=(((c%5==0))?87:
				((c%5==1))?4:
					((c%5==2))?30:
						((c%5==3))?77:
							4
			);
			c++;
		}
		return new String(data).intern();
	}
}
