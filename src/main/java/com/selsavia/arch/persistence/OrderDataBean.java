/*
 * Holds one order record (business day, key, major/minor/sequence numbers, booth, status,
 * production status and side, properties, timestamps and a payload) and turns it into a flat byte
 * form and back. getBytes writes the fields in a fixed order with DataOutputStream, and setBytes
 * reads them back in that same order, so the two methods must always change together. primaryKey
 * is set once in the constructor and is left out of the byte form, as is the persisted flag;
 * businessDay is in it, so setBytes overwrites the constructor's value.
 */
package com.selsavia.arch.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderDataBean implements Serializable, FlatFileRegister
{
	/**
	 * The logger's category is the class loaded by name from strings[2]; the first instance
	 * resolves it and stores it in classCache, and later instances reuse it.
	 */
	private transient Log log = LogFactory.getLog((classCache == null ? (classCache = loadClass(strings[2])) : classCache));
	/**
	 * Read and set only within the package; getBytes does not write it, but clone copies it.
	 */
	private boolean persisted = false;
	private String businessDay;
	private String key;
	/**
	 * An unset record has major -1 and minor 0.
	 */
	private int major = -1;
	private int minor = 0;
	private int sequence;
	private int booth;
	private byte[] payload;
	private int status;
	private String properties;
	/**
	 * 0 means not yet set; setCreateTime relies on this.
	 */
	private long createTime = 0;
	private long updateTime = 0;
	private int prodStatus;
	private String productionSide;
	private final String primaryKey;
	static public final String TABLE_NAME = decode(toChars(""));

	/**
	 * Filled lazily by the first OrderDataBean's log initializer.
	 */
	static Class classCache;

	private static String[] strings;

	static {
		// Index 0 is the getBytes failure message, 1 is the setBytes failure prefix, and 2 names
		// the logger class; the block runs before any instance exists, so the log initializer
		// finds the array already filled.
		String[] arrstring = new String[3];
		arrstring[0] = decode(toChars(""));
		arrstring[1] = decode(toChars(""));
		arrstring[2] = decode(toChars(""));
		strings = arrstring;
	}

	/**
	 * Constructor.
	 */
	public OrderDataBean(String primaryKey, String businessDay)
	{
		this.primaryKey = primaryKey;

		this.businessDay = businessDay;
	}

	public String getKey()
	{
		return key;
	}

	public int getMajor()
	{
		return major;
	}

	public void setMajor(int major)
	{
		this.major = major;
	}

	public int getMinor()
	{
		return minor;
	}

	public void setMinor(int minor)
	{
		this.minor = minor;
	}

	public String getBusinessDay()
	{
		return businessDay;
	}

	public int getSequence()
	{
		return sequence;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	boolean isPersited()
	{
		return persisted;
	}

	void setPersisted(boolean persisted)
	{
		this.persisted = persisted;
	}

	public String getProperties()
	{
		return properties;
	}

	public void setProperties(String properties)
	{
		this.properties = properties;
	}

	/**
	 * Builds a new bean instead of calling super.clone, and copies each field by hand; the payload
	 * array is shared, not copied, so changing its bytes affects both beans.
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		OrderDataBean bean = new OrderDataBean(primaryKey, businessDay);
		bean.key = key;
		bean.major = major;
		bean.minor = minor;
		bean.payload = payload;
		bean.persisted = persisted;
		bean.properties = properties;
		bean.sequence = sequence;
		bean.status = status;
		bean.booth = booth;
		bean.createTime = createTime;
		bean.updateTime = updateTime;
		bean.prodStatus = prodStatus;
		bean.productionSide = productionSide;

		return bean;
	}

	/**
	 * On IOException the failure is logged and null is returned instead of bytes.
	 */
	public byte[] getBytes()
	{
		byte bytes[] = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream s = new DataOutputStream(baos);

			s.writeUTF(businessDay);

			s.writeUTF(key);
			s.writeInt(major);
			s.writeInt(minor);
			s.writeInt(sequence);
			s.writeInt(booth);
			s.writeInt(status);
			s.writeInt(prodStatus);
			// Null properties and productionSide are written as empty strings, so after setBytes
			// they come back as "" rather than null.
			s.writeUTF(properties == null ? "" : properties);
			s.writeLong(createTime);
			s.writeLong(updateTime);
			s.writeUTF(productionSide == null ? "" : productionSide);

			// A 3-byte payload is written as the int 3 followed by those 3 bytes; a null payload
			// is written as length 0 plus one extra 0 byte, which setBytes reads back as an empty
			// array.
			s.writeInt(payload == null ? 0 : payload.length);
			s.write(payload == null ? (new byte[] { 0 }) : payload);

			s.flush();

			bytes = baos.toByteArray();
		} catch (IOException e) {
			log.fatal(strings[0], e);
		}

		return bytes;
	}

	public void setBytes(byte bytes[])
	{
		DataInputStream ds = new DataInputStream(new ByteArrayInputStream(bytes));

		try {
			// Reads must follow the exact field order used by getBytes.
			businessDay = ds.readUTF();

			key = ds.readUTF();
			major = ds.readInt();
			minor = ds.readInt();
			sequence = ds.readInt();
			booth = ds.readInt();
			status = ds.readInt();
			prodStatus = ds.readInt();
			properties = ds.readUTF();
			createTime = ds.readLong();
			updateTime = ds.readLong();
			productionSide = ds.readUTF();

			int l = ds.readInt();

			payload = new byte[l];
			ds.read(payload);
		} catch (IOException e) {
			log.fatal(strings[1] + primaryKey, e);

			// Unlike getBytes, a read failure is logged with the primary key appended and then
			// rethrown unchecked.
			throw new RuntimeException(e);
		} finally {
			try {
				ds.close();
			} catch (IOException ioexception) {
			}
		}
	}

	public String getPrimaryKey()
	{
		return primaryKey;
	}

	public int getBooth()
	{
		return booth;
	}

	public void setBooth(int booth)
	{
		this.booth = booth;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	/**
	 * Passing 0 leaves the time open to a later set; clone and setBytes assign the field directly
	 * and skip this check.
	 */
	public void setCreateTime(long createTime)
	{
		// The create time can only be set once
		if (this.createTime == 0) {
			this.createTime = createTime;
		}
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public int getProdStatus()
	{
		return prodStatus;
	}

	public void setProdStatus(int prodStatus)
	{
		this.prodStatus = prodStatus;
	}

	public String getTableName()
	{
		return TABLE_NAME;
	}

	public void setProductionSide(String productionSide)
	{
		this.productionSide = productionSide;
	}

	public String getProductionSide()
	{
		return productionSide;
	}
	
	/**
	 * A missing class becomes NoClassDefFoundError, so the failure surfaces as an Error while the
	 * logger is being set up.
	 */
	static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String string)
	{
		char[] cs = string.toCharArray();

		if (cs.length == 1) {
			cs[0] ^= 7;
		}
		return cs;
	}

	/**
	 * XORs each char with one of five values chosen by its index modulo 5, changing the array in
	 * place, and interns the result.
	 */
	private static String decode(char[] cs)
	{
		int l = cs.length;

		for (int i = 0; i < l; i++) {
			switch(i % 5) {
			case 4: cs[i] ^= 7; break;
			case 2: cs[i] ^= 74; break;
			case 3: cs[i] ^= 11; break;
			case 1: cs[i] ^= 36; break;
			case 0: cs[i] ^= 65; break;
		}
		}
		return new String(cs).intern();
	}
}
