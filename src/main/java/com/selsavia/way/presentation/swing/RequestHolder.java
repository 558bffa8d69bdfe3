package com.selsavia.way.presentation.swing;

import com.selsavia.way.presentation.UiRequest;

/**
 * Class holding current frame and UI request
 */
public class RequestHolder {
	/**Frame*/
	private MainFrame frame;
	/**Request*/
	private UiRequest request;

	/**
	 * Returns the current frame
	 * 
	 * @return the <code>MainFrame</code> object
	 */
	public MainFrame getFrame() {
		return frame;
	}

	/**
	 * Returns the current <code>UiRequest</code> object
	 * 
	 * @return the <code>UiRequest</code> object
	 */
	public UiRequest getRequest() {
		return request;
	}

	/**
	 * Sets the current <code>MainFrame</code> object
	 * 
	 * @param frame
	 *            the <code>MainFrame</code> object to set
	 */
	public void setFrame(MainFrame frame) {
		this.frame = frame;
	}

	/**
	 * Sets the current <code>UiRequest</code> object
	 * 
	 * @param request
	 *            the <code>UiRequest</code> object to set
	 */
	public void setRequest(UiRequest request) {
		this.request = request;
	}

	public Object clone() throws CloneNotSupportedException {
		RequestHolder holder = new RequestHolder();
		holder.setFrame(this.frame);
		holder.setRequest(this.request);
		return holder;
	}
}
