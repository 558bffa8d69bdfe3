/*
 * Merges attributes from one or more parsed XML documents into one document in which each element
 * path appears once. The instance join methods walk every element, build a path key from its
 * ancestors' names and key values, and hand it to the inner RuleApplier. RuleApplier keeps one
 * attribute map per path and combines repeated attributes by the rules map: first value kept,
 * summed, minimum, maximum or concatenated. Results accumulate across join calls until release,
 * and toXML rebuilds nested tags from the path depths. The static concat instead copies documents
 * as they are under one document root, each optionally inside a wrapper tag.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.ListMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides a set of utility method for joining a set of xml files
 * Its not an actual joiner because, the xmls are "merged" as textual information.
 * Imagine a tag, that is repeated, well, in the join, a only one occurrence of the
 * tag will appear, merging all we can find, as different attributes of an element.
 * The join is done using the id, if a node has other id, different configuration must be specified.
 */
public final class XMLJoiner{
	/**
	 * Returned by join when nothing was recorded, for example when every element was excluded or
	 * no element matched the tag name.
	 */
	private static final StringBuffer UNKNOWN_TAG = new StringBuffer("<document/>");
	private RuleApplier applier=null;
	/**
	 * Separates path segments in flat keys, and in rule keys separates the element names placed
	 * before an attribute name, as in item,qty.
	 */
	private static final String PATH_SEPARATOR=",";
	/**
	 * When true, an element's id attribute forms its key; the constructor taking a flag can turn
	 * this off so only the IDS_COLLECTION spec or the bare separator is used.
	 */
	private boolean useAttributeIdAsKey = true;
	
	/**
	 * Rules that may be applied when join two or more xml files
	 */
	public static final String IDS_COLLECTION="IDS_COLLECTION";
	public static final String SUM_NUMBERS="SUM-NUMBERS";
	public static final String EXCLUDE_ELEMENT="EXCLUDE-ELEMENT";
	public static final String MINOR_NUMBER="MINOR-NUMBER";
	public static final String MAJOR_NUMBER="MAJOR-NUMBER";
	public static final String AVERAGE_NUMBER="AVERAGE-NUMBERS";
	public static final String CONCAT_ELEMENT="CONCAT-ELEMENT";
	/**
	 * Mapped from an element name, makes elements of that name with an id get a null key, so all
	 * of them under one path merge into a single entry.
	 */
	public static final String IGNORE_ID_AS_KEY="IGNORE-ID";

	public XMLJoiner(Map rules){
		this.applier=new RuleApplier(rules);
	}
	public XMLJoiner(Map conf, boolean useIDAttributeAsKey){
		this.applier=new RuleApplier(conf);
		this.useAttributeIdAsKey = useIDAttributeAsKey;
	}
	/**
	 * Empties the collected structure so the joiner can be reused; the rules stay.
	 */
	public void release(){
		this.applier.clear();
	}
	public StringBuffer join(XMLEnhanced xml){
		return join(xml, null);
	}
	public StringBuffer join(XMLEnhanced xml, String node){
		List list=new ArrayList();
		list.add(xml);
		return this.join(list, node);
	}
	public StringBuffer join(StringBuffer xml,String node) throws XMLException {
		List list=new ArrayList();
		list.add(new XMLEnhanced(xml));
		return this.join(list, node);
	}
	/**
	 * With node null, each document's root element is walked; otherwise every element with that
	 * tag name is walked from depth 0, so its paths start at that tag. The flat structure is
	 * shared, so documents with equal paths merge into one entry.
	 */
	public StringBuffer join(List list,String node){
		XMLEnhanced xml=null;
		NodeList nl=null;
		for(int i=0;i<list.size();i++){
			xml=(XMLEnhanced)list.get(i);
			if(node==null){
				nl=xml.getDocument().getChildNodes();
			}else{
				nl=xml.getDocument().getElementsByTagName(node);
			}
			navigate(0,new ArrayList(),nl);
		}

		return (applier.toXML().length()==0 ? XMLJoiner.UNKNOWN_TAG : applier.toXML());
	}
	public StringBuffer getXML(){
		return this.applier.toXML();
	}
	/**
	 * Depth-first walk that keeps path equal to the name@key segments from the start element to
	 * the current one. For example, at level 1 with path [r@k], child item is appended (size 2),
	 * its recursion removes index 1 and returns 1, restoring the caller's level.
	 */
	private int navigate(int level,List path,NodeList nl){
		for(int i=0;i<nl.getLength();i++){
			if(nl.item(i).getNodeType()!=Node.ELEMENT_NODE){
				continue;
			}
			// An EXCLUDE-ELEMENT rule keyed by the element name skips the element and its whole
			// subtree.
			if( this.applier.matchRule(nl.item(i),XMLJoiner.EXCLUDE_ELEMENT)){
				continue;
			}
			// Segment is name@key, e.g. item@id_#$_7 for id="7", or item@_#$_ when no key applies,
			// so unkeyed siblings with the same name share one entry.
			path.add(new StringBuffer().append(nl.item(i).getNodeName()).append("@").append(applier.getKey(nl.item(i))).toString());
			this.applier.join(this.normalizePath(path),nl.item(i));
			level=this.navigate(++level,path,nl.item(i).getChildNodes());
		}
		// Drops this level's own segment before returning; a top call that finds no element leaves
		// the path empty and returns -1, which join ignores.
		if(!path.isEmpty()){
			path.remove(level-1);
		}
		return --level;
	}
	/**
	 * Joins segments with commas, e.g. [r@_#$_, item@id_#$_7] gives r@_#$_,item@id_#$_7; the
	 * segment count later gives the depth.
	 */
	private String normalizePath(List l){
		StringBuffer sb=new StringBuffer();
		
		for(int i=0;i<l.size();i++){
			sb.append(new StringBuffer().append(l.get(i)).append(i!=l.size()-1 ? 
					XMLJoiner.PATH_SEPARATOR : "").toString()	);
		}
		return sb.toString();
	}

	/**
	 * Este metodo permite concatenar una lista de documentos XMLEnhanced en un 
	 * solo documento XMLEnhanced. Si los parametros eTagNames-eAtributeNames-eAtributeValues
	 * son diferentes de null, se crea un wrapper que contiene el mismo nombre y valor de los 
	 * atributos que vienen en los documentos.<br>
	 * <code>
	 * List eles,eTagNames,eAtributeNames,eAtributeValues;
	 * StringBuffer salida=XMLJoiner.concat(eles,eTagNames,eAtributeNames,eAtributeValues,"item");
	 * </code>
	 * Dado un xml1 de entrada 
	 * <item>...</item>
	 * el xml resultante es el siguiente
	 * <...>// son las etiquetas contenidas en eListaXMLEnhanced.get(i)>
	 * 		<tag_externo atributo1="a" ....>
	 * 			<...>
	 * 				<item>
	 * 				</item>
	 * 			</...>
	 * 		</tag_externo>
	 * </...>
	 */
	public static StringBuffer concat(List eListaXMLEnhanced,List eTagNames,List eAtributeNames,List eAtributeValues,String node){
		// eTagNames, eAtributeNames and eAtributeValues are read by document index, so when given
		// they need an entry per document, and each value array must be at least as long as its
		// name array.
		XMLEnhanced xml=null;
		NodeList nl=null;
		XMLString xs=new XMLString(false);
		xs.addTag("document");
		for(int i=0;i<eListaXMLEnhanced.size();i++){
			xml=(XMLEnhanced)eListaXMLEnhanced.get(i);
			if(node==null){
				nl=xml.getDocument().getChildNodes();
			}else{
				nl=xml.getDocument().getElementsByTagName(node);
			}
			if(eTagNames!=null){
				String tagName=(String)eTagNames.get(i);
				if(eAtributeNames==null){
					xs.addTag(tagName);
				}else{
					xs.addTagDontClose(tagName);
					String[] atributeNames=(String[])eAtributeNames.get(i);
					String[] atributeValues=(String[])eAtributeValues.get(i);
					for(int j=0;j<atributeNames.length;j++){
						xs.addAttribute(atributeNames[j],atributeValues[j]);
					}
				}
			}
			XMLJoiner.navigate(0,xs,nl);
			if(eTagNames!=null){
				xs.closeTag();
			}
		}
		xs.closeTag();
		return new StringBuffer(xs.toString());
	}

	private static void navigate(int level,XMLString xmls, NodeList nl) {
		for(int i=0;i<nl.getLength();i++){
			if(nl.item(i).getNodeType()!=Node.ELEMENT_NODE){
				continue;
			}
			boolean toClose=false;
			// When level is 0 and the element is named document in any case, no tag is opened: its
			// attributes go onto the currently open tag and its children are copied into it.
			if(level==0 && nl.item(i).getNodeName().equalsIgnoreCase("document")){
				toClose=true;
			}else{
				xmls.addTagDontClose(nl.item(i).getNodeName());
			}
			NamedNodeMap nList=nl.item(i).getAttributes();
			Node n = null;
			for(int j=0;j<nList.getLength();j++){
				n=nList.item(j);
				xmls.addAttribute(n.getNodeName(),n.getNodeValue());
			}
			// level++ passes the current value and only then increments the local count.
			XMLJoiner.navigate(level++,xmls,nl.item(i).getChildNodes());
			if(!toClose){
				xmls.closeTag();
			}
		}
	}

	public String toString(){
		return this.applier.toString();
	}
	
	private class RuleApplier{
		private static final String LOGICAL_OR="|";
		private static final String LOGICAL_AND="&";
		private final static String DEFAULT_KEY_NAME="id";
		/**
		 * Joins an attribute name to its value inside a key; used alone, it is the key of elements
		 * with no key.
		 */
		private final static String DEFAULT_KEY_VALUE_SEPARATOR="_#$_";
		private static final int TAG_NAME=0;
		private static final int TAG_LEVEL=1;
		private ListMap flatStructure=new ListMap();
		private Map joinRules=null;
		private String idsCollection=null;
		
		public RuleApplier(Map joinRules){
			if(joinRules==null){
				joinRules=new HashMap();
			}
			this.joinRules=joinRules;
			
			// Takes the first key found mapped to IDS_COLLECTION, read once here; with several
			// such keys the map's iteration order decides which.
			this.idsCollection=this.getKeyByRule(IDS_COLLECTION);
		}
		public void clear(){
			this.flatStructure.clear();
		}
		/**
		 * The rule for each attribute is looked up by its bare name, then prefixed by the element,
		 * then by each further ancestor, so the nearest match wins. For qty on r/item it tries
		 * qty, item,qty, r,item,qty, then #document,r,item,qty.
		 */
		public void join(String path,Node n){
			NamedNodeMap nList=n.getAttributes();
			String key=path;
			
			Map vals=this.getAttributesByKey(key);
			for(int j=0;j<nList.getLength();j++){
				Node aux=nList.item(j);
				String ruleName=aux.getNodeName();
				String ruleValue=aux.getNodeValue();
				StringBuffer newPath = new StringBuffer(ruleName);
				String rule=(String)this.joinRules.get(newPath.toString());
				//the rule is applied only for the first found
				//ancestor with rule
				Node nodeAux=n;
				while(nodeAux!=null && rule==null){
					newPath.insert(0,PATH_SEPARATOR).insert(0,nodeAux.getNodeName());
					rule=(String)this.joinRules.get(newPath.toString());
					nodeAux=nodeAux.getParentNode();
				}
				apply(rule,vals,ruleName,ruleValue);
			}
		}
		private void apply(String ruleName,Map data,String atributeName,String atributeValue){
			// With no rule, or for an attribute named like the id spec key, the first value seen
			// is kept and later documents never overwrite it.
			if(ruleName==null || ruleName.equals(IDS_COLLECTION)){
				this.note(data,atributeName,atributeValue);
				return;
			}
			// Numeric rules parse with BigDecimal, which throws NumberFormatException on
			// non-numeric text, and store BigDecimal objects that toXML prints via toString.
			if(ruleName.equals(SUM_NUMBERS)){
				this.sum(data,atributeName,atributeValue);
			}else if(ruleName.equals(MINOR_NUMBER)){
				this.minor(data,atributeName,atributeValue);
			}else if(ruleName.equals(MAJOR_NUMBER)){
				this.major(data,atributeName,atributeValue);
			}else if(ruleName.equals(CONCAT_ELEMENT)){
				this.concat(data,atributeName,atributeValue);
			}else if(ruleName.equals(AVERAGE_NUMBER)){
				
			}else if(ruleName.equals(EXCLUDE_ELEMENT)){
				
			}
		}
		/**
		 * Keeps the largest value: 3, then 8, then 5 leaves 8.
		 */
		private void major(Map data,String atributeName,String atributeValue){
			BigDecimal val= (BigDecimal)data.get(atributeName);
			BigDecimal aux= new BigDecimal(atributeValue);
			if(val==null || val.compareTo(aux)==-1){
				data.put(atributeName,aux);
			}
		}
		private void minor(Map data,String atributeName,String atributeValue){
			BigDecimal val= (BigDecimal)data.get(atributeName);
			BigDecimal aux= new BigDecimal(atributeValue);
			if(val==null || val.compareTo(aux)==1){
				data.put(atributeName,aux);
			}
		}
		private void note(Map data,String atributeName,String atributeValue){
			if(!data.containsKey(atributeName)){
				data.put(atributeName,atributeValue);
			}
		}
		/**
		 * Running total, e.g. qty 2 and 3 under the same path store 5.
		 */
		private void sum(Map data,String atributeName,String atributeValue){
			BigDecimal val= (BigDecimal)data.get(atributeName);
			BigDecimal aux= null;
			if(val!=null){
				aux=val.add(new BigDecimal(atributeValue));
			}else{
				aux=new BigDecimal(atributeValue);
			}
			data.put(atributeName,aux);
		}
		/**
		 * Appends with |, so a, b, c give a|b|c, and duplicates are kept.
		 */
		private void concat(Map data,String atributeName,String atributeValue){
			String val= (String)data.get(atributeName);
			String aux= null;
			if(val!=null){
				aux=val.concat(LOGICAL_OR).concat(atributeValue);
			}else{
				aux=atributeValue;
			}
			data.put(atributeName,aux);
		}
		/**
		 * The key is id_#$_value when id keys are enabled and present, null when the element name
		 * has IGNORE-ID, otherwise from the IDS_COLLECTION spec, otherwise the bare separator.
		 */
		public String getKey(Node n){
			
			NamedNodeMap nList = n.getAttributes(); 
			
			if(XMLJoiner.this.useAttributeIdAsKey){
				if(nList.getNamedItem(DEFAULT_KEY_NAME)!=null){
						//id_#$_VALUE
						
						if( matchRule(n, IGNORE_ID_AS_KEY) ){
							return null;
						}
						
						return new StringBuffer().append(DEFAULT_KEY_NAME).append(DEFAULT_KEY_VALUE_SEPARATOR)
								.append(nList.getNamedItem(DEFAULT_KEY_NAME).getNodeValue()).toString();
				
				}else{//has no default id
					return this.handleNonDefaultId(n);
				}
			}else{
				//the id attribute is not used as key
				return this.handleNonDefaultId(n);
			}
		}
		
		/**
		 * Only the bare element name is looked up, unlike attribute rules, which may be qualified
		 * by ancestors.
		 */
		public boolean matchRule(Node n, String ruleName){
			String aux=n.getNodeName();
			String rule=(String)this.joinRules.get(aux);
			
			
			return (rule!=null && rule.equals(ruleName)); 
		}
		
		private String handleNonDefaultId(Node n){
			StringBuffer sb= new StringBuffer();
			//has no default id.
			if(idsCollection!=null){
				sb= this.createLogicalKeys(n);
			}
			//use default separator or a logical id
			return (idsCollection!=null && sb.length()!=0 ? sb.toString() : RuleApplier.DEFAULT_KEY_VALUE_SEPARATOR);
		}
		private String getKeyByRule(String rule){
			Iterator it=this.joinRules.keySet().iterator();
			String ruleTemp=null,key=null;
			while(it.hasNext()){
				key=(String)it.next();
				ruleTemp=(String)this.joinRules.get(key);
				if(ruleTemp.equals(rule)){
					return key;
				}
			}
			return null;
		}
		/**
		 * A spec containing & adds every listed attribute present; otherwise it is split on | and
		 * only the first present one is used. With code="A" type="B", code&type gives
		 * code_#$_A^type_#$_B and code|type gives code_#$_A.
		 */
		private StringBuffer createLogicalKeys(Node n){
			int start=0;
			boolean constructId=false;
			String key=null,value=null;
			StringBuffer sb= new StringBuffer();
			NamedNodeMap nList=n.getAttributes();
			StringTokenizer st=null;
			if (idsCollection.indexOf(LOGICAL_AND)>=0){
				st=new StringTokenizer(idsCollection,LOGICAL_AND);
				constructId=true;//if LOGICAL_AND, this way works
			}else{
				st=new StringTokenizer(idsCollection,LOGICAL_OR);//else default logical separator
			}						
			while(st.hasMoreElements()){
				key=(String)st.nextElement();
				value = null;
				// A part such as item,code applies only to elements named item; for other elements
				// a placeholder name is looked up, which the element must carry for the part to
				// count.
				if(key.indexOf(PATH_SEPARATOR)>=0){//in formated key-not default separator: Element,attribute|element,attribute
					StringTokenizer idPattern=new StringTokenizer(key,PATH_SEPARATOR);
					String element=(String)idPattern.nextElement();
					key=(String)idPattern.nextElement();
					if(!n.getNodeName().equals(element)){
						key="unknown$id$for$tag";
					}
				}
				if(nList.getNamedItem(key)==null){
					continue;
				}
				if(sb.length()>0){
					sb.append("^");//delimiter between id
				}
				sb.append(new StringBuffer().append(key).append(DEFAULT_KEY_VALUE_SEPARATOR)
						.append(nList.getNamedItem(key).getNodeValue()).toString());
				
				//with LOGICAL_AND every present key is added
				if(constructId==true){
					continue;
				}
				break;//only one default key,first key, first id in id collection
			}
			return sb;
		}
		/**
		 * Creates the map on first use of a path, so every visited element gets an entry, even one
		 * without attributes.
		 */
		private Map getAttributesByKey(String key){
			Map m=(Map)this.flatStructure.get(key);
			if(m==null){
				m=new HashMap();
				this.flatStructure.put(key,m);
			}
			return m;
		}
		/**
		 * Each entry is indented three spaces per depth, so depth 2 gives six; an attribute is
		 * starred when its name plus separator occurs anywhere in the path key.
		 */
		public String toString(){
			StringBuffer sb=new StringBuffer();
			Map m;
			for(int i=0;i<this.flatStructure.size();i++){
				String key= (String)flatStructure.get(i).getKey();
				String[] ret=this.convertKey2Tag(key);
				m=(Map)this.flatStructure.get(key);
				Iterator it=m.keySet().iterator();
				sb.append(new StringBuffer().append(ReportFormatter.replicate(" ",
						Integer.parseInt(ret[TAG_LEVEL])*3)).append(ret[TAG_NAME]).append(" : ").toString());
				if(!it.hasNext()){
					sb.append("NO ATTRIBUTES\n");
					continue;
				}
				String atributeName=null;
				while(it.hasNext()){
					atributeName=(String)it.next();
					boolean selector=(key.indexOf(new StringBuffer().append(atributeName).append(DEFAULT_KEY_VALUE_SEPARATOR).toString())>=0);
					sb.append(new StringBuffer().append("[").append(selector ? "*" : "").append(atributeName)
							.append("=").append(m.get(atributeName)).append("] ").toString());
				}
				sb.append("\n");
				
			}
			return sb.toString();
		}
		/**
		 * Depth is the number of comma-separated segments, and the name is the last segment before
		 * @; r@_#$_,item@id_#$_7 gives {item, 2}.
		 */
		private String[] convertKey2Tag(String key){
			StringTokenizer atTokenizer=new StringTokenizer(key,PATH_SEPARATOR);
			int level=0;
			String curTag=null;
			while(atTokenizer.hasMoreElements()){
				curTag=(String)atTokenizer.nextElement();
				level++;
			}
			atTokenizer=new StringTokenizer(curTag,"@");
			if(atTokenizer.hasMoreElements()){
				curTag=(String)atTokenizer.nextElement();
			}
			return new String[]{curTag,Integer.toString(level)};
		}
		
		/**
		 * Nesting is rebuilt from depths alone, so it relies on the order after sort placing each
		 * path's descendants directly after it.
		 */
		public StringBuffer toXML(){
			XMLString xs=new XMLString(false);
			Map m=null;
			int prevLevel=0;
			int curLevel=0;
			
			this.flatStructure.sort();
			for(int i=0;i<this.flatStructure.size();i++){
				String key= (String)flatStructure.get(i).getKey();
				m=(Map)this.flatStructure.get(key);
				String[] ret=this.convertKey2Tag(key);
				
				curLevel=Integer.parseInt(ret[TAG_LEVEL]);
				// Closes prevLevel - curLevel + 1 tags: a sibling at equal depth closes one, a
				// step from depth 3 back to 1 closes three, and a child one level deeper closes
				// none.
				for(int j=curLevel;j<=prevLevel;j++){
					xs.closeTag();
				}
				prevLevel=Integer.parseInt(ret[TAG_LEVEL]);
				
				
				Iterator it=m.keySet().iterator();
				// Attributes follow the start tag in the map's iteration order.
				xs.addTagDontClose(ret[TAG_NAME]);
				
				String atributeValue=null,atributeName=null;
				while(it.hasNext()){
					atributeName=(String)it.next();
					atributeValue=m.get(atributeName).toString();
					xs.addAttribute(atributeName,atributeValue);
				}
			}
			return new StringBuffer(xs.toString());
		}
	}
}
