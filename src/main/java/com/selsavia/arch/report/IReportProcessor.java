package com.selsavia.arch.report;

import com.selsavia.arch.exception.RecoverableException;

/**
 * Processes request from client application.
 */
public interface IReportProcessor
{
    /**
     * Issue request to the system and return string that assumed to be the XML.
     * 
     * @param request
     *            request
     * @return response
     * @throws RecoverableException
     *             recoverable exception
     */
    StringBuffer requestReport(ReportRequest request)
        throws RecoverableException;
}
