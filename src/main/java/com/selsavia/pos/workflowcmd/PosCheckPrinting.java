package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.command.QueryPrintingJobStatusCommand;

/**
 * Este classe eh responsavel por aguardar ate que um determinado
 * job (impressao) no spooler de impressao seja finalizado com sucesso.
 * Ou seja, aguarda ate que uma impressao seja concluida com sucesso, entao
 * libera o fluxo.
 * <p>
 * Caso haja algum erro, a classe pode reimprimir o job de acordo com a sua
 * configuracao com 'relaunch'.
 */
public class PosCheckPrinting implements IBusinessObject{

	/** Intervalo de verificacao do status da impressao de 0.2 segundos */
	private final static long VERIFICATION_INTERVAL = 200;
	
	// text resource
	private static String[] strings = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))};

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	@Override
	public boolean execute(final String[] params)
			throws RecoverableException {
		/*
		 * Se consistir apenas reimprimir, esta flag sera ligada e tentara
		 * reimprimir o job.
		 */
		boolean relaunchIfNecessary = false;
		String strParam = ((params.length == 0) || strings[4].equalsIgnoreCase(params[0])) ? "true" : null;
		if("true".equalsIgnoreCase(strParam)){
			relaunchIfNecessary = true;
		}
		
		String strJobNumber = params.length > 1 ? params[1] : null;
		String strJobName = params.length > 2 ? params[2] : null;
		String strReportData = params.length > 3 ? params[3] : null;
		
		// pegar o job a ser verificado pelo objeto de controle
		if ((strJobNumber == null) || (strJobNumber.trim().length() == 0)) {
		    strJobNumber = (String)SessionContext.getInstance().remove(strings[3]);
		}

		if ((strJobName == null) || (strJobName.trim().length() == 0)) {
		    strJobName = (String)SessionContext.getInstance().remove(strings[1]);
		}

		if ((strReportData == null) || (strReportData.trim().length() == 0)) {
		    strReportData = (String)SessionContext.getInstance().remove(strings[2]);
		}

		if ((strJobNumber == null) && (strJobName == null) && (strReportData == null)) {
		    return true;
		}

		if(!waitForPrintJob(strJobName,Integer.parseInt(strJobNumber))){			
			if(relaunchIfNecessary){
				return printReport(strReportData);
			}
			return false;
		}

		return true;
	}	
	
	/**
	 * Method responsible for building a PrintCommand for the report data and passing it to the printer.
	 * @param strReportData report data
	 * @return true if job is printed
	 * @throws RecoverableException 
	 */
	private boolean printReport(String strReportData) throws RecoverableException{
			PrintCommand printCommand = new PrintCommand("",new StringBuffer(strReportData),strings[0],PrinterFlowControl.getPreferredPrinterName());
			return BusinessObjectHelper.performReportPrint(strReportData, printCommand, 4);
	}

	/**
	 * Method responsible for waiting (polling) for print job completing.
	 * @param jobName name of the job to validate
	 * @param jobNumber number of the job to validate
	 * @return true in case of successfully completing of printer job.
	 * @throws RecoverableException
	 */
	private boolean waitForPrintJob(String jobName,  int jobNumber) throws MessagingException, RecoverableException{			
		QueryPrintingJobStatusCommand cmdQueryPrintingJobStatus = new QueryPrintingJobStatusCommand(jobNumber, jobName);
		boolean jobStillIsActive = true;
		boolean result = false;
		
		while (jobStillIsActive && cmdQueryPrintingJobStatus.process()){
			switch (cmdQueryPrintingJobStatus.getStatus()){
			case -1:
			case 2: // job failed
				jobStillIsActive = false;
				break;
			case 3: // job succeed
				jobStillIsActive = false;
				result = true;
				break;
			}
			
			if(jobStillIsActive){
				// Waits a bit
				ThreadHandler.sleep(this.getClass(), VERIFICATION_INTERVAL);				
			}			
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	@Override
	public void close() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	@Override
	public String getAuthorization(String command) {
		return BusinessObjectHelper.getAuthorization(this,command);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	@Override
	public int getProperties() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	@Override
	public boolean open() {
		return true;
	}
	
	private static char[] prepare(String s) {
     char[] chars = s.toCharArray();
     if (chars.length==1)chars[0]=(char)((int)chars[0] ^ 105);
     return chars;
   }
		
	// Reverses the XOR encoding of a string literal with a five-value key.
	private static String decode(char[] a) {
     for (int i=0, l=a.length; i<l; i++) {
       switch (i%5) {
         case 0: a[i] = (char)((int)a[i] ^ 116); break;
         case 1: a[i] = (char)((int)a[i] ^ 111); break;
         case 2: a[i] = (char)((int)a[i] ^ 111); break;
         case 3: a[i] = (char)((int)a[i] ^ 107); break;
         default: a[i] = (char)((int)a[i] ^ 105); break;
       }
     }
     return new String(a).intern();
   }
}
