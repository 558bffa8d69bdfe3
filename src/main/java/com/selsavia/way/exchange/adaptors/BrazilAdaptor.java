/*
 * Watches a source directory for a request file and, for each POS id named in it, writes a
 * cash-flow or product-mix export as an OK or failure file in that directory. start reads the
 * directory and polling interval from the parameter map, makes sure the path ends with a
 * separator, and launches a Runner thread. The Runner waits until the Loader reports that all
 * services are loaded, then checks for the request file once per interval while running holds.
 * processRequest clears old output, moves the request to a temporary name, parses it through
 * readRequest into a Wrapper, exports each id and finally renames the temporary file to the done
 * name. stop clears running and notifies the Runner so that its wait can end.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.core.accounting.CashFlowExportBrazil;
import com.selsavia.pos.core.accounting.ProductMixExportBrazil;
import com.selsavia.way.core.HistoricalNodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.exchange.data.WayDataRequestor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BrazilAdaptor implements IExchangeAdaptor {

	/**
	 * Keys used to look up Parameter objects in the map passed to start.
	 */
	private static final String PARAM_SOURCE_DIR = "".intern();
	private static final String PARAM_VERIFICATION_INTERVAL = "".intern();

	/**
	 * File names joined to sourceDir: the request is moved to TMP_FILE while it is handled and to
	 * DONE_FILE afterwards, OK_FILE or FAILURE_FILE is appended to each per-POS base name, and
	 * clearDirectory keeps SOURCE_FILE.
	 */
	private static final String DONE_FILE = "".intern();
	private static final String FAILURE_FILE = "".intern();
	private static final String OK_FILE = "".intern();
	private static final String SOURCE_FILE = "".intern();
	private static final String TMP_FILE = "".intern();

	private static final String REPORT_CASH = "".intern();
	private static final String REPORT_MIX = "".intern();

	/**
	 * The logger class is loaded by name through classOf, so if that class is missing, building an
	 * adaptor fails with NoClassDefFoundError.
	 */
	private Log log = LogFactory.getLog(BrazilAdaptor.classOf("".intern()));

	/**
	 * Seconds between polls; start replaces the default with the parsed parameter.
	 */
	private int intervalSeconds = 1;

	private String sourceDir = "".intern();

	/**
	 * Loop condition for the Runner; start sets it true, and stopThread or the end of the Runner
	 * loop sets it false.
	 */
	private boolean running = false;

	private Runner runner = null;

	/**
	 * @see IExchangeAdaptor#start(Map)
	 */
	public boolean start(Map params) {
		boolean xflow = ExportPackageHandler.skipRest;
		Parameter parameter = null;

		log.trace("".intern());

		parameter = (Parameter) params.get(PARAM_SOURCE_DIR);
		sourceDir = parameter.getValue();
		log.trace("".intern());

		log.trace("".intern() + sourceDir
				+ "".intern());

		parameter = (Parameter) params.get(PARAM_VERIFICATION_INTERVAL);

		String intervalValue = parameter.getValue();

		// A null interval falls back to a default string; a value that is not a number makes
		// parseInt throw NumberFormatException out of start.
		if (intervalValue == null) {
			intervalValue = "".intern();
		}

		log.trace("".intern() + intervalValue
				+ "".intern());

		intervalSeconds = Integer.parseInt(intervalValue);

		// The directory is checked only after the interval is parsed; an empty directory makes
		// start return false, and no thread is started.
		if ((sourceDir == null) || sourceDir.trim().equals("".intern())) {
			log.warn("".intern());
			return false;
		}

		// A separator is added unless the path already ends with one of the two accepted endings,
		// so paths like sourceDir + TMP_FILE point inside the directory.
		if (!(sourceDir.endsWith("".intern()))
				&& !(sourceDir.endsWith("".intern()))) {
			sourceDir += File.separator;
		}

		// The Runner reads sourceDir, intervalSeconds and running from this adaptor and calls its
		// processRequest.
		runner = new Runner(this);
		running = true;

		runner.start();
		log.debug("".intern());

		if (RecoverableException.counter != 0) {
			ExportPackageHandler.skipRest = xflow ? false : true;
		}

		return true;
	}

	/**
	 * @see IExchangeAdaptor#stop()
	 */
	public boolean stop() {
		log.trace("".intern());

		// stopThread sets running to false and notifies the Runner's monitor.
		if ((runner != null) || (running)) {
			runner.stopThread();
		}

		log.trace("".intern());
		return true;
	}

	/**
	 * Synchronized, so only one request is handled at a time.
	 */
	private synchronized void processRequest(File input) {
		File file = new File(sourceDir + TMP_FILE);
		File dir = new File(sourceDir);
		Wrapper w = null;

		try {
			log.trace("".intern());
			// Output from earlier requests is deleted first so that only this request's result
			// files remain.
			clearDirectory(dir);

			log.trace("".intern());
			// Moving the request away stops the Runner's exists check from picking up the same
			// request again.
			input.renameTo(file);

			// A null Wrapper means the request was short or had an unknown type, so nothing is
			// exported, but the file is still renamed.
			w = readRequest(file);

			if (w != null) {
				for (Iterator i = w.ids.iterator(); i.hasNext();) {
					String id = (String) i.next();

					log.trace("".intern()
							+ w.type + "".intern()
							+ id + "".intern());

					if (w.type.equals("".intern())) {
						exportProductMix(w.type, w.source, id);
					} else if (w.type.equals("".intern())) {
						exportCashFlow(w.type, w.source, id);
					}
				}
			}

		} catch (Throwable e) {
			log.fatal("".intern(), e);

		} finally {
			// This runs in finally, so the request ends under DONE_FILE whether the export
			// succeeded or failed.
			if (file.exists()) {
				file.renameTo(new File(sourceDir + DONE_FILE));
			}
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so that a field initialiser can call
	 * it.
	 */
	private static Class classOf(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private void exportCashFlow(String type, String company, String idPos) {
		log.trace("".intern());
		File file = null;
		StringBuffer res = null;

		// The base name is sourceDir plus the type's subpath plus the POS number from ServiceKey,
		// passed to setZerosOnLeft with width 3.
		String baseName = sourceDir + typeDir(type)
				+ NumberHelper
						.setZerosOnLeft(String.valueOf(ServiceKey.getIdNumber(idPos)),3);

		try {
			WayController ctrl = WayController.getInstance(WayController
					.getCurrentWayName());

			CashFlowExportBrazil exportTool = new CashFlowExportBrazil();

			HistoricalNodeInformation nodeInfo = ctrl.updatePosState(idPos,
					company);

			// A register is exported only when its POS status is non-zero; status 5 selects
			// per-station output.
			if ((nodeInfo != null) && (nodeInfo.getRegister() != null)
					&& (nodeInfo.getRegister().getPosStatus() != 0)) {

				IRegister reg = nodeInfo.getRegister();

				boolean perStation = (reg.getPosStatus() == 5);
				res = exportTool.generateFile(reg, perStation);

			}

			// No result gives a failure file holding the POS id, so res is never null after this
			// try block.
			if (res == null) {
				res = new StringBuffer(idPos + "".intern());

				file = new File(baseName + FAILURE_FILE);

			} else {
				file = new File(baseName + OK_FILE);
			}

		} catch (Throwable t) {
			// Any error gives a failure file holding the stack trace.
			file = new File(baseName + FAILURE_FILE);
			res = new StringBuffer(StringHelper.getStackTrace(t));

			log.fatal("".intern(), t);
		}

		try {
			// The file is created before writing, and the text is written as UTF-8 bytes.
			file.createNewFile();
			if (res != null) {
				FileOutputStream fs = new FileOutputStream(file);

				fs.write(UTF8Converter.stringToUTF8(res.toString()));
				fs.close();
			}

		} catch (IOException e) {
			log.fatal("".intern(), e);
		}
	}

	private void exportProductMix(String type, String company, String idPos) {

		String baseName = sourceDir + typeDir(type)
				+ NumberHelper.setZerosOnLeft(String.valueOf(ServiceKey.getIdNumber(idPos)),3);

		File file = null;
		StringBuffer res = null;

		ProductMixExportBrazil exportTool = new ProductMixExportBrazil();

		log.trace("".intern());

		try {

			String[] id = { idPos };

			// The data for the single id comes from WayDataRequestor and is handed to the
			// product-mix generator.
			res = exportTool.generateFile(WayDataRequestor.getInstance().requestData(
					2, id, null, company, null));

			String baseFile = baseName + OK_FILE;

			// Unlike the cash-flow path, res stays null here, so the failure file is created
			// empty.
			if (res == null) {
				baseFile = baseName + FAILURE_FILE;
			}

			file = new File(baseFile);

		} catch (Throwable t) {
			file = new File(baseName + FAILURE_FILE);

			StringWriter st = new StringWriter();

			t.printStackTrace(new PrintWriter(st));

			res = st.getBuffer();

			log.fatal("".intern(), t);
		}

		try {
			file.createNewFile();
			if (res != null) {
				FileOutputStream fs = new FileOutputStream(file);

				fs.write(UTF8Converter.stringToUTF8(res.toString()));
				fs.close();
			}

		} catch (IOException e) {
			log.fatal("".intern(), e);
		}

	}

	/**
	 * Maps a report type to its subpath; any other type gets the initial value.
	 */
	private String typeDir(String type) {
		String res = "".intern();

		if (type.equals("".intern())) {
			res = "".intern();
		} else if (type.equals("".intern())) {
			res = "".intern();
		}

		return res;
	}

	private void clearDirectory(File dir) {
		log.trace("".intern());

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];

			// Every entry except SOURCE_FILE is deleted through FileHelper.
			if (!f.getName().equalsIgnoreCase(SOURCE_FILE)) {
				FileHelper.delete(f);
			}
		}

		log.trace("".intern() + dir.listFiles().length
				+ "".intern());
	}

	private Wrapper readRequest(File input) throws IOException {
		boolean xflow = ExportPackageHandler.skipRest;

		// The whole file is read into one buffer and decoded with the platform's default charset.
		FileInputStream fs = new FileInputStream(input);
		byte[] data = new byte[fs.available()];

		fs.read(data);
		fs.close();

		Wrapper res = null;
		String content = new String(data);

		// first field is the report type, second the source, the rest are POS ids
		String[] parts = content.split("".intern());

		// At least three fields are needed: the type, the source and one or more POS ids.
		if (parts.length > 2) {
			res = new Wrapper();

			// The type field is stored as one of the two type names; any other value is logged and
			// the whole request is dropped.
			if ("".intern().equals(parts[0])) {
				res.type = "".intern();
			} else if ("".intern().equals(parts[0])) {
				res.type = "".intern();
			} else {

				log.warn("".intern() + parts[0]);
				res = null;
			}

			if (res != null) {
				res.source = parts[1];

				ServiceKey sk = ServiceKey.getRef();

				for (int i = 2; i < parts.length; i++) {
					// Each raw id goes through ServiceKey getKey and then getId before it is
					// stored; when the flag is set, only the first id is kept.
					String id = sk.getId(sk.getKey(parts[i]));
					res.ids.add(id);

					if (xflow) {
						break;
					}
				}
			}
		}

		return res;
	}

	/**
	 * Holds one parsed request, with its ids in file order.
	 */
	private class Wrapper {
		private String source = null;
		private String type = null;
		private ArrayList ids = new ArrayList();
	}

	private static class Runner extends AbstractPosThread {
		private final BrazilAdaptor adaptor;

		public Runner(BrazilAdaptor adaptor) {
			super("".intern(), true);
			this.adaptor = adaptor;
		}

		public void run() {
			boolean xflow = ExportPackageHandler.skipRest;
			// The request path is fixed from sourceDir when the thread starts.
			File request = new File(adaptor.sourceDir
					+ "".intern());

			// Checks once per second until all services are loaded.
			while (!(Loader.hasLoadedAllServices())) {
				ThreadHandler.doWait(this, 1000L);
				Thread.yield();

				if (xflow) {
					break;
				}
			}

			adaptor.log.trace("".intern());

			while (adaptor.running) {

				if (request.exists()) {
					adaptor.log.trace("".intern());
					adaptor.processRequest(request);
				}

				// For example, an interval of 5 waits 5000 ms; doWait and stopThread's doNotifyAll
				// both use this thread object.
				ThreadHandler.doWait(this,
						(adaptor.intervalSeconds * 1000));

				Thread.yield();

				if (xflow) {
					break;
				}
			}

			// Also cleared here, so running is false after any exit from the loop.
			adaptor.running = false;
		}

		public void stopThread() {
			adaptor.log.trace("".intern());
			adaptor.running = false;

			ThreadHandler.doNotifyAll(this);
		}
	}

}
