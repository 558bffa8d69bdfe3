/*
 * Defines three-letter service group codes and sorts them into two lists, one of default services
 * and one of special services.
 */
package com.selsavia.arch.datatypes;

/**
 * This is the interface to describe different kind of services that exists to
 * the Application
 */
public interface IServiceCode {
	/**
	 * Each constant's value is its own three-letter suffix, so the string alone identifies the
	 * group.
	 */
	public final static String GROUP_RPR = "RPR";
	public final static String GROUP_FPR = "FPR";
	public final static String GROUP_GPR = "GPR";
	public final static String GROUP_KVS = "KVS";
	public final static String GROUP_QUE = "QUE";
	public final static String GROUP_PST = "PST";
	public final static String GROUP_MSR = "MSR";
	public final static String GROUP_SEC = "SEC";
	public final static String GROUP_COD = "COD";
	public final static String GROUP_EFT = "EFT";
	public final static String GROUP_WAY = "WAY";
	public final static String GROUP_RFM = "RFM";
	public final static String GROUP_POS = "POS";
	public final static String GROUP_STO = "STO";

	public final static String GROUP_MFY = "MFY";
	public final static String GROUP_CSO = "CSO";
	public final static String GROUP_PLS = "PLS";
	public final static String GROUP_HOT = "HOT";
	public final static String GROUP_COC = "COC";
	public final static String GROUP_FOE = "FOE";
	public final static String GROUP_ABS = "ABS";
	public final static String GROUP_WEB = "WEB";
	public final static String GROUP_RPS = "RPS";


	/**
	 * Fourteen codes, GROUP_RPR through GROUP_STO in declaration order; the reference is final,
	 * but any caller can still reassign its elements.
	 */
	public static String[] DEFAULT_SERVICES = { GROUP_RPR, GROUP_FPR, GROUP_GPR, GROUP_KVS, GROUP_QUE, GROUP_PST, GROUP_MSR, GROUP_SEC, GROUP_COD, GROUP_EFT,
			GROUP_WAY, GROUP_RFM, GROUP_POS, GROUP_STO };

	/**
	 * Eight codes, GROUP_MFY through GROUP_WEB; no code appears in both lists.
	 */
	public static String[] SPECIAL_SERVICES = { GROUP_MFY, GROUP_CSO, GROUP_PLS, GROUP_HOT, GROUP_COC, GROUP_FOE, GROUP_ABS, GROUP_WEB };
}
