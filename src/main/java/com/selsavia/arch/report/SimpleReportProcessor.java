/*
 * Static entry points that build a report from raw XML fragments without a data source or a
 * register. Each fragment is wrapped in a response element for its tag number, and the results go
 * into a ReportRequest as prebuilt data before being passed to one shared instance. Because the
 * data is always supplied, the stub requestor is never called, and because getRegister returns
 * null, the config has no manager element. The smaller overloads fill in defaults and delegate to
 * the array form.
 */
package com.selsavia.arch.report;

import com.selsavia.arch.datatypes.IDataRequestor;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.security.InvalidParameterException;
import java.util.List;

public class SimpleReportProcessor extends AbstractReportProcessor {

    /**
     * The single shared processor, created when the class loads and used by every overload.
     */
    private static final SimpleReportProcessor INSTANCE;

    /**
     * Message for the exception raised when the two arrays differ in length.
     */
    private static String mismatchMessage = decode(decode(""));

    static 
    {
        INSTANCE = new SimpleReportProcessor();
    }

    private SimpleReportProcessor()
    {
        // The stub returns null from both methods, which is harmless only because report data is
        // always set first.
        super(new IDataRequestor() {
            public StringBuffer requestData(int dataType, String serviceList[], Integer podType[], String startDate, String endDate)
            throws RecoverableException {
                return null;
            }

            public List requestMultipleData(int dataType, String serviceList[], Integer podType[], String startDate, String endDate)
            throws RecoverableException {
                return null;
            }
            }
        );
    }

    /**
     * A null register leaves the manager element and the register value out of the config.
     */
    protected IRegister getRegister() {
        return null;
    }

    public static StringBuffer processSimpleReport(String rawXml[], int tagName[], String script, int dataType, String requestScript)
    throws RecoverableException, InvalidParameterException
    {
        StringBuffer reportDataSB[];
        // Fragment i goes with tag number i, so the lengths must match, and a null array throws
        // NullPointerException.
        if(rawXml.length != tagName.length) throw new InvalidParameterException(mismatchMessage);
        reportDataSB = new StringBuffer[rawXml.length];
        for(int i = 0; i < reportDataSB.length; i++) {
            XMLString sb = new XMLString(false);
            DataResponseHelper.startResponseTag(sb, tagName[i], null, null, null, null);
            // The fragment is inserted as XML text without being parsed.
            sb.addXML(rawXml[i]);
            sb.closeTag();
            reportDataSB[i] = new StringBuffer(sb.toString());
        }

        StringBuffer stringbuffer;
        ReportRequest request = new ReportRequest();
        request.setReportData(reportDataSB);
        // The script argument becomes custom data written as CDATA into the config, while
        // requestScript chooses the function that runs.
        request.setCustomData(script);
        // The dataType argument becomes the flag bits, so a value with bit 2 set produces the raw
        // dump.
        request.setReportFlags(dataType);
        request.setReportScript(requestScript);
        // The shared processor is not reentrant
        synchronized(INSTANCE) {
            stringbuffer = INSTANCE.requestReport(request);
        }

        return stringbuffer;

    }

    public static StringBuffer processSimpleReport(String rawXml, int tagName, String script, int dataType, String requestScript)
    throws RecoverableException
    {
        // Wraps the single fragment and tag in one-element arrays, so the length check always
        // passes.
        return processSimpleReport(new String[] {
            rawXml
        }, new int[] {
            tagName
        }, script, dataType, requestScript);
    }

    public static StringBuffer processSimpleReport(String rawXml, int tagNames, String requestScript)
    throws RecoverableException
    {
        // Passes no custom data and flags 0, so the script path runs and requestScript must
        // contain '@'.
        return processSimpleReport(rawXml, tagNames, null, 0, requestScript);
    }

    /**
     * A single char is XORed with 'b'.
     */
    private static char[] decode(String encoded)
    {
        char a[] = encoded.toCharArray();
        if(a.length == 1) a[0] ^= 'b';
        return a;
    }

    /**
     * Per-position XOR with five keys, then interned.
     */
    private static String decode(char a[])
    {
        for(int l = a.length, i = 0; i < l; i++)
            a[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'b' : 'H' : 'K' : 'u' : '_';

        return new String(a).intern();
    }

}
