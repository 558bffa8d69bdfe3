/*
 * Provides the single POS report processor, binding AbstractReportProcessor to the POS data
 * requestor and to the register that SystemHelper returns.
 */
package com.selsavia.pos.core.report;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.report.AbstractReportProcessor;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.PosDataRequestor;

public class PosReportProcessor extends AbstractReportProcessor {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static PosReportProcessor instance = new PosReportProcessor();
	
	public static boolean enabled;
	
	private PosReportProcessor() {
		super(PosDataRequestor.getInstance());
	}

	protected IRegister getRegister() {
		return SystemHelper.getRegister();
	}

	public static PosReportProcessor getInstance() {
		return instance;
	}
}
