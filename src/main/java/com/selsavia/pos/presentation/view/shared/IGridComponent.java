package com.selsavia.pos.presentation.view.shared;

/**
 * Lo utilizziamo come interfaccia che restituisca come
 * il Component occupi posto in una griglia.
 *
 */
public interface IGridComponent {
	public int getH();
	public int getV();
}
