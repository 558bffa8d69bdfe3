package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.KVSRoutes;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.Route;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.types.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* This class does the KVS routing, i.e. based on the configured KVS routing information,
* it does routing on line items for KDS orders.
*/
public class RouterNode extends RouterNodeService {

	// Contains the routing path (levels of IProductionArea items) for each registered route.
	private final Map routes = new TreeMap();

	protected void loadRoutingConfiguration(	Configuration config)
	{
		final String[] routeIds = StringHelper.splitOnChar(config.getParameter(strings[0], strings[2], ""), ',');


		routes.clear();

		Production productionConfig = StoreDB.getInstance().getProduction();
		if (productionConfig == null) return;

		KVSRoutes kvsroutes = productionConfig.getKVSRoutes();
		if (kvsroutes == null) return;

		java.util.ArrayList routedetails = kvsroutes.getRoute();
		if (routedetails == null) return;

		for (int i = 0; i < routeIds.length; i++)
		{
			for (int j = 0; j < routedetails.size(); j++)
			{

				Route route = (Route) routedetails.get(j);

				if (route.getId().equals(routeIds[i]))
				{
		    		IProductionArea[][] pas = parseRoutingPath(route.getPath());
		    		routes.put(routeIds[i], pas);
		    		break;
				}
			}
		}

		boolean valid = true;
		boolean split = false;
		Iterator iter = routes.values().iterator();
		while (iter.hasNext())
		{
			IProductionArea[][] iproductionareas = (IProductionArea[][]) iter.next();
			for (int i = 0; i < iproductionareas.length; i++)
			{
				for (int j = 0; j < iproductionareas[i].length; j++)
				{
					// Track whether the routes hold production areas, other areas, or both.
					if (iproductionareas[i][j] != null && iproductionareas[i][j].getClass().isAssignableFrom((productionAreaClass == null)? (productionAreaClass = loadClass(strings[6])): productionAreaClass))
					{
							valid = false;
					}
					else
					{
							split = true;
					}

					if (valid == false && split == true)
					{
						LOG.warn(strings[4] + getServiceId() + strings[3]);
						valid = false;
						split = false;

						break;
					}
				}
			}
		}

		if (split)
		{
			setProductionRouter(false);
			LOG.info(strings[4] + getServiceId() + strings[1]);

			return;
		}

		setProductionRouter(true);
		LOG.info(strings[4] + getServiceId() + strings[5]);
	}

	public void onFinalize() throws Exception
	{
		routes.clear();
	}

	/**
	 * Perform routing on the order.
	 * <p> The order is accepted for routing only if it carries at least one item.
	 * @param cmd command that is being routed.
	 * @param nextState the next state of the command.
	 * @return true if the command holds an order with items.
	 */
	protected boolean routeOrder(final ProductionCmd cmd, final String nextState)
	{
		return (cmd != null && cmd.getOrder() != null && cmd.getOrder().getItems().size() > 0);
	}

	/**
	 * Internal implementation method for routing an order.
	 *
	 * @param component component to be routed.
	 * @param order order with the component.
	 * @param components current set of components.
	 * @return false if the component is not routable, true otherwise.
	 */
	protected boolean routeItem(final Order.Component component,
								final Order order, final Order.Component[] components)
	{
		boolean routed = false;

		if ((component.getType() == 0)
				|| (component.getType() == 4))
			return false;

		if (component.getQty() == 0)
			return false;

		final IProduct product = component.getProduct();
		components[component.getLevel()] = component;  // update the components.

		if (product == null)
			return true;

		if ((product.getProductClass() == 3)
				|| (product.getProductClass() == 4))
			return true;

		if (product.getProduction() == null)
			return true;

		if (product.getProduction().getKVSRoutes() == null)
			return true;

		if (product.getProduction().getKVSRoutes().getRoute() == null)
			return true;

		List routelist = product.getProduction().getKVSRoutes().getRoute();
		List primarylist = new ArrayList();
		List secondarylist = new ArrayList();

		for (Iterator iter = routelist.iterator(); iter.hasNext();)
		{
			com.selsavia.arch.product.Route candidate = (com.selsavia.arch.product.Route)
						iter.next();
			if (candidate.getId() == null)
				continue;

			final IProductionArea[][] pas = (IProductionArea[][]) routes.get(candidate.getId());

			if ((pas != null) && (pas.length > 1))
			{
				primarylist.add(candidate);
				continue;
			}

			secondarylist.add(candidate);
		}  // for-each route of the product

		// Multi-level routes come first.
		primarylist.addAll(secondarylist);

		for (Iterator iter = primarylist.iterator(); iter.hasNext();)
		{
			final com.selsavia.arch.product.Route candidate = (com.selsavia.arch.product.Route) iter.next();
			if (candidate.getId() == null)
				continue;

			final IProductionArea[][] pas = (IProductionArea[][]) routes.get(candidate.getId());

			if (pas == null)
				continue;

			// Check if the component is already routed to one of the areas of this route.
			boolean yes = false;
			for (int j = 0; j < pas.length; j++)
			{
				if (pas[j] == null)
					continue;
				for (int k = 0; k < pas[j].length; k++)
				{
					if (pas[j][k] != null)
					{
						if (isRoutedTo(component, pas[j][k].getServiceId()))
						{
							yes = true;
						}
					}
				}
			}

			if (yes) continue; // routed.

            for(int ncount=0; ncount<pas.length; ncount++)
            {
				try
				{
					routed = this.routeItem(component, order, components, pas[ncount], ncount > 0, (ncount == (pas.length-1)) && (ncount > 0));
					if (routed) break; // stop at the first level that accepts the item.
				}
				catch (RecoverableException e)
				{
					LOG.fatal(strings[7],e);
					break;
				}
            }
		}  // for-each route

		return true;
	}

	/**
	 * Load a class from the specified class name.
	 *
	 * @param name the name of the class.
	 * @return the class.
	 */
	static Class loadClass(final String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    private static String decode (char[] s)
    {
        for (int i = 0, k = s.length; i < k; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 78;
                    break;
            }
            s[i] ^= (char) key;
        }

        return new String (s).intern();
    }

    private static char[] toChars (String s)
    {
        char[] t = s.toCharArray();
        if (t.length == 1) t[0] ^= 78;

        return t;
    }


    private static String[] strings = { decode (toChars ("")), decode (toChars ("")), decode (toChars ("")), decode (toChars ("")), decode (toChars ("")), decode (toChars ("")), decode (toChars ("")), decode (toChars ("")) };
    static Class productionAreaClass;
}
