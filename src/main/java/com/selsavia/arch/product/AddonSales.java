package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Add-on sales data of a product: the track (kind and priority) the product is offered on.
 */
public class AddonSales implements IXMLalizable
{
	/** Child tag of the track; hidden like the other product tags. */
	private static final String[] TAGORDER = new String[] { "" };

	private Track track;

	public AddonSales()
	{}

	public Track getTrack()
	{
		return track;
	}

	public void setTrack(Track track)
	{
		this.track = track;
	}

	public String[] retrieveTagAttributes()
	{
		return null;
	}

	public String[] retrieveParameters()
	{
		return TAGORDER;
	}
}
