package com.selsavia.arch.services.kvs.main.presentation.swing;

/** Blinker that is only opaque while showing the inverted background. **/
class  CellLineBlinker extends LabelBlinker {

	private final SwingView.CellLine cellLine;

	CellLineBlinker( final SwingView.CellLine cellLine  ) {
		this.cellLine = cellLine;
	}
	

	protected void changeToDefaultBackColor() {
		this.setOpaque(false);
		super.changeToDefaultBackColor();
	}

	protected void changeToInvertedBackColor() {
		this.setOpaque(true);
		super.changeToInvertedBackColor();
	}
	
}
