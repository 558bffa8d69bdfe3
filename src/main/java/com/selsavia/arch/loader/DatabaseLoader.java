/*
 * Builds the application's store, color, names and product singletons from XML files, and keeps
 * serialized binary copies beside those files so later starts can skip parsing. load picks its
 * steps from a bit mask. Core data is filled from a base configuration document: any element
 * carrying the import attribute is swapped for a matching element of an import document, with the
 * base element's own attributes and children merged over the imported copy. Each binary copy
 * begins with file timestamps and lengths and is used only while they still match. A static flag
 * turns every cache read and write off, and files found in a merge folder are applied last.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.DayParts;
import com.selsavia.arch.datatypes.ICommandLineRequest;
import com.selsavia.arch.datatypes.IConfiguration;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.product.NamesDb;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.xml.IXMLEnhancedElementFilter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLElement;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.util.xml.XMLEnhancedSAX;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

/**
 * Loads the store, color and product databases from XML files and keeps
 * serialized copies of them to speed up later loads.
 */
public class DatabaseLoader implements IConfiguration {

    private static final Log LOG = LogFactory.getLog(DatabaseLoader.class);

    /** ID of the base attribute. */
    private static final String BASE_ATTRIBUTE_ID = fromCipherChars(toCipherChars(""));

    /** ID of the import source attribute. */
    private static final String SOURCE_ATTRIBUTE_ID = fromCipherChars(toCipherChars(""));

    /** Attribute marking an element to be replaced by an imported one. */
    private static final String IMPORT_CLAUSE_ATTRIBUTE = fromCipherChars(toCipherChars(""));

    /** Folder holding data to be merged into the loaded databases. */
    public static final String MERGE_DATA_FOLDER = fromCipherChars(toCipherChars(""));

    /**
     * Static, so one call to disableSerialization turns off caching for every loader instance and
     * for the static loadWithSerialization methods; nothing here sets it back.
     */
    private static boolean serializationDisabled = false;

    /** Base(or receiving) document. */
    private XMLEnhanced baseDocument;
    /** Import(or source) document. */
    private XMLEnhanced importDocument;

    /** Filesystem path to directory with resources. */
    private String resourcesPath;

    /** Name of the main configuration file. */
    private String configFileName;

    /**
     * Table of messages, option names and file names used across the class, filled by the static
     * block at the end with entries 0 to 43.
     */
    private static String[] strings;

    /**
     * Constructor, initializes loader contents and field definitions.
     *
     * @param baseDoc base configuration file
     * @param importDoc import source file
     */
    public DatabaseLoader(final XMLEnhanced baseDoc, final XMLEnhanced importDoc) {
        // With documents passed in here, populateObject uses them instead of opening files, and
        // resourcesPath and configFileName are left unset.
        baseDocument = baseDoc;
        importDocument = importDoc;
    }

    /**
     * Reads the resource directory and config file name first, then hands the directory to StoreDB
     * so StoreDB resolves its resources from the same place this loader reads from.
     */
    public DatabaseLoader(final ICommandLineRequest par) throws Exception{
        readCommandLine(par);
        StoreDB.getInstance().setResourcesLocation(resourcesPath);

    }

    /**
     * Peforms given loading operation to StoreDB and/or ProductDB
     * @param code flags selecting the data to load
     * @return true if the loading operation was performed successfully
     */
    public boolean load(int code)
    {
        // Stays false on every early return; only reaching the end of both steps sets it true.
        boolean result = false;
        // Start time, used for the elapsed milliseconds printed at the end.
        long ctm = System.currentTimeMillis();

        // Bit 1 loads core data, where bit 4 adds services and 0x40 applies localization; bit 2
        // loads names and product data. For example, code 3 runs both steps, while code 2 skips
        // core data and takes the product file names from whatever StoreDB already holds.
        if((code&1) == 1)
        {
            try
            {
                loadCoreData(code);
                // Progress adds 2 after core data, 3 after product data and 1 at the end, so a
                // full load of code 3 advances it by 6.
                SplashController.increaseProgressValue(2);
            }
            catch (XMLException exc)
            {
                LOG.error(strings[26], exc);
                // The first failing step records a loader error and stops, so product data is
                // never attempted after a core data failure.
                Loader.getInstance().addLoaderError(strings[23], exc);
                return result;
            }
        }

        if ((code & 2) == 2)
        {
            //Product Data
            try
            {
                loadProductData();
                SplashController.increaseProgressValue(3);
            }
            catch (Exception exc)
            {
                LOG.error(strings[24], exc);
                Loader.getInstance().addLoaderError(strings[23], exc);
                return result;
            }
        }

        SplashController.increaseProgressValue(1);

        //Result
        result = true;
        System.out.println(strings[25] + (System.currentTimeMillis() - ctm));
        return result;
    }

    private void loadCoreData(int code) throws XMLException
    {
        // This flag only matters when the StoreDB cache misses; a cached StoreDB is used as is,
        // whatever services it was built with.
        boolean servicesEnabled = ((code & 4) == 4);

        // Store Data (including services)
        SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[34], new String[]{strings[5]}));
        SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[35]));
        SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[38]));

        // A null here means caching is off, a source file is missing, the header no longer
        // matches, or reading failed; each of these cases rebuilds from XML.
        StoreDB storeDb = (StoreDB) readCachedObject(resourcesPath + strings[5]);

        if (storeDb == null)
        {
            // On a cache miss, fills the store profile, then loads day parts through
            // loadWithSerialization with their own binary file, then the config, and optionally
            // services. All populateObject calls share one base document, so imports resolved for
            // one tag stay resolved in it for later tags.
            populateObject(StoreDB.getInstance(), strings[42], null);

            // DayParts
            StoreDB.getInstance().setDayParts((DayParts) DatabaseLoader.loadWithSerialization(new DayParts(),
                                                                                              strings[43],
                                                                                              resourcesPath + strings[5] ,
                                                                                              resourcesPath + strings[41]
                                                                                              ));
            populateObject(StoreDB.getInstance().getConfig(), strings[40], null);

            if (servicesEnabled)
            {
                // Services are filled only when bit 4 of code was set.
                populateObject(StoreDB.getInstance().getServices(), strings[33], null);
            }

            // Let's serialize that
            writeCachedObject(StoreDB.getInstance(), resourcesPath + strings[5]);
        }
        else
        {
            // The cached object replaces the StoreDB singleton wholesale, so nothing set on the
            // previous instance survives.
            StoreDB.setInstance(storeDb);
        }

        // Color Data
        ColorDB cdb = (ColorDB) readCachedObject(resourcesPath + strings[37]);
        // The ColorDB cache is checked against the same two files as the StoreDB cache, not
        // against a color-specific source.
        if (cdb == null)
        {
            populateObject(ColorDB.getInstance(), strings[36], null);

            // Let's serialize that
            writeCachedObject(ColorDB.getInstance(), resourcesPath + strings[37]);
        }

        else
        {
            ColorDB.setInstance(cdb);
        }

        // Localization
        if ((code & 0x40) == 64)
        {
            // A localization failure is only a warning, but the return also skips the tender type
            // sort below.
            try
            {
                applyLocalization();
            }
            catch (Exception exc)
            {
                LOG.error(strings[39], exc);
                Loader.getInstance().addLoaderWarning(strings[23], exc);
                return;
            }
        }
        try
        {
            // Any exception thrown by the sort or by the getter chain is ignored, so core loading
            // still counts as successful.
            Collections.sort(StoreDB.getInstance().getTenderTypes().getTenderType());
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Applies the store locale to internationalized messages.
     */
    private void applyLocalization()
    {
        // Sets the store's locale as the message default first, so the following message is
        // already produced in that locale.
        Locale tyingLocale = StoreDB.getInstance().getStoreProfile().getLocalization().getLocale();
        I18nMessage.getInstance().setDefaultLocalization(tyingLocale);
        SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[27], new String[]{tyingLocale.toString()}));
    }

    private void loadProductData() throws XMLException, IOException, LightXmlParser.XMLFormatException
    {
        // Names are loaded before products; the names file name comes from a config parameter with
        // a fallback value.
        SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[17], new String[]{strings[12]}));
        String namesDbFilename = StoreDB.getInstance().getConfig().getParameter(strings[18],
                                                                                strings[22]);
        // The return value must be stored, because loadWithSerialization may return a deserialized
        // object instead of the instance passed in.
        NamesDb.setInstance((NamesDb) DatabaseLoader.loadWithSerialization(NamesDb.getInstance(),
                                                                           strings[11],
                                                                           resourcesPath + namesDbFilename
                                                                           ));
        // Optional filter skipping matching product elements, depending on configuration
        IXMLEnhancedElementFilter elementFilter = null;
        // A filter is built only when the configured value differs from the fallback; a missing
        // parameter yields the fallback, so no filter is used.
        if (!strings[15].equals(StoreDB.getInstance().getConfig().getParameter(strings[10], strings[9], strings[15])))
        {
            elementFilter = new IXMLEnhancedElementFilter()
            {

                // Rejects an element only when its qualified name matches the first table entry
                // and its attribute matches the second; all other elements are accepted.
                public boolean acceptObject(String namespace, String lName, String qName, Attributes attributes)
                {
                    return !strings[2].equals(qName) || !strings[1].equals(attributes.getValue(strings[0]));
                }

                // The anonymous filter has its own table and its own pair of character routines,
                // with keys that differ from the outer class.
                private static String[] strings = {fromCipherChars(toCipherChars("")),
                                                   fromCipherChars(toCipherChars("")),
                                                   fromCipherChars(toCipherChars(""))};

                // Only a one-character input is changed, by XOR with 0x67; longer inputs come back
                // unchanged.
                private static char[] toCipherChars(String data) {
                    char[] result = data.toCharArray();
                    if (result.length == 1) {
                        result[0] ^= 0x67;
                    }
                    return result;
                }

                // XORs each character in place with one of five keys chosen by index mod 5; for
                // example, index 6 gives 6 % 5 = 1 and key 124. The argument array is modified and
                // the interned result is returned.
                private static String fromCipherChars(char[] chars) {
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 5) {
                            case 0:
                                chars[i] ^= 50;
                                break;
                            case 1:
                                chars[i] ^= 124;
                                break;
                            case 2:
                                chars[i] ^= 68;
                                break;
                            case 3:
                                chars[i] ^= 72;
                                break;
                            default:
                                chars[i] ^= 103;
                                break;
                        }
                    }
                    return (new String(chars)).intern();
                }

            };
        }
        // Read again here, after the names load, to show the product file name in the splash
        // message.
        String productDbFilename = StoreDB.getInstance().getConfig().getParameter(strings[18], strings[21]);
        SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[16], new String[]{productDbFilename}));
        // The filter only takes effect in the SAX parsing path, which is the default for this
        // overload.
        ProductDb.setInstance((ProductDb) DatabaseLoader.loadWithSerialization(ProductDb.getInstance(),
                                                                               strings[20],
                                                                               resourcesPath + productDbFilename,
                                                                               elementFilter));

        // Optional files in the merge folder under resourcesPath are applied after both databases
        // are loaded, so they change the loaded objects whether those came from XML or from a
        // cache.
        File folder = new File(resourcesPath, MERGE_DATA_FOLDER);
        File prodFile = new File(folder, strings[19]);
        File storeFile = new File(folder, strings[5]);
        // A missing file or one of zero bytes is skipped; the store merge runs here, after core
        // loading, on the current StoreDB singleton.
        if (storeFile.isFile() && storeFile.length() > 0)
        {
            SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[13]));
            DatabaseMerger.mergeStoreDatabase(StoreDB.getInstance(), storeFile);
        }
        if (prodFile.isFile() && prodFile.length() > 0)
        {
            SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[14]));
            DatabaseMerger.mergeProductDatabase(ProductDb.getInstance(), prodFile);
        }
    }

    /**
     * Returns path to resources.
     * @return path to resources
     */
    public String getResourcesPath()
    {
        return resourcesPath;
    }

    private void readCommandLine(final ICommandLineRequest par) {
        // Without the option, the directory comes from ResourceLocator; with it, the given value
        // is also pushed to ResourceLocator so both agree.
        if (par.getCommand(strings[0])==null) {

            resourcesPath = ResourceLocator.getResourceLocation();

        }
        else
        {
            resourcesPath = par.getCommand(strings[0]);
            ResourceLocator.setResourceLocation(resourcesPath);
        }

        // The config file name falls back to a fixed table entry when the option is absent.
        if(par.getCommand(strings[2])==null) {

            configFileName = strings[1];
            return;
        }
        configFileName = par.getCommand(strings[2]);
    }

    /**
     * Initializes all fields of object type.
     *
     * @param core target object
     * @param tagName name of the object tag
     * @param defClass class passed on to the XML population
     * @throws XMLException when the documents cannot be read or merged
     */
    public void populateObject(final Object core, final String tagName, final Class defClass)
            throws XMLException {
        // Documents are opened lazily on first use and then kept, so later calls parse nothing
        // again and see earlier merges.
        if (baseDocument == null) {
            baseDocument = new XMLEnhanced();
            baseDocument.open(resourcesPath + configFileName);
        }
        if (importDocument == null) {
            importDocument = new XMLEnhanced();
            importDocument.open(resourcesPath + strings[5]);
        }
        try {
            // Only the first element with this tag is used; if there is none, core is left
            // untouched and no error is raised.
            final XMLElement baseElement = baseDocument.findFirst(tagName);

            if (baseElement != null) {
                // Imports are resolved in the DOM before population, so core is filled from the
                // merged tree.
                mergeDocument(baseElement.getNode());
                baseDocument.populateObject(core, tagName, defClass);
            }
        } catch (final Exception e) {
            // Every failure, including one during merging, reaches the caller as an XMLException
            // carrying the cause.
            throw new XMLException(strings[6], e);
        }

    }

    /**
     * Resolves import markers in the whole subtree under baseRoot, changing the base document in
     * place.
     */
    public void mergeDocument(final Node baseRoot) {

        resolveImports(baseRoot);
    }

    /**
     * Replaces an element carrying the import attribute with its import,
     * otherwise descends into the element's children.
     *
     * @param me base element
     */
    private void resolveImports(final Node me) {
        // check me for import
        final NamedNodeMap nnm = me.getAttributes();
        Node importAttribute = null;
        // Text and other nodes without attributes give a null map and go straight to the child
        // scan.
        if ((nnm != null) && ((importAttribute = nnm.getNamedItem(IMPORT_CLAUSE_ATTRIBUTE)) != null)) {
            //look up import base
            final XMLElement importInstead =
                    importDocument.find(me.getNodeName(), BASE_ATTRIBUTE_ID, importAttribute.getNodeValue());
            // If the import document has no match, the element is kept and its children are not
            // scanned either.
            if (importInstead == null)
                return;
            // After replacement the imported content is not scanned for further import markers.
            replaceWithImport(me, importInstead.getNode());
            return;
        }

        // if no import in me, check list of all children
        final NodeList nl = me.getChildNodes();
        // Each replacement swaps one node for another at the same position, so the list length and
        // the indexes still to visit stay the same.
        for (int i = nl.getLength() - 1; i >= 0; i--) {
            resolveImports(nl.item(i));
        }
    }

    /**
     * Replaces existing tag with another one which should be imported.
     *
     * @param oldTag old tag object
     * @param newTag new tag object
     */
    private void replaceWithImport(final Node oldTag, final Node newTag) {

        // importNode copies the subtree into the base document's ownership; DOM refuses to insert
        // a node owned by another document.
        final Node newNode = baseDocument.getDocument().importNode(newTag, true);
        // The old base element is the merge source, so its attributes and children win over those
        // of the imported copy.
        mergeNode(oldTag, newNode);

        final Node parent = oldTag.getParentNode();
        // Inserting before removing keeps the replacement at the old element's position among its
        // siblings.
        parent.insertBefore(newNode, oldTag);
        parent.removeChild(oldTag);

    }

    private void mergeNode(final Node sourceNode, final Node destNode) {
        final NamedNodeMap sourceAttributes = sourceNode.getAttributes();
        final NamedNodeMap destAttributes = destNode.getAttributes();
        // Nodes such as text have no attribute map and are treated as having zero attributes.
        final int attributesLength = (sourceAttributes == null) ? 0 : sourceAttributes.getLength();
        for (int i = 0; i < attributesLength; i++) {
            Node destAttr = null;
            Node sourceAttr = sourceAttributes.item(i);
            if ((destAttr = destAttributes.getNamedItem(sourceAttr.getNodeName())) == null) {
                // Source attributes missing on the destination are added, except the import
                // marker, so the replacement does not carry that marker.
                if (!sourceAttr.getNodeName().equals(IMPORT_CLAUSE_ATTRIBUTE)) {
                    sourceAttr = sourceAttr.cloneNode(true);
                    destAttributes.setNamedItem(destNode.getOwnerDocument().importNode(sourceAttr, true));
                }
            } else {
                // An attribute present on both sides takes the source value.
                destAttr.setNodeValue(sourceAttr.getNodeValue());
            }
        }

        Node newChild;
        Node child;
        final NodeList sourceNodeChildren = sourceNode.getChildNodes();
        final int children = sourceNodeChildren.getLength();
        for (int i = 0; i < children; i++) {
            child = sourceNodeChildren.item(i);

            newChild = null;
            // A matched child is merged recursively; an unmatched one is deep-cloned and appended
            // after the destination's existing children.
            if ((newChild = findMatchingChild(child, destNode)) == null) {
                destNode.appendChild(child.cloneNode(true));
            } else {
                mergeNode(child, newChild);
            }
        }
        // DOM ignores setting a value on elements, so this only copies content for nodes such as
        // text, which carry a value.
        destNode.setNodeValue(sourceNode.getNodeValue());
    }

    private Node findMatchingChild(final Node child, final Node nodeList) {

        Node foundChild = null;

        final NodeList list = nodeList.getChildNodes();
        final int length = list.getLength();

        Node matchingChild;
        for (int i = 0; i < length; i++) {

            matchingChild = list.item(i);
            if (child.getNodeName().equals(matchingChild.getNodeName())) {
                // A child with no attributes, such as a text node, matches the first same-named
                // destination child; for example, base text overwrites the first text node of the
                // destination.
                if (((child.getAttributes() == null) && (matchingChild.getAttributes() == null)) || (child.getAttributes().getLength() == 0)) {
                    foundChild = matchingChild;
                    break;
                }
                // FIXME: this will fail in case of more than one child of the
                // same name sharing a source attribute
                final Node sourceAttribute = child.getAttributes().getNamedItem(SOURCE_ATTRIBUTE_ID);
                final Node matchingSourceAttribute = matchingChild.getAttributes().getNamedItem(SOURCE_ATTRIBUTE_ID);
                // A child with attributes matches only a same-named child whose source attribute
                // has an equal value; without it on either side the scan goes on.
                if ((sourceAttribute != null) && (matchingSourceAttribute != null) && sourceAttribute.getNodeValue().equals(matchingSourceAttribute.getNodeValue())) {
                    foundChild = matchingChild;
                    break;
                }
            }
        }

        // Null means no match, so the caller appends a copy instead.
        return foundChild;
    }

    /**
     * Checks for a cached image of database which matches given filename and if present returns it.
     *
     * @param fname path to original database XML file
     * @return cached database instance
     */
    private Object readCachedObject(final String fname) {

        // Cache validity depends on the import document and the config file, not on the file named
        // by fname, which only gives the binary file path.
        final File xmlSource = new File(resourcesPath + strings[5]);
        final File cfgSource = new File(resourcesPath + configFileName);
        final File binSource = new File(fname + strings[3]);

        // The cache is tried only when all three files exist as regular files.
        if (!serializationDisabled && binSource.isFile() && xmlSource.isFile() && cfgSource.isFile()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(binSource)));
                // The four longs must be read in the same order writeCachedObject writes them; any
                // mismatch skips to the null return below.
                if (in.readLong() == xmlSource.lastModified() && in.readLong() == xmlSource.length() && in.readLong() == cfgSource.lastModified() && in.readLong() == cfgSource.length()) {
                    return in.readObject();
                }
            } catch (final Throwable t) {
                // Any failure, such as a truncated file or an unknown class, is logged and leads
                // to a null return, so the caller rebuilds from XML.
                LOG.error(strings[31] + t.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException ioe) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Saves an instance as serialized version of database XML file.
     *
     * @param instance object to be saved
     * @param fname path to original XML file
     */
    private void writeCachedObject(final Object instance, final String fname) {
        // With caching disabled, no binary file is created or changed.
        if (serializationDisabled) {
            return;
        }

        final File xmlSource = new File(resourcesPath + strings[5]);
        final File cfgSource = new File(resourcesPath + configFileName);
        final File binSource = new File(fname + strings[3]);

        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(binSource)));
            // The header holds the import file's modification time and length, then the same for
            // the config file, followed by the object.
            out.writeLong(xmlSource.lastModified());
            out.writeLong(xmlSource.length());
            out.writeLong(cfgSource.lastModified());
            out.writeLong(cfgSource.length());
            out.writeObject(instance);
        } catch (final Throwable t) {
            // A write failure is only logged; the loaded data in memory is unaffected.
            LOG.error(strings[32], t);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Appends a space to the end of the file if its size minus one is a multiple of 1024.
     */
    private static void padFileIfAligned(final String fileName) {

        // For example, a 1025-byte file gives (1025 - 1) % 1024 = 0 and gets one space, making it
        // 1026 bytes. A missing file gives -1, and -2 % 1024 is -2, so nothing is appended.
        final long fileSize = fileSize(fileName);
        if ((fileSize - 1) % 1024 == 0) {
            appendSpace(fileName);
        }
    }

    /**
     * Appends a space to the end of the given file.
     * @param fileName path of the file
     */
    private static void appendSpace(final String fileName) {
        try {
            // The mode string comes from the table and is handed to RandomAccessFile unchanged.
            final RandomAccessFile fd = new RandomAccessFile(fileName, strings[8]);
            // Seeking to the current length makes the write append rather than overwrite.
            fd.seek(fd.length());
            fd.write(" ".getBytes());
            fd.close();
        } catch (final IOException e) {
        	// An I/O failure is only printed, so loading goes on with the file unchanged.
        	System.out.println(strings[7] + fileName + "");
        }
    }

    /**
     * Returns the size of the given file.
     * @param fileName path of the file
     * @return file size, or -1 if it is not an existing file
     */
    private static long fileSize(final String fileName) {
        final File file = new File(fileName);
        // Directories and missing paths both give -1.
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        System.out.println(strings[4]);
        return -1;
    }

    /**
     * Uses the data file name plus the table suffix as the binary file, parses with SAX and
     * applies no filter.
     */
    public final static Object loadWithSerialization(final Object rootObject,
                                                     final String childElementToLoad,
                                                     final String filename) throws XMLException {
        return loadWithSerialization(rootObject, childElementToLoad, filename, filename + strings[3]);
    }

    public final static Object loadWithSerialization(final Object rootObject,
                                                     final String childElementToLoad,
                                                     final String filename,
                                                     final String binaryFilename) throws XMLException {
        // An explicit binary path with SAX parsing and no filter.
        return loadWithSerialization(rootObject, childElementToLoad, filename, binaryFilename, false, null);
    }

    public final static Object loadWithSerialization(final Object rootObject,
                                                     final String childElementToLoad,
                                                     final String filename,
                                                     final IXMLEnhancedElementFilter filter) throws XMLException {
        // Default binary path and SAX parsing with the given filter.
        return loadWithSerialization(rootObject, childElementToLoad, filename, false, filter);
    }

    public final static Object loadWithSerialization(final Object rootObject,
                                                     final String childElementToLoad,
                                                     final String filename,
                                                     final boolean useDom) throws XMLException {
        // Default binary path and no filter; useDom chooses the parser.
        return loadWithSerialization(rootObject, childElementToLoad, filename, useDom, null);
    }

    public final static Object loadWithSerialization(final Object rootObject,
                                                     final String childElementToLoad,
                                                     final String filename,
                                                     final boolean useDom,
                                                     final IXMLEnhancedElementFilter filter) throws XMLException {

        return loadWithSerialization(rootObject,
                                     childElementToLoad,
                                     filename,
                                     filename + strings[3],
                                     useDom,
                                     filter);
    }

    public final static Object loadWithSerialization(final Object rootObject,
                                                     final String childElementToLoad,
                                                     final String filename,
                                                     final String binaryFilename,
                                                     final boolean useDom,
                                                     final IXMLEnhancedElementFilter filter) throws XMLException {

        // Reads a cached object if it is valid, otherwise parses the XML into rootObject and
        // writes a new cache. Callers must use the return value, since a cache hit returns a
        // different object than rootObject.
        final File binaryFile = new File(binaryFilename);
        final File dataFile = new File(filename);
        // Captured before any padding; a missing file gives 0 for both values under the File API.
        final long modifiedTime = dataFile.lastModified();
        final long size = dataFile.length();
        if (!serializationDisabled) {
            if (binaryFile.exists()) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(binaryFile)));
                    // Both the modification time and the length must match; the second read is
                    // skipped when the first already differs.
                    if ((in.readLong() == modifiedTime) && (in.readLong() == size)) {
                        return in.readObject();
                    }
                } catch (final Exception e) {
                    // Any read failure logs a warning and falls through to parsing the XML.
                    LOG.warn(strings[30] + binaryFile);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException e) {
                            //nothing to do
                        }
                    }
                }
            }
        }

        // Padding runs before parsing and may add one byte to the data file.
        padFileIfAligned(filename);

        // The filter is passed only to the SAX parser; the DOM path ignores it.
        if (useDom) {
            (new XMLEnhanced(filename)).populateObject(rootObject, childElementToLoad, null);
        }
        else {
            (new XMLEnhancedSAX(filename)).populateObject(rootObject, childElementToLoad, null, filter);
        }
        if (!serializationDisabled) {
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(binaryFile)));
                // Time and length are read again here, after padding, so the header matches the
                // file as it now is on disk.
                out.writeLong(dataFile.lastModified());
                out.writeLong(dataFile.length());
                out.writeObject(rootObject);
            } catch (final Exception e) {
                // A write failure is logged, and the parsed rootObject is still returned.
                LOG.error(strings[28] + childElementToLoad + strings[29], e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        //nothing to do
                    }
                }
            }
        }

        return rootObject;
    }

    /**
     * Disables usage of object serialization for caching loaded
     * object hierarchies (configuration, Product DB, Store DB).
     */
    public final static void disableSerialization() {
        // Affects all later loads in this process; existing binary files are left on disk but are
        // no longer read or written.
        serializationDisabled = true;
    }

    /**
     * Returns status of Java Object Serialization used to
     * cache loaded database and configuration files.
     *
     * @return <b>true</b> if the Java serialization is disabled
     */
    public final static boolean isSerializationDisabled() {
        return serializationDisabled;
    }

    /**
     * Only a one-character array is changed, by XOR with 10; case 1 falls through to default,
     * which just breaks, and longer input comes back unchanged.
     */
    private static char[] toCipherChars(String data) {

        char[] result;

        result = data.toCharArray();

        switch (((result.length) == (1) ? 1 : 0)) {


            case 1:

                result[0] ^= 10;


            default:

                break;


        }

        return (result);

    }


    /**
     * XORs each character in place with 73, 93, 52, 62 or 10, chosen by index mod 5; for example,
     * index 4 uses 10 and index 5 starts again at 73. The argument array is modified, and the
     * interned string is returned.
     */
    private static String fromCipherChars(char[] cipherChars) {

        char[] chars = cipherChars;

        int i;

        for (i = 0; i < chars.length; i++) {

            switch (i % 5) {


                case 0:

                    chars[i] ^= 73;


                    break;

                case 1:

                    chars[i] ^= 93;


                    break;

                case 2:

                    chars[i] ^= 52;


                    break;

                case 3:

                    chars[i] ^= 62;


                    break;

                default:

                    chars[i] ^= 10;

                    break;


            }

        }

        return (new String(chars)).intern();

    }


    static {

        // Runs when the class is initialized; each of the 44 entries passes through toCipherChars
        // and then fromCipherChars.
        strings = new String[44];

        strings[0] = fromCipherChars(toCipherChars(""));

        strings[1] = fromCipherChars(toCipherChars(""));

        strings[2] = fromCipherChars(toCipherChars(""));

        strings[3] = fromCipherChars(toCipherChars(""));

        strings[4] = fromCipherChars(toCipherChars(""));

        strings[5] = fromCipherChars(toCipherChars(""));

        strings[6] = fromCipherChars(toCipherChars(""));

        strings[7] = fromCipherChars(toCipherChars(""));

        strings[8] = fromCipherChars(toCipherChars(""));

        strings[9] = fromCipherChars(toCipherChars(""));

        strings[10] = fromCipherChars(toCipherChars(""));

        strings[11] = fromCipherChars(toCipherChars(""));

        strings[12] = fromCipherChars(toCipherChars(""));

        strings[13] = fromCipherChars(toCipherChars(""));

        strings[14] = fromCipherChars(toCipherChars(""));

        strings[15] = fromCipherChars(toCipherChars(""));

        strings[16] = fromCipherChars(toCipherChars(""));

        strings[17] = fromCipherChars(toCipherChars(""));

        strings[18] = fromCipherChars(toCipherChars(""));

        strings[19] = fromCipherChars(toCipherChars(""));

        strings[20] = fromCipherChars(toCipherChars(""));

        strings[21] = fromCipherChars(toCipherChars(""));

        strings[22] = fromCipherChars(toCipherChars(""));

        strings[23] = fromCipherChars(toCipherChars(""));

        strings[24] = fromCipherChars(toCipherChars(""));

        strings[25] = fromCipherChars(toCipherChars(""));

        strings[26] = fromCipherChars(toCipherChars(""));

        strings[27] = fromCipherChars(toCipherChars(""));

        strings[28] = fromCipherChars(toCipherChars(""));

        strings[29] = fromCipherChars(toCipherChars(""));

        strings[30] = fromCipherChars(toCipherChars(""));

        strings[31] = fromCipherChars(toCipherChars(""));

        strings[32] = fromCipherChars(toCipherChars(""));

        strings[33] = fromCipherChars(toCipherChars(""));

        strings[34] = fromCipherChars(toCipherChars(""));

        strings[35] = fromCipherChars(toCipherChars(""));

        strings[36] = fromCipherChars(toCipherChars(""));

        strings[37] = fromCipherChars(toCipherChars(""));

        strings[38] = fromCipherChars(toCipherChars(""));

        strings[39] = fromCipherChars(toCipherChars(""));

        strings[40] = fromCipherChars(toCipherChars(""));

        strings[41] = fromCipherChars(toCipherChars(""));

        strings[42] = fromCipherChars(toCipherChars(""));

        strings[43] = fromCipherChars(toCipherChars(""));

    }

}
