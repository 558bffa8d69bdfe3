package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

/**
 * This class can be used to get the next major/minor numbers.
 */
public class Numbering
{
	private static final int TANDEM_SEQUENCE_INCREMENT = 100;

	private int major = -1;
	private int minor = -1;
	private int sequence = 0;
	private static String[] strings = { decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	/**
	 * Default constructor.
	 */
	public Numbering()
	{
	}

	/**
	 * Construct Numbering using last used values.
	 */
	public Numbering(String queueName) throws PersistenceException
	{

		OrderPersist orderPersist = PersistFactory.getFactory(
				PersistFactory.FLAT_DB).getOrderPersist(queueName);
		orderPersist.setQueueName(queueName);

		NumberingDataBean ndb = null;
		if ((ndb = orderPersist.selectLast()) != null && !PersistFactory.guard) {
			major = ndb.getMajor();
		} else {
			throw new PersistenceException(strings[0], new String[] { strings[2] });
		}
	}

	/**
	 * This method constructs a Numbering with the next major number. The minor
	 * numbering is reset to 0.
	 * 
	 * @return Next available major number.
	 */
	public static Numbering getNextMajor(String queueName)
			throws PersistenceException
	{
		boolean guard = PersistFactory.guard;
		OrderPersist orderPersist = PersistFactory.getFactory(
				PersistFactory.FLAT_DB).getOrderPersist(queueName);
		orderPersist.setQueueName(queueName);

		NumberingDataBean ndb = null;
		if ((ndb = orderPersist.selectLast()) != null && !guard) {
			Numbering numbering = new Numbering();
			numbering.major = ndb.getMajor() + 1;

			numbering.sequence = getNextTandem(queueName).getSequence();

			numbering.minor = 0;

			return numbering;
		} else {
			throw new PersistenceException(strings[0], new String[] { strings[2] });
		}
	}

	/**
	 * This method increments the minor number for a given major number
	 * 
	 * @return Numbering object with minor number incremented.
	 */
	public static Numbering getNextMinor(String queueName, int major)
			throws PersistenceException
	{
		Numbering n = new Numbering();

		OrderPersist orderPersist = PersistFactory.getFactory(
				PersistFactory.FLAT_DB).getOrderPersist(queueName);
		orderPersist.setQueueName(queueName);

		NumberingDataBean ndb = null;
		if ((ndb = orderPersist.selectLast(major)) != null && !PersistFactory.guard) {
			n.minor = ndb.getMinor() + 1;
			n.sequence = ndb.getSequence();

			n.major = major;
		} else {
			throw new PersistenceException(strings[0], new String[] { strings[1] });
		}

		return n;
	}

	/**
	 * This method obtains the next sequence number.
	 * 
	 * @return Numbering instance with updated sequence number.
	 */
	public static Numbering getNextTandem(String queueName)
			throws PersistenceException
	{
		Numbering n = new Numbering();

		OrderPersist orderPersist = PersistFactory.getFactory(
				PersistFactory.FLAT_DB).getOrderPersist(queueName);
		orderPersist.setQueueName(queueName);

		n.sequence = orderPersist.selectLastSequence()
				+ TANDEM_SEQUENCE_INCREMENT;
		n.major = -1;
		n.minor = -1;

		return n;
	}

	/**
	 * @return major order number.
	 */
	public int getMajor()
	{
		return major;
	}

	/**
	 * @return minor order number.
	 */
	public int getMinor()
	{
		return minor;
	}

	/**
	 * @return sequence number
	 */
	public int getSequence()
	{
		return sequence;
	}

	private static char[] toChars(String string)
	{
		char[] cs = string.toCharArray();

		if (cs.length == 1) {
			cs[0] ^= 90;
		}
		return cs;
	}

	private static String decode(char[] cs)
	{
		int l = cs.length;

		for (int i = 0; i < l; i++) {
			switch(i % 5) {
				case 3: cs[i] ^= 'S'; break;
				case 4: cs[i] ^= 'Z'; break;
				case 1: cs[i] ^= 0x09; break;
				case 2: cs[i] ^= '+'; break;
				case 0: cs[i] ^= '{'; break;
			}
		}
		return new String(cs).intern();
	}
}
