package com.selsavia.arch.datatypes;

/**
 * Report Flags.
 * 
 */
public interface IReportFlags {
    /** Flag to indicate that the report is consolidated */
    public static final int RPT_FLAG_CONSOLIDATED = 0x01;

    /** Flag to indicate that the report do not need a password */
    public static final int RPT_FLAG_NOSCRIPT = 0x02;

    /** Flag to indicate that no preview will be shown */
    public static final int RPT_FLAG_NOPREVIEW = 0x04;

    /** Flag to indicate that the period is selected by days */
    public static final int RPT_FLAG_DATE = 0x08;

    /** Flag to indicate that the period is selected by hours */
    public static final int RPT_FLAG_TIME = 0x10;

    /** Flag to indicate that a shift from the register cannot be closed */
    public static final int RPT_FLAG_NEED_OPENED = 0x20;

    /**
     * Flag to indicate that an operator from the register must be logged in order to execute it.
     */
    public static final int RPT_FLAG_NEED_LOGGED = 0x40;

    /** Flag to indicate that the report should be saved in the manager */
    public static final int RPT_FLAG_SAVE = 0x80;

    /** Flag to indicate that the report data should be saved in the manager */
    public static final int RPT_FLAG_SAVEDATA = 0x100;

    /** Flag to indicate that the report is mandatory at the end of day */
    public static final int RPT_FLAG_MANDATORY = 0x200;

    /**
     * Report flags are single bits combined with OR. NOPRINT is bit 10, so a report can carry it
     * together with any other flag.
     */
    public static final int RPT_FLAG_NOPRINT = 0x400;

    public static final int RPT_FLAG_ASYNC = 0x800;

    /**
     * FLAGS_STR and FLAGS are parallel arrays of 13 entries in bit order. SESSION_DATE (0x1000)
     * sits at index 12 in both. A new flag needs an entry in each array at the same index.
     */
    public static final int RPT_FLAG_SESSION_DATE = 0x1000;

    /** Array containing the flags names */
    public static final String[] FLAGS_STR = { "CONSOLIDATED", "NOSCRIPT", "NOPREVIEW", "DATE", "TIME", "NEED_OPENED", "NEED_LOGGED", "SAVE", "SAVEDATA",
            "MANDATORY", "NOPRINT", "ASYNC", "SESSION_DATE" };

    /** Array containing the flags values */
    public static final int[] FLAGS = { RPT_FLAG_CONSOLIDATED, RPT_FLAG_NOSCRIPT, RPT_FLAG_NOPREVIEW, RPT_FLAG_DATE, RPT_FLAG_TIME, RPT_FLAG_NEED_OPENED,
            RPT_FLAG_NEED_LOGGED, RPT_FLAG_SAVE, RPT_FLAG_SAVEDATA, RPT_FLAG_MANDATORY, RPT_FLAG_NOPRINT, RPT_FLAG_ASYNC, RPT_FLAG_SESSION_DATE };
}
