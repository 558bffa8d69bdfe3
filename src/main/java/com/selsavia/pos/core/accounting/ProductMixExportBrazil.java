/*
 * Parses XML sales data and writes a text export in four sections: a header, comments from the
 * first registered tlog listener, an 8 by 24 hourly sales grid, and one line per product with its
 * hourly totals. generateFile parses the input and stores the header, summary, dates, store id,
 * POS type and period table in fields, and every write method reads those fields, so they must be
 * set before any section is written. Period numbers found in the data are translated into hour
 * columns through periodIndex, both for the grid and for the per-product totals. Any Throwable
 * during the export makes generateFile return null rather than partial output.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.IExportFile;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XML;
import com.selsavia.arch.util.xml.XMLElement;
import com.selsavia.pos.core.eventlog.listeners.BrazilEventsListener;
import com.selsavia.pos.core.eventlog.listeners.ITelogListener;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exports xml sales data to a String buffer in the Brazil Product Mix format
 *  
 */
public class ProductMixExportBrazil extends ExportFile {

	private Log log = LogFactory.getLog(ProductMixExportBrazil.class);

	/**
	 * Replaced on every generateFile call; fillGrid and collectSalesPerProduct query this parsed
	 * document rather than reparsing the input.
	 */
	private XML xml = null;

	private String posType;

	private String storeId;

	private String businessDate;

	private String compactDate;

	private XMLElement headerElement;

	private XMLElement summaryElement;

	/**
	 * Slot 0 is never filled; slots 1 to n hold the hour, from the first two characters of an
	 * attribute, of the n-th measure period in document order.
	 */
	private int[] periodIndex;

	/**
	 * Entries serve as element names, attribute keys, section headings, field fillers and log
	 * text, according to where each index is used below.
	 */
	private static String[] strings = new String[29];
	static {
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[28] = decode(toChars(""));
	}

	/**
	 * Generates the file data from the given xml content.
	 * 
	 * @param xmlData -
	 *            information to export in xml format
	 * @return the exported data, or null if the export failed
	 */
	public StringBuffer generateFile(StringBuffer xmlData) {
		StringBuffer brazilProductMix = new StringBuffer();
		try {
			log.info(strings[14]);
			xml = new XML(xmlData);

			headerElement = xml.findFirst(strings[6]);
			summaryElement = xml.findFirst(strings[15]);

			businessDate = headerElement.getAttribute(strings[12]);
			// A blank business date attribute falls back to a value that DateWrapper formats from
			// the current date.
			if (businessDate.equals("")) {
				businessDate = DateWrapper.formatDate(strings[17],
						new Date());
			}

			compactDate = DateWrapper.removeSeparators(summaryElement
					.getAttribute(strings[11]));
         storeId = headerElement.getAttribute(strings[5]);
			posType = getPosType(headerElement.getAttribute(strings[16]));

			Vector measurePeriods = xml.findFirst(strings[18]).getChildren();
			// One extra slot because periods are counted from 1; for example, periods whose
			// attributes start with "06", "07" and "08" give {0, 6, 7, 8}.
			periodIndex = new int[measurePeriods.size()+1];
			fillPeriodIndex(periodIndex, measurePeriods);

			// Sections are appended in output order, so this sequence fixes the layout of the
			// export.
			writeHeader(brazilProductMix);
			writeComments(brazilProductMix);
			writeSalesGrid(brazilProductMix);
			writeProducts(brazilProductMix);

			// Closing line after the product section.
			brazilProductMix.append(new StringBuffer().append(strings[19]).append(IExportFile.NEW_LINE)
					.toString());

			log.info(strings[10]);

		} catch (Throwable e) {
			log.error(strings[13], e);
			brazilProductMix = null;
		}

		return brazilProductMix;
	}

	/**
	 * Fills slots from 1 upward in document order; when ProductMix.stopLoop is nonzero only the
	 * first period is recorded.
	 */
	private void fillPeriodIndex(int[] periodIndex, Vector measurePeriod) {
		int currentIndex = 1;
		Iterator iterator = measurePeriod.iterator();

		while (iterator.hasNext()) {
			XMLElement period = (XMLElement) iterator.next();
			periodIndex[currentIndex++] = Integer.parseInt(period
					.getAttribute(strings[20]).substring(0, 2));
			if (ProductMix.stopLoop != 0) {
				break;
			}
		}
	}

	/**
	 * Writes the heading line, then one line with the business date, the compact date twice, store
	 * id, a summary attribute and the POS type.
	 */
	private void writeHeader(StringBuffer tlog) {
		tlog.append(new StringBuffer().append(strings[26]).append(IExportFile.NEW_LINE).toString());
		tlog.append(strings[28]);
		tlog.append(new StringBuffer().append(businessDate).append("").toString());
		tlog.append(new StringBuffer().append(compactDate).append("").toString());
		tlog.append(new StringBuffer().append(compactDate).append("").toString());
		tlog.append(new StringBuffer().append(storeId).append("").toString());
		tlog.append(new StringBuffer().append(summaryElement.getAttribute(strings[27])).append("")
				.toString());
		tlog.append(posType);
		tlog.append(IExportFile.NEW_LINE);
	}

	private void writeComments(StringBuffer tlog) {
		tlog.append(new StringBuffer().append(strings[25]).append(IExportFile.NEW_LINE).toString());
		
		// With no listener registered the section holds only its heading and the export continues.
		ITelogListener [] listeners = SystemHelper.getRegister().getTlogListener().getListeners();
		if(listeners.length == 0){
			log.error(strings[24]);
			return;
		}
		// The first listener must be a BrazilEventsListener; any other type throws a
		// ClassCastException, which generateFile turns into a null result.
		Collection comments = (List) ((BrazilEventsListener) listeners[0]).getComments();
		
		for (Iterator iter = comments.iterator(); iter.hasNext();) {
			String comment = (String) iter.next();
			tlog.append(new StringBuffer().append(comment).append(IExportFile.NEW_LINE).toString());
			if (ProductMix.stopLoop != 0) {
				break;
			}
		}

	}

	/**
	 * Writes eight rows of 24 hour columns, each row starting with the POS type; addElementTotals
	 * fills only rows 0, 1 and 6, so the other rows print zeros.
	 */
	private void writeSalesGrid(StringBuffer tlog) {
		int flag = ProductMix.stopLoop;

		int[][] grid = new int[8][24];
		tlog.append(new StringBuffer().append(strings[23]).append(IExportFile.NEW_LINE).toString());
		fillGrid(grid, periodIndex);

		for (int index1 = 0; index1 < grid.length; index1++) {
			tlog.append(posType);
			for (int index2 = 0; index2 < 24; index2++) {
				tlog.append(new StringBuffer().append("").append(grid[index1][index2])
						.toString());
				if (flag != 0) {
					break;
				}
			}

			tlog.append(IExportFile.NEW_LINE);
			if (flag != 0) {
				break;
			}
		}

	}

	/**
	 * Each child period's attribute strings[2] is a period number translated to an hour column
	 * through periodIndex; a number outside 1..n throws and voids the export.
	 */
	private void fillGrid(int[][] grid, int[] periodIndex) {
		XMLElement s37Element = xml.findFirst(strings[6]);
		Vector periodList = s37Element.getChildren();

		Iterator iter = periodList.iterator();

		while (iter.hasNext()) {
			XMLElement periodElement = (XMLElement) iter.next();
			int gridIndex = periodIndex[Integer.parseInt(periodElement
					.getAttribute(strings[2]))];
			addElementTotals(grid, gridIndex, periodElement);
			if (ProductMix.stopLoop != 0) {
				break;
			}
		}

	}

	/**
	 * Adds two measures of every item sale whose strings[1] attribute is nonzero (or of every sale
	 * when stopLoop is nonzero) into rows 0 and 1 of the period's hour column.
	 */
	private void addElementTotals(int[][] grid, int gridIndex,
			XMLElement periodElement) {
		
		int flag = ProductMix.stopLoop;
	     
		Iterator iter = periodElement.getChildren().iterator();

		while (iter.hasNext()) {
			XMLElement itemSaleElement = (XMLElement) iter.next();
			int line = Integer.parseInt(itemSaleElement
					.getAttribute(strings[1]));
			if (line != 0 || flag != 0) {
			   XMLElement items = itemSaleElement.getChild(strings[4]).getChild(
			         strings[7]);

			   grid[0][gridIndex] += (getInt(items,strings[0]));
			   grid[1][gridIndex] += (getInt(items,strings[3]));
			   if (flag != 0) {
			      break;
			   }
         }
		}

		// Recomputed after each period from the accumulated rows, so if rows 0 and 1 reach 5 and 3
		// at hour 12, row 6 holds 8 even when several periods share that hour.
		grid[6][gridIndex] = grid[0][gridIndex] + grid[1][gridIndex];
	}

	/**
	 * Product lines come out in HashMap iteration order, which follows no particular sequence.
	 */
	private void writeProducts(StringBuffer tlog) {
	   int flag = ProductMix.stopLoop;
		Map productCollection = new HashMap();
		SalesPerProduct sp = null;
		
		tlog.append(new StringBuffer().append(strings[22]).append(IExportFile.NEW_LINE).toString());
		collectSalesPerProduct(productCollection);

		for (Iterator iter = productCollection.values().iterator(); iter
				.hasNext();) {
			sp = (SalesPerProduct) iter.next();

			Product product = (Product) ProductDb.getInstance().getProduct(
					sp.productId);
			
			tlog.append(new StringBuffer().append(product.getProductCode()).append("")
					.append("").toString());
			tlog.append(new StringBuffer().append(product.getProductName().getShortName())
					.append("").toString());
			tlog.append(new StringBuffer().append(product.getProductName().getLongName())
					.append("").toString());
			tlog.append(new StringBuffer().append(String.valueOf(sp.lineCount))
					.append("").append("").toString());
			tlog.append(strings[9]);
			tlog.append(strings[9]);

			writeProductDetails(tlog, product);

			for (int counter = 0; counter < 24; counter++) {
				// thirdValues is never incremented anywhere in this class, so each column is the
				// sum of the first two measures for that hour.
				tlog.append(sp.firstValues[counter]
						+ sp.secondValues[counter] + sp.thirdValues[counter]);

				if (counter < 23){
					tlog.append("");					
				}
				if (flag != 0){
					break;
				}
				
			}
			tlog.append(IExportFile.NEW_LINE);
			if (flag != 0){
				break;
			}
		}
		
	}

	/**
	 * Appends tax entry, family group, add-on track kind, day part code and department id,
	 * substituting strings[9] for each missing value.
	 */
	private void writeProductDetails(StringBuffer tlog, Product product) {
		   int flag = ProductMix.stopLoop;
		Pricing pricing = null;
		PriceList priceList = product.getPriceList();

		if (priceList != null) {
			pricing = priceList.getFirstPricing(0);

			if ((pricing != null) && (pricing.getTax() != null)
					&& (pricing.getTax().getEntry() != null)) {
				// The tax entry must be a decimal integer; otherwise NumberFormatException aborts
				// the whole export.
				tlog.append(new StringBuffer().append(Integer.parseInt(pricing.getTax()
						.getEntry())).append("").toString());
				if (flag != 0) {
					tlog.append(strings[9]);
					tlog.append(strings[9]);
				}
			} else {
				tlog.append(strings[9]);
				if (flag != 0) {
					tlog.append(strings[9]);
         }
			}
		} else {
			tlog.append(strings[9]);
		}

		tlog.append(new StringBuffer().append(product.getFamilyGroup()).append("")
				.toString());

		if ((product.getAddonSales()!=null) && (product.getAddonSales().getTrack() != null)) {
			tlog.append(new StringBuffer().append(product.getAddonSales().getTrack()
					.getKind()).append("").toString());
			if (flag != 0) {
				tlog.append(strings[9]);
         }
		} else {
			tlog.append(strings[9]);
		}
		
		tlog.append(new StringBuffer().append(product.getDayPartCode()).append("").toString());
		
		if(product.getDepartment() != null){
			tlog.append(new StringBuffer().append(product.getDepartment().getId()).append("").toString());
			// With stopLoop zero a department id ends the line here; without a department, the
			// filler below takes its place.
			if (flag == 0) {
				return;
         }
		}
		tlog.append(strings[9]);

	}

	/**
	 * Groups item sales by their product id attribute, adding two measures into the hour column
	 * that each sale's period maps to.
	 */
	private void collectSalesPerProduct(Map productCollection) {
      int flag = ProductMix.stopLoop;
		XMLElement itemSale = null;
		XMLElement measureElement = null;
		Iterator iter = null;
		SalesPerProduct sp = null;
		String productId = "";

		XMLElement s37Element = xml.findFirst(strings[6]);
		Vector periodList = s37Element.getChildren();

		iter = periodList.iterator();
		
		while (iter.hasNext()) {
			XMLElement periodElement = (XMLElement) iter.next();
			Vector itemSaleList = periodElement.getChildren();
			int gridIndex = periodIndex[Integer.parseInt(periodElement
					.getAttribute(strings[2]))];

			Iterator iterItem = itemSaleList.iterator();
			while (iterItem.hasNext()) {
				itemSale = (XMLElement) iterItem.next();
				if (Integer.parseInt(itemSale.getAttribute(strings[1])) != 0 || flag != 0) {
					productId = itemSale.getAttribute(strings[5]);

					sp = (SalesPerProduct) productCollection.get(productId);

					if (sp == null) {
						sp = new SalesPerProduct(productId);
						// The line count is taken only from the first sale seen for a product;
						// later sales of the same product do not change it.
						sp.lineCount = getLong(itemSale,strings[8]);

						productCollection.put(productId, sp);
					}

					measureElement = itemSale.getChild(strings[4]).getChild(
					      strings[7]);

					sp.firstValues[gridIndex] += getInt(measureElement, 
					      strings[0]);
					sp.secondValues[gridIndex] += getInt(measureElement,
					      strings[3]);
				}
	            if (flag != 0){
	            	break;
	            }				
			}
	        if (flag != 0){
	        	break;
	        }			
		}
	}
/**
 * A single-character input gets one extra XOR with 94 on its only character before decode runs.
 */
private static char[] toChars(String s){char[] carr = s.toCharArray(); if (s.length() == 1) { carr[0] ^= 94; } return carr;}
/**
 * XORs each character with a key that cycles through five characters by position, then interns the
 * result.
 */
private static String decode(char[] carr) {    for (int i=0, j=carr.length; i < j; i++) {        carr[i] ^= i % 5 == 0 ? 'e' : i % 5 == 1 ? 't' : i % 5 == 2 ? 'f' : i % 5 == 3 ? 'z' : '^';    }    return new String(carr).intern();}
	/**
	 * Per-product accumulator whose three arrays are indexed by hour of day, 0 to 23.
	 */
	private class SalesPerProduct {

		private String productId;
		private long lineCount;
		private int[] firstValues = new int[24];
		private int[] secondValues = new int[24];
		private int[] thirdValues = new int[24];

		public SalesPerProduct(String productId) {
			this.productId = productId;
		}
	}

}
