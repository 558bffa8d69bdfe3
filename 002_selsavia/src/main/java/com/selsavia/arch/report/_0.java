package com.selsavia.arch.report;

import com.selsavia.arch.datatypes.IDataRequestor;

/**
 * The name the POS and WAY report processors extend ({@code PosReportProcessor}, {@code WayReportProcessor}):
 * the {@link AbstractReportProcessor} itself; callers may point at that class directly.
 */
public abstract class _0 extends AbstractReportProcessor {

    public _0(IDataRequestor dataRequestor) {
        super(dataRequestor);
    }
}
