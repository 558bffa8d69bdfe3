package com.selsavia.arch.services.cod;

import com.selsavia.arch.view.ViewXmlHandler;

/**
 * Reads the view sent to the customer order display (see {@link CODController#display(String)}).
 */
public class CODViewHandler extends ViewXmlHandler {

    /** Loop guard read by the COD controller; 0 lets loops run. */
    public static int _2_2;
}
