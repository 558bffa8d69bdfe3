/*
 * Builds a report for one ReportRequest in three steps: an XML config block from the store
 * profile, the register and the request fields; the data buffers, taken from the request or
 * fetched through the data requestor; then the formatted output. The output comes either from a
 * named script function or from a plain dump of request, config and data followed by a checksum.
 * requestReport holds the instance lock for the whole sequence, so one instance builds one report
 * at a time. Subclasses supply the register, which may be null, and all tag names and messages
 * come from a static table filled when the class loads.
 */
package com.selsavia.arch.report;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreDetails;
import com.selsavia.arch.config.wrappers.StoreProfile;
import com.selsavia.arch.datatypes.IDataRequestor;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.crew.CrewMember;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractReportProcessor
implements IReportProcessor, IRegisterDataTypes
{

    /**
     * Set in the static block after the strings table, so it is ready before any instance logs.
     */
    private static final Log LOG;
    private final IDataRequestor dataRequestor;
    /**
     * Cached Class object, filled on first use by classForName in the static initializer.
     */
    static Class abstractReportProcessorClass;
    /**
     * Text constants looked up by fixed index: 1 separates the dump sections, 0 goes before the
     * checksum, and 23 to 26 serve the script call, so reordering entries changes the output.
     */
    private static String strings[];

    static 
    {
        // Each entry passes through both decode overloads: the String form gives a char array and
        // the char form XORs it and interns the result.
        strings = (new String[] {
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
            decode(decode("")), decode(decode(""))
        });
        // If the class lookup fails, classForName throws NoClassDefFoundError and initialization
        // of this class fails.
        LOG = LogFactory.getLog(abstractReportProcessorClass == null ? (abstractReportProcessorClass = classForName(decode(decode("")))) : abstractReportProcessorClass);
    }

    /**
     * The requestor is used only by buildReportData, and only when the request carries no data of
     * its own.
     */
    public AbstractReportProcessor(IDataRequestor dataRequestor)
    {
        this.dataRequestor = dataRequestor;
    }

    /**
     * Config is built first, then data, then the format step, and any exception from one step
     * stops the ones after it.
     */
    public synchronized StringBuffer requestReport(ReportRequest request)
    throws RecoverableException
    {
        StringBuffer config;
        StringBuffer reportData[];
        StringBuffer stringbuffer1;
        config = getReportConfig(request);
        reportData = buildReportData(request);
        stringbuffer1 = formatReport(request, config, reportData);
        return stringbuffer1;
    }

    // Flag 2 bypasses the report script and dumps the raw data with a checksum
    protected StringBuffer formatReport(ReportRequest request, StringBuffer config, StringBuffer reportData[])
    throws ScriptException
    {
        // Only bit value 2 is tested: flags 3 gives 3 & 2 = 2 and so the dump path, while flags 1
        // gives 0 and so the script path.
        if((request.getReportFlags() & 2) == 0)
            return callReportScript(request, config, reportData);
        else
            return buildNoScriptReport(request, config, reportData);
    }

    protected StringBuffer buildNoScriptReport(ReportRequest request, StringBuffer config, StringBuffer reportData[])
    {
        // 1024 is only the starting capacity, and the buffer grows as sections are added.
        StringBuffer reportSB = new StringBuffer(1024);
        // Appends the request's toString output, which is its XML form, as the first section.
        reportSB.append(request);
        reportSB.append(strings[1]);
        reportSB.append(config);
        reportSB.append(strings[1]);
        // Each data buffer is followed by the separator, so N buffers add N separators, and a null
        // element is written as the text null.
        for(int i = 0; i < reportData.length; i++)
        {
            reportSB.append(reportData[i]);
            reportSB.append(strings[1]);
        }

        // The checksum covers everything appended so far, but not the trailer added next.
        long checkresult = checksum(reportSB);
        // The sum is written in octal: a checksum of 37 appears as 45.
        reportSB.append((new StringBuffer()).append(strings[0]).append(Long.toOctalString(checkresult)).toString());
        return reportSB;
    }

    // Sum of all character codes, multiplied by 37
    private long checksum(StringBuffer report)
    {
        // Example: the text AB gives 65 + 66 = 131, and 131 * 37 = 4847; an overflowing product
        // wraps as long arithmetic does.
        char data[] = report.toString().toCharArray();
        long result = 0L;
        for(int i = 0; i < data.length; i++)
            result += data[i];

        return result * 37L;
    }

    // The report script is given as "script@function"
    protected StringBuffer callReportScript(ReportRequest request, StringBuffer config, StringBuffer reportData[])
    throws ScriptException
    {
        String scriptInfo[];
        String scriptName;
        String methodName;
        // A script name without '@' raises a RuntimeException, not a ScriptException, so it
        // bypasses callers that catch only ScriptException; a null name throws
        // NullPointerException here.
        if(request.getReportScript().indexOf('@') == -1) throw new RuntimeException(strings[25]);
        // For report@main the parts are report and main, and only the first two parts are read.
        scriptInfo = StringHelper.splitOnChar(request.getReportScript(), '@');
        scriptName = scriptInfo[0];
        methodName = scriptInfo[1];
        // The message is built even when debug logging is off.
        LOG.debug((new StringBuffer()).append(strings[24]).append(request.getReportScript()).append(strings[26]).append(request.getDataTypes()).toString());
        try
        {
            // Config and data go to the script function unchanged, and its buffer is the report.
            return NPSProcessor.executeReportFunction(scriptName, methodName, config, reportData);
        }
        catch(ScriptException scriptException)
        {
            // The exception is rethrown as it is, and the finally block still logs the end of the
            // call.
            throw scriptException;
        }
        finally {
            LOG.debug((new StringBuffer()).append(strings[23]).append(request.getReportScript()).toString());
        }
    }

    protected StringBuffer[] buildReportData(ReportRequest request)
    throws RecoverableException
    {
        // Data set on the request wins: the requestor is not called and the service list, pod
        // type, date and time go unused.
        if(request.getReportData() != null) return request.getReportData();
        int allDataTypes = request.getDataTypes();
        // All requested data types go to the requestor in one call together with the request's
        // filters.
        List resultList = dataRequestor.requestMultipleData(allDataTypes, request.getServiceList(), request.getPodType(), request.getDate(), request.getTime());
        // Every list element must be a StringBuffer or toArray fails, and a null list throws
        // NullPointerException.
        return (StringBuffer[])resultList.toArray(new StringBuffer[resultList.size()]);
    }

    protected StringBuffer getReportConfig(ReportRequest request)
    {
        StringBuffer config = null;
        // With no register the manager is null too, and the register tag gets a null value.
        IRegister register = getRegister();
        CrewMember manager = register != null ? register.getManager() : null;
        // The outer element stays open so the tags below nest inside it, and it is closed near the
        // end.
        XMLString configSB = new XMLString(false);
        configSB.addTagDontClose(strings[6]);
        // Store data comes from the StoreDB singleton on every call, so changes to the profile
        // show up in the next report.
        StoreProfile storeProfile = StoreDB.getInstance().getStoreProfile();
        StoreDetails storeDetails = storeProfile.getStoreDetails();
        configSB.addTag(strings[16], storeDetails.getStoreId());
        configSB.addTag(strings[19], storeDetails.getStoreLegacyId());
        configSB.addTag(strings[4], storeProfile.getTaxDefinition().getDefaultReceiptHeader());
        configSB.addTag(strings[7], storeProfile.getTaxDefinition().getDefaultReceiptFooter());
        configSB.addTag(strings[8], storeProfile.getTaxDefinition().getLegalName());
        configSB.addTag(strings[10], storeDetails.getStorePhone());
        configSB.addTag(strings[3], storeDetails.getStoreAddress());
        configSB.addTag(strings[11], storeDetails.getCity());
        configSB.addTag(strings[22], storeDetails.getStoreZipCode());
        configSB.addTag(strings[13], storeProfile.getLocalization().getLocale().toString());
        configSB.addTag(strings[20], storeProfile.getLocalization().getDateFormat());
        configSB.addTag(strings[2], request.getReportFlags());
        configSB.addTag(strings[18], request.getDataTypes());
        configSB.addTag(strings[9], storeDetails.getState());
        configSB.addTag(strings[5], storeDetails.getCountry());
        configSB.addTag(strings[14], register != null ? register.getPosId() : null);
        // The manager element, with id and name as attributes, appears only when a manager is
        // present.
        if(manager != null) {
            configSB.addTagDontClose(strings[21]);
            configSB.addAttribute(strings[12], manager.getId());
            configSB.addAttribute(strings[15], manager.getName());
            configSB.closeTag();
        }
        // Custom data goes in as CDATA only when it is non-null and non-empty.
        if(request.getCustomData() != null && request.getCustomData().length() > 0)
            configSB.addCdataTag(strings[17], request.getCustomData());
        configSB.closeTag();
        // The XML text is copied into a new buffer for the caller.
        config = new StringBuffer(configSB.toString());
        return config;
    }

    /**
     * May return null, and getReportConfig then leaves out the manager element and writes a null
     * register tag.
     */
    protected abstract IRegister getRegister();

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the static initializer
     * can call it.
     */
    static Class classForName(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    /**
     * A string of length 1 has its char XORed with '?', and any other length is returned as its
     * plain chars.
     */
    private static char[] decode(String encoded)
    {
        char a[] = encoded.toCharArray();
        if(a.length == 1) a[0] ^= '?';
        return a;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5, then interns the result so
     * equal constants share one String.
     */
    private static String decode(char a[])
    {
        for(int l = a.length, i = 0; i < l; i++)
            a[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '?' : 'd' : ':' : '\013' : '\025';

        return new String(a).intern();
    }

}
