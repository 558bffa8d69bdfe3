package com.selsavia.arch.services.printer.core;

import static org.junit.Assert.fail;

import com.selsavia.arch.view.ItemView;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Print jobs: the fiscal print queue (ChronologicalPrinterProcessor) and the receipt printer's PrinterProcessor, with
 * the PrinterSynchronizer that matches a void to printed items. The queue's POSChannel and PrinterProcessor fail in
 * class init on hidden class names; the synchronizer takes items but stops reading PrinterProcessor.stopping.
 */
public class ChronologicalPrinterProcessorTest {

	@Test
	public void printQueuesStopInClassInit() throws Exception {
		try {
			new ChronologicalPrinterProcessor(null);
			fail();
		} catch (LinkageError expected) {
			// POSChannel.<clinit>, before the print thread starts
		}
		ItemView item = new ItemView();
		item.setProductCode("100");
		item.setQuantity(2);
		PrinterSynchronizer sync = new PrinterSynchronizer();
		sync.addItem(new PrinterSynchronizerItem(item, true));
		try {
			sync.cancelItem(new PrinterSynchronizerItem(item, false), new ArrayList());
			fail();
		} catch (LinkageError expected) {
			// PrinterProcessor.<clinit>
		}
	}
}
