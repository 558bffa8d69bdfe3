package com.selsavia.newprod.np6interface;

import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.ProductionCmdParser;
import com.selsavia.newprod.persistence.IPersistenceRead;
import java.text.SimpleDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.KVSDisplay;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.newprod.persistence.QueueInfo;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SystemHelper;
import java.util.Date;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.util.types.StringHelper;
import java.util.Iterator;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.newprod.core.SosProcessor;
import com.selsavia.newprod.statistic.GlobalSegment;
import java.util.Comparator;
import com.selsavia.arch.config.wrappers.Queue;
import com.selsavia.arch.messaging.MultiCastMessage;
import java.util.HashMap;
import java.util.Map;


public class NP6ProductionInterface implements IProductionInterface,
		IMulticastListener {

	private static final Log LOG;
	private ProductionCmdParser parser = new NP60ViewParser();
	private IPersistenceRead persistence = null;
	private IProductionArea[] areas;
	private String currentText;
	private static final SimpleDateFormat DATE;
	private static final String ORDER_ALREADY_CLOSED_ERROR;
	private static final String ORDER_ALREADY_RECALLED_ERROR;
	private static final String ORDER_NOT_FOUND_ERROR;
	private static final String ORDER_IS_STORED_ERROR;
	private static final String INVALID_PARAMETER;
	private final StringBuffer hotlog = new StringBuffer();
	private StringBuffer traceBuffer = null;
	private boolean checkDayOpen = false;
	private boolean autoCondiments = true;
	private boolean traceEnabled = false;
	private static final int ATTEMPTS = 3;
	private boolean activated = false;
    // encoded string table, filled in the static initializer
    private static String[] strings;
	// Encoded strings are decoded once when the class is loaded.
	static {
		strings = new String[396];
		ORDER_NOT_FOUND_ERROR = z(z(""));
		ORDER_ALREADY_RECALLED_ERROR = z(z(""));
		INVALID_PARAMETER = z(z(""));
		ORDER_ALREADY_CLOSED_ERROR = z(z(""));
		ORDER_IS_STORED_ERROR = z(z(""));
		strings[0] = z(z(""));
		strings[1] = z(z(""));
		strings[2] = z(z(""));
		strings[3] = z(z(""));
		strings[4] = z(z(""));
		strings[5] = z(z(""));
		strings[6] = z(z(""));
		strings[7] = z(z(""));
		strings[8] = z(z(""));
		strings[9] = z(z(""));
		strings[10] = z(z(""));
		strings[11] = z(z(""));
		strings[12] = z(z(""));
		strings[13] = z(z(""));
		strings[14] = z(z(""));
		strings[15] = z(z(""));
		strings[16] = z(z(""));
		strings[17] = z(z(""));
		strings[18] = z(z(""));
		strings[19] = z(z(""));
		strings[20] = z(z(""));
		strings[21] = z(z(""));
		strings[22] = z(z(""));
		strings[23] = z(z(""));
		strings[24] = z(z(""));
		strings[25] = z(z(""));
		strings[26] = z(z(""));
		strings[27] = z(z(""));
		strings[28] = z(z(""));
		strings[29] = z(z(""));
		strings[30] = z(z(""));
		strings[31] = z(z(""));
		strings[32] = z(z(""));
		strings[33] = z(z(""));
		strings[34] = z(z(""));
		strings[35] = z(z(""));
		strings[36] = z(z(""));
		strings[37] = z(z(""));
		strings[38] = z(z(""));
		strings[39] = z(z(""));
		strings[40] = z(z(""));
		strings[41] = z(z(""));
		strings[42] = z(z(""));
		strings[43] = z(z(""));
		strings[44] = z(z(""));
		strings[45] = z(z(""));
		strings[46] = z(z(""));
		strings[47] = z(z(""));
		strings[48] = z(z(""));
		strings[49] = z(z(""));
		strings[50] = z(z(""));
		strings[51] = z(z(""));
		strings[52] = z(z(""));
		strings[53] = z(z(""));
		strings[54] = z(z(""));
		strings[55] = z(z(""));
		strings[56] = z(z(""));
		strings[57] = z(z(""));
		strings[58] = z(z(""));
		strings[59] = z(z(""));
		strings[60] = z(z(""));
		strings[61] = z(z(""));
		strings[62] = z(z(""));
		strings[63] = z(z(""));
		strings[64] = z(z(""));
		strings[65] = z(z(""));
		strings[66] = z(z(""));
		strings[67] = z(z(""));
		strings[68] = z(z(""));
		strings[69] = z(z(""));
		strings[70] = z(z(""));
		strings[71] = z(z(""));
		strings[72] = z(z(""));
		strings[73] = z(z(""));
		strings[74] = z(z(""));
		strings[75] = z(z(""));
		strings[76] = z(z(""));
		strings[77] = z(z(""));
		strings[78] = z(z(""));
		strings[79] = z(z(""));
		strings[80] = z(z(""));
		strings[81] = z(z(""));
		strings[82] = z(z(""));
		strings[83] = z(z(""));
		strings[84] = z(z(""));
		strings[85] = z(z(""));
		strings[86] = z(z(""));
		strings[87] = z(z(""));
		strings[88] = z(z(""));
		strings[89] = z(z(""));
		strings[90] = z(z(""));
		strings[91] = z(z(""));
		strings[92] = z(z(""));
		strings[93] = z(z(""));
		strings[94] = z(z(""));
		strings[95] = z(z(""));
		strings[96] = z(z(""));
		strings[97] = z(z(""));
		strings[98] = z(z(""));
		strings[99] = z(z(""));
		strings[100] = z(z(""));
		strings[101] = z(z(""));
		strings[102] = z(z(""));
		strings[103] = z(z(""));
		strings[104] = z(z(""));
		strings[105] = z(z(""));
		strings[106] = z(z(""));
		strings[107] = z(z(""));
		strings[108] = z(z(""));
		strings[109] = z(z(""));
		strings[110] = z(z(""));
		strings[111] = z(z(""));
		strings[112] = z(z(""));
		strings[113] = z(z(""));
		strings[114] = z(z(""));
		strings[115] = z(z(""));
		strings[116] = z(z(""));
		strings[117] = z(z(""));
		strings[118] = z(z(""));
		strings[119] = z(z(""));
		strings[120] = z(z(""));
		strings[121] = z(z(""));
		strings[122] = z(z(""));
		strings[123] = z(z(""));
		strings[124] = z(z(""));
		strings[125] = z(z(""));
		strings[126] = z(z(""));
		strings[127] = z(z(""));
		strings[128] = z(z(""));
		strings[129] = z(z(""));
		strings[130] = z(z(""));
		strings[131] = z(z(""));
		strings[132] = z(z(""));
		strings[133] = z(z(""));
		strings[134] = z(z(""));
		strings[135] = z(z(""));
		strings[136] = z(z(""));
		strings[137] = z(z(""));
		strings[138] = z(z(""));
		strings[139] = z(z(""));
		strings[140] = z(z(""));
		strings[141] = z(z(""));
		strings[142] = z(z(""));
		strings[143] = z(z(""));
		strings[144] = z(z(""));
		strings[145] = z(z(""));
		strings[146] = z(z(""));
		strings[147] = z(z(""));
		strings[148] = z(z(""));
		strings[149] = z(z(""));
		strings[150] = z(z(""));
		strings[151] = z(z(""));
		strings[152] = z(z(""));
		strings[153] = z(z(""));
		strings[154] = z(z(""));
		strings[155] = z(z(""));
		strings[156] = z(z(""));
		strings[157] = z(z(""));
		strings[158] = z(z(""));
		strings[159] = z(z(""));
		strings[160] = z(z(""));
		strings[161] = z(z(""));
		strings[162] = z(z(""));
		strings[163] = z(z(""));
		strings[164] = z(z(""));
		strings[165] = z(z(""));
		strings[166] = z(z(""));
		strings[167] = z(z(""));
		strings[168] = z(z(""));
		strings[169] = z(z(""));
		strings[170] = z(z(""));
		strings[171] = z(z(""));
		strings[172] = z(z(""));
		strings[173] = z(z(""));
		strings[174] = z(z(""));
		strings[175] = z(z(""));
		strings[176] = z(z(""));
		strings[177] = z(z(""));
		strings[178] = z(z(""));
		strings[179] = z(z(""));
		strings[180] = z(z(""));
		strings[181] = z(z(""));
		strings[182] = z(z(""));
		strings[183] = z(z(""));
		strings[184] = z(z(""));
		strings[185] = z(z(""));
		strings[186] = z(z(""));
		strings[187] = z(z(""));
		strings[188] = z(z(""));
		strings[189] = z(z(""));
		strings[190] = z(z(""));
		strings[191] = z(z(""));
		strings[192] = z(z(""));
		strings[193] = z(z(""));
		strings[194] = z(z(""));
		strings[195] = z(z(""));
		strings[196] = z(z(""));
		strings[197] = z(z(""));
		strings[198] = z(z(""));
		strings[199] = z(z(""));
		strings[200] = z(z(""));
		strings[201] = z(z(""));
		strings[202] = z(z(""));
		strings[203] = z(z(""));
		strings[204] = z(z(""));
		strings[205] = z(z(""));
		strings[206] = z(z(""));
		strings[207] = z(z(""));
		strings[208] = z(z(""));
		strings[209] = z(z(""));
		strings[210] = z(z(""));
		strings[211] = z(z(""));
		strings[212] = z(z(""));
		strings[213] = z(z(""));
		strings[214] = z(z(""));
		strings[215] = z(z(""));
		strings[216] = z(z(""));
		strings[217] = z(z(""));
		strings[218] = z(z(""));
		strings[219] = z(z(""));
		strings[220] = z(z(""));
		strings[221] = z(z(""));
		strings[222] = z(z(""));
		strings[223] = z(z(""));
		strings[224] = z(z(""));
		strings[225] = z(z(""));
		strings[226] = z(z(""));
		strings[227] = z(z(""));
		strings[228] = z(z(""));
		strings[229] = z(z(""));
		strings[230] = z(z(""));
		strings[231] = z(z(""));
		strings[232] = z(z(""));
		strings[233] = z(z(""));
		strings[234] = z(z(""));
		strings[235] = z(z(""));
		strings[236] = z(z(""));
		strings[237] = z(z(""));
		strings[238] = z(z(""));
		strings[239] = z(z(""));
		strings[240] = z(z(""));
		strings[241] = z(z(""));
		strings[242] = z(z(""));
		strings[243] = z(z(""));
		strings[244] = z(z(""));
		strings[245] = z(z(""));
		strings[246] = z(z(""));
		strings[247] = z(z(""));
		strings[248] = z(z(""));
		strings[249] = z(z(""));
		strings[250] = z(z(""));
		strings[251] = z(z(""));
		strings[252] = z(z(""));
		strings[253] = z(z(""));
		strings[254] = z(z(""));
		strings[255] = z(z(""));
		strings[256] = z(z(""));
		strings[257] = z(z(""));
		strings[258] = z(z(""));
		strings[259] = z(z(""));
		strings[260] = z(z(""));
		strings[261] = z(z(""));
		strings[262] = z(z(""));
		strings[263] = z(z(""));
		strings[264] = z(z(""));
		strings[265] = z(z(""));
		strings[266] = z(z(""));
		strings[267] = z(z(""));
		strings[268] = z(z(""));
		strings[269] = z(z(""));
		strings[270] = z(z(""));
		strings[271] = z(z(""));
		strings[272] = z(z(""));
		strings[273] = z(z(""));
		strings[274] = z(z(""));
		strings[275] = z(z(""));
		strings[276] = z(z(""));
		strings[277] = z(z(""));
		strings[278] = z(z(""));
		strings[279] = z(z(""));
		strings[280] = z(z(""));
		strings[281] = z(z(""));
		strings[282] = z(z(""));
		strings[283] = z(z(""));
		strings[284] = z(z(""));
		strings[285] = z(z(""));
		strings[286] = z(z(""));
		strings[287] = z(z(""));
		strings[288] = z(z(""));
		strings[289] = z(z(""));
		strings[290] = z(z(""));
		strings[291] = z(z(""));
		strings[292] = z(z(""));
		strings[293] = z(z(""));
		strings[294] = z(z(""));
		strings[295] = z(z(""));
		strings[296] = z(z(""));
		strings[297] = z(z(""));
		strings[298] = z(z(""));
		strings[299] = z(z(""));
		strings[300] = z(z(""));
		strings[301] = z(z(""));
		strings[302] = z(z(""));
		strings[303] = z(z(""));
		strings[304] = z(z(""));
		strings[305] = z(z(""));
		strings[306] = z(z(""));
		strings[307] = z(z(""));
		strings[308] = z(z(""));
		strings[309] = z(z(""));
		strings[310] = z(z(""));
		strings[311] = z(z(""));
		strings[312] = z(z(""));
		strings[313] = z(z(""));
		strings[314] = z(z(""));
		strings[315] = z(z(""));
		strings[316] = z(z(""));
		strings[317] = z(z(""));
		strings[318] = z(z(""));
		strings[319] = z(z(""));
		strings[320] = z(z(""));
		strings[321] = z(z(""));
		strings[322] = z(z(""));
		strings[323] = z(z(""));
		strings[324] = z(z(""));
		strings[325] = z(z(""));
		strings[326] = z(z(""));
		strings[327] = z(z(""));
		strings[328] = z(z(""));
		strings[329] = z(z(""));
		strings[330] = z(z(""));
		strings[331] = z(z(""));
		strings[332] = z(z(""));
		strings[333] = z(z(""));
		strings[334] = z(z(""));
		strings[335] = z(z(""));
		strings[336] = z(z(""));
		strings[337] = z(z(""));
		strings[338] = z(z(""));
		strings[339] = z(z(""));
		strings[340] = z(z(""));
		strings[341] = z(z(""));
		strings[342] = z(z(""));
		strings[343] = z(z(""));
		strings[344] = z(z(""));
		strings[345] = z(z(""));
		strings[346] = z(z(""));
		strings[347] = z(z(""));
		strings[348] = z(z(""));
		strings[349] = z(z(""));
		strings[350] = z(z(""));
		strings[351] = z(z(""));
		strings[352] = z(z(""));
		strings[353] = z(z(""));
		strings[354] = z(z(""));
		strings[355] = z(z(""));
		strings[356] = z(z(""));
		strings[357] = z(z(""));
		strings[358] = z(z(""));
		strings[359] = z(z(""));
		strings[360] = z(z(""));
		strings[361] = z(z(""));
		strings[362] = z(z(""));
		strings[363] = z(z(""));
		strings[364] = z(z(""));
		strings[365] = z(z(""));
		strings[366] = z(z(""));
		strings[367] = z(z(""));
		strings[368] = z(z(""));
		strings[369] = z(z(""));
		strings[370] = z(z(""));
		strings[371] = z(z(""));
		strings[372] = z(z(""));
		strings[373] = z(z(""));
		strings[374] = z(z(""));
		strings[375] = z(z(""));
		strings[376] = z(z(""));
		strings[377] = z(z(""));
		strings[378] = z(z(""));
		strings[379] = z(z(""));
		strings[380] = z(z(""));
		strings[381] = z(z(""));
		strings[382] = z(z(""));
		strings[383] = z(z(""));
		strings[384] = z(z(""));
		strings[385] = z(z(""));
		strings[386] = z(z(""));
		strings[387] = z(z(""));
		strings[388] = z(z(""));
		strings[389] = z(z(""));
		strings[390] = z(z(""));
		strings[391] = z(z(""));
		strings[392] = z(z(""));
		strings[393] = z(z(""));
		strings[394] = z(z(""));
		strings[395] = z(z(""));
		LOG = LogFactory
				.getLog(NP6ProductionInterface.class);
		DATE = new SimpleDateFormat(
				z(z("")));
	}

    /**
     * Only stores references. Areas must be set before activate or inactivate, since both loop
     * over its length.
     */
    public void initialize(IPersistenceRead persistence, IProductionArea[] areas) throws RecoverableException {
        this.areas = areas;
        this.persistence = persistence;
    }
    public void activate() throws RecoverableException {
        LOG.info(strings[197]);
        // When NP60ViewXML._7_2 is true, this loop and the subscription loop below handle only the
        // first area and then stop.
        boolean bool = NP60ViewXML._7_2;
        int i = 0;
        String str;
        while (i < this.areas.length) {
            str = this.areas[i].getServiceId();
            // The same message-id table is bound to this object for every area's service id, each
            // id with the handler name from the string table.
            CommManager.addMessageHandler(str, 1, this, strings[191]);
            CommManager.addMessageHandler(str, 1015, this, strings[238]);
            CommManager.addMessageHandler(str, 1016, this, strings[184]);
            CommManager.addMessageHandler(str, 1012, this, strings[225]);
            CommManager.addMessageHandler(str, 10004, this, strings[226]);
            CommManager.addMessageHandler(str, 10001, this, strings[187]);
            CommManager.addMessageHandler(str, 10000, this, strings[180]);
            CommManager.addMessageHandler(str, 10002, this, strings[259]);
            CommManager.addMessageHandler(str, 10003, this, strings[243]);
            CommManager.addMessageHandler(str, 10006, this, strings[213]);
            CommManager.addMessageHandler(str, 10026, this, strings[211]);
            CommManager.addMessageHandler(str, 18000, this, strings[222]);
            CommManager.addMessageHandler(str, 1008, this, strings[240]);
            CommManager.addMessageHandler(str, 1025, this, strings[237]);
            CommManager.addMessageHandler(str, 1019, this, strings[255]);
            CommManager.addMessageHandler(str, 15009, this, strings[202]);
            CommManager.addMessageHandler(str, 15010, this, strings[233]);
            CommManager.addMessageHandler(str, 15017, this, strings[194]);
            CommManager.addMessageHandler(str, 10012, this, strings[195]);
            CommManager.addMessageHandler(str, 17014, this, strings[249]);
            CommManager.addMessageHandler(str, 1011, this, strings[190]);
            CommManager.addMessageHandler(str, 10015, this, strings[268]);
            CommManager.addMessageHandler(str, 15011, this, strings[227]);
            CommManager.addMessageHandler(str, 15012, this, strings[183]);
            CommManager.addMessageHandler(str, 15013, this, strings[208]);
            CommManager.addMessageHandler(str, 15014, this, strings[234]);
            CommManager.addMessageHandler(str, 1014, this, strings[253]);
            CommManager.addMessageHandler(str, 10019, this, strings[231]);
            CommManager.addMessageHandler(str, 10020, this, strings[257]);
            CommManager.addMessageHandler(str, 10021, this, strings[188]);
            CommManager.addMessageHandler(str, 1020, this, strings[229]);
            CommManager.addMessageHandler(str, 1021, this, strings[251]);
            CommManager.addMessageHandler(str, 1024, this, strings[214]);
            CommManager.addMessageHandler(str, 15015, this, strings[235]);
            CommManager.addMessageHandler(str, 1022, this, strings[230]);
            CommManager.addMessageHandler(str, 1023, this, strings[223]);
            CommManager.addMessageHandler(str, 1026, this, strings[252]);
            CommManager.addMessageHandler(str, 1027, this, strings[177]);
            CommManager.addMessageHandler(str, 1028, this, strings[200]);
            CommManager.addMessageHandler(str, 1029, this, strings[221]);
            CommManager.addMessageHandler(str, 1030, this, strings[262]);
            CommManager.addMessageHandler(str, 1031, this, strings[219]);
            CommManager.addMessageHandler(str, 15018, this, strings[181]);
            CommManager.addMessageHandler(str, 15020, this, strings[185]);
            CommManager.addMessageHandler(str, 15022, this, strings[196]);
            CommManager.addMessageHandler(str, 15021, this, strings[216]);
            CommManager.addMessageHandler(str, 15024, this, strings[247]);
            CommManager.addMessageHandler(str, 15023, this, strings[192]);
            CommManager.addMessageHandler(str, 15025, this, strings[178]);
            CommManager.addMessageHandler(str, 15026, this, strings[256]);
            CommManager.addMessageHandler(str, 15027, this, strings[242]);
            CommManager.addMessageHandler(str, 15028, this, strings[246]);
            CommManager.addMessageHandler(str, 15029, this, strings[265]);
            CommManager.addMessageHandler(str, 15030, this, strings[228]);
            CommManager.addMessageHandler(str, 15031, this, strings[193]);
            CommManager.addMessageHandler(str, 15032, this, strings[218]);
            CommManager.addMessageHandler(str, 10024, this, strings[212]);
            CommManager.addMessageHandler(str, 15033, this, strings[201]);
            CommManager.addMessageHandler(str, 10025, this, strings[179]);
            CommManager.addMessageHandler(str, 15039, this, strings[244]);
            CommManager.addMessageHandler(str, 15036, this, strings[210]);
            CommManager.addMessageHandler(str, 15037, this, strings[258]);
            CommManager.addMessageHandler(str, 15038, this, strings[204]);
            CommManager.addMessageHandler(str, 1032, this, strings[236]);
            CommManager.addMessageHandler(str, 15034, this, strings[206]);
            CommManager.addMessageHandler(str, 15035, this, strings[224]);
            CommManager.addMessageHandler(str, 10027, this, strings[241]);
            CommManager.addMessageHandler(str, 10029, this, strings[186]);
            CommManager.addMessageHandler(str, 10031, this, strings[263]);
            CommManager.addMessageHandler(str, 15040, this, strings[245]);
            CommManager.addMessageHandler(str, 15041, this, strings[207]);
            CommManager.addMessageHandler(str, 10035, this, strings[215]);
            CommManager.addMessageHandler(str, 10036, this, strings[250]);
            CommManager.addMessageHandler(str, 10037, this, strings[198]);
            CommManager.addMessageHandler(str, 10038, this, strings[248]);
            CommManager.addMessageHandler(str, 10039, this, strings[266]);
            CommManager.addMessageHandler(str, 15042, this, strings[220]);
            CommManager.addMessageHandler(str, 15044, this, strings[267]);
            CommManager.addMessageHandler(str, 15045, this, strings[203]);
            CommManager.addMessageHandler(str, 15046, this, strings[254]);
            CommManager.addMessageHandler(str, 15050, this, strings[189]);
            CommManager.addMessageHandler(str, 15051, this, strings[205]);
            i++;
            if (bool) {
                break;
            }
        }
        LOG.info(strings[217]);
        // Second pass. It subscribes each area to its used services, keyed by the prefix and
        // numeric id taken from the service id. Areas whose prefix is null or equals strings[261]
        // get no subscription.
        i = 0;
        while (i < this.areas.length) {
            str = ServiceKey.getPrefix(this.areas[i].getServiceId());
            // The cast keeps only the low 32 bits if getIdNumber returns a wider type.
            int j = (int) ServiceKey.getIdNumber(this.areas[i].getServiceId());
            if ((str != null) && (!strings[261].equals(str))) {
                CommManager.subscribeResource(str, j, this.areas[i].getUsedServices());
            }
            i++;
            if (bool) {
                break;
            }
        }
        // The multicast listener is added only after all handlers and subscriptions are in place.
        ResourceLocator.getInstance().addMulticastListener(this);
        LOG.info(strings[232]);
        // Each flag is true only when the returned value equals strings[3], ignoring case. The
        // third argument is the default. configFlagA and logBufferEnabled default to strings[101].
        // configFlagB defaults to strings[3], so a returned default makes it true.
        this.checkDayOpen = strings[3].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[199], strings[264], strings[101]));
        this.autoCondiments = strings[3].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[199], strings[209], strings[3]));
        this.traceEnabled = strings[3].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[239], strings[260], strings[101]));
        // The buffer exists only while logBufferEnabled is set and stays null otherwise, so its
        // users must check the flag first.
        if (this.traceEnabled) {
            this.traceBuffer = new StringBuffer(strings[182]);
        }
        // This is set last, so isActivated turns true only after every registration and config
        // read has succeeded. An exception before this line leaves it false.
        this.activated = true;
    }
    /**
     * Removes the listener first, then drops each area's subscription and handlers. Only
     * configFlagA and activated are reset here. The other flags keep their values until the next
     * activate reads them again.
     */
    public void inactivate() throws RecoverableException {
        ResourceLocator.getInstance().removeMulticastListener(this);
        int i = 0;
        String str;
        while (i < this.areas.length) {
            str = this.areas[i].getServiceId();
            CommManager.unsubscribeResource(str);
            CommManager.removeMessageHandler(str);
            i++;
            if (NP60ViewXML._7_2) {
                break;
            }
        }
        this.checkDayOpen = false;
        this.activated = false;
    }
    public boolean isActivated() {
        return this.activated;
    }
    public KVSDisplay createKVSDisplay(String code, String name, String description, int initialOpenQty, boolean supportsMenu, String sortDesc, Locale userPref, IProductionArea.ProductionFilter filter, int directionSnsDispQty) {
        return new NP60KvsDisplay(code, name, description, initialOpenQty, supportsMenu, sortDesc, userPref, filter, directionSnsDispQty);
    }
    public KVSDisplay createABS(String code, String name, String description, int initialOpenQty, boolean supportsMenu, IProductionArea.ProductionFilter filter) {
        // Same as createKVSDisplay, but with no sort description, no locale and -1 for the
        // direction quantity.
        return createKVSDisplay(code, name, description, initialOpenQty, supportsMenu, null, null, filter, -1);
    }
    public KVSDisplay createAuxiliaryKVS(int productionAreaId, String hostId, String kvsCode, boolean supportsMenu, IProductionArea.ProductionFilter filter) {
        return new AuxiliaryKVSDisplay(productionAreaId, hostId, kvsCode, supportsMenu, filter);
    }
    /**
     * Command 18, with the payload decoded as UTF-8 into parameter strings[106]. Any Throwable
     * becomes an unsuccessful reply instead of being thrown.
     */
    public CommMessage processSetData(CommMessage message) throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 18, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[106], UTF8Converter.utf8ToString(message.getPayload()));
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable e) {
            return message.replyUnsuccessfully(strings[127], e);
        }
    }
    /**
     * Synchronized, so concurrent property requests to this object run one at a time.
     */
    public synchronized CommMessage processGetProperties(CommMessage message) throws MessagingException {
        String[] params = message.getParameters();
        // A null or empty parameter list sets nothing on the command. Otherwise each requested
        // name is set as both key and value.
        boolean all = (params == null) || (params.length == 0);
        List list = new LinkedList();
        ProductionCmd.Header header = new ProductionCmd.Header(-1, 26, message.getSenderId(), message.getDestinationId(), null, -1, null);
        ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
        if (!all) {
            boolean bool = NP60ViewXML._7_2;
            int i = 0;
            while (i < params.length) {
                cmd.setParameter(params[i], params[i]);
                i++;
                if (bool) {
                    break;
                }
            }
        }
        try {
            ProductionProcessor.getInstance().processCmd(cmd, true);
            // Only these twelve names can be returned. Each appears as a name followed by its
            // value, and only when the value is non-empty. The reply array therefore always has an
            // even length; two filled properties give four strings.
            appendParameter(cmd, list, strings[329]);
            appendParameter(cmd, list, strings[322]);
            appendParameter(cmd, list, strings[333]);
            appendParameter(cmd, list, strings[328]);
            appendParameter(cmd, list, strings[330]);
            appendParameter(cmd, list, strings[327]);
            appendParameter(cmd, list, strings[331]);
            appendParameter(cmd, list, strings[334]);
            appendParameter(cmd, list, strings[326]);
            appendParameter(cmd, list, strings[332]);
            appendParameter(cmd, list, strings[323]);
            appendParameter(cmd, list, strings[321]);
        } catch (Throwable e) {
            // Parameters are logged as a list, or as null when absent.
            LOG.error(strings[324] + (params == null ? null : Arrays.asList(params)), e);
            return message.replyUnsuccessfully(strings[325], e);
        }
        return message.replySuccessfully((String[]) list.toArray(new String[list.size()]));
    }
    /**
     * Skips null and empty values. The cast requires any stored value under this name to be a
     * String.
     */
    private void appendParameter(ProductionCmd cmd, List list, String parameterName) {
        String val = (String) cmd.getParameter(parameterName);
        if ((val != null) && (val.length() > 0)) {
            list.add(parameterName);
            list.add(val);
        }
    }
    /**
     * Reads the stored config only when RTM is configured. If it is not configured, or nothing is
     * stored, the reply carries the fixed strings[281].
     */
    public CommMessage processCheckRTMStatus(CommMessage message) throws RecoverableException {
        try {
            CommMessage reply = null;

            String rtmInformation = null;
            if (ProductionProcessor.getInstance().isRTMConfigured()) {
                rtmInformation = persistence.retrieveConfig(null, strings[277]);
            }
            if (rtmInformation == null) {
                reply = message.replySuccessfully(strings[281]);
            } else {
                reply = message.replySuccessfully(rtmInformation);
            }
            return reply;
        } catch (Throwable error) {
            return message.replyUnsuccessfully(strings[282], error);
        }
    }
    /**
     * Runs command 103, then reads the stored value back and replies with it.
     */
    public CommMessage processSetRTMStatus(CommMessage message) throws RecoverableException {
        CommMessage reply = null;

        LOG.debug(strings[274]);
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 103, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            String newRTMInfo = persistence.retrieveConfig(null, strings[277]);
            // A null read-back makes new String throw. That happens inside the try, so it ends in
            // the unsuccessful reply.
            return message.replySuccessfully(new String(newRTMInfo));
        } catch (Throwable error) {
            LOG.error(strings[275], error);
            // getBytes with no argument uses the platform default charset.
            reply = message.replyUnsuccessfully(strings[276].getBytes());
            return reply;
        }
    }
    /**
     * Also command 18, like processSetData, but with fixed values for strings[106] and
     * strings[102] instead of the payload.
     */
    public CommMessage processTurnOffSide(CommMessage message) throws RecoverableException {
        CommMessage reply = null;
        LOG.debug(strings[107] + message.getDestinationId() + strings[108]);
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 18, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[106], strings[101]);
            cmd.setParameter(strings[102], strings[3]);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            // Status 0 and status 2 both count as success here.
            if ((cmd.hasStatus(ProductionCmd.Header.STATUS_OK)) || (cmd.hasStatus(ProductionCmd.Header.STATUS_SIDE_CHANGED))) {
                reply = message.replySuccessfully();
            } else {
                reply = message.replyUnsuccessfully(strings[104].getBytes());
            }
        } catch (Throwable error) {
            LOG.error(strings[105], error);
            reply = message.replyUnsuccessfully(strings[103].getBytes());
        }
        return reply;
    }
    /**
     * Command 27. The first message parameter goes in under strings[292] and is read back under
     * the same name after processing. Only status 0 counts as success.
     */
    public CommMessage processChooseVolume(CommMessage message) throws RecoverableException {
        CommMessage reply = null;
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 27, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[292], message.getParameterAsString(0));
            ProductionProcessor.getInstance().processCmd(cmd, true);
            if (cmd.hasStatus(ProductionCmd.Header.STATUS_OK)) {
                String retValue = (String) cmd.getParameter(strings[292]);
                reply = message.replySuccessfully(new String[]{retValue});
            } else {
                reply = message.replyUnsuccessfully(strings[291].getBytes());
            }
        } catch (Throwable error) {
            LOG.error(strings[61], error);
            reply = message.replyUnsuccessfully(error);
        }
        return reply;
    }
    public CommMessage processRefreshKVSInitialState(CommMessage message) throws RecoverableException {
        CommMessage reply = null;
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 48, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            // Command 48 with strings[60] set to strings[3]. Only status 0 counts as success.
            cmd.setParameter(strings[60], strings[3]);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            if (cmd.hasStatus(ProductionCmd.Header.STATUS_OK)) {
                reply = message.replySuccessfully();
            } else {
                reply = message.replyUnsuccessfully(strings[59].getBytes());
            }
        } catch (Throwable error) {
            LOG.error(strings[61], error);
            reply = message.replyUnsuccessfully(error);
        }
        return reply;
    }
    /**
     * The three "next" handlers differ only in command id: 14 here, 38 for runner and 78 for
     * parked.
     */
    public CommMessage processKVSNext(CommMessage message) throws RecoverableException {
        return processNextCommand(message, 14);
    }
    public CommMessage processKVSRunnerNext(CommMessage message) throws RecoverableException {
        return processNextCommand(message, 38);
    }
    public CommMessage processKVSNextParked(CommMessage message) throws RecoverableException {
        return processNextCommand(message, 78);
    }
    /**
     * Puts the first message parameter under strings[91]. The reply is successful whenever
     * processCmd returns, whatever status the command ends with. Only a Throwable gives an
     * unsuccessful reply.
     */
    public CommMessage processNextCommand(CommMessage message, int commandId) throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, commandId, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[91], message.getParameterAsString(0));
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable e) {
            return message.replyUnsuccessfully(strings[90], e);
        }
    }

    /**
     * Handles a KVS recall request.
     * 
     * @param message
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSRecall(CommMessage message)
            throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1,
                    11,
                    message.getSenderId(), message.getDestinationId(), null,
                    -1, null);

            String posdtBumpId = null;
            int suborderId = 0;

            Order order = null;
            boolean specialRecall = false;
            if (message.getParameters().length > 0) {
                String orderKey = message.getParameterAsString(0);

                if (orderKey.equals(strings[47])) {
                    specialRecall = true;
                    // nothing else to do
                } else {
                    if (ProductionProcessor.getInstance().isDualBumpEnabled()
                            && (orderKey.indexOf(".") > 0)) {
                        posdtBumpId = orderKey;
                        orderKey = orderKey.substring(0, orderKey.indexOf("."));
                    }

                    if (orderKey.indexOf("_") > 0) {
                        suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
                        orderKey = orderKey.substring(0, orderKey.indexOf("_"));
                    }

                    int orderSeqNo = persistence.retrieveSeqNoForOrderKey(orderKey);
                    order = new Order(-1, -1, -1, -1, orderSeqNo, -1, -1, -1,
                            false, null, null, -1);
                }
            }

            header.setSuborderId(suborderId);
            ProductionCmd cmd = new ProductionCmd(header, order, null);
            if (posdtBumpId != null) {
                cmd.setParameter(strings[44], posdtBumpId);
            }
            if (specialRecall) {
                cmd.setParameter(strings[46], strings[3]);
            }

            byte[] buff = message.getPayload();
            if (buff != null && buff.length > 0) {
                cmd.setParameter(strings[48], UTF8Converter.utf8ToString(buff));
            }
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return message.replyUnsuccessfully(
                    strings[45], thr);
        }
    }
    /**
     * Handles a KVS undo request.
     * 
     * @param message
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSUndo(CommMessage message)
            throws RecoverableException {
        try {
            String posdtBumpId = null;
            int suborderId = 0;

            Order order = null;
            if (message.getParameters().length > 0) {
                String orderKey = message.getParameterAsString(0);

                if (ProductionProcessor.getInstance().isDualBumpEnabled()
                        && (orderKey.indexOf(".") > 0)) {
                    posdtBumpId = orderKey;
                    orderKey = orderKey.substring(0, orderKey.indexOf("."));
                }

                if (orderKey.indexOf("_") > 0) {
                    suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
                    orderKey = orderKey.substring(0, orderKey.indexOf("_"));
                }

                int orderSeqNo = persistence.retrieveSeqNoForOrderKey(orderKey);
                order = new Order(-1, -1, -1, -1, orderSeqNo, -1, -1, -1,
                        false, null, null, -1);
            }

            ProductionCmd.Header header = new ProductionCmd.Header(
                    -1,
                    13,
                    message.getSenderId(),
                    message.getDestinationId(),
                    null,
                    -1,
                    null);

            header.setSuborderId(suborderId);
            ProductionCmd cmd = new ProductionCmd(header, order, null);
            cmd.setParameter(strings[44], posdtBumpId);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return message.replyUnsuccessfully(
                    strings[395], thr);
        }
    }
    /**
     * Handles a KVS zoom request.
     * 
     * @param message
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSZoom(CommMessage message)
            throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(
                    -1,
                    16,
                    message.getSenderId(),
                    message.getDestinationId(),
                    null,
                    -1,
                    null);
            ProductionCmd zoomCmd = new ProductionCmd(header, (Order) null,
                    null);
            ProductionProcessor.getInstance().processCmd(zoomCmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return message.replyUnsuccessfully(
                    strings[26], thr);
        }
    }
    /**
     * Handles a KVS zoom request for parked orders.
     * 
     * @param message
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSZoomParked(CommMessage message)
            throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(
                    -1,
                    79,
                    message.getSenderId(),
                    message.getDestinationId(),
                    null,
                    -1,
                    null);
            ProductionCmd zoomCmd = new ProductionCmd(header, (Order) null,
                    null);
            ProductionProcessor.getInstance().processCmd(zoomCmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return message.replyUnsuccessfully(
                    strings[26], thr);
        }
    }
    /**
     * This is the handler for the binary version of the query status order
     * service.
     * 
     * @param message
     *            The request message.
     * @return The reply message - its payload holds the order XML.
     */
    public CommMessage processQueryStatusOrder(CommMessage message)
            throws RecoverableException {
        int requestIndex = -1;
        if (message.getParameters().length > 0) {
            requestIndex = message.getParameterAsInt(0);
        }
        QueueInfo[] qiArray = persistence.retrieveInfoSortedByTandem(
                message.getDestinationId(), requestIndex);
        return replyWithQueueStatus(message, qiArray, false);
    }
    /**
     * This is the handler for the binary version of the queryallqueuestatus
     * service.
     * 
     * @param message
     *            The request message.
     * @return The reply message - its payload holds the order XML.
     */
    public CommMessage processQueryAllQueueStatus(CommMessage message)
            throws RecoverableException {
        int requestIndex = -1;
        if (message.getParameters().length > 0) {
            requestIndex = message.getParameterAsInt(0);
        }
        QueueInfo[] qiArray = persistence.retrieveInfoSortedByTandem(requestIndex);
        return replyWithQueueStatus(message, qiArray, false);
    }
    /**
     * This is the handler for the binary version of the query recall order
     * service.
     * 
     * @param message
     *            The request message.
     * @return The reply message - its payload holds the order XML.
     */
    public CommMessage processQueryRecallOrder(CommMessage message)
            throws RecoverableException {
        QueueInfo[] qiArray = persistence.retrieveInfoSortedByTandem(
                message.getDestinationId(),
                64);
        QueueInfo[] subOrderinfo = persistence.retrieveInfoSortedByTandem(
                message.getDestinationId(),
                16);
        QueueInfo[] subOrderinfo2 = persistence.retrieveMultiOrderInfoSortedByTandem(message.getDestinationId());

        // Keep only the suborders sent by the requester
        ArrayList subOrderinfoAL = new ArrayList();
        for (int i = 0; i < subOrderinfo.length; i++) {
            if (subOrderinfo[i].getSrc().equals(message.getSenderId())) {
                subOrderinfoAL.add(subOrderinfo[i]);
            }
        }
        if (subOrderinfoAL.size() > 0) {
            // Add these suborders on the recall list
            QueueInfo[] mergedQI = new QueueInfo[qiArray.length
                    + subOrderinfoAL.size()];
            System.arraycopy(qiArray, 0, mergedQI, 0, qiArray.length);
            System.arraycopy(
                    subOrderinfoAL.toArray(),
                    0,
                    mergedQI,
                    qiArray.length,
                    subOrderinfoAL.size());

            qiArray = mergedQI;
        }

        if (subOrderinfo2 != null) {
            QueueInfo[] mergedQI = new QueueInfo[qiArray.length
                    + subOrderinfo2.length];
            System.arraycopy(qiArray, 0, mergedQI, 0, qiArray.length);
            System.arraycopy(
                    subOrderinfo2,
                    0,
                    mergedQI,
                    qiArray.length,
                    subOrderinfo2.length);

            qiArray = mergedQI;
        }

        boolean includeKeys = false;
        if (ProductionProcessor.getInstance().isDTAutoMergeEnabled()) {
            includeKeys = true;
        }
        return replyWithQueueStatus(message, qiArray, includeKeys);
    }
    /**
     * This method is shared by all kinds of status queries - the only thing
     * that changes is the queue info array presented.
     * 
     * @param message
     *            The request message.
     * @param qiArray
     *            The queue info defining the queue and order state.
     * @param brandKeys
     *            Whether the matching order keys are collected into the reply.
     * @return The reply message - its payload holds the order XML.
     */
    private CommMessage replyWithQueueStatus(CommMessage message,
            QueueInfo[] qiArray, boolean brandKeys) {
        String raId = message.getDestinationId();
        IProductionArea pa = null;
        for (int i = 0; i < areas.length; i++) {
            if (areas[i].getServiceId().equals(raId)) {
                pa = areas[i];
                break;
            }
        }

        try {
            StringBuffer keys = null;
            if (brandKeys) {
                keys = new StringBuffer();
            }
            StringBuffer strBuff = buildOrdersXml(qiArray, false, keys);

            long lastestUpdateTime = System.currentTimeMillis();

            int bumpingRank = pa.getStatusAllowedToBump();

            String keysStr = null;
            if ((keys != null) && (keys.length() != 0)) {
                keysStr = keys.toString();
            } else {
                keysStr = " ";
            }

            return message.replySuccessfully(
                    new String[] {
                            Integer.toString(qiArray.length),
                            Long.toString(lastestUpdateTime),
                            Integer.toString(bumpingRank), keysStr },
                    UTF8Converter.stringToUTF8(strBuff.toString()));
        } catch (Throwable thr) {
            return message.replyUnsuccessfully(thr);
        }
    }
    private StringBuffer buildOrdersXml(QueueInfo[] qiArray,
            boolean ignoreKitchenRequest, StringBuffer keys)
            throws RecoverableException, IOException {
        StringBuffer strBuff = new StringBuffer(1024);
        strBuff.append(strings[13]);
        for (int i = 0; i < qiArray.length; i++) {
            ProductionCmd productionCmd = null;

            productionCmd = persistence.retrieveStoredCmd(qiArray[i].getSeqNo());
            if (productionCmd == null) {
                productionCmd = persistence.retrieveDelayedMultiOrder(qiArray[i].getMajor());
            }
            Order o = productionCmd.getOrder();

            if (o.getOrderKey().indexOf("_") != -1) { // not to write merged
                // suborders
                continue;
            }

            if ((o.getTransactionKind() == 1) && (!ignoreKitchenRequest)) {
                continue;
            }

            String dataout = (String) productionCmd.getParameter(strings[12]);
            decompressSavedXml(strBuff, dataout);
            strBuff.append("\n");
            if (keys != null) {
                if ((o.getCarId() == -1)
                        || (o.hasntTrackSaleState(2097152))) {
                    if (keys.length() > 0) {
                        keys.append("|");
                    }
                    keys.append(o.getOrderKey());
                }
            }
        }

        strBuff.append(strings[11]);
        return strBuff;
    }
    private static void decompressSavedXml(StringBuffer strBuff, String dataout)
            throws IOException {
        byte[] converted = Base64.decode(dataout.toCharArray());
        ByteArrayInputStream bais = new ByteArrayInputStream(converted);
        GZIPInputStream gzipis = new GZIPInputStream(bais);
        InputStreamReader reader = new InputStreamReader(gzipis, strings[371]);

        char[] readBuff = new char[512];
        int totalAmountRead = 0;
        do {
            totalAmountRead = reader.read(readBuff);
            if (totalAmountRead != -1) {
                strBuff.append(readBuff, 0, totalAmountRead);
            }

        } while (totalAmountRead != -1);
    }
    /**
     * This is the handler for the binary version of the serve order service.
     * 
     * @param message
     *            The request message.
     * @return The reply message - its payload may hold the order XML.
     */
    public CommMessage processKVSServe(CommMessage message) {

        String orderKey = message.getParameterAsString(0);
        String eoscode = message.getParameterAsString(1);
        String waitResp = message.getParameterAsString(2);

        String suborderKey = null;
        int suborderId = 0;
        int parameters = message.getParameters().length;
        if (orderKey.indexOf(".") > 0) {
            suborderKey = orderKey;
            orderKey = orderKey.substring(0, orderKey.indexOf("."));
        }

        if (orderKey.indexOf("_") > 0) {
            suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
            orderKey = orderKey.substring(0, orderKey.indexOf("_"));
        }
        Boolean isQuickServe = message.getParameterAsBoolean(1);
        if (isQuickServe == null) {
            isQuickServe = Boolean.FALSE;
        }

        int paramOffset = 0;
        if (isQuickServe.booleanValue()) {
            paramOffset = message.getParameterAsInt(2);
        }

        long startKVSServe = System.currentTimeMillis();

        boolean isTracked = isTrackedOrderKey(orderKey);

        try {
            if (isTracked) {
                logHot(
                        strings[359],
                        message.getSenderId(),
                        message.getDestinationId(),
                        orderKey,
                        null,
                        null,
                        null,
                        null,
                        null);
            }

            String systemName = message.getSenderId();
            int seqNo;

            // the position of the sequence number depends on the code and
            // on the number of parameters
            if ("1".equals(eoscode)) {
                seqNo = message.getParameterAsInt(2);
                waitResp = "0";
            } else if (parameters > 4) {
                seqNo = message.getParameterAsInt(4);
            } else {
                seqNo = message.getParameterAsInt(3);
            }

            ProductionCmd cmd = ProductionProcessor.createBumpServeCommand(
                    systemName,
                    message.getDestinationId(),
                    eoscode,
                    orderKey,
                    suborderKey,
                    suborderId,
                    isQuickServe,
                    paramOffset,
                    seqNo);

            ProductionProcessor.getInstance().processCmd(cmd, true);

            if (isTracked) {
                logOrder(
                        strings[358],
                        message.getSenderId(),
                        message.getDestinationId(),
                        cmd.getOrder());
            }

            long currentTimeout = System.currentTimeMillis() - startKVSServe;
            LOG.debug(strings[357] + message.getSenderId()
                    + strings[159] + message.getDestinationId()
                    + strings[350]
                    + (suborderKey != null ? suborderKey : orderKey)
                    + strings[114] + currentTimeout + strings[349]);

            if ("1".equals(waitResp)) {
                // only reply once the serve has been processed
                ProductionCmd pCmd = persistence.retrieveStoredCmd(seqNo);
                String[] orderInfo = new String[4];
                StringBuffer strBuff = new StringBuffer(512);

                if ((pCmd != null) && (pCmd.getOrder() != null)) {
                    try {
                        Order order = pCmd.getOrder();
                        String dataout = (String) pCmd.getParameter(strings[12]);
                        decompressSavedXml(strBuff, dataout);

                        orderInfo[0] = String.valueOf(order.getMajor());
                        orderInfo[1] = String.valueOf(order.getMinor());
                        orderInfo[2] = Integer.toString(order.getOrderState());
                        String side = order.getProductionSide();
                        if ((side != null) && side.equals("")) {
                            side = " ";
                        }
                        orderInfo[3] = side;

                    } catch (IOException ioe) {
                        LOG.info(strings[124]);
                        strBuff.delete(0, strBuff.length());
                    }
                }

                if (seqNo == -1) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSServe;
                    String msg = strings[100] + orderKey + strings[355]
                            + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                // Retrieve the order routed to the destination area,
                // falling back to the stored one.
                cmd = persistence.retrieveRoutedCmd(
                        seqNo,
                        message.getDestinationId());
                if (cmd == null) {
                    cmd = persistence.retrieveStoredCmd(seqNo);
                }
                if (cmd == null) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSServe;
                    String msg = strings[100] + orderKey + strings[128]
                            + seqNo + strings[353] + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                cmd.setParameter(strings[36], strings[129]);
                ProductionCmd.Header tHeader = cmd.getHeader();
                tHeader.setCommand(74);
                tHeader.setOriginator(message.getSenderId());
                tHeader.setDestination(message.getDestinationId());
                ProductionProcessor.getInstance().processCmdImmediately(
                        cmd,
                        true);

                // append the parameter set while processing, after a
                // delimiter
                String extra = (String) cmd.getParameter(strings[126]);
                strBuff.append('\u0007');
                strBuff.append(extra != null ? extra : "");

                long currentTimeout2 = System.currentTimeMillis()
                        - startKVSServe;
                if (currentTimeout2 > 100L) {
                    String msg = strings[354] + currentTimeout2;
                    LOG.warn(msg);
                }
                return message.replySuccessfully(
                        orderInfo,
                        UTF8Converter.stringToUTF8(strBuff.toString()));
            } else {
                long currentTimeout2 = System.currentTimeMillis()
                        - startKVSServe;
                if (currentTimeout2 > 100L) {
                    String msg = strings[354] + currentTimeout2;
                    LOG.warn(msg);
                }
                return message.replySuccessfully();
            }

        } catch (Throwable thr) {
            if (isTracked) {
                logHot(
                        strings[356],
                        message.getSenderId(),
                        message.getDestinationId(),
                        orderKey,
                        null,
                        null,
                        null,
                        null,
                        null);
            }
            return message.replyUnsuccessfully(
                    strings[127],
                    thr);
        }
    }
    private boolean isTrackedOrderKey(String orderKey) {
        if ((orderKey != null)
                && (orderKey.startsWith(strings[301]) || orderKey.startsWith(strings[76]))) {
            return true;
        } else {
            return false;
        }
    }
    public CommMessage processKVSRunnerServe(CommMessage message) {
        try {
            int suborderId = 0;
            String orderKey = null;
            orderKey = message.getParameterAsString(0);

            String waitResp = message.getParameterAsString(2);

            String posdtBumpId = message.getParameterAsString(3);

            if (orderKey.indexOf("_") > 0) {
                suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
                orderKey = orderKey.substring(0, orderKey.indexOf("_"));
            }
            long currentTimeout, startKVSRunnerServe = System.currentTimeMillis();

            Order order = null;
            ProductionCmd pCmd = null;
            int seqNo = persistence.retrieveSeqNoForOrderKey(orderKey);
            if (seqNo == -1) {
                ProductionCmd.Header header = new ProductionCmd.Header(
                        -1,
                        23,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
                pCmd = new ProductionCmd(header, (Order) null, null);
            } else {
                order = new Order(-1, -1, -1, -1, seqNo, -1, -1, -1, false,
                        null, null, -1);

                ProductionCmd.Header header = new ProductionCmd.Header(
                        -1,
                        39,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
                pCmd = new ProductionCmd(header, order, null);
            }
            pCmd.getHeader().setSuborderId(suborderId);
            pCmd.setParameter(strings[131], orderKey);
            if ((posdtBumpId != null) && strings[3].equals(posdtBumpId)) {
                pCmd.setParameter(strings[130], posdtBumpId);
            }
            ProductionProcessor.getInstance().processCmd(pCmd, true);

            if ("1".equals(waitResp)) {
                String[] orderInfo = new String[4];

                // only reply once the serve has been processed
                pCmd = persistence.retrieveStoredCmd(seqNo);
                StringBuffer strBuff = new StringBuffer(512);

                if ((pCmd != null) && (pCmd.getOrder() != null)) {
                    try {
                        Order o = pCmd.getOrder();

                        String dataout = (String) pCmd.getParameter(strings[12]);
                        decompressSavedXml(strBuff, dataout);

                        orderInfo[0] = String.valueOf(o.getMajor());
                        orderInfo[1] = String.valueOf(o.getMinor());
                        orderInfo[2] = Integer.toString(o.getOrderState());
                        String side = o.getProductionSide();
                        if ((side != null) && side.equals("")) {
                            side = " ";
                        }
                        orderInfo[3] = side;

                    } catch (IOException ioe) {
                        LOG.info(strings[124]);
                        strBuff.delete(0, strBuff.length());
                    }
                }

                if (seqNo == -1) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSRunnerServe;
                    String msg = strings[100] + orderKey + strings[132]
                            + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                // Retrieve the order routed to the destination area,
                // falling back to the stored one.
                pCmd = persistence.retrieveRoutedCmd(seqNo, message.getDestinationId());
                if (pCmd == null) {
                    pCmd = persistence.retrieveStoredCmd(seqNo);
                }
                if (pCmd == null) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSRunnerServe;
                    String msg = strings[100] + orderKey + strings[128]
                            + seqNo + strings[123] + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                pCmd.setParameter(strings[36], strings[129]);
                ProductionCmd.Header tHeader = pCmd.getHeader();
                tHeader.setCommand(74);
                tHeader.setOriginator(message.getSenderId());
                tHeader.setDestination(message.getDestinationId());
                ProductionProcessor.getInstance().processCmdImmediately(
                        pCmd,
                        true);

                // append the parameter set while processing, after a
                // delimiter
                String extra = (String) pCmd.getParameter(strings[126]);
                strBuff.append('\u0007');
                strBuff.append(extra != null ? extra : "");

                currentTimeout = System.currentTimeMillis()
                        - startKVSRunnerServe;
                if (currentTimeout > 100L) {
                    String msg = strings[125] + currentTimeout;
                    LOG.warn(msg);
                }
                return message.replySuccessfully(
                        orderInfo,
                        UTF8Converter.stringToUTF8(strBuff.toString()));
            } else {
                currentTimeout = System.currentTimeMillis()
                        - startKVSRunnerServe;
                if (currentTimeout > 100L) {
                    String msg = strings[125] + currentTimeout;
                    LOG.warn(msg);
                }
                return message.replySuccessfully();
            }

        } catch (Throwable thr) {
            return message.replyUnsuccessfully(
                    strings[127],
                    thr);
        }
    }

    /**
     * Without a parameter, or when parameter 0 equals strings[82], command 3 runs with no order.
     * Otherwise command 4 runs for one sequence number. Reply values are major, minor, key, state,
     * prefix, mobile payment status and autoMerge.
     */
    public CommMessage processRecallOrder(CommMessage message) throws
    RecoverableException, InterruptedException {
        long recallStartTime = System.currentTimeMillis();
        Order order = null;
        int cmd = 3;
        boolean validOrderKey = true;
        if ( message.getParameters().length > 0 && !message.getParameterAsString(0).equals(strings[82])) {
            cmd = 4;
            String orderKey = message.getParameterAsString(0);
            validOrderKey = isTrackedOrderKey(orderKey);
            // In the keyed form parameter 1 is a sequence number, and 0 means derive it from the
            // key.
            int seqNum = message.getParameterAsInt(1);
            int majorNum = 0;
            if (seqNum == 0) {
                majorNum = persistence.retrieveSeqNoForOrderKey(orderKey);
            }
            else {
                majorNum = seqNum;
            }
            // A positive number is kept unless NP60ViewXML._7_2 is set. Zero or negative always
            // falls back to the multi-order lookup.
            if (majorNum>0) {
                if(NP60ViewXML._7_2){
                    majorNum = persistence.retrieveSeqNoForMultiOrderKey(orderKey);
                }
            }
            else{
                majorNum = persistence.retrieveSeqNoForMultiOrderKey(orderKey);
            }

            // Only the sequence number is meaningful here. Every other field is -1, false or null.
            order = new Order(-1, -1, -1, -1, majorNum, -1, -1, -1, false, null, null, -1);
            logHot(strings[83], message.getSenderId(), message.getDestinationId(), orderKey, null, null,
                     null, null, null);
        }
        else {
            logHot(strings[78], message.getSenderId(), message.getDestinationId(), null, null, null,
                     null, null, null);
        }
        // A "1" in parameter 1 turns command 3 or 4 into 66. In the keyed form parameter 1 is also
        // the sequence number, so a sequence number of 1 selects 66 as well.
        if( message.getParameters().length > 1 && "1".equals(message.getParameterAsString(1))) {
        	cmd = 66;
            LOG.debug(strings[79]);
        }
        ProductionCmd.Header cmdHdr =
            new ProductionCmd.Header( -1,
                cmd,
                message.getSenderId(),
                message.getDestinationId(),
                null, -1, null);
        ProductionCmd prodCmd = new ProductionCmd(cmdHdr, order, null);

        // Order and compressed XML are read back from prodCmd afterwards, so this call must
        // complete first.
        ProductionProcessor.getInstance().processCmd(prodCmd, true);
        String compOrder = (String) prodCmd.getParameter(strings[12]);

        if (prodCmd.getOrder() != null && compOrder != null) {
            try {
                // Recent means under 300 ms between now and the header's local time. A header
                // stamped at t is refused until t+300.
                Date now = new Date();

                if (prodCmd.getOrder().getOrderKey() != null
                    // keys with this prefix are refused while the command is still recent
                    && prodCmd.getOrder().getOrderKey().startsWith(strings[76])
                    && now.getTime() - prodCmd.getHeader().getLocalTime().getTime() < 300L) {
                    LOG.warn(strings[81] + prodCmd.getOrder().getOrderKey());
                    return message.replyUnsuccessfully(strings[74].getBytes());
                }

                // The multicast goes out before the XML is decompressed, so it is sent even when
                // decompression then fails and an IOException reply follows.
                CommManager.send(SystemHelper.createSimpleMulticastMessage(13, prodCmd.getHeader().getDestination().getBytes()));

                Order o = prodCmd.getOrder();
                StringBuffer rawOrder = new StringBuffer(512);//raw-order
                String prefix = (String) prodCmd.getParameter(strings[75]);
                // Default prefix when the processor set none.
                if (prefix == null) {
                    prefix = "0";
                }
                boolean autoMerge = false;
                // Requires DT auto-merge, plus either no car (id -1) or
                // hasntTrackSaleState(2097152).
                if(ProductionProcessor.getInstance().isDTAutoMergeEnabled() && (o.getCarId() == -1 || o.hasntTrackSaleState(2097152))){
                    autoMerge = true;
                }
                decompressSavedXml(rawOrder, compOrder);
                String answerValues[] = {String.valueOf(o.getMajor()), String.valueOf(o.getMinor()),
                                         o.getOrderKey(),
                                         Integer.toString(o.getOrderState()),prefix,
                                         Integer.toString(o.getMobilePaymentStatus()),Boolean.toString(autoMerge)
                };

                logOrder(strings[80], message.getSenderId(), message.getDestinationId(), o);

                // Elapsed milliseconds since entry, not a timestamp.
                long recallEndTime = System.currentTimeMillis() - recallStartTime;
                appendTrace(message,prodCmd,o.getOrderKey(),Integer.toString(o.getMajor()),Integer.toString(o.getMinor()),Integer.toString(o.getOrderState()),recallEndTime);

                return message.replySuccessfully(answerValues,
                                                 UTF8Converter.stringToUTF8(rawOrder.toString()));
            }
            catch (IOException e) {
                return message.replyUnsuccessfully(e);
            }
        }
        else {
            // When isTrackedOrderKey rejected the key, the strings[77] event is skipped. The reply is the same.
            if(validOrderKey) {
                logHot(strings[77],message.getSenderId(), message.getDestinationId(), message.getParameterAsString(0), null, null,
                         null, null, null);

            }
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
    }
    /**
     * Parameter 0 is the mobile key, 1 the user code, 2 the device code and 3 an optional sequence
     * number. Runs command 70. It has no prefix-time check and no multicast. The sixth reply value
     * is the mobile order status.
     */
    public CommMessage processRecallMobileOrder(CommMessage message) throws
                    RecoverableException, InterruptedException {
                    if (message.getParameters().length <= 0) {
                        return message.replyUnsuccessfully(new String[] {INVALID_PARAMETER},UTF8Converter.stringToUTF8(strings[98]));
                    }
                    String mobileOrderKey = message.getParameterAsString(0);
                    int m = -1;
                    int majorNum = 0;
                    // Parameter 3 is used only when more than three parameters arrive and
                    // NP60ViewXML._7_2 is unset.
                    if (message.getParameters().length > 3) {
                        majorNum = message.getParameterAsInt(3);
                        if(NP60ViewXML._7_2){
                            majorNum = persistence.retrieveSeqNoForOrderKey(mobileOrderKey);
                        }
                    }
                    else{
                        majorNum = persistence.retrieveSeqNoForOrderKey(mobileOrderKey);
                    }
                    // An unknown key is refused before any command runs.
                    if (majorNum <= 0) {
                        return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR},
                                                           UTF8Converter.stringToUTF8(strings[100] + mobileOrderKey+strings[96]));
                    }
                    String userCode = message.getParameterAsString(1);
                    String deviceCode = message.getParameterAsString(2);

                    Order order = new Order(-1, -1, -1, -1, majorNum, -1, -1, -1, false, null,
                                            null, -1);

                    logHot(strings[99], message.getSenderId(), message.getDestinationId(),
                                    mobileOrderKey, null, null, null, null, null);

                    ProductionCmd.Header cmdHdr = new ProductionCmd.Header(-1,
                                    70, message.getSenderId(),
                                    message.getDestinationId(), null, -1, null);
                    ProductionCmd prodCmd = new ProductionCmd(cmdHdr, order, null);
                    prodCmd.setParameter(strings[97], userCode);
                    prodCmd.setParameter(strings[94], deviceCode);

                    ProductionProcessor.getInstance().processCmd(prodCmd, true);
                    String compOrder = (String) prodCmd.getParameter(strings[12]);

                    if (prodCmd.getOrder() != null && compOrder != null) {
                        Order o = prodCmd.getOrder();
                        try {
                            StringBuffer rawOrder = new StringBuffer(512);//raw-order
                            String prefix = (String)prodCmd.getParameter(strings[75]);
                            if (prefix == null) {
                                prefix = "0";
                            }
                            decompressSavedXml(rawOrder, compOrder);
                            String answerValues[] = {String.valueOf(o.getMajor()), String.valueOf(o.getMinor()),
                                                     o.getOrderKey(),
                                                     Integer.toString(o.getOrderState()),prefix, o.getMobileOrderStatus()};

                            logOrder(strings[80], message.getSenderId(),
                                           message.getDestinationId(), o);

                            return message.replySuccessfully(answerValues,
                                            UTF8Converter.stringToUTF8(rawOrder.toString()));
                        }
                        catch (IOException e) {
                            // The strings[95] event still carries the order found, then the IOException
                            // becomes the reply.
                            logOrder(strings[95], message.getSenderId(),
                                            message.getDestinationId(), o);

                            return message.replyUnsuccessfully(e);
                        }
                    }
                    else {
                        logHot(strings[95], message.getSenderId(),
                                        message.getDestinationId(), null, null, null, null, null, null);
                        return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
                    }
                }
    /**
     * Steps: state 64 delegates to a normal recall. State 14720 replies closed with the stored
     * XML. Otherwise the originator is asked for its copy, and if it cannot supply one the order
     * is taken over locally.
     */
    public CommMessage processForcedRecall(CommMessage message) throws RecoverableException,InterruptedException {
        String orderKey = message.getParameterAsString(0);
        int orderSeqNo = persistence.retrieveSeqNoForOrderKey(orderKey);
        ProductionCmd prodCmd = persistence.retrieveStoredCmd(orderSeqNo);
        // Logged before the null check, so every request records it.
        logHot(strings[348], message.getSenderId(), message.getDestinationId(), orderKey, null, null,null, null, null);
        if (prodCmd == null) {
            logHot(strings[343], message.getSenderId(), message.getDestinationId(), orderKey, null, null,null, null, null);
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
        Order order = prodCmd.getOrder();
        String originator = prodCmd.getHeader().getOriginator();
        if(order.hasState(64) ){
        	try {
        		// The finally records strings[345] even when the recall throws.
        		return processRecallOrder(message);
        	} finally {
        	    logHot(strings[345], message.getSenderId(), message.getDestinationId(), orderKey, null, null,null, null, null);
        	}

        }
        if(order.hasState(14720)){
        	String compOrder = (String)prodCmd.getParameter(strings[12]);
            StringBuffer rawOrder = new StringBuffer(512);//raw-order
            try {
                decompressSavedXml(rawOrder, compOrder);
            }
            catch (IOException e) {
            	return message.replyUnsuccessfully(e);
            }
            logOrder(strings[340], message.getSenderId(),
                           message.getDestinationId(), prodCmd.getOrder());
            // The originator goes back as the second value so the caller can tell who holds the
            // order.
            return message.replyUnsuccessfully(new String[]{ORDER_ALREADY_CLOSED_ERROR,originator},UTF8Converter.stringToUTF8(rawOrder.toString()));

        }
        // ask the originator for its copy of the order
        CommMessage recallTPMessage = CommManager.createMessage(message.getDestinationId(),originator,1011,new String[]{order.getOrderKey()});
        CommMessage reply = null;
        try{
            try{
                // First attempt uses 400/400. The retry below uses 200/200.
                reply = CommManager.send(recallTPMessage,400,400);
            }
            catch(MessagingException e){
                if(CommManager.ping(message.getDestinationId(), originator)){
                    // The first send failed but the originator answers a ping. It is alive and
                    // still holds the order, so the recall is refused. If the ping fails, control
                    // falls through to the shorter second attempt.
                    String msg = I18nMessage.getInstance().getTextMessage(strings[341], new String[]{originator});
                    logOrder(strings[347]+originator+")", message.getSenderId(),message.getDestinationId(), order);
                    return message.replyUnsuccessfully(msg.getBytes());
                }
            }
            if(reply == null || !reply.hasSucceeded()){
                // A MessagingException here goes to the outer catch. That catch only logs, then
                // falls through to the local takeover below.
                reply = CommManager.send(recallTPMessage,200,200);//try one more time
            }

            if(reply.hasSucceeded()){
                // If parseCmdFromMessage gives null, the stored command is kept and control falls through to the
                // takeover.
                ProductionCmd newProdCmd = parseCmdFromMessage(reply);
                if(newProdCmd != null){
                    prodCmd = newProdCmd;
                    // The reply is still built if processing is interrupted.
                    try{
                    	ProductionProcessor.getInstance().processCmd(prodCmd, true);
                    }
                    catch (InterruptedException e) {
						//ignored
                    }
                    try{
                        StringBuffer rawOrder;
                        rawOrder = savedXmlBuffer(prodCmd);
                        // Any order state outside hasState(6592) is reported as already recalled.
                        // Both outcomes are unsuccessful replies that carry the originator.
                        if(prodCmd.getOrder().hasState(6592)){
                            logOrder(strings[337]+originator+")", message.getSenderId(),message.getDestinationId(), prodCmd.getOrder());

                            return message.replyUnsuccessfully(new String[]{ORDER_ALREADY_CLOSED_ERROR,originator},UTF8Converter.stringToUTF8(rawOrder.toString()));
                        }
                        else{
                            logOrder(strings[342]+originator+")", message.getSenderId(),message.getDestinationId(), prodCmd.getOrder());

                            return message.replyUnsuccessfully(new String[]{ORDER_ALREADY_RECALLED_ERROR,originator},UTF8Converter.stringToUTF8(rawOrder.toString()));
                        }
                    }
                    catch (IOException e) {
                    	return message.replyUnsuccessfully(e);
                    }
                }
            }
        }
        catch(MessagingException e){
            LOG.debug(strings[303]+order.getOrderKey()+strings[305]+originator+strings[338], e);
        }
        catch(RecoverableException ex){
            LOG.error(strings[344]+order.getOrderKey()+strings[339]+ex.getMessage());
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
        // Takeover: the stored command is rerun as command 4 with the sender as the new
        // originator. Later forced recalls of this order therefore ask the sender.
        prodCmd.getHeader().setCommand(4);
        prodCmd.getHeader().setOriginator(message.getSenderId());
        prodCmd.getHeader().setDestination(message.getDestinationId());
        // Tags the order before it is reprocessed under the new originator.
        order.addInfo(strings[346],strings[3]);
        ProductionProcessor.getInstance().processCmd(prodCmd, true);
        String compOrder = (String) prodCmd.getParameter(strings[12]);
        if (prodCmd.getOrder() != null && compOrder != null) {
            try {
                // Unlike processRecallOrder, this multicast carries no destination bytes.
                CommManager.send(SystemHelper.createSimpleMulticastMessage(13));

                Order o = prodCmd.getOrder();
                StringBuffer rawOrder = new StringBuffer(512);//raw-order
                decompressSavedXml(rawOrder, compOrder);

                // Only four values, with no prefix or status fields.
                String answerValues[] = {String.valueOf(o.getMajor()), String.valueOf(o.getMinor()),
                                         o.getOrderKey(),
                                         Integer.toString(o.getOrderState())
                };
                logOrder(strings[345], message.getSenderId(),
                               message.getDestinationId(), o);

                return message.replySuccessfully(answerValues,
                                                 UTF8Converter.
                                                 stringToUTF8(rawOrder.
                                                              toString()));
            }
            catch (IOException e) {
                return message.replyUnsuccessfully(e);
            }

        }

        return message.replyUnsuccessfully(new String[]{ORDER_NOT_FOUND_ERROR}, null);

    }
    /*
     *  Returns the source device from which a certain order is processed.
     */
    public CommMessage processGetSrcPOS(CommMessage message) throws
        RecoverableException,InterruptedException {

        String orderKey = message.getParameterAsString(0);
        int orderSeqNo = persistence.retrieveSeqNoForOrderKey(orderKey);
        ProductionCmd prodCmd = persistence.retrieveStoredCmd(orderSeqNo);
        if (prodCmd == null) {
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
        return message.replySuccessfully(new String[] {prodCmd.getHeader().getOriginator()});
    }
    public CommMessage processQuery(CommMessage message) throws RecoverableException,InterruptedException {
        int seqNo = persistence.retrieveSeqNoForOrderKey(message.getParameterAsString(0));
        ProductionCmd prodCmd = persistence.retrieveStoredCmd(seqNo);
        if (prodCmd != null && prodCmd.getOrder() != null) {
            try {
                Order o = prodCmd.getOrder();
                StringBuffer rawOrder = new StringBuffer(512);
                decompressSavedXml(rawOrder, (String)prodCmd.getParameter(strings[12]));
                String answerValues[] = { String.valueOf(o.getMajor()),
                                          String.valueOf(o.getMinor()),
                                          Integer.toString(o.getOrderState()), (o.getProductionSide() != null && o.getProductionSide().equals(""))?" ":o.getProductionSide()};

                return message.replySuccessfully(answerValues,
                                                 UTF8Converter.
                                                 stringToUTF8(rawOrder.
                                                              toString()));
            }

            catch (IOException e) {
                return message.replyUnsuccessfully(e);
            }
        }

        return message.replyUnsuccessfully(strings[172].getBytes());
    }
    /**
     * Parameter 0 is read once as the state filter and once as raw text echoed into every record.
     * Each record is major|minor|key|param|total followed by strings[4] and '|'. No entries give an
     * empty payload.
     */
    public CommMessage processQueryQueue(CommMessage message) throws RecoverableException {
        String commandSources = message.getDestinationId();
        int state = message.getParameterAsInt(0);
        String getRecallValue = message.getParameterAsString(0);
        QueueInfo[] td = persistence.retrieveInfoSortedByTandem(commandSources, state);
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < td.length; i++) {
            data.append(td[i].getMajor())
                .append('|')
                .append(td[i].getMinor())
                .append('|')
                .append(td[i].getOrderKey())
                .append('|')
                .append(getRecallValue)
                .append('|')
                .append(td[i].getTotalAmount())
                .append(strings[4])
                .append('|');

            // With the flag set, at most the first entry is returned.
            if(NP60ViewXML._7_2){
                break;
            }
        }
        return message.replySuccessfully(data.toString().getBytes());

    }
/*
 * Lists the recallable orders held in the order queue.
 */
    public CommMessage processQueryRecallKey(CommMessage message) throws RecoverableException{
        boolean single = NP60ViewXML._7_2;
        String commandSources = message.getDestinationId();

        String getRecallValueInQueue = Integer.toString(64);
        QueueInfo [] td = persistence.retrieveInfoSortedByTandem(commandSources, 64);
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < td.length; i++) {
            String OrderKey = td[i].getOrderKey();

            if (null!=OrderKey && OrderKey.indexOf("_")==-1) {
                data.append(td[i].getMajor())
                        .append('|')
                        .append(td[i].getMinor())
                        .append('|')
                        .append(td[i].getOrderKey())
                        .append('|')
                        .append(getRecallValueInQueue)
                        .append('|')
                        .append(td[i].getTotalAmount())
                        .append(strings[4])
                        .append('|');
            }

            // With the flag set, each pass stops after the first entry it examines, whether or not
            // it was appended. A filtered-out first entry leaves that pass empty.
            if(single){
                break;
            }
        }

        td = persistence.retrieveMultiOrderInfoSortedByTandem(commandSources);
        for (int i = 0; i < td.length; i++) {
            data.append(td[i].getMajor())
                .append('|')
                .append(td[i].getMinor())
                .append('|')
                .append(td[i].getOrderKey())
                .append('|')
                .append(getRecallValueInQueue)
                .append('|')
                .append(td[i].getTotalAmount())
                .append(strings[4])
                .append('|');

            if(single){
                break;
            }
        }
        // From here the fourth field of each record reads "16" instead of "64".
        getRecallValueInQueue = Integer.toString(16);
        td = persistence.retrieveInfoSortedByTandem(commandSources, 16);
        for (int i = 0; i < td.length; i++) {
            String OrderKey = td[i].getOrderKey();

            if (null!=OrderKey && OrderKey.indexOf("_")==-1
                    && td[i].getSrc().equals(message.getSenderId())) {
                data.append(td[i].getMajor())
                        .append('|')
                        .append(td[i].getMinor())
                        .append('|')
                        .append(td[i].getOrderKey())
                        .append('|')
                        .append(getRecallValueInQueue)
                        .append('|')
                        .append(td[i].getTotalAmount())
                        .append(strings[4])
                        .append('|');
            }
            if(single){
                break;
            }
        }
        return message.replySuccessfully(data.toString().getBytes());
    }

	/**
	 * Handles a store request. Parameters 0 to 4 are orderKey, prodClass, major, minor and
	 * command, and the last three are booth, lane and version.
	 */
	public CommMessage processStore(final CommMessage msg) throws RecoverableException {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		long pstart = System.currentTimeMillis();

		final String orderKey = msg.getParameterAsString(0);
		final String prodClass = msg.getParameterAsString(1);
		final String major = msg.getParameterAsString(2);
		final String minor = msg.getParameterAsString(3);
		final String command = msg.getParameterAsString(4);
		final boolean trace = isTrackedOrderKey(orderKey);
		// These last-three indexes assume at least three parameters. Fewer throws before anything
		// is processed.
		final String longBooth = msg.getParameterAsString(msg.getParameters().length-3);
		String lane = msg.getParameterAsString(msg.getParameters().length-2);
		final String version = msg.getParameterAsString(msg.getParameters().length-1);
		final ProductionCmd cmd = parseCmdFromMessage(msg);
		// For this version, an order key with no stored sequence number (negative) is not sent to
		// KVS. Every other version always sends.
		if (version != null && version.equals(strings[101])) {
			if (this.persistence.retrieveSeqNoForOrderKey(orderKey) < 0) {
				LOG.debug(strings[311]);
				cmd.setShouldSendToKvs(false);
				if (suspectCodeHit) {
					cmd.setShouldSendToKvs(true);
				}
			}
		} else {
			cmd.setShouldSendToKvs(true);
		}
		if (trace) {
			logHot(strings[313], msg.getSenderId(), msg.getDestinationId(), orderKey, prodClass, major, command, minor, null);
		}

		cmd.setParameter(strings[309], longBooth);

		mobile: {
			// A null, empty or strings[312] lane becomes strings[101] and skips the mobile
			// drive-through marking.
			if (lane == null || lane.equals(strings[312]) || lane.equals("")) {
				lane = strings[101];
				if (!suspectCodeHit) {
					break mobile;
				}
			}
			if (lane != null && lane.equals(strings[3])) {
				cmd.getOrder().updateHideMobileDT(1);
				cmd.getOrder().setMobileDT(true);
			}
		}

		// Throws NumberFormatException if parameter 4 is not an integer, before any processing
		// happens.
		CommMessage respMsg = checkStoredOrder(msg, cmd, Integer.parseInt(command));

		if (respMsg == null) {

			try {
				// An interrupt is swallowed without restoring the flag, and the reply is still
				// built from the command.
				ProductionProcessor.getInstance().processCmd(cmd, true);
			}
			catch (InterruptedException e) {
				//suppress
			}
			respMsg = replyForCmd(msg, cmd);

			logIfSlow(pstart, command, cmd, respMsg);
			appendTrace(msg, cmd, orderKey, prodClass, major, command, pstart);
			if (!trace)
				return respMsg;
			logOrder(strings[308], msg.getSenderId(), msg.getDestinationId(), cmd.getOrder());
			if (!suspectCodeHit) {
				return respMsg;
			}
		}

		if (trace) {
			logHot(strings[310], msg.getSenderId(), msg.getDestinationId(), orderKey, prodClass, major, command, minor, null);
		}
		return respMsg;
	}
	/**
	 * Logs only past 500 ms. A non-numeric command leaves cmdId at 0 and appends no command text,
	 * so a 731 ms store logs 731.
	 */
	private void logIfSlow(final long pstart, final String command, final ProductionCmd cmd, final CommMessage respMsg) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		long delay = System.currentTimeMillis() - pstart;
		if (delay > 500) {
			int cmdId = 0;

			try {
				cmdId = Integer.parseInt(command);
			}
			catch (Throwable t) {
				LOG.error(strings[51]);
			}

			final StringBuffer sbBuff = new StringBuffer(strings[50]);

			switch (cmdId) {
				case 2:
					sbBuff.append(strings[53]);
					if (!suspectCodeHit) {
						break;
					}
				case 64:
					sbBuff.append(strings[55]);
					if (!suspectCodeHit) {
						break;
					}
				case 128:
					sbBuff.append(strings[49]);
			}

			sbBuff.append(strings[52]).append(delay).append(strings[54]);
			sbBuff.append(respMsg.getParameterAsString(2)).append("(");
			sbBuff.append(cmd.getHeader().getCommand()).append(")");

			LOG.debug(sbBuff.toString());
		}
	}
	/**
	 * An order key may carry a suborder suffix, so "A_3" clears element 3 of order "A". A leading
	 * underscore is not split, and a non-numeric suffix ends in an unsuccessful reply.
	 */
	public CommMessage processProdClearOrder(final CommMessage msg) {
		try {
			String orderKey = msg.getParameterAsString(0);

			int element = 0;

			if (orderKey.indexOf("_") > 0) {
				element = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
				orderKey = orderKey.substring(0, orderKey.indexOf("_"));
			}

			final int retrieveSeqNoForOrderKey = this.persistence.retrieveSeqNoForOrderKey(orderKey);
			ProductionCmd orderCwObj = this.persistence.retrieveStoredCmd(retrieveSeqNoForOrderKey);

			if (orderCwObj == null) {
				return msg.replyUnsuccessfully(strings[166].getBytes());
			}

			// Command 73 is reused on the stored command, which is not copied here.
			orderCwObj.getHeader().setCommand(73);
			orderCwObj.getHeader().setSuborderId(element);

			ProductionProcessor.getInstance().processCmd(orderCwObj, true);

			LOG.info(new StringBuffer().append(strings[168]).append(orderKey).append(strings[167]).append(msg.getSenderId()).append(strings[169])
					.append(ProductionCmd.Header.COMMANDS[orderCwObj.getHeader().getCommand()]).append("(").append(orderCwObj.getHeader().getCommand()).append(")").toString());
			return msg.replySuccessfully();
		}
		catch (Throwable _x) {
			return msg.replyUnsuccessfully(strings[166], _x);
		}
	}
	private void appendTrace(final CommMessage msg, final ProductionCmd cmd, final String orderKey, final String prodClass, final String major, final String minor, final long pstart) {
		if (this.traceEnabled) {
			this.traceBuffer.append(strings[68]).append(ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()]);
			this.traceBuffer.append(strings[65]).append(msg.getSenderId());
			this.traceBuffer.append(strings[69]).append(msg.getDestinationId());
			this.traceBuffer.append(strings[70]).append(orderKey).append(strings[67]).append(prodClass).append("/").append(major);
			this.traceBuffer.append(strings[66]).append(minor);
			this.traceBuffer.append(strings[64]).append(pstart);
			LOG.debug(this.traceBuffer.toString());
			// Keeps the first six characters as the prefix for the next trace line. This needs
			// traceBuffer set whenever tracing is on.
			this.traceBuffer.setLength(6);
		}
	}
	private void logOrder(final String prefix, final String from, final String to, final Order order) {
		if (order != null) {
			logHot(prefix, from, to, order.getOrderKey(), order.getMajor() + "", order.getMinor() + "", order.getOrderState() + "", order.getBooth() + "", order.getTandem() + "");
			if (!NP60ViewXML._7_2) {
				return;
			}
		}
		// The shared buffer is cleared first so earlier text is not repeated.
		this.hotlog.setLength(0);
		LOG.info(this.hotlog.append(prefix).append(" ").append(strings[109]).append(strings[110]).append(from).append("/").append(to));
	}
	private void logHot(final String prefix, final String from, final String to, final String orderKey, final String prodClass, final String major, final String minor, final String kvs, final String tandem) {
		this.hotlog.setLength(0);
		LOG.info(this.hotlog.append(prefix).append(" ").append(orderKey).append(strings[288]).append(prodClass).append("/").append(major).append(strings[289])
				.append(minor).append(strings[287]).append(kvs).append(strings[110]).append(from).append("/").append(to).append(strings[286])
				.append(tandem));
	}
	/**
	 * Returns null to let the store proceed, or a rejection reply that processStore sends back
	 * without processing the command. The reply is a code plus a sender or config value, with the
	 * saved XML as payload where there is one.
	 */
	private CommMessage checkStoredOrder(final CommMessage msg, final ProductionCmd cmd, final int commandId) throws RecoverableException {
		final Order order = cmd.getOrder();

		final int seqNo = order.getSeqNo();

		// A seqNo of -1 is a new order. Only keys starting with strings[301] are checked against
		// the till list and the open business day.
		if (seqNo == -1) {
			if (order.getOrderKey() != null && order.getOrderKey().startsWith(strings[301])) {
				String tillNos = this.persistence.retrieveConfig(null, strings[174]);

				if (tillNos != null && tillNos.indexOf(ServiceKey.getServiceKey(order.getOrderKey())) >= 0) {
					tillNos = this.persistence.retrieveConfig(null, strings[174]);

					if (tillNos == null) {
						tillNos = strings[173];
					}

					return msg.replyUnsuccessfully(new String[] { "2", tillNos } , null);
				}

				if (!ProductionProcessor.getInstance().isDayOpened() && this.checkDayOpen) {
					return msg.replyUnsuccessfully(new String[] { "1", DATE.format(ProductionProcessor.getInstance().getBusinessDay())} , null);
				}
			}

			return null;
		}
		final ProductionCmd cmdOnFile = this.persistence.retrieveStoredCmd(seqNo);
		if (cmdOnFile == null) {
			return null;
		}
		final Order orderOnFile = cmdOnFile.getOrder();
		final String newSrc = cmdOnFile.getHeader().getOriginator();

		// A stored originator with the strings[294] prefix skips every ownership and stored-state
		// check.
		if (newSrc.startsWith(strings[294])) {
			return null;
		}
		try {
			if (!msg.getSenderId().equals(newSrc)) {

				if (orderOnFile.hasState(6592)) {
					LOG.warn(new StringBuffer().append(strings[298]).append(msg.getSenderId()).append(strings[295])
							.append(newSrc).append(strings[299]).append(orderOnFile.getOrderKey()).append(strings[297])
							.append(orderOnFile.getOrderState()).toString());
					return msg.replyUnsuccessfully(new String[] { ORDER_ALREADY_CLOSED_ERROR, newSrc } , UTF8Converter.stringToUTF8(savedXmlBuffer(cmdOnFile).toString()));
				}
				// When another sender owns the order, message 1011 asks it to hand the order back.
				// It is tried up to three times, and only a read timeout on the third try raises
				// an exception.
				final CommMessage newmsg = CommManager.createMessage(msg.getDestinationId(), newSrc, 1011, new String[] { orderOnFile.getOrderKey() } );

				try {
					CommMessage respMsg = null;
					int tries = 1;
					while (tries <= 3) {
						respMsg = CommManager.send(newmsg, 200, 400);
						if (respMsg != null && respMsg.hasSucceeded()) {
							break;
						}
						final String ret = UTF8Converter.utf8ToString(respMsg.getPayload());
						final boolean success = CommMessage.ERROR_CODE_SOCKET_READ_TIMEOUT.equals(ret);
						if (success && tries == 3) {
							throw new MessagingException(new StringBuffer().append(strings[296]).append(CommMessage.ERROR_CODE_SOCKET_READ_TIMEOUT).toString());
						}
						tries++;
						if (NP60ViewXML._7_2) {
							break;
						}
					}
					if (respMsg.hasSucceeded()) {
						final ProductionCmd cmdFromMsg = parseCmdFromMessage(respMsg);
						try {
							ProductionProcessor.getInstance().processCmd(cmdFromMsg, true);
						}
						catch (InterruptedException e) {
							//suppress
						}
						LOG.warn(new StringBuffer().append(strings[298]).append(msg.getSenderId()).append(strings[300])
								.append(newSrc).append(strings[299]).append(orderOnFile.getOrderKey()).append(strings[297])
								.append(orderOnFile.getOrderState()).toString());
						return msg.replyUnsuccessfully(new String[] { ORDER_ALREADY_RECALLED_ERROR, newSrc } , UTF8Converter.stringToUTF8(savedXmlBuffer(cmdFromMsg).toString()));
					}
				}
				catch (final MessagingException e) {
					LOG.debug(new StringBuffer().append(strings[303]).append(orderOnFile.getOrderKey()).append(strings[305]).append(newSrc).append(strings[304]).toString(), e);
				}
			}

			// An order in state 64 accepts only commands 64 and 16 and rejects everything else.
			if (orderOnFile.hasState(64)) {
				if (commandId != 64 && commandId != 16) {
					LOG.warn(new StringBuffer().append(strings[298]).append(msg.getSenderId())
							.append(strings[302]).append(commandId).append(strings[299]).append(orderOnFile.getOrderKey())
							.append(strings[297]).append(orderOnFile.getOrderState()).toString());
					return msg.replyUnsuccessfully(new String[] { ORDER_IS_STORED_ERROR, newSrc } , UTF8Converter.stringToUTF8(savedXmlBuffer(cmdOnFile).toString()));
				}
			}
		}
		catch (final IOException e) {
			return msg.replyUnsuccessfully(e);
		}

		return null;
	}
	/**
	 * Decompresses the XML saved under strings[12] into a buffer sized 512.
	 */
	private StringBuffer savedXmlBuffer(final ProductionCmd cmdOnFile) throws IOException {
		final String xmlOnFile = (String)cmdOnFile.getParameter(strings[12]);
		final StringBuffer xmlBufferOnFile = new StringBuffer(512);
		decompressSavedXml(xmlBufferOnFile, xmlOnFile);
		return xmlBufferOnFile;
	}
	/**
	 * A status equal to strings[3] replies unsuccessfully with the strings[120] text. Otherwise
	 * the reply carries major, minor, key, station, car and seqNo.
	 */
	private CommMessage replyForCmd(final CommMessage msg, final ProductionCmd cmd) throws MessagingException {
		final String status = ((String)cmd.getParameter(strings[119]));

		if (strings[3].equals(status)) {
			return msg.replyUnsuccessfully(UTF8Converter.stringToUTF8(((String)cmd.getParameter(strings[120]))));
		}

		final Order order = cmd.getOrder();

		// Command 2 or transaction kind 9 multicasts message 13 carrying the destination.
		if (cmd.isCommand(2) || (order.getTransactionKind() == 9)) {
			CommManager.send(SystemHelper.createSimpleMulticastMessage(13, cmd.getHeader().getDestination().getBytes()));
		}

		String station = cmd.getOrder().getProductionSide();

		// A blank station is sent as one space so the reply field is never empty.
		if ((station == null) || (station.length() == 0)) {
			station = " ";
		}

		final int car = cmd.getOrder().getCarId();

		return msg.replySuccessfully(new String[] { Integer.toString(order.getMajor()), Integer.toString(order.getMinor()), order.getOrderKey(), station, Integer.toString(car), Integer.toString(order.getSeqNo()) } );
	}
	private String extractTagValue(final String xmlSrcPram) {
		if (xmlSrcPram.indexOf(strings[315]) == -1) {
			return null;
		}
		final int ver = xmlSrcPram.indexOf(strings[315]) + 19;
		int cnt = 0;
		while (xmlSrcPram.charAt(ver + cnt) != '"') {
			cnt++;
			if (NP60ViewXML._7_2) {
				break;
			}
		}
		return xmlSrcPram.substring(xmlSrcPram.indexOf(strings[315]) + 18, ver + cnt);
	}
	/**
	 * A null payload gives a null command. Parameters 3, 6 and 8 are booth, camera and KVS status.
	 */
	private ProductionCmd parseCmdFromMessage(final CommMessage msg) throws RecoverableException {
		final String xml1 = UTF8Converter.utf8ToString(msg.getPayload());

		if (xml1 == null) {
			return null;
		}
		return parseStoredCmd(xml1, msg.getSenderId(), msg.getDestinationId(), msg.getParameterAsString(3), msg.getParameterAsString(6), msg.getParameterAsString(8));
	}
	/**
	 * The parser is shared, so parse calls are serialized on it. A non-numeric booth throws
	 * NumberFormatException, but a non-numeric KVS status is only logged.
	 */
	public ProductionCmd parseStoredCmd(final String xml, final String fmt, final String to, final String booth, final String camera, final String orderKbsStatus) throws RecoverableException {
		ProductionCmd cmd = null;

		synchronized (this.parser) {
			cmd = this.parser.parse(xml);
		}

		final Order order = cmd.getOrder();

		// A seqNo of 0 means unset, so it is looked up by order key. The lookup may return a
		// negative value.
		if (order.getSeqNo() == 0) {
			order.setSeqNo(this.persistence.retrieveSeqNoForOrderKey(order.getOrderKey()));
		}
		order.setPosSource(fmt);

		final int tandem = booth == null ? -1 : Integer.parseInt(booth);

		if (tandem != -1) {
			order.setBooth(tandem);
		}
		order.fillMissingComponents();

		if (this.autoCondiments && fmt.startsWith(strings[301])) {
			order.fillMissingAutoCondiments();
		}
		collectClassifications(order, order.getItems());
		cmd.getHeader().setOriginator(fmt);
		cmd.getHeader().setDestination(to);

		// Must follow setting the booth and filling components, because the derived command
		// depends on the order's final state.
		final int command = deriveCommand(order);

		cmd.getHeader().setCommand(command);

		if (camera != null) {
			order.setCameraId(camera);
		}

		if(orderKbsStatus!=null){
			try{
				int kvsOrderStatus = Integer.parseInt(orderKbsStatus);
				cmd.setParameter(strings[75], new Integer(kvsOrderStatus));

				// KVS status 6 maps to 128 and 5 maps to 4096. Other values only set the
				// parameter.
				if (kvsOrderStatus == 6) {
					cmd.getOrder().setKvsStatus(128);
				}
				if (kvsOrderStatus == 5) {
					cmd.getOrder().setKvsStatus(4096);
				}
			}
			catch (NumberFormatException n){
				LOG.warn(new StringBuffer().append(strings[306]).append(orderKbsStatus).append(strings[307]).toString());
			}
		}
		consolidateItems(order.getItems());

		return cmd;
	}
	/**
	 * Merges equal items into the first occurrence and removes the duplicates, keeping first-seen
	 * order, so [A, B, A, A] becomes [A, B] with A consolidated twice. Each pass over j is
	 * quadratic in the item count.
	 */
	private static void consolidateItems(final List items) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		int i = 0;
		while (i < items.size()) {
			final Order.Component item = (Order.Component)items.get(i);
			int j = i + 1;
			while (j < items.size()) {
				final Order.Component nextItem = (Order.Component)items.get(j);

				if (item.equals(nextItem)) {
					item.consolidateWith(nextItem);
					items.remove(j);
					// The removal shifts the next item into slot j, so stepping back keeps the j++
					// below from skipping it.
					j--;
				}
				j++;
				if (suspectCodeHit) {
					break;
				}
			}
			i++;
			if (suspectCodeHit) {
				return;
			}
		}
	}
	/**
	 * Recurses into child components first, then adds each '|'-separated classification once.
	 * "a|b" adds a and b unless already present.
	 */
	private void collectClassifications(final Order order, final List items) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		itemLoop:
		for (final Iterator i = items.iterator(); i.hasNext();) {
			final Order.Component item = (Order.Component)i.next();

			collectClassifications(order, item.getComponents());

			final IProduct product = item.getProduct();
			if (product != null && (product.getClassification() != null || suspectCodeHit)) {
				final String[] s = StringHelper.split(product.getClassification(), '|');
				for(int j = 0; j < s.length; j++) {
					if (!order.containsProdClassification(s[j])) {
						order.addProdClassification(s[j]);
					}
					if (suspectCodeHit) {
						break itemLoop;
					}
				}
			}
		}
	}
	/**
	 * Checks run in a fixed priority order and the first match wins: seqNo -1 gives 0, then state
	 * 64 gives 2, state 2 gives 6, state 8320 gives 7, state 256 gives 8, and anything else gives
	 * 1. Reordering the checks changes the command chosen for orders with several states.
	 */
	private int deriveCommand(final Order order) {
		boolean suspectCodeHit = NP60ViewXML._7_2;

		int command = 1;

		if (order.getSeqNo() == -1) {
			command = 0;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(64)) {
			command = 2;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(2)) {
			command = 6;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(8320)) {
			command = 7;
			if (!suspectCodeHit) {
				return command;
			}
		}

		if (order.hasState(256)) {
			command = 8;
		}

		return command;
	}
	public CommMessage processKVSHeld(CommMessage msg) {
		try {
			String orderKey = msg.getParameterAsString(0);

			int vectorElement = 0;

			if (orderKey.indexOf("_") > 0) {
				vectorElement = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
				orderKey = orderKey.substring(0, orderKey.indexOf("_"));
			}

			int seqNbr = this.persistence.retrieveSeqNoForOrderKey(orderKey);
			// The order carries only the sequence number, and every other field is -1 or null.
			Order order = new Order(-1, -1, -1, -1, seqNbr, -1, -1, -1, false, null, null, -1);
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 15, msg.getSenderId(), msg.getDestinationId(), null, -1, null);

			header.setSuborderId(vectorElement);

			ProductionCmd cmd = new ProductionCmd(header, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			return msg.replySuccessfully();
		}
		catch (Throwable _x) {
			return msg.replyUnsuccessfully(strings[290], _x);
		}
	}
	public CommMessage processKVSChangeParkedLocation(CommMessage msg) {
		try {
			String orderKey = msg.getParameterAsString(0);

			int vectorElement = 0;

			if (orderKey.indexOf("_") > 0) {
				vectorElement = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
				orderKey = orderKey.substring(0, orderKey.indexOf("_"));
			}

			int seqNbr = this.persistence.retrieveSeqNoForOrderKey(orderKey);
			Order order = new Order(-1, -1, -1, -1, seqNbr, -1, -1, -1, false, null, null, -1);
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 76, msg.getSenderId(), msg.getDestinationId(), null, -1, null);

			header.setSuborderId(vectorElement);

			ProductionCmd cmd = new ProductionCmd(header, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			return msg.replySuccessfully();
		}
		catch (Throwable _x) {
			return msg.replyUnsuccessfully(strings[118], _x);
		}
	}

    public CommMessage processKvsDeliveredServe(CommMessage inMessage) {
        String orderKey = inMessage.getParameterAsString(0);        
        try {
            
            String subkey = null;
            
            // A "." suffix is stripped before the "_" suffix, so "1234_2.5" keeps subkey
            // "1234_2.5", then gives failSafe 2 and orderKey "1234". In the other order, parseInt
            // would get "2.5" and throw.
            if ( orderKey.indexOf(".") > 0) {
            	subkey = orderKey;
            	orderKey = orderKey.substring(0, orderKey.indexOf("."));
			}
			
            int failSafe = 0;
            
            // indexOf > 0 ignores a separator in the first position. A non-numeric suffix makes
            // parseInt throw, and the catch below turns that into an unsuccessful reply.
            if ( orderKey.indexOf("_") > 0) { 
            	failSafe = Integer.parseInt(orderKey.substring(orderKey.indexOf("_")+1));
                orderKey = orderKey.substring(0, orderKey.indexOf("_")) ;
                
            }
            long startTime=System.currentTimeMillis();
            // lookup the order-key in the orders table
            int seqNo = persistence.retrieveSeqNoForOrderKey(orderKey);            
            ProductionCmd prodCmd;
            
            // A seqNo of -1 builds a type 23 command with no order. The labelled break then skips
            // the type 72 command unless NP60ViewXML._7_2 is set, in which case prodCmd is rebuilt
            // as type 72.
            buildCmd: {
            if (seqNo == -1) {				
				 ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            23, 
                            inMessage.getSenderId(), 
                            inMessage.getDestinationId(),
                            null,
                            -1,
                            null);
                	prodCmd = new ProductionCmd(header, (Order)null, (Map)null);
                	if ( !NP60ViewXML._7_2 ) {
                		break buildCmd;
                	}
			}
				 Order order = new Order(-1, -1, -1, -1, seqNo,
										 -1, -1, -1, 
                                         false, 
                                         null, 
                                         null, 
                                         -1);
					ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            72,
                            inMessage.getSenderId(), 
                            inMessage.getDestinationId(),
                            null,
                            -1,
                            null);
					header.setSuborderId(failSafe);
                	prodCmd = new ProductionCmd(header, order, (Map)null);
                	prodCmd.setParameter(strings[352],  inMessage.getParameterAsString(1));
                	prodCmd.setParameter(strings[44], subkey);
                	
			}
           	// Set on whichever command was built, always with the key after both suffixes are
           	// stripped.
           	prodCmd.setParameter(strings[131], orderKey);
            ProductionProcessor.getInstance().processCmd(prodCmd, true);                       
            long elapsedTime = System.currentTimeMillis() - startTime;
            // The log shows the full subkey when a "." suffix was present, otherwise the bare
            // order key.
            LOG.debug(strings[351]+inMessage.getSenderId()+strings[159]+
                            inMessage.getDestinationId()+strings[350]+ (subkey==null?orderKey:subkey)+strings[114]+  elapsedTime + strings[349]);
            
        } catch (Throwable x) {
            // Throwable is caught so that parse, lookup and processor failures all become an
            // unsuccessful reply instead of propagating to the messaging layer.
            return inMessage.replyUnsuccessfully(strings[127] , x);
        }
        return inMessage.replySuccessfully();
    }
    public CommMessage processKVSRunnerHeld(CommMessage inMessage) {
        try {
            String orderKey = inMessage.getParameterAsString(0);        
            int failSafe = 0;
            
            // Only the "_" suffix is handled here. A key such as "1234_2.5" passes "2.5" to
            // parseInt, which throws and gives an unsuccessful reply.
            if ( orderKey.indexOf("_") > 0) { 
            	failSafe = Integer.parseInt(orderKey.substring(orderKey.indexOf("_")+1));
                orderKey = orderKey.substring(0, orderKey.indexOf("_")) ;
            }
            int seqNo = persistence.retrieveSeqNoForOrderKey(orderKey);            
            Order order = new Order(-1, -1, -1, -1, seqNo,
									 -1, -1, -1, 
                                     false, 
                                     null, 
                                     null, 
                                     -1);
			ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            40, 
                            inMessage.getSenderId(), 
                            inMessage.getDestinationId(),
                            null,
                            -1,
                            null);
            header.setSuborderId(failSafe);
            ProductionCmd cmd = new ProductionCmd(header, order, null);
            ProductionProcessor.getInstance().processCmd(cmd, true);                       
        } catch (Throwable x) {
        	return inMessage.replyUnsuccessfully(strings[290]  , x);
        }
        return inMessage.replySuccessfully();
    }
    public CommMessage processSpeedOfService(CommMessage message) {
		
		String orderKey = message.getParameterAsString(0);
		String endTime = message.getParameterAsString(1);
		Boolean fullOrder = message.getParameterAsBoolean(2);
		String item = message.getParameterAsString(3);			
		String stackStop = message.getParameterAsString(4);
		String orderType = message.getParameterAsString(5);
		// An order type that GlobalSegment rejects is replaced by the default strings[319], so the SOS
		// command always carries an accepted type.
		if (!GlobalSegment.isOrderTypeValid(orderType)) {
			orderType = strings[319];
		}
		String destinationId;
		// Without a stack stop the message's own destination is used. A stack stop short name with
		// no known destination is rejected before any command is built.
		if (null == stackStop) {
			destinationId = message.getDestinationId();
		} else {
			destinationId = ProductionProcessor.getInstance().getDestinationForShortName(stackStop);
			if (destinationId == null) {
				LOG.debug(strings[33] +
							stackStop
							+ strings[43]);
				return message.replyUnsuccessfully((strings[42] +
							stackStop + strings[37])
							.getBytes());
			}
		}
		// A missing full-order flag counts as a full order.
		if (null == fullOrder) {
			fullOrder = Boolean.TRUE;
		}
		// Index 3 is read again here, so newStationId and item carry the same value.
		String newStationId = message.getParameterAsString(3);
		// Timing starts after destination lookup, so the slow-call log covers date parsing, SOS
		// processing and summary retrieval.
		long startTime = System.currentTimeMillis();
		try {
			ProductionCmd.Header header =
					new ProductionCmd.Header(
							-1,
							19,
							message.getSenderId(),
							destinationId,
							DATE.parse(endTime),
							-1,
							null);
			ProductionCmd prodCmd = new ProductionCmd(
					header,
					(Order)null,
					(Map)null);
			prodCmd.setParameter(strings[40], fullOrder.toString());
			prodCmd.setParameter(strings[36], orderKey);
			prodCmd.setParameter(strings[41], newStationId);
			prodCmd.setParameter(strings[35], item);
			prodCmd.setParameter(strings[39], stackStop);
			prodCmd.setParameter(strings[320], orderType);
			SosProcessor.getInstance().processSosCmd(prodCmd, true);
			// The order summary XML is read back from the command parameters after processSosCmd
			// returns.
			String xmlOrderSumm = (String)prodCmd.getParameter(strings[34]);
			logSlowSpeedOfService(message, orderKey, endTime, newStationId, startTime, xmlOrderSumm);
			return message.replySuccessfully(UTF8Converter.stringToUTF8(xmlOrderSumm));
					
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[38], x);
		}		
	}
	/**
	 * Logs a speed of service call that took longer than one second.
	 */
	private void logSlowSpeedOfService(CommMessage message, String orderKey, String endTime, String newStationId, long startTime, String xmlOrderSumm) {
		
		  long processingTime = System.currentTimeMillis() - startTime;
		// Nothing is logged for calls of 1000 ms or less.
		if (processingTime > 1000) {
			// Order key "1" gets a message that also names the new station. It stops there unless
			// NP60ViewXML._7_2 is set, in which case the general message is logged as well.
			if ((orderKey != null) && ("1".equals(orderKey))) {
				StringBuffer log = new StringBuffer(strings[112]);
				log.append(message.getDestinationId());
				log.append(strings[111]);
				log.append(endTime);
				log.append(strings[116]);
				log.append(newStationId);
				log.append(strings[115]);
				log.append(xmlOrderSumm == null ? 0 : xmlOrderSumm.length());
				log.append(strings[114]);
				log.append(processingTime);
				log.append(strings[117]);
				LOG.debug(log.toString());
				if ( !NP60ViewXML._7_2 ) {
					return;
				}
			}
			StringBuffer log = new StringBuffer(strings[113]);
			log.append(message.getDestinationId());
			log.append(strings[111]);
			log.append(endTime);
			log.append(strings[115]);
			log.append(xmlOrderSumm == null ? 0 : xmlOrderSumm.length());
			log.append(strings[114]);
			log.append(processingTime);
			log.append(strings[117]);
			LOG.debug(log.toString());
		}
	}
	/**
	 * Method processDetailedSpeedOfService.
	 * @param message
	 * @return CommMessage
	 */
	public CommMessage processDetailedSpeedOfService(CommMessage message) {
		 
		String orderKey = message.getParameterAsString(0);
		String endTime = message.getParameterAsString(1);
		Boolean fullOrder = message.getParameterAsBoolean(2);
		String item = message.getParameterAsString(3);
		String stackStop = message.getParameterAsString(4);
		
		if (null == fullOrder) {
			fullOrder = Boolean.TRUE;
		}
		String newStationId = message.getParameterAsString(3);
		String destinationId;
		// Same destination rule as processSpeedOfService, but no order type is read or validated
		// here.
		if (null == stackStop) {
			destinationId = message.getDestinationId();
		} else {
			destinationId = ProductionProcessor.getInstance().getDestinationForShortName(stackStop);
			if (destinationId == null) {
				LOG.debug(strings[33] +
							stackStop
							+ strings[43]);
				return message.replyUnsuccessfully((strings[42] +
							stackStop + strings[37])
							.getBytes());
			}
		}
		try {
			ProductionCmd.Header header =
					new ProductionCmd.Header(
							-1,
							47,
							message.getSenderId(),
							destinationId,
							DATE.parse(endTime),
							-1,
							null);
			ProductionCmd prodCmd = new ProductionCmd(
					header,
					(Order)null,
					(Map)null);
			prodCmd.setParameter(strings[40], fullOrder.toString());
			prodCmd.setParameter(strings[36], orderKey);
			prodCmd.setParameter(strings[41], newStationId);
			prodCmd.setParameter(strings[35], item);
			prodCmd.setParameter(strings[39], stackStop);
			SosProcessor.getInstance().processSosCmd(prodCmd, true);
			return message.replySuccessfully(UTF8Converter.stringToUTF8((String)prodCmd.getParameter(strings[34])));
					
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[38], x);
		}
	}
   
    /**
     * Method processSWUpdateDateTime.
     * @param message
     * @return CommMessage
     */
    public CommMessage processSWUpdateDateTime(CommMessage message) {
        try {            
            // A message addressed back to its own sender is acknowledged without touching the
            // clock.
            if ( message.getSenderId().equals(message.getDestinationId()) ) {
                return message.replySuccessfully();
            }
            String dateTime = message.getParameterAsString(0);
            // currentText holds the last date-time that was applied. A repeat of the same value is
            // answered without setting the clock again or forwarding it.
            if ( (currentText!=null) && currentText.equals(dateTime) ) {
                // this date-time has already been set
                return message.replySuccessfully();
            }
            if (NativeUtil.getInstance().setDateTime(dateTime) ) {
                long startTime=System.currentTimeMillis();
                LOG.info("["+message.getDestinationId()+strings[384]+
                        dateTime+strings[387]);
                // Recorded only after setDateTime succeeds, so a failed attempt is tried again
                // when the same value arrives next time.
                currentText=dateTime;
                // The new time is forwarded to every resource in group strings[385], tagged with the
                // millisecond time at which it was applied here.
                sendDateTimeToGroup(message.getDestinationId(), dateTime, strings[385], startTime);
                return message.replySuccessfully();
            } else {
                String info = strings[383]+message.getDestinationId()+"]";
                LOG.info(info);
                return message.replyUnsuccessfully(info.getBytes());
            }
        } catch (Throwable x) {
            return message.replyUnsuccessfully(strings[383]+message.getDestinationId()+strings[386], x);
        }   
    }
    /**
     * Sends message 17014 with one parameter "dateTime|startTime" to each resource of the group,
     * one synchronous send after another. Any exception is only logged, so the caller's success
     * reply is unaffected.
     */
    private void sendDateTimeToGroup(String origin, String dateTime, String group, long startTime) {        
        try {
            String timeMsg = dateTime + "|" + startTime;
            List<String> bResources = (List<String>) ResourceLocator.getInstance().getResourcesByGroup(group);
            for (String destination : bResources) {
                CommMessage reply = 
                    CommManager.send(new CommMessage(origin, destination, 17014, new String[]{timeMsg}), 500, 500);
                // A failed destination is logged. The loop goes on to the remaining destinations
                // unless NP60ViewXML._7_2 is set.
                if ( ! reply.hasSucceeded() ) {
                    LOG.error(strings[21]+group+strings[19]+reply.getSenderId()+strings[22]);
                    if ( NP60ViewXML._7_2 )   
                    		return;  
                }
            }
        } catch (Throwable x) {
            LOG.error(strings[18]+group+strings[20], x);
        }
    }
	
	/**
	 * Method processKVSRotate.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processKVSRotate(CommMessage message)
		throws RecoverableException {
		try {
			
			String fromOrderKey = message.getParameterAsString(0);
            // Keys are resolved one after the other. An unresolved key's seqNo is passed on as a
            // string unchanged.
            int fromSeqNo = persistence.retrieveSeqNoForOrderKey(fromOrderKey);
            String toOrderKey = message.getParameterAsString(1);
            int toSeqNo = persistence.retrieveSeqNoForOrderKey(toOrderKey);
                        
            ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        29, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
                	ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (Map)null);
                	pcmd.setParameter(strings[58], String.valueOf(fromSeqNo));
                	pcmd.setParameter(strings[56], String.valueOf(toSeqNo));
                    //send the command to the processor
                    ProductionProcessor.getInstance().processCmd(pcmd, true);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[57], x);
		}
	}
    
    /**
	 * Method processKVSPrevious.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processKVSPrevious(CommMessage message)
		throws RecoverableException {
		try {
			ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        30, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (Map)null);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, true);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[269], x);
		}
	}
	/**
	 * Method processKVSPreviousParked.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processKVSPreviousParked(CommMessage message)
		throws RecoverableException {
		try {
			ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        80, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (Map)null);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, true);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[269], x);
		}
	}
    
    /**
	 * Method processTakePicture.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processTakePicture(CommMessage message)
		throws RecoverableException {
		try {
			ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        32,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd prodCmd = new ProductionCmd(header, (Order)null, (Map)null);
            prodCmd.setParameter(strings[5], message.getParameterAsString(0));
            // A second parameter supplies the strings[17] value, otherwise it defaults to "0". When
            // NP60ViewXML._7_2 is set, "0" overrides the supplied value.
            if (message.getParameters().length > 1) {
            	prodCmd.setParameter(strings[17], message.getParameterAsString(1));
				if ( NP60ViewXML._7_2 ) {
					prodCmd.setParameter(strings[17], "0");
				}
			} else {
				prodCmd.setParameter(strings[17], "0");
			}
			LOG.debug(strings[15]+message.getParameterAsString(0)+strings[14]+message.getSenderId());
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(prodCmd, false);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[16], x);
		}
	}
    
    /**
	 * Method processCrashPoint.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processCrashPoint(CommMessage message)
		throws RecoverableException {
		try {
            // A crash point name is required. The optional second parameter is an order key, and
            // without it the command carries no order.
            if (message.getParameters().length > 0) {
                String crashPt = message.getParameterAsString(0);
                Order order = null;
                if ( message.getParameters().length > 1){
                    int seqNo = persistence.
                                    retrieveSeqNoForOrderKey(
                                        message.getParameterAsString(1));
                    order = new Order(-1, -1, -1, -1, seqNo,
							 -1, -1, -1, 
                             false, 
                             null, 
                             null, 
                             -1);
                }
				ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            36,
                            message.getSenderId(),
                            message.getDestinationId(),
                            null,
                            -1,
                            null);
                ProductionCmd prodCmd = new ProductionCmd(header, order, (Map)null);
                prodCmd.setParameter(strings[31], crashPt);
                    //send the command to the processor
                    ProductionProcessor.getInstance().processCmd(prodCmd, true);
                return message.replySuccessfully();
            } else {
                return message.replyUnsuccessfully(strings[122].getBytes());
            }
		} catch (Throwable x) {
			return message.replyUnsuccessfully(strings[121], x);
		}
	}
   public CommMessage processForceTandem(CommMessage message) throws RecoverableException {
       try {
           if (message.getParameters().length > 0) {
           	String strKey = message.getParameterAsString(0);
           	int failSafe = 0;
           	// Same "_" suffix rule as the KVS handlers: "55_3" gives key "55" and suborder 3.
           	if ( strKey.indexOf("_") > 0 ) {
           		failSafe =  Integer.parseInt(strKey.substring(strKey.indexOf("_")+1)); 
           		strKey = strKey.substring(0, strKey.indexOf("_"));
           	}
               int seqNo = persistence.retrieveSeqNoForOrderKey(strKey);
               Order order = new Order(-1, -1, -1, -1, seqNo,
									 -1, -1, -1, 
                                      false, 
                                      null, 
                                      null, 
                                      -1);
               ProductionCmd.Header header = 
                   new ProductionCmd.Header(
                           -1, 
                           37,
                           message.getSenderId(),
                           message.getDestinationId(),
                           null,
                           -1,
                           null);
               header.setSuborderId(failSafe);
               ProductionCmd prodCmd = new ProductionCmd(header, order, (Map)null);
               ProductionProcessor.getInstance().processCmd(prodCmd, true);
               // The order is read back from the command after processing. The reply carries
               // major, minor and production side when one is present, and is otherwise empty.
               order = prodCmd.getOrder();
               if ( order != null ) {
              	 return message.replySuccessfully(new String[]{order.getMajor()+"",
                  											   order.getMinor()+"",
															   order.getProductionSide()});
               } else {
               	return message.replySuccessfully();
               }
           } else {
               return message.replyUnsuccessfully(strings[360].getBytes());
           }
       } catch (Throwable x) {
           return message.replyUnsuccessfully(strings[361], x);
       }
   }
    
   /**
     * Method processEnableTandem.
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processEnableTandem(CommMessage message)
        throws RecoverableException {
        try {
            ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        41, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (Map)null);
			// Indexing [0] throws when there are no parameters, which ends in an unsuccessful
			// reply before anything is processed or multicast.
			String param1 = message.getParameters()[0];
            pcmd.setParameter(strings[48], param1);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, false);
            // send Tandem enable message to all production stations on this site.
            MultiCastMessage enableMsg = SystemHelper.createSimpleMulticastMessage(17, param1.getBytes());
            // The multicast goes out only after the local processor has taken the command.
            CommManager.send(enableMsg);            
            return message.replySuccessfully();
        } catch (Throwable x) {
            return message.replyUnsuccessfully(strings[84], x);
        }
    }
	
	/**
     * Method processEnableWalkTheLine.
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processEnableWalkTheLine(CommMessage message)
        throws RecoverableException {
        try {
            ProductionCmd.Header header = 
                new ProductionCmd.Header(
						-1, 
						50, 
						message.getSenderId(), 
						message.getDestinationId(),
						null,
						-1,
						null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (Map)null);
			// Same flow as processEnableTandem, multicast with type 24 instead of 17.
			String param1 = message.getParameters()[0];
            pcmd.setParameter(strings[48], param1);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, false);
            // send Walk-the-line enable message to all production stations on this site.
            MultiCastMessage enableMsg = SystemHelper.createSimpleMulticastMessage(24, param1.getBytes());
            CommManager.send(enableMsg);            
            return message.replySuccessfully();
		} catch (Throwable x) {
            return message.replyUnsuccessfully(strings[84], x);
        }
	}
        
    /**
     * Method processQueryQUETandem.
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processQueryQUETandem(CommMessage message)
        throws RecoverableException {
		long startTime = System.currentTimeMillis();
        try {
            ProductionCmd.Header header =
                new ProductionCmd.Header(
                        -1,
                        42,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (Map)null);
            pcmd.setParameter(strings[31], message.getParameterAsString(0));
            pcmd.setParameter(strings[32], strings[27]);

			// -1 is returned when the processor reports no affected commands. Otherwise it is the
			// state of the first affected command's order.
			int retVal=-1;
                //send the command into the processor (this is a synchronous call)
                ProductionProcessor.getInstance().processCmd(pcmd, true);
				if ((pcmd.getAffectedCmds() != null) && (pcmd.getAffectedCmds().size() > 0)) {
					retVal = ((ProductionCmd)(pcmd.getAffectedCmds().get(0))).getOrder().getOrderState();
				}
                return message.replySuccessfully(new String[]{""+retVal});
                        
        } catch (Throwable x) {
            return message.replyUnsuccessfully(strings[30], x);
        } finally {
			// this is executed even if return statement is being called.
			long executionTime = System.currentTimeMillis()-startTime;
			// Runs on both the success and failure paths, logging only calls slower than 250 ms.
			if ( executionTime > 250  ) {
				LOG.debug(strings[29]+executionTime+strings[28]);
			}
		}
    }
    /**
     * Method processQueryQUETandem2.
	 * Queries stores production system for the first N orders
	 * where N is specified by message.getParameterAsInt(0).
	 * Returns the result as a single string separating the fields
	 * of an order with ';', and delimitting each entry with '|'
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processQueryQUETandem2(CommMessage message)
        throws RecoverableException {
		long startTime = System.currentTimeMillis();
        try {
			String destinationID = message.getDestinationId();
			IPersistenceRead persRead = ProductionProcessor.getInstance()
										.getPersistenceReader();
			QueueInfo[] unservedOrders = persRead
										.retrieveInfoExceptStatus(
											destinationID,
											1024);

			int noOfOrders = message.getParameterAsInt(0);
			// An empty queue or a request for zero orders returns an empty successful reply. A
			// negative count passes this check but makes the buffer capacity below negative, for
			// example -1 gives -25. That throws, and the catch turns it into an unsuccessful
			// reply.
			if ((unservedOrders.length == 0) || (noOfOrders == 0)) {
				// queue is empty return an empty successful message
				return message.replySuccessfully();
			}
			// sort for tandem number
			Arrays.sort(unservedOrders,
				new Comparator() {
					// Higher tandem numbers sort first. Equal tandems never compare as 0.
					public int compare(Object obj1, Object obj2) {
						return (((QueueInfo)obj1).getTandem() > ((QueueInfo)obj2).getTandem())?
								-1 : 1;
					}
				}
			);

			// Presized at 25 characters per returned entry, so 4 requested orders with 10 queued
			// gives 100.
			StringBuffer resultBuf = new StringBuffer(25 * Math.min(noOfOrders, unservedOrders.length));
			QueueInfo qInfo;
			// results are <orderkey>;<booth>;<state>;<originator>
			ProductionCmd cmdRetr;
			for (int i = 0; (i < unservedOrders.length) && (i < noOfOrders); i++ ) {
				if (i != 0) {
					resultBuf.append('|');
				}
				qInfo = unservedOrders[i];
				cmdRetr = persRead.retrieveStoredCmd(qInfo.getSeqNo());
				// Each entry is orderKey;booth;state;originator, and entries are joined by '|',
				// for example "A12;2;4;x|A13;1;4;y".
				resultBuf.append(qInfo.getOrderKey()).append(';')
						.append(qInfo.getBooth()).append(';')
						.append(cmdRetr.getOrder().getOrderState()).append(';')
						.append(cmdRetr.getHeader().getOriginator());
				// When NP60ViewXML._7_2 is set, only the first entry is returned whatever count
				// was asked for.
				if ( NP60ViewXML._7_2 ) {
					break;
				}
			}
			return message.replySuccessfully(resultBuf.toString());
        } catch (Throwable x) {
            return message.replyUnsuccessfully(strings[366], x);
        } finally {
			// this is executed even if return statement is being called.
			long executionTime = System.currentTimeMillis()-startTime;
			if ( executionTime > 250  ) {
				LOG.debug(strings[29]+executionTime+strings[367]);
			}
		}
    }

	public CommMessage processRunnerOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 43, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			// Only a parameter equal to strings[314] is stored as "true". Any other value, null
			// included, is stored as "false". The multicast below carries the raw parameter, not
			// this boolean.
			cmd.setParameter(strings[48], Boolean.toString(strings[314].equals(parm)));

			ProductionProcessor.getInstance().processCmd(cmd, true);

			// The broadcast happens only after processCmd returns. If processing throws, nothing
			// is sent and the caller gets an unsuccessful reply.
			CommManager.send(SystemHelper.createSimpleMulticastMessage(14, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[84], t);
		}
		return result;
	}
	public CommMessage processDualDisplayOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 57, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(strings[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			CommManager.send(SystemHelper.createSimpleMulticastMessage(26, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[84], t);
		}
		return result;

	}
	public CommMessage processDualPointDoubleBumpOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 67, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(strings[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			CommManager.send(SystemHelper.createSimpleMulticastMessage(28, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[84], t);
		}
		return result;

	}
	public CommMessage processPrintOnServeOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 71, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(strings[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			CommManager.send(SystemHelper.createSimpleMulticastMessage(31, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[293], t);
		}
		return result;

	}
	public CommMessage processSaveInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(strings[317]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 59, command.getSenderId(), command.getDestinationId(), null, -1, null);
			// The request payload is handed to the processor unchanged. Parameter 0 goes under
			// strings[93] and parameter 1 under strings[2].
			ProductionCmd cmd = new ProductionCmd(hdr, command.getPayload(), null);
			cmd.setParameter(strings[93], command.getParameterAsString(0));
			cmd.setParameter(strings[2], command.getParameterAsString(1));
			// All request parameters are captured before processing and echoed back in the success
			// reply.
			String[] backparams = command.getParameters() ;
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully(backparams);
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[318], t);
		}
		return result;
	}
	public CommMessage processDeleteInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(strings[92]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 61, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(strings[93], command.getParameterAsString(0));
			String[] backparams = command.getParameters() ;
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully(backparams);
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[62], t);
		}
		return result;
	}
	public CommMessage processGetInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(strings[388]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 60, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(strings[93], command.getParameterAsString(0));
			String[] backparams = command.getParameters() ;
			ProductionProcessor.getInstance().processCmd(cmd, true);
			// The processor leaves the invoice in the command payload. It is attached to the reply
			// only when present.
			byte[] invoice = cmd.getPayload() ;
			if (invoice != null) {
				result = command.replySuccessfully(backparams, invoice);
			} else {
				result = command.replySuccessfully(backparams);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[0], t);
		}
		return result;
	}
	public CommMessage processGetHaltedInvoices(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(strings[1]+command.getParameters().length);
			// This uses the same command code 60 as processGetInvoice. The processor receives strings[2]
			// set to strings[3] here, not an invoice key under strings[93].
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 60, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String[] backparams = command.getParameters() ;
			cmd.setParameter(strings[2], strings[3]);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			byte[] invoice = cmd.getPayload() ;
			if (invoice != null) {
				result = command.replySuccessfully(backparams, invoice);
			} else {
				result = command.replySuccessfully(backparams);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[0], t);
		}
		return result;
	}
	public CommMessage processDeleteHaltedInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(strings[63]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 62, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String[] backparams = command.getParameters() ;
			// No parameter is copied into the command; the request parameters are only echoed
			// back.
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully(backparams);
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[62], t);
		}
		return result;
	}
	public CommMessage processGetPicture(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 34, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(strings[5], command.getParameterAsString(0));

			String[] backparams = command.getParameters();

			ProductionProcessor.getInstance().processCmd(cmd, true);
			// When the processor sets strings[134], all request parameters are folded into one element
			// so that value travels back with them. For example, parameters {"p1","p2"} and value
			// "7" give the single element "p1|p2|" + strings[134] + "=7".
			if(cmd.getParameter(strings[134])!=null) {
				String backparam="";
				for(int i=0;i<backparams.length;i++) {
					backparam+=backparams[i]+"|";
					// With NP60ViewXML._7_2 set, only the first parameter is kept, giving "p1|" +
					// strings[134] + "=7".
					if(NP60ViewXML._7_2)break;
				}
				backparam = backparam + strings[134] +"="+ cmd.getParameter(strings[134]) ;
				backparams = new String[]{backparam} ;

			}

			byte[] pictureBuffer = cmd.getPayload();

			if (pictureBuffer != null) {
				result = command.replySuccessfully(backparams, pictureBuffer);
			} else {
				result = command.replySuccessfully(backparams);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[133], t);
		}
		return result;
	}
	public CommMessage processDeletePicture(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 35, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(strings[5], command.getParameterAsString(0));

			ProductionProcessor.getInstance().processCmd(cmd, false);

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[6], t);
		}
		return result;
	}
	/**
	 * Replays a command already stored for the order as command 74 instead of building a new one.
	 */
	public CommMessage processQueryRoutedItems(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String invoice = command.getParameterAsString(0);
			int orderSeqNo = persistence.retrieveSeqNoForOrderKey(invoice);
			String destination = command.getParameterAsString(1);
			// Without a second parameter the destination defaults to strings[129].
			if (destination == null) {
				destination = strings[129];
			}
			// A sequence number of -1 is taken as an unknown order key. The request fails and
			// nothing reaches the processor.
			if (orderSeqNo==-1) {
				String errorMessage = strings[100] + invoice + strings[284];
				LOG.warn(errorMessage);
				result = command.replyUnsuccessfully(UTF8Converter.stringToUTF8(errorMessage));
				return result;
			}
			// The command routed to this destination id is preferred and the stored command is the
			// fallback. If both are missing, the request fails.
			ProductionCmd cmd = persistence.retrieveRoutedCmd(orderSeqNo, command.getDestinationId());

			if (cmd == null) {
				cmd = persistence.retrieveStoredCmd(orderSeqNo);
			}
			if (cmd == null) {
				String errorMessage = strings[100] + invoice + strings[128] + orderSeqNo + strings[285];
				LOG.warn(errorMessage);
				result = command.replyUnsuccessfully(UTF8Converter.stringToUTF8(errorMessage));
				return result;
			}

			cmd.setParameter(strings[36], destination);

			// Because the retrieved command is reused, its header is rewritten: the code becomes
			// 74, and originator and destination come from this request instead of the stored
			// command.
			ProductionCmd.Header header = cmd.getHeader();
			header.setCommand(74);
			header.setOriginator(command.getSenderId());
			header.setDestination(command.getDestinationId());

			ProductionProcessor.getInstance().processCmd(cmd, true);

			result = command.replySuccessfully((String) cmd.getParameter(strings[126]));
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[283], t);
		}
		return result;
	}
	public CommMessage processEnableDualBump(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 51, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			// An empty parameter list throws here, which becomes an unsuccessful reply before any
			// processing.
			String parm = command.getParameters()[0];
			cmd.setParameter(strings[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);
			String dualbumpinited ;
			// This is read after processCmd, so the reply and the broadcast carry the value the
			// processor left. Only the exact string "1" maps to strings[3]; anything else maps to
			// strings[101].
			if(persistence.retrieveConfig(null, strings[141]).equals("1")) {
				dualbumpinited=strings[3] ;
			} else {
				dualbumpinited=strings[101] ;
			}
			CommManager.send(SystemHelper.createSimpleMulticastMessage(25, dualbumpinited.getBytes()));

			result = command.replySuccessfully(new String[] { dualbumpinited });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[140], t);
		}
		return result;

	}
	public CommMessage processSetDualBumpInit(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 52, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);

			cmd.setParameter(strings[10], command.getParameters()[0]);
			cmd.setParameter(strings[335], command.getParameters()[1]);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String password = (String) cmd.getParameter(strings[336]);
			// The strings[9] text is attached as a byte payload, in the platform default charset, only
			// when it is non-empty. Otherwise only the password is returned.
			if( ( cmd.getParameter(strings[9]) != null ) &&
					( ((String)cmd.getParameter(strings[9])).length()>0)) {
				String sysinfo = (String) cmd.getParameter(strings[9]);
				result = command.replySuccessfully(new String[] { password }, sysinfo.getBytes());
			}else
				result = command.replySuccessfully(new String[] { password });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[8], t);
		}
		return result;
	}
	public CommMessage processCheckDualBumpInit(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 55, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);

			cmd.setParameter(strings[10], command.getParameters()[0]);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String intialed = (String) cmd.getParameter(strings[7]);
			// Same rule as processSetDualBumpInit: the strings[9] text goes out as payload only when
			// non-empty.
			if( ( cmd.getParameter(strings[9]) != null ) &&
					( ((String)cmd.getParameter(strings[9])).length()>0)) {
				String sysinfo = (String) cmd.getParameter(strings[9]);
				result = command.replySuccessfully(new String[] { intialed }, sysinfo.getBytes());
			}else
				result = command.replySuccessfully(new String[] { intialed });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[8], t);
		}
		return result;
	}
	public CommMessage processQueryAccountMode(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String[] accountModes = command.getParameterAsArray(0);
			int status = command.getParameterAsInt(1);
			QueueInfo[] si = persistence.retrieveInfoByAccModeAndStatus(accountModes, status);
			result = command.replySuccessfully(buildOrdersXml(si, true, null).toString());
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[89], t);
		}
		return result;
	}
	public CommMessage processSetAccountMode(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String invoice = command.getParameterAsString(0);

			String[] cmdsAndModes = command.getParameters();
			if (cmdsAndModes.length < 1)
				return command.replyUnsuccessfully(UTF8Converter.stringToUTF8(strings[88]));

			// Parameter 0 is the invoice and the rest are modes. {"INV","A","B"} gives modes
			// {"A","B"}, and a single parameter gives an empty array.
			String[] modes = new String[cmdsAndModes.length - 1];
			System.arraycopy(cmdsAndModes, 1, modes, 0, cmdsAndModes.length - 1);

			ProductionCmd.Header header = new ProductionCmd.Header(63, command.getSenderId(), command.getDestinationId());
			ProductionCmd cmd = new ProductionCmd(header);
			cmd.setParameter(strings[75], invoice);
			cmd.setParameter(strings[87], modes);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			result = command.replySuccessfully((String) cmd.getParameter(strings[86]));
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[89], t);
		}
		return result;
	}
	public CommMessage processCheckGrillFailed(CommMessage command) throws RecoverableException {

		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 58, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(strings[165], command.getParameters()[0]);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String reason = (String) cmd.getParameter(strings[370]);
			// The reply always has three elements so the caller can read fixed positions. With no
			// reason, the last two are "-".
			if(reason == null) {
				result = command.replySuccessfully(new String[] { strings[101],"-","-" });
			} else {
				String terminalNo = (String) cmd.getParameter(strings[369]);
				result = command.replySuccessfully(new String[] { strings[3], terminalNo, reason });
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[368], t);
		}

		return result;
	}
	public CommMessage processSetBlockedHot(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 64, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			// The payload is decoded as UTF-8 and passed to the processor as a single string.
			String items = UTF8Converter.utf8ToString(command.getPayload());
			cmd.setParameter(strings[170], items);
			cmd.setParameter(strings[9], command.getParameterAsString(0));
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[171], t);
		}
		return result;
	}
	public CommMessage processQueryBlockedHot(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			// This reads persistence directly without going through the processor. No stored items
			// gives an empty success reply, and a missing mode falls back to strings[173].
			String items = persistence.retrieveConfig(null, strings[174]);
			if (items == null) {
				result = command.replySuccessfully();
			} else {
				String blockedHotMode = persistence.retrieveConfig(null, strings[176]);
				if(blockedHotMode == null)
					blockedHotMode = strings[173];
				result = command.replySuccessfully(new String[]{blockedHotMode},items);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[175], t);
		}
		return result;
	}
	public CommMessage processToggleExpoRouting(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 65, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(strings[142], parm);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String statusMsg = (String) cmd.getParameter(strings[86]);
			result = command.replySuccessfully(new String[] { statusMsg });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[143], t);
		}
		return result;

	}
	public CommMessage processQueryExpoRouting(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String printer = command.getParameterAsString(0);
			// The parameter itself is the config key. An unset key gives an empty success reply.
			String value =	persistence.retrieveConfig(null, printer);
			if(value == null) {
				result = command.replySuccessfully();
			} else {
				result = command.replySuccessfully(new String[]{value});
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[362], t);
		}
		return result;
	}
	public CommMessage processKVSHeldScroll(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 68, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[269], t);
		}
		return result;
	}
	public CommMessage processQueryMobileOrder(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String mobileOrderingStatus = command.getParameterAsString(0);
			String squeueLocation = command.getParameterAsString(1);
			// A missing or empty status fails at once, before any query runs.
			if (mobileOrderingStatus == null || mobileOrderingStatus.length() == 0) {
				result = command.replyUnsuccessfully(strings[271].getBytes());
				return result;
			}

			String destinationQueue = command.getDestinationId();
			QueueInfo[] si;
			if (squeueLocation!=null && squeueLocation.length()>0) {
				// Location based queue
				si = persistence.retrieveInfoByMobileStatusAndLocationAndQueue(mobileOrderingStatus, squeueLocation, destinationQueue);
				// When NP60ViewXML._7_2 is set, the location-filtered result is discarded and the
				// queue-only query is used instead.
				if(NP60ViewXML._7_2) {
					si = persistence.retrieveInfoByMobileAndQueue(mobileOrderingStatus, destinationQueue);
				}
			} else {
				// None location based queue
				si = persistence.retrieveInfoByMobileAndQueue(mobileOrderingStatus, destinationQueue);
			}
			StringBuffer sbQueueInfos = buildOrdersXml(si, false, null);
			// The first reply parameter is the number of QueueInfo entries, and the text body is
			// built from the same array.
			result = command.replySuccessfully(new String[] { Integer.toString(si.length) }, sbQueueInfos.toString());
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[270], t);
		}
		return result;
	}
	public CommMessage processSetMobilePayment(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String totals = command.getParameterAsString(0);
			String invoice = command.getParameterAsString(1);
			String paymentData = null;
			if(command.getPayload() != null) {
				paymentData = UTF8Converter.utf8ToString(command.getPayload());
			}
			ProductionCmd.Header header = new ProductionCmd.Header(69, command.getSenderId(), command.getDestinationId());
			ProductionCmd cmd = new ProductionCmd(header);
			cmd.setParameter(strings[48], invoice);
			cmd.setParameter(strings[165], totals);
			cmd.setParameter(strings[162], paymentData);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			// If the processor sets an error in strings[163], the request ends with that text as the
			// failure reply and no payment multicast is sent.
			if(cmd.getParameter(strings[163]) != null)
				return command.replyUnsuccessfully(((String)cmd.getParameter(strings[163])).getBytes());

			// The multicast body is totals and invoice, each followed by a NUL. For example,
			// "12.50" and "A17" give "12.50\0A17\0".
			CommManager.send(SystemHelper.createSimpleMulticastMessage(29, new StringBuffer().append(totals).append('\0').append(invoice).append('\0').toString().getBytes()));
			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(strings[164], t);
		}
		return result;
	}

	/**
	 * Processes the remove mobile payment request and returns the response
	 * message containing the order key, the mobile payment status and, when
	 * present, the mobile payment description.
	 * 
	 * @param reqMsg incoming message
	 * @return The response message
	 * @throws RecoverableException throws if failed to reply to the message
	 */
	public CommMessage processRemoveMobilePayment(CommMessage reqMsg)
			throws RecoverableException {

		try {
			String transactionId = reqMsg.getParameterAsString(0);
			int cmdId = persistence.retrieveSeqNoForOrderKey(transactionId);

			// If the transaction is not stored, stop here and reply immediately
			if (cmdId == -1) {
				// The same code 1 answers both an unknown key and a stored command with no order.
				return reqMsg.replyUnsuccessfully(new Integer(1));
			}

			// Otherwise, sends the command to production and waits for the reply
			ProductionCmd cmd = persistence.retrieveStoredCmd(cmdId);
			// Description and status are read before the command is processed, so the reply
			// carries them as retrieved from storage.
			if (cmd.getOrder()==null) {
				return reqMsg.replyUnsuccessfully(new Integer(1));
			} else {
				String mobPayTenDesc = cmd.getOrder().getMobilePayment();
				int paymentStatus = cmd.getOrder().getMobilePaymentStatus();
				// The stored command is sent again with only its command id replaced. true makes
				// the call wait for production.
				cmd.getHeader().setCommand(75);
				ProductionProcessor.getInstance().processCmd(cmd, true);
				if (mobPayTenDesc != null) {
					// The description is added to the reply only when it is non-null.
					return reqMsg.replySuccessfully(new String[] { transactionId, Integer.toString(paymentStatus) }, mobPayTenDesc);
				} else {
					return reqMsg
							.replySuccessfully(new String[] { transactionId, Integer.toString(paymentStatus) });
				}
			}

		} catch (Throwable e) {
			// Any failure, including a null stored command, becomes a failure reply. Only failing
			// to reply is surfaced as RecoverableException.
			return reqMsg.replyUnsuccessfully(strings[316], e);
		}
	}
	
	
	/**
	 * Used to enable/disable the production of DT orders with the auto-merge feature
	 * @param reqMsg incoming message, its first parameter is the flag
	 * @return reply message
	 * @throws RecoverableException throws if failed to reply to the message
	 */
	public CommMessage processEnableDtAutoMerge(CommMessage reqMsg) throws RecoverableException{
		try {
			// No order is attached, and the numeric header fields are -1.
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					81, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			
			String mergeEnableFlag = reqMsg.getParameterAsString(0);
			// The flag string is passed on unchecked.
			cmd.setParameter(strings[48], mergeEnableFlag);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[85], e);
		}
	}
	/**
	 * Processes incoming messages notifying a WEB event taken place at a POS.
	 * 
	 * @param reqMsg original message, sent by POS
	 * @return reply message
	 * @throws RecoverableException
	 *             throws if failed to reply to the sender
	 */
	public CommMessage processWebEvent(CommMessage reqMsg) throws RecoverableException {

		try {
			String webInfo = reqMsg.getParameterAsString(0);
			// A missing event type is logged and answered as a failure, not thrown.
			if (webInfo == null) {
				String errMsg = strings[161] + reqMsg.getSenderId() //$NON-NLS-1$
						+ strings[159] + reqMsg.getDestinationId() + strings[150];
				LOG.warn(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter.stringToUTF8(errMsg));
			}
			LOG.info(strings[154] + webInfo //$NON-NLS-1$
					+ strings[159] + reqMsg.getDestinationId() //$NON-NLS-1$
					+ strings[160] + Arrays.asList(reqMsg.getParameters()));

			if (strings[146].equals(webInfo)) {
				// Retrieves the key=value parameters to send to destination
				String[] parms = reqMsg.getParameters();
				Map values = new HashMap();
				// Parameters after the first must be key=value lines, split at the first '=';
				// "a=b=c" gives key "a" and value "b=c". A line without '=' throws, which ends in
				// the generic failure reply below. A repeated key keeps its last value.
				for (int i = 1; i < parms.length; i++) {
					String line = parms[i];
					int ind = line.indexOf("=");
					values.put(line.substring(0, ind), line.substring(ind + 1, line.length()));
					if (NP60ViewXML._7_2) {
						break;
					}
				}
				// If the order type key is absent, orderType is null and the equals call throws,
				// which also ends in the generic failure reply.
				String orderType = (String) values.get(strings[153]);
				if (orderType.equals(strings[155])) {
					// The order type selects command 84, 85 or 86, and any other type is rejected.
					return sendWebCommand(84,
							reqMsg, values);
				} else if (orderType.equals(strings[152])) {
					return sendWebCommand(85,
							reqMsg, values);
				} else if (orderType.equals(strings[148])) {
					return sendWebCommand(86,
							reqMsg, values);
				} else {
					String errMsg = strings[156]
							+ webInfo + strings[14]
							+ reqMsg.getSenderId() + strings[159]
							+ reqMsg.getDestinationId() + strings[158]
							+ orderType;
					LOG.warn(errMsg);
					return reqMsg.replyUnsuccessfully(UTF8Converter
							.stringToUTF8(errMsg));
				}
			} else if (strings[157].equals(webInfo)) {
				// These two event types become the same status query, differing only in its
				// parameter.
				return sendWebStatusQuery(reqMsg, strings[3]);
			} else if (strings[147].equals(webInfo)) {
				return sendWebStatusQuery(reqMsg, strings[101]);
			} else {
				String errMsg = strings[156] + webInfo + strings[14]
						+ reqMsg.getSenderId() + strings[159] + reqMsg.getDestinationId()
						+ strings[149];
				LOG.warn(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter
						.stringToUTF8(errMsg));
			}
		} catch (Throwable e) {
			return reqMsg.replyUnsuccessfully(strings[151], e);
		}
	}
	/**
	 * Helper method to send web commands to production
	 * 
	 * @param cmndId
	 *            Command Id
	 * @param reqMsg
	 *            Original Message
	 * @param values
	 *            Map of values to include in the command's parameters
	 * @return reply message
	 * @throws RecoverableException
	 *             throws if failed to reply to the sender
	 */
	private CommMessage sendWebCommand(int cmndId, CommMessage reqMsg, Map values)
			throws RecoverableException {
		final int STATUS_ERROR = -1;
		try {
			// retrieves the id for the original command
			int origCmndId = STATUS_ERROR;
			try {
				// A missing or non-numeric id throws NumberFormatException, so the sentinel never
				// reaches the lookup below.
				origCmndId = Integer.parseInt((String) values
						.get(strings[278]));
			} catch (Exception e) {
				String errMsg = strings[279];
				LOG.error(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter
						.stringToUTF8(errMsg));
			}

			// If the command was not found stops here
			ProductionCmd cmd = persistence.retrieveStoredCmd(reqMsg
					.getDestinationId(), origCmndId);
			if (cmd == null) {
				String errMsg = strings[280];
				LOG.error(errMsg);
				return reqMsg.replyUnsuccessfully(UTF8Converter
						.stringToUTF8(errMsg));
			} else { // Otherwise sends the command
				// The stored command is reused and retargeted. Every map entry is copied onto it,
				// including the id and order type keys.
				cmd.getHeader().setDestination(reqMsg.getDestinationId());
				cmd.getHeader().setCommand(cmndId);
				for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					cmd.setParameter((String) entry.getKey(), (String) entry
							.getValue());
					if (NP60ViewXML._7_2) {
						break;
					}
				}
				ProductionProcessor.getInstance().processCmd(cmd, true);
				return reqMsg.replySuccessfully();
			}
		} catch (Throwable e) {
			return reqMsg.replyUnsuccessfully(strings[151],e);
		}
	}
	/**
	 * Sends a web status query to production and replies with its outcome
	 * 
	 * @param reqMsg
	 *            incoming message
	 * @param queryType
	 *            value to be included in the command's parameters
	 * @return reply message
	 * @throws RecoverableException
	 *             throws if failed to reply to the sender
	 */
	private CommMessage sendWebStatusQuery(CommMessage reqMsg, String queryType)
			throws RecoverableException {
		try {
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					87, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(strings[48], queryType);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			// The header status is read after the synchronous call, and only 0 counts as success.
			if (cmd.getHeader().getStatusReturn() == ProductionCmd.Header.STATUS_OK) {
				if (queryType.equals(strings[3])) {
					LOG.info(strings[390]);
					if (NP60ViewXML._7_2) {
						LOG.info(strings[394]);
					}
				} else {
					LOG.info(strings[394]);
				}
				return reqMsg.replySuccessfully(new String[]{strings[389]});

			} else {
				String errMsg = strings[392];
				LOG.error(errMsg);
				return reqMsg.replyUnsuccessfully(new String[]{strings[391]},
						UTF8Converter.stringToUTF8(errMsg));
			}
		} catch (Throwable e) {

			// Unlike the other handlers, this reply carries a fixed message, not the caught
			// exception.
			String errorMsg = strings[393];
			LOG.error(errorMsg);
			return reqMsg.replyUnsuccessfully(new String[]{strings[391]},
					UTF8Converter.stringToUTF8(errorMsg));
		}

	}
	public CommMessage processCYTStart(CommMessage reqMsg)
			throws RecoverableException {

		// This is read before the try, so anything it throws is not turned into a failure reply.
		final String dispatcher = reqMsg.getParameterAsString(0);
		try {
			LOG.debug(strings[138] + dispatcher);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					92, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(strings[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[139], e);
		}
	}
	public CommMessage processCYTBumpAlert(CommMessage reqMsg)
			throws RecoverableException {
		String dispatcher = reqMsg.getParameterAsString(0);
		int suborderId = 0;
		try {
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					94, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			LOG.debug(strings[272]+dispatcher);
			// an optional "_<suborderId>" suffix carries the suborder id
			if (dispatcher.indexOf("_")>0){
				suborderId = Integer.parseInt(dispatcher.substring(dispatcher.indexOf("_")+1));
				dispatcher = dispatcher.substring(0,dispatcher.indexOf("_"));
			}
			cmdHeader.setSuborderId(suborderId);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(strings[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[273], e);
		}
	}
	public CommMessage processCYTStop(CommMessage reqMsg)
			throws RecoverableException {
		final String dispatcher = reqMsg.getParameterAsString(0);
		try {
			LOG.debug(strings[145] + dispatcher);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					95, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(strings[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[144], e);
		}
	}
	public CommMessage processCYTReset(CommMessage reqMsg)
			throws RecoverableException {
		final String dispatcher = reqMsg.getParameterAsString(0);
		try {
			LOG.debug(strings[135] + dispatcher);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					96, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(strings[131], dispatcher);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			LOG.debug(strings[136]);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[137], e);
		}
	}
	public CommMessage processCYTAlertCell(CommMessage reqMsg)
			throws RecoverableException {
		// The payload is decoded before the try, so a decoding failure escapes instead of being
		// answered.
		final String alertCell = UTF8Converter.utf8ToString(reqMsg.getPayload());
		try {
			LOG.debug(strings[25]);
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
					93, reqMsg.getSenderId(),
					reqMsg.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(strings[24], alertCell);
			// false: the reply is sent without waiting for production.
			ProductionProcessor.getInstance().processCmd(cmd, false);
			return reqMsg.replySuccessfully();
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[23], e);
		}
	}
	public CommMessage processRefreshOrder(CommMessage reqMsg) {
		String orderIdentifier = reqMsg.getParameterAsString(0);
		// Only the text before the first dot is kept, so "1234.5" becomes "1234". A dot at index 0
		// is left in place.
		if (orderIdentifier.indexOf(".") > 0) {
			orderIdentifier = orderIdentifier.substring(0, orderIdentifier.indexOf("."));
		}
		try {
			// The seq no is not checked for -1 here, unlike in processRemoveMobilePayment.
			int cmdId = persistence
					.retrieveSeqNoForOrderKey(orderIdentifier);
			CommMessage response;
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(
					99, reqMsg.getSenderId(),
					reqMsg.getDestinationId());
			// The order serves only to carry the seq no, and every other field is -1, null or
			// false.
			Order order = new Order(-1, -1, -1, -1, cmdId, -1, -1, -1, false,
					null, null, -1);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, false);
			response = reqMsg.replySuccessfully();

			return response;
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[72], e);
		}

	}
	public CommMessage processCreateSubOrder(CommMessage reqMsg) {
		String orderIdentifier = reqMsg.getParameterAsString(0);
		int suborderId = reqMsg.getParameterAsInt(1);
		try {
			int cmdId = persistence
					.retrieveSeqNoForOrderKey(orderIdentifier);
			CommMessage response;
			ProductionCmd.Header cmdHeader = new ProductionCmd.Header(
					100, reqMsg.getSenderId(),
					reqMsg.getDestinationId());
			// The suborder id is taken as given, with no range check.
			cmdHeader.setSuborderId(suborderId);
			Order order = new Order(-1, -1, -1, -1, cmdId, -1, -1, -1, false,
					null, null, -1);
			ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);

			ProductionProcessor.getInstance().processCmd(cmd, false);
			response = reqMsg.replySuccessfully();

			return response;
		} catch (Throwable e) {
		    return reqMsg.replyUnsuccessfully(strings[72], e);
		}
	}
	public void panicWarning(MultiCastMessage multicastMsg) {

	}
	public void resourceLocatorUpdated(MultiCastMessage arg0) {

	}
	public void unknownCommandReceived(MultiCastMessage multicastMsg) {
		// Commands 15 and 19 both open the business day, and the flag parameter is true only for
		// 15. Every other command is ignored.
		switch (multicastMsg.getCommand()) {
		case 15:
		case 19: {
			try {
				// The body must match the DATE pattern, or the parse throws and the event is only
				// logged.
				Date parsedDate = DATE.parse(multicastMsg
						.getStringMessageBody());
				ProductionCmd cmd = ProductionProcessor.getInstance()
						.createBDayOpenCmd(parsedDate);
				cmd.setParameter(strings[364],
						Boolean.toString(multicastMsg.getCommand() == 15));
				ProductionProcessor.getInstance().processCmd(cmd, false);
				// Returning here keeps the success path out of the close case below.
				return;
			} catch (Throwable e) {
				LOG.warn(strings[365],  e); //$NON-NLS-1$
				if (!NP60ViewXML._7_2) {
					return;
				}
			}
		}
		case 18: {
			try {
				Date parsedDate = DATE.parse(multicastMsg
						.getStringMessageBody());
				ProductionCmd cmd = ProductionProcessor.getInstance()
						.createBDayCloseCmd(parsedDate);
				
				ProductionProcessor.getInstance().processCmd(cmd, false);
			} catch (Throwable e) {
				LOG.warn(strings[363], e); //$NON-NLS-1$
			}
			break;
		}
		default:
			break;
		}

	}
	/**
	 * Notifies the resources of the configured group, stopping at the first
	 * one that answers
	 * 
	 * @return true if the first answering resource acknowledged the notification
	 */
	public boolean notifyRPS() {
		try {
			// The source is the first production area. An empty array throws, and the catch below
			// turns that into false.
			String source = areas[0].getServiceId();
			// checks if there are resources to be notified
			List rps = ResourceLocator.getInstance().getResourcesByGroup(strings[382],
					true);
			if (rps.isEmpty()) {
				LOG.info(strings[375]); //$NON-NLS-1$
				return false;
			}

			// Otherwise notifies them
			for (Iterator irps = rps.iterator(); irps.hasNext();) {
				String serviceId = irps.next().toString();

				// checks that the resource answers
				CommMessage req1 = CommManager.createMessage(source,
						serviceId, 59105, UTF8Converter
								.stringToUTF8(strings[374])); //$NON-NLS-1$
				CommMessage resp = CommManager.send(req1);

				if (resp.getPayload() != null) {
					// notify it
					req1 = CommManager.createMessage(source, serviceId,
							59101, UTF8Converter
									.stringToUTF8(strings[380])); //$NON-NLS-1$
					resp = CommManager.send(req1);
					// Success means the reply carries the same command id as the request.
					boolean status = req1.getCommandId() == resp.getCommandId();
					if (status) {
						LOG.info(strings[378]); //$NON-NLS-1$
						if (!NP60ViewXML._7_2) {
							return status;
						}
					}
					LOG.warn(strings[381] + serviceId + strings[379]
							+ UTF8Converter.utf8ToString(resp.getPayload()));
					return status;
				}
			}
			LOG.info(strings[376]); //$NON-NLS-1$
			return false;
		} catch (Exception e) {
			LOG.warn(strings[377], e);
			return false;
		}

	}
	
	/**
	 * Sends the payload to every production queue whose name matches the
	 * first parameter.
	 * @param reqMsg incoming message
	 * @return reply message
	 * @throws RecoverableException throws if failed to reply to the message
	 */
	public CommMessage sendKvsMessage(CommMessage reqMsg) throws RecoverableException {
		final String alertCell = UTF8Converter.utf8ToString(reqMsg.getPayload());
		final String que = reqMsg.getParameterAsString(0);
		// Without a production name table nothing is sent, yet the reply is still successful.
		if ((StoreDB.getInstance().getProduction() != null)
				&& (StoreDB.getInstance().getProduction().getNameTable() != null)) {
		ArrayList<Queue> QueList
			= (ArrayList<Queue>) StoreDB.getInstance().getProduction().getNameTable().getQueue();
		// for each queue with the requested name
			for (Queue queue : QueList) {
				// Every queue with an exactly equal name gets its own command addressed to that
				// queue's id.
				if (queue.getName().equals(que)) {
					ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1,
							98, reqMsg.getSenderId(),
							queue.getId(), null, -1, null);
					ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
					cmd.setParameter(strings[372], alertCell);
					// Only an interruption is caught here, and the loop then moves on to the next
					// queue.
					try {
						ProductionProcessor.getInstance().processCmd(cmd, true);
					} catch (InterruptedException ex) {
						// log the exception instead of swallowing it
						LOG.debug(strings[373] + ex);
						if (NP60ViewXML._7_2) {
							break;
						}
					}
				}
			}
		}
		return reqMsg.replySuccessfully();
	}
	/**
	 * Sets the visibility flag of a stored order.
	 */
	public CommMessage processSetOrbVisible(CommMessage reqMsg)
			throws RecoverableException {
		String orderIdentifier = reqMsg.getParameterAsString(0);
		Boolean visible = reqMsg.getParameterAsBoolean(1);
		try {
			// Retrieves from the DB the seqno and the queue of the order
			int seqNo;
			List infoOrder = persistence
					.retrieveSeqNoAndQUEForKey(orderIdentifier);
			// The failure text is encoded with the platform default charset, not UTF8Converter.
			if (infoOrder.isEmpty()) {
				return reqMsg
						.replyUnsuccessfully(strings[71].getBytes());
			} else {
				// retrieves the seqno and builds the command
				seqNo = Integer.parseInt((String) infoOrder.get(0));
				ProductionCmd.Header cmdHeader = new ProductionCmd.Header(
						101, reqMsg.getSenderId(),
						(String) infoOrder.get(1));
				Order order = new Order(-1, -1, -1, -1, seqNo, -1, -1, -1,
						false, null, null, -1);

				// processes the command without waiting
				ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);
				cmd.setParameter(strings[73], visible);
				ProductionProcessor.getInstance().processCmd(cmd, false);
				return reqMsg.replySuccessfully();
			}
		} catch (Throwable e) {
			return reqMsg.replyUnsuccessfully(strings[72], e);
		}
	}
	/***************************************************************************
	 * ENCRYPTED STRINGS FOLLOWS
	 **************************************************************************/

	static Class class$(String name) {
		// The checked exception becomes an Error, so callers need no handler.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			// Transform this into a class that exists.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	/**
	 * A one-character input has that character XORed with 91. Longer input is returned unchanged.
	 */
	private static char[] z(String packed) {
		char[] data = packed.toCharArray();
		if (data.length == 1)
			data[0] ^= 91;
		return data;
	}
	/**
	 * Each char is XORed with one of five keys chosen by index modulo 5, in place. For example,
	 * index 7 gives 7 % 5 = 2 and uses 'J'. Applying the same pass twice restores the input.
	 */
	private static String z(char[] strings) {
		for (int i = 0, length = strings.length; i < length; ++i) {
			switch (i % 5) {
			case 0:
				strings[i] ^= 95;
				break;
			case 1:
				strings[i] ^= 'S';
				break;
			case 2:
				strings[i] ^= 'J';
				break;
			case 3:
				strings[i] ^= 29;
				break;
			default:
				strings[i] ^= 91;
			}
		}
		// Interning makes equal results share one instance.
		return new String(strings).intern();
	}
}
