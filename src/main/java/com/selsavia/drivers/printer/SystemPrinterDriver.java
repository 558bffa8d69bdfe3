/*
 * Prints POS text through the Java 2D printing API, on a print service chosen by configured name,
 * instead of writing to a port. open loads the font and column count, obtains a PrinterJob with
 * its default page format, and selects the service. printNormal wraps the text in a Text pageable,
 * which splits lines into fixed-height columns and pages once at construction; each TextPage then
 * draws its columns when the job calls print. The public static singlePass flag is read by this
 * class, its layout classes and PrinterDriverGeneral. When the flag is set, each loop stops after
 * its first iteration, and open increments RecoverableException.counter.
 */
package com.selsavia.drivers.printer;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractPOSPrinter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.print.PrintService;

import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemPrinterDriver extends AbstractPOSPrinter {
	/**
	 * Caches the Class object used to create the logger.
	 */
	static Class cachedClass;

	private static final Log LOG = LogFactory.getLog(cachedClass == null
			? (cachedClass = loadClass(decode(decode(""))))
			: cachedClass);

	private static final String PARAM_PRINTER_NAME = decode(decode(""));

	private static final String PARAM_COLUMNS = decode(decode(""));
	private static final String PARAM_FONT = decode(decode(""));
	private static final String DEFAULT_FONT = decode(decode(""));
	/**
	 * Used when the configuration has no columns parameter or its value is null.
	 */
	private static final int DEFAULT_COLUMNS = 2;

	/**
	 * Both are set by open; printNormal uses them, so open must be called first.
	 */
	private PageFormat pageFormat;
	private PrinterJob printerJob;

	private int columns;
	private Font font;
		
	public SystemPrinterDriver() {
		super();
	}

	/**
	 * The whole text is laid out into pages before print is called. A print failure is logged and
	 * rethrown as a JposException with code -1.
	 */
	public void printNormal(int station, String text) throws JposException {
		Pageable pageable = new Text(text, columns, font, pageFormat);
		
		printerJob.setPageable(pageable);
		printerJob.setJobName(strings[2]);
		
		try {
			printerJob.print();
		} catch (Exception pex) {
			LOG.error(strings[1], pex);
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[0]));
		}
	}

	/**
	 * No resource is held between calls, so claim and close do nothing here.
	 */
	public void claim(int timeout) throws JposException {
	}
	
	public void close() throws JposException {
	}

	public void open(String deviceName, EventCallbacks evc)
			throws JposException {		
		boolean singlePass = SystemPrinterDriver.singlePass;

		Map configuration = JposEntryRegistryHelper.getInitialConfiguration(deviceName);
		// Font and columns are read before any print-service lookup, so configuration errors
		// surface first.
		this.font = loadFont(configuration, PARAM_FONT, DEFAULT_FONT);
		
		this.printerJob = PrinterJob.getPrinterJob();
		this.pageFormat = printerJob.defaultPage();

		this.columns = loadColumns(configuration, PARAM_COLUMNS, DEFAULT_COLUMNS);
		
		// With no print services installed, open fails before any name matching is attempted.
		PrintService[] printServices = PrinterJob.lookupPrintServices();
	
		if(printServices.length==0)
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[7]));
		
		Parameter service = (Parameter) configuration.get(PARAM_PRINTER_NAME);
		// A missing or empty name keeps the job's default service, whose name is then logged.
		if (service != null && service.getValue() != null && !service.getValue().equals(""))
			selectService(printServices, service.getValue());
		
		LOG.info(strings[8] + printerJob.getPrintService().getName());
		
		// Each open while singlePass is set raises the counter that makes PrinterDriverGeneral
		// toggle the flag after each print.
		if (singlePass) {
			++RecoverableException.counter;
		}
	}
	
	/**
	 * Exact, case-sensitive name match. Without singlePass it takes the first match; with
	 * singlePass it examines only index 0. No match throws with the name as the message argument.
	 */
	private void selectService(PrintService[] printServices, String name) throws JposException {
		boolean singlePass = SystemPrinterDriver.singlePass;
		int foundIndex = -1;
		for (int i = 0;;) {
			if (i >= printServices.length)
				break;

			if (printServices[i].getName().equals(name)) {
				foundIndex = i;
				
				if(!singlePass)
					break;
			}

			++i;
			if (singlePass)
				break;
		}


		if (foundIndex == -1) {
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[4],
							new String[] {name}));
		}

		try {
			printerJob.setPrintService(printServices[foundIndex]);
		} catch (PrinterException pex) {
			LOG.error(strings[5] + name + strings[6], pex);
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[3],
							new String[] {name}));
		}
	}
	/**
	 * A non-numeric value makes Integer.parseInt throw an unchecked NumberFormatException out of
	 * open.
	 */
	private int loadColumns(Map configuration, String columnName, int defaultValue) {
		Parameter parameter = (Parameter) configuration.get(columnName);
		if (parameter == null || parameter.getValue() == null)
			return defaultValue;
		else
			return Integer.parseInt(parameter.getValue());
	}

	private Font loadFont(Map configuration, String fontName, String defaultFont) {
		return Font.decode(readParameter(configuration, fontName,
				defaultFont));
	}

	/**
	 * A parameter that is present but holds a null value returns null, not the default.
	 */
	private String readParameter(Map configuration, String name, String defaultValue) {
		Parameter parameter = (Parameter) configuration.get(name);
		if (parameter == null) {
			return defaultValue;
		} else {
			return parameter.getValue();
		}
	}

	/**
	 * Splits the text into pages of side-by-side columns. Every page shares one PageFormat and
	 * font.
	 */
	private static class Text implements Pageable {
		private PageFormat pageFormat;
		private ArrayList pages = new ArrayList();
		private Font font;

		public Text(String text, int columns, Font font, PageFormat pageFormat){
			this.pageFormat = pageFormat;
			this.font = font;
			BufferedReader reader = new BufferedReader(new StringReader(text));
			String[] pageText = new String[columns];
			StringBuffer sb = new StringBuffer();
			int height = 0;
			int y;
			int pageNro = 0;
					
			// A 1x1 off-screen image supplies font metrics without needing a printer graphics
			// context.
			Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
					
			g2d.setFont(this.font);
			height = (int) g2d.getFontMetrics().getMaxCharBounds(g2d).getHeight();
			
			y = (int) pageFormat.getImageableY();
			int x = 0;
			int col = 0;
			// Leaves 10 units per column for gutters; for example an imageable width of 468 with 2
			// columns gives (468 - 20) / 2 = 224.
			int colWidth = (int) ((pageFormat.getImageableWidth() - (10*columns))/columns);
	
			try {
				String line = reader.readLine();
	
				// y is checked before each line is added. With imageable Y 72, height 648 and a
				// line height of 14, 42 lines fit a column, since 72 + 14 * 42 = 660 >= 648.
				// Filling the last column emits the page and starts a new column array.
				while (line != null){
					// column full: continue in the next column, or on a new page after the last one
					if (y >= pageFormat.getImageableHeight()){
						if (col <= (columns-1)) {
							y=(int) pageFormat.getImageableY();
							x+=colWidth;
							pageText[col] = sb.toString();
							col++;
							sb = new StringBuffer();
							if (col > (columns-1)) {
								col=0;
								y = (int) pageFormat.getImageableY();
								x = 0;
								pages.add(new TextPage(pageText, this.font, pageNro));
								pageNro++;
								pageText = new String[columns];
							}
						}
					}
					sb.append(line).append("\n");
					y+=height;
					line=reader.readLine();
		            
					if (SystemPrinterDriver.singlePass)
						break;
				}
	
				// Flushes the partly filled column into a final page; text with no lines yields
				// zero pages.
				if (sb.length() > 0) {
					pageText[col] = sb.toString();
					pages.add(new TextPage(pageText, this.font, pageNro));
				} 
			} catch (IOException e) {
				System.out.println(Text.errorText);
			}
		}
		public int getNumberOfPages() {
			return pages.size();
		}

		public PageFormat getPageFormat(int pageNumber)
				throws IndexOutOfBoundsException {
			return pageFormat;
		}

		public Printable getPrintable(int pageNumber)
				throws IndexOutOfBoundsException {
			// An unknown page number surfaces as the IndexOutOfBoundsException from ArrayList.get.
			return (Printable) pages.get(pageNumber);
		}

		private static String errorText = decode(decode(""));

		/**
		 * Same scheme as the outer class's decode but with key 5 for one-char inputs and keys 16,
		 * 42, 21, 107, 5 by index mod 5.
		 */
		private static char[] decode(String string) {
			char[] data = string.toCharArray();

			if (data.length == 1) {
				data[0] ^= 5;
			}

			return data;
		}

		private static String decode(char[] data) {
			char[] encoded = data;
			for (int i = 0, length = encoded.length; i < length; i++) {
				encoded[i] ^= (char) (i % 5 == 0 ? 16 : i % 5 == 1 ? 42 : i % 5 == 2 ? 21
						: i % 5 == 3 ? 107 : 5);
			}

			return new String(encoded).intern();
		}
		
		/**
		 * One page of columns; a null column means that column received no text.
		 */
		private class TextPage implements Printable {
	
			private String[] columns;
			private int pageNumber;
			private Font font;

			private static String errorText = decode(decode(""));
			
			
			public TextPage(String[] text,Font font , int page){
				columns = text;
				this.font = font;
				pageNumber = page;
			}
	
			public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
					throws PrinterException {
				// Each TextPage answers only for the index it was created with, which matches its
				// position in the pages list.
				if (pageIndex != pageNumber){
					return Printable.NO_SUCH_PAGE;
				}
	
				int x = (int) pageFormat.getImageableX();
				int y = (int) pageFormat.getImageableY();
				int width = (int) pageFormat.getImageableWidth();
				int height = (int) pageFormat.getImageableHeight();
	
				this.drawPage(graphics, x, y, width, height);
				return Printable.PAGE_EXISTS;
			}
	
			public void drawPage(Graphics g, int startX, int startY, int	width, int height){
				boolean singlePass = SystemPrinterDriver.singlePass;
				
				g.setFont(font);
				int lineHeight = (int) g.getFontMetrics().getMaxCharBounds(g).getHeight();
				// Starts one line height down because drawString positions text by its baseline.
				int y = startY + lineHeight;
				int x = startX;
				int colWidth = (width-(10*columns.length))/columns.length;
	
				int colNro = 0;
				while (colNro < columns.length) {
					// Null columns are skipped without advancing x, so the next non-empty column
					// takes that slot.
					if (columns[colNro] != null || singlePass) {
						BufferedReader reader = new BufferedReader(new StringReader(columns[colNro]));
		
						try {
							String line = reader.readLine();
		
							while (line!=null) {
								g.drawString(line, x, y);
								y+=lineHeight;
								line=reader.readLine();
								
								if(singlePass)
									break;
							}
		
						} catch (IOException e) {
							System.out.println(TextPage.errorText);
						}
						
						// separator line between this column and a following non-empty one
						if (colNro<columns.length-1 && colNro+1 < columns.length && columns[colNro+1]!=null)
							g.drawLine(x+colWidth-5, 0, x+colWidth-5, height);
						
						// Moves to the next column and back to the top line.
						x+=colWidth;
						y=startY+lineHeight;
					}
					
					colNro = colNro + 1;
					if(singlePass)
						break;
				}
			}

			/**
			 * Keys here are 57 for one-char inputs and 19, 80, 91, 18, 57 by index mod 5.
			 */
			private static char[] decode(String string) {
				char[] data = string.toCharArray();

				if (data.length == 1) {
					data[0] ^= 57;
				}

				return data;
			}

			private static String decode(char[] data) {
				char[] encoded = data;
				for (int i = 0, length = encoded.length; i < length; i++) {
					encoded[i] ^= (char) (i % 5 == 0 ? 19 : i % 5 == 1 ? 80 : i % 5 == 2 ? 91
							: i % 5 == 3 ? 18 : 57);
				}

				return new String(encoded).intern();
			}
		}
	}

	/**
	 * Package-private so the static logger initializer can resolve its class by name, and turns
	 * ClassNotFoundException into an Error.
	 */
	static Class loadClass(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException
					.getMessage());
		}
	}

	private static char[] decode(String string) {
		char[] data = string.toCharArray();

		if (data.length == 1) {
			data[0] ^= 58;
		}

		return data;
	}

	/**
	 * XORs in place with keys 11, 117, 28, 20, 58 chosen by index mod 5, then interns the string.
	 */
	private static String decode(char[] data) {
		char[] encoded = data;
		for (int i = 0, length = encoded.length; i < length; i++) {
			encoded[i] ^= (char) (i % 5 == 0 ? 11 : i % 5 == 1 ? 117 : i % 5 == 2 ? 28
					: i % 5 == 3 ? 20 : 58);
		}

		return new String(encoded).intern();
	}

	/**
	 * Shared mode flag; PrinterDriverGeneral flips it after prints while
	 * RecoverableException.counter is non-zero.
	 */
	public static boolean singlePass;
	/**
	 * Messages referenced by index; indexes 0 through 8 are all used above.
	 */
	private static String[] strings = new String[] {
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))),
			(decode(decode(""))) };

}
