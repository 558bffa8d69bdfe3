package com.selsavia.arch.product.convertproddb;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.loader.CommandLineRequest;
import com.selsavia.arch.loader.DatabaseLoader;
import com.selsavia.arch.util.xml.XMLEnhanced;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This class provides the utility methods for XML Validation
 *
 */
public class ValidateXML {

	private static ValidateXML instance;
	private Log log = LogFactory.getLog(ValidateXML.validateXMLClass == null
			? (ValidateXML.validateXMLClass = class$(ValidateXML.strings[7]))
			: ValidateXML.validateXMLClass);
	private static final String JAXP_SCHEMA_LANGUAGE;
	private static final String W3C_XML_SCHEMA;
	private StoreDB storeDB = StoreDB.getInstance();

	static {
		String[] values = new String[9];
		JAXP_SCHEMA_LANGUAGE = decode(prepare("")); //$NON-NLS-1$
		W3C_XML_SCHEMA = decode(prepare("")); //$NON-NLS-1$
		values[0] = decode(prepare("")); //$NON-NLS-1$
		values[1] = decode(prepare("")); //$NON-NLS-1$
		values[2] = decode(prepare("")); //$NON-NLS-1$
		values[3] = decode(prepare("")); //$NON-NLS-1$
		values[4] = decode(prepare("")); //$NON-NLS-1$
		values[5] = decode(prepare("")); //$NON-NLS-1$
		values[6] = decode(prepare("")); //$NON-NLS-1$
		values[7] = decode(prepare("")); //$NON-NLS-1$
		values[8] = decode(prepare("")); //$NON-NLS-1$
		strings = values;
		instance = new ValidateXML();
	}

	public static ValidateXML getInstance() {
		return instance;
	}

	/**
	 * Validates a XML file after loading the store database
	 * @param file XML file to be validated
	 * @return true if the file passes validation
	 */
	public boolean validateXML(String file) {

		String[] argv = new String[0];
		CommandLineRequest commandline = new CommandLineRequest(argv);
		try {
			// loads the store database
			new DatabaseLoader(commandline);
			return validateXML(file, strings[8], StoreDB.getInstance()
					.getResourcesLocation());
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Validates XML file using a specific XML schema
	 * @param xmlFile XML file to be validated
	 * @param xsd XML schema to be used for the validation
	 * @param baseLocation Base location of the file and URL
	 * @return true if the file passes validation
	*/

	public boolean validateXML(String xmlFile, String xsd, String baseLocation) {
		try {
			if (baseLocation == null) {
				baseLocation = new String();
			}

			/* populate the store configuration from the given file */

			XMLEnhanced xml = new XMLEnhanced(baseLocation + xsd);

			xml.populateObject(storeDB, strings[6],
					coreFactoryClass == null ? (coreFactoryClass = class$(strings[4]))
							: coreFactoryClass);

			ErrorHandler errorHandler = new ErrorHandler() {
				public void error(SAXParseException exception) {
				}

				public void fatalError(SAXParseException exception) {
				}

				public void warning(SAXParseException exception) {
				}
			};

			/* Parse the XML File : Create DOM Tree */
			DocumentBuilderFactory parserFactory = DocumentBuilderFactory
					.newInstance();
			parserFactory.setIgnoringComments(true);

			System.setProperty(strings[2], strings[0]);

			parserFactory.setNamespaceAware(true);
			parserFactory.setValidating(true);

			try {
				parserFactory.setAttribute(JAXP_SCHEMA_LANGUAGE,
						W3C_XML_SCHEMA);
				System.setProperty(W3C_XML_SCHEMA, baseLocation + xmlFile);
			} catch (IllegalArgumentException eae) {
				// use default parser.
			}

			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			parser.setErrorHandler(errorHandler);
			parser.parse(new File(baseLocation + xmlFile));

			return true;
		} catch (Exception pce) {
			log.error(strings[1] + baseLocation + xmlFile
					+ strings[5]);
			pce.printStackTrace();
		}
		return false;
	}

	/**
	 * Validates an XML File with no reference to DB
	 * @param baseLocation Base URL for the file
	 * @param xmlFile File which is to be validated
	 * @return true if the file passes validation
	 */
	public boolean validateXML(String baseLocation, String xmlFile) {
		try {

			if (baseLocation == null) {
				baseLocation = new String();
			}

			ValidateErrorHandler validateErrorHandler = new ValidateErrorHandler();

			System.setProperty(strings[2], strings[0]);

			/* Parse the XML File and create DOM Tree */
			DocumentBuilderFactory parserFactory = DocumentBuilderFactory
					.newInstance();
			parserFactory.setIgnoringComments(true);
			parserFactory.setNamespaceAware(true);
			parserFactory.setValidating(true);
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			parser.setErrorHandler(validateErrorHandler);
			parser.parse(new File(baseLocation + xmlFile));

			return !validateErrorHandler.hasErrors;

		} catch (Exception pce) {
			log.error(strings[1] + baseLocation + xmlFile
					+ strings[3], pce);
			return false;
		}
	}

	class ValidateErrorHandler implements ErrorHandler {
		private boolean hasErrors = false;

		private int remainingErrors = 100;

		private static String[] messages = { decode(prepare("")), //$NON-NLS-1$
				decode(prepare("")), decode(prepare("")), //$NON-NLS-1$ //$NON-NLS-2$
				decode(prepare("")), decode(prepare("")) }; //$NON-NLS-1$ //$NON-NLS-2$

		public void error(SAXParseException exception) {
			remainingErrors--;
			hasErrors = true;

			if (remainingErrors > 0) {
				log.error(messages[2]
						+ exception.getLineNumber() + messages[4] + exception.getMessage());
				if (validationFlag == 0)
					return;

			}
			if (remainingErrors == 0)
				log.error(messages[0]);
		}

		public void fatalError(SAXParseException exception) {
			remainingErrors--;
			hasErrors = true;

			if (remainingErrors > 0) {
				log.fatal(messages[2] + exception.getLineNumber() + messages[1] + exception.getMessage());
				if (validationFlag == 0)
					return;

			}
			if (remainingErrors == 0)
				log.fatal(messages[0]);
		}

		public void warning(SAXParseException exception) {
			remainingErrors--;
			hasErrors = true;

			if (remainingErrors > 0) {
				log.warn(messages[2] + exception.getLineNumber() + messages[3] + exception.getMessage());
				if (validationFlag == 0)
					return;

			}
			if (remainingErrors == 0)
				log.warn(messages[0]);
		}

		private static char[] prepare(String s) {
			char ac[] = s.toCharArray();
			if (ac.length > 0) ac[0] ^= ac.length >= 2 ? 0 : 46;
			return ac;
		}

		private static String decode(char ac[]) {
			for (int k = 0; k < ac.length; k++)
				ac[k] ^= new char[] { 59, 91, 96, 99, 46 }[k % 5];

			return (new String(ac)).intern();
		}
	}

	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundex) {
			throw new NoClassDefFoundError(classnotfoundex.getMessage());
		}
	}

	static Class validateXMLClass;
	static Class coreFactoryClass;
	public static int validationFlag;

	private static char[] prepare(String s) {
		char ac[] = s.toCharArray();
		if (ac.length > 0) ac[0] ^= ac.length >= 2 ? 0 : 119;
		return ac;
	}

	private static String decode(char ac[]) {
		for (int k = 0; k < ac.length; k++)
			ac[k] ^= new char[] { 114, 40, 67, 121, 119 }[k % 5];

		return (new String(ac)).intern();
	}

	private static String[] strings;

}
