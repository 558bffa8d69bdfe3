package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IPricing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Lista dei prezzi di un prodotto. Gestisce le tre configurazioni di prezzo possibili:
 *  a) prezzi fissi;
 *  b) prezzi con validità nella giornata;
 *  c) prezzi con validità nella settimana.
 */

public class PriceList  implements  Serializable {
	/***
	 * lista dei prezzi
	 * */

	private ArrayList                                  priceTag;

  /** 
   * Indica il PriceTag del Pricelist che si sta testando 
   * per decidere se è valido o meno.
   * */

  private PriceTag                               currentPriceTag = null;
  

  /**
   * Indica il giorno della settimana in cui scade la validità dei prezzi
   * contenuti nel pricelist.
   */
  
  private int                                       weekDayExpiration = -1; 
  

  /**
   * Indica il minuto della giornata in cui scade la validità dei prezzi
   * contenuti nel pricelist.
   */
  
  private int                                       saleTimeExpiration = -1; 

/**
 * Costante <code>String</code> caratterizzante l'<code>Entry</code> <i>priceTag</i> del 
 * listino prezzi di un prodotto nel DB prodotti.
 */

	public static final String PRICETAG = 
		getPriceTagClass().getName();
  
	public ArrayList getPriceTag() {
		return priceTag;
	}
	
	/**
	 * Recupera l'oggetto prezzo partendo dal codice prezzo, dal giorno della settimana
	 * e dal minuto trascorso dall'inizio della giornata.
	 * 
	 * @param priceCode codice del prezzo
	 * @param weekDay giorno della settimana
	 * @param saleTime minuto della giornata
	 * @return il prezzo corrispondente al codice passato
	 */
	
	public final IPricing getPrice( int priceCode, int weekDay, int saleTime) {

		if (currentPriceTag == null) {
		  // il prezzo corrente inizialmente lo assegno in automatico al primo PriceTag
		  // che recupero dal listino
		  currentPriceTag = (PriceTag) priceTag.get( 0);   
		}
		else
		if (checkPriceRange( weekDay, saleTime))
		  // verifico che mi trovo ancora entro i limiti di orari/date in cui vale il prezzo
		  // corrente, lo ritorno subito per evitare il loop di ricerca del prezzo da
		  // utilizzare.
		  return (Pricing) currentPriceTag.retrievePricing( priceCode);

		// con un solo PriceTag non c'è altro prezzo da cercare
		if (priceTag.size() == 1) {
	    return (Pricing) currentPriceTag.retrievePricing( priceCode);
		}
		
		// prepara gli attributi che indicano il momento in cui il prezzo scade
		weekDayExpiration = weekDay;
		saleTimeExpiration = -1;
		currentPriceTag = (PriceTag) priceTag.get( 0);
		
		// mi ricerco il PriceTag corretto, partendo da index = 1 perchè il primo recuperato
		// lo uso come prezzo di default qualora non ne trovi uno che soddisfi la data/ora
		// richiesta
		for (int i = 1; i < priceTag.size(); i++) {
			
			PriceTag pricetag = (PriceTag) priceTag.get( i);
			Range r           = pricetag.getRange();

			// pre-evaluation: testo prima il giorno della settimana in cui mi trovo
			if (!r.getWeekDay().get( weekDay))
				continue;
			
			// ricerco all'interno del pricetag corrente la fascia oraria che contiene
			// il minuto di vendita
			for (int j = 0; j < r.getHourRange().size(); j++) {
				
				HourRange hourrange = (HourRange) r.getHourRange().get( j);
				if (hourrange.isInInterval( saleTime)) {
					
					// il prezzo scade alla fine della fascia oraria
	        saleTimeExpiration = hourrange.getEnd();
					this.weekDayExpiration = weekDay;

					// memorizza il nuovo PriceTag che contiene i prezzi validi
					// di questa fascia oraria
					currentPriceTag = pricetag;
					
					// ho trovato il prezzo che fa per me
				  break;			
				} // if (hourrange.isInInterval( saleTime))
				
				if (hourrange.getStart() > saleTime)
					// una fascia che inizia più tardi anticipa la scadenza, se è la più vicina
	        if ((saleTimeExpiration == -1) || (hourrange.getStart() < saleTimeExpiration))
	            saleTimeExpiration = hourrange.getStart() - 1;

			} // for (int j = 0; j < r.getHourRange().size(); j++)
			
    }  // for (int i = 1; i < priceTag.size(); i++) {
		
		return (Pricing) currentPriceTag.retrievePricing( priceCode);
  }  

  /**
   * Aggiorna i prezzi senza rileggerli da DB: la lista passata diventa l'unico PriceTag
   * del listino, valido fino alle scadenze indicate.
   */
  
  public void setPricing(ArrayList pricesFromEntry, int weekdayExpiration, int saleTimeExpiration) {
  	
  	this.weekDayExpiration  = weekdayExpiration;
  	this.saleTimeExpiration = saleTimeExpiration;
  	
  	currentPriceTag = new PriceTag();
  	currentPriceTag.setPricing(pricesFromEntry);
  	priceTag.clear();
  	priceTag.add(currentPriceTag);
  	
  }
    
  /**
   * Verifica se per i parametri passati sono ancora rispettati i limiti di ora e giorno
   * in cui è valido il prezzo corrente.
   * 
   * @return true se il prezzo corrente è ancora valido
   */
  
  public boolean checkPriceRange (int weekDay, int minutes)
  {
  	
  	if(weekDayExpiration == -1)
  		return true;
  	
  	if (weekDay != weekDayExpiration)
  		// sono in un giorno diverso rispetto a quello correlato con il prezzo
  		return false;
  	
  	// sono nello stesso giorno del prezzo, ma il minuto massimo di validità è superato
  	if (minutes > saleTimeExpiration) 
  	  return false;
  	
  	// il prezzo è ancora valido e soddisfa sia giorno della settimana che ora
  	return true;
  	
  }
	
	/**
	 * Recupera dal primo PriceTag della lista il prezzo con il codice indicato.
	 */
	public Pricing getFirstPricing(int sc) 
	{
		ArrayList prices = getPriceTag();
		if( prices == null || prices.size() == 0)
			return null;
		
		PriceTag pricetag   = (PriceTag) prices.get( 0);
		ArrayList priceList = pricetag.getPricing();
		for( int i = 0; i < priceList.size(); i++) 
		{
			Pricing pricing = (Pricing) priceList.get( i);
			if( pricing.getPriceCode() == sc)
				return (pricing);
			} // for( int i = 0; i < priceList.size(); i++)
		
		return null;
	}

	/**
   * @param pricetag The pricetag to set.
   */
  public void setPriceTag(ArrayList pricetag) {
    this.priceTag = pricetag;
   }
	
	/**
	 * metodo accessorio che serve alla prima inizializzazione della PriceList
	 */
  public static PriceList createInitialPriceList () {
  	PriceList pl = new PriceList();
  	pl.setPriceTag( createPriceTag());
  	return pl;
  }
  
  // crea il PriceTag iniziale (ovvero uno solo !)
	private static ArrayList createPriceTag () {
	  PriceTag pt = new PriceTag();
	  pt.setPricing(createPricing());
	  ArrayList pl = new ArrayList();
	  pl.add(pt);
	  return pl;
	}
	
	// crea un prezzo per ogni codice di prezzo disponibile
	private static ArrayList createPricing () {
  	Tax tax = new Tax();
  	tax.setEntry("");
  	tax.setTaxCode(0);
  	tax.setRule(0);
  	
  	ArrayList a = new ArrayList();
  	// aggiungo i tre tipi di prezzi possibili
  	a.add( createPrice( 0, tax));
  	a.add( createPrice( 1, tax));
  	a.add( createPrice( 2, tax));
  	
  	return a;
	}
	
	// crea il prezzo relativo al codice riga specificato
	private static Pricing createPrice( int priceCode, Tax tax) {
  	Pricing p = new Pricing();
  	p.setPrice( new BigDecimal(""));
  	p.setPriceCode(priceCode);
  	p.setTax(tax);
  	p.setTaxParameter(new ArrayList());
  	
  	return p;
	}

	public int weekDayExpiration() {
		return weekDayExpiration;
	}

	public int saleTimeExpiration() {
		return saleTimeExpiration;
	}
	
	public String toString() 
	{
		StringBuffer result = new StringBuffer();
		result.append( PriceList.label);
		result.append( this.priceTag);
		
		return result.toString();
	}
	
 	static Class priceTagClass;
 	private static Class getPriceTagClass() {
   	  
 	  return priceTagClass == null ?
 	  priceTagClass = loadClass(toChars(toChars(""))) : priceTagClass;
 	  
 	}    
 	
   static Class loadClass(String s) {
 	  try {
 		  return Class.forName(s);
 	  } catch (ClassNotFoundException e) {
 	    throw new NoClassDefFoundError(e.getMessage());
 	  }
 	}
  
   private static char[] toChars (String s) {
   	char[] c = s.toCharArray();
   	int len = c.length;
   	if (len == 1) {
   		c[0] = (char) (c[0] ^ 'u');
   	}
   	return c;
   }
   
   private static final String label=toChars(toChars(""));
  
   private static String toChars (char[] c) {
   	 int it_3; int max=c.length;
   	 for (int i=0;max>i;i++) {
   		 switch (i%5) {
   		 case 0 :  it_3 = 80;   break;
   		 case 1 :  it_3 = 33;   break;
   		 case 2 :  it_3 = 73;   break;
   		 case 3 :  it_3 = 113;  break;
   		 default  :  it_3 = 117;  break;
   		 }
  	   c[i] = (char) (c[i] ^ it_3);
   	 }
  	return (new String(c)).intern();
   }
}
