/*
 * A mutable holder for the parameters of one report: a data-type code, optional prebuilt data
 * buffers, a service list and pod types, date and time, the script as name@function, flag bits and
 * custom data. AbstractReportProcessor reads these fields to choose where the data comes from and
 * how the report is formatted. toString renders the fields as XML, and that text heads the dump
 * written when the script is bypassed.
 */
package com.selsavia.arch.report;

import com.selsavia.arch.util.xml.XMLString;

import java.util.Arrays;

public class ReportRequest {
    /**
     * Sent to the data requestor and written into the config block.
     */
    private int dataTypes;
    /**
     * When non-null, replaces fetching through the data requestor.
     */
    private StringBuffer mReportData[];
    private String serviceList[];
    private Integer podType[];
    private String date;
    private String time;
    /**
     * Must contain '@' when the script path is taken.
     */
    private String reportScript;
    /**
     * Bit value 2 selects the raw dump instead of the script.
     */
    private int reportFlags;
    private String customData;
    private static String strings[];

    static
    {
        // Tag names and a placeholder, looked up by fixed index in toString.
        strings = (new String[] {
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))
        });
    }

    public ReportRequest()
    {
    }

    public String getCustomData()
    {
        return customData;
    }

    public void setCustomData(String customData)
    {
        this.customData = customData;
    }

    public int getDataTypes()
    {
        return dataTypes;
    }

    public void setDataTypes(int dataTypes)
    {
        this.dataTypes = dataTypes;
    }

    public Integer[] getPodType()
    {
        return podType;
    }

    public void setPodType(Integer podType[])
    {
        this.podType = podType;
    }

    public String[] getServiceList()
    {
        return serviceList;
    }

    public void setServiceList(String serviceList[])
    {
        this.serviceList = serviceList;
    }

    public int getReportFlags()
    {
        return reportFlags;
    }

    public void setReportFlags(int reportFlags)
    {
        this.reportFlags = reportFlags;
    }

    public String getReportScript()
    {
        return reportScript;
    }

    public void setReportScript(String reportScript)
    {
        this.reportScript = reportScript;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public StringBuffer[] getReportData()
    {
        return mReportData;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array show up in the
     * report.
     */
    public void setReportData(StringBuffer[] reportData)
    {
        mReportData = reportData;
    }

    public String toString()
    {
        XMLString sb = new XMLString(false);
        sb.addTagDontClose(strings[6]);
        sb.addTag(strings[8], dataTypes);
        // A null service list is written as the placeholder at index 1, while a null pod type list
        // is written as an empty value.
        sb.addTag(strings[3], serviceList != null ? Arrays.asList(serviceList).toString() : strings[1]);
        // Appending the list and converting to String gives its bracketed list text.
        sb.addTag(strings[9], podType != null ? (new StringBuffer()).append(Arrays.asList(podType)).append("").toString() : "");
        // Date, time, custom data and script are passed to addTag as they are, null included.
        sb.addTag(strings[2], date);
        sb.addTag(strings[4], time);
        // The prebuilt report data is not written here.
        sb.addTag(strings[0], reportFlags);
        sb.addTag(strings[5], customData);
        sb.addTag(strings[7], reportScript);
        sb.closeTag();
        return sb.toString();
    }

    /**
     * A single char is XORed with 'a'.
     */
    private static char[] decode(String encoded)
    {
        char a[] = encoded.toCharArray();
        if(a.length == 1) a[0] ^= 'a';
        return a;
    }

    /**
     * Per-position XOR with five keys, then interned.
     */
    private static String decode(char a[])
    {
        for(int l = a.length, i = 0; i < l; i++)
            a[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'a' : '\031' : 'z' : 'f' : 'k';

        return new String(a).intern();
    }
}
