/*
 * Keeps track of the POS and STO numbers this node controls, the ones it has removed, the link
 * from each STO to its POS, and a bounded history of insert and remove events, and stores all of
 * it as one XML file in a given folder. The constructor reloads that file through NodesXmlHandler,
 * whose tag handlers rebuild PosNode, StoNode and HistoryTag objects directly in the owner's
 * lists. Methods that change state rewrite the whole file through save() and buildXml(). Until
 * ajustMembers stores the two UsedService objects, insert and remove calls change only the local
 * lists; after that they also edit the services' member lists. Each POS database blob is kept as
 * its own file beside the XML file, and the file's last-modified time serves as the blob's stamp.
 */
package com.selsavia.way.core;

import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.regins.RegisterInsertHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;
import com.selsavia.arch.util.xml.XMLString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Persistencia de los PDV y STO controlados.
 */
public final class NodesPersistence {
    /**
     * File-name prefix for each POS database blob; the full name is this prefix plus the
     * normalized POS number, as built in getPosDb, persistPosDb and the two stamp methods.
     */
    private static final String POSDB_PREFIX = decrypt(decrypt(""));
    /**
     * Name of the XML file inside the persistence folder that save() rewrites and the constructor
     * reads.
     */
    private static final String PERSISTENCE_FILE = decrypt(decrypt(""));

    /**
     * Tag, attribute, charset and format names used by the outer class; each use site refers to an
     * index, so entries must keep their positions.
     */
    private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
            decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
            decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
            decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
            decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};

    private final File persistenceFolder;
    private final File persistenceFile;
    /**
     * Upper bound on history entries, enforced by addHistory and read once in the constructor.
     */
    private final int historyMaxSize;

    private final List controlledPos = new LinkedList();
    /**
     * POS nodes taken out of control, kept with their removal code, note and last business day so
     * they can be reported and later reclaimed by number.
     */
    private final List removedPos = new LinkedList();
	/**
	 * STO nodes currently controlled, each optionally linked to a POS number through posNumber.
	 */
	private final List controlledSto = new LinkedList();
	/**
	 * STO nodes released when their linked POS was removed; reclaimSto brings one back when its
	 * number is inserted again.
	 */
	private final List removedSto = new LinkedList();

	/**
	 * Insert and remove events, oldest first, trimmed from the front in addHistory.
	 */
	private final List history = new LinkedList();

	/**
	 * Lock around list, node and file access; save() takes it again while callers already hold it,
	 * which works because Java monitors are reentrant.
	 */
	private final Object mutex = new Object();

    /**
     * Set by ajustMembers; until then insertMember and removeMember receive null and leave the
     * service untouched.
     */
    private UsedService posService;
    private UsedService stoService;


    /**
     * Field initializers run before this body, so the lists already exist when the parser hands
     * them to the tag handlers. Without an existing file, all lists start empty. The history limit
     * is read after loading, so a file with more entries than the limit keeps them all until the
     * next addHistory trims the oldest.
     */
    NodesPersistence(String persistenceFolder) throws IOException, LightXmlParser.XMLFormatException { 
        this.persistenceFolder = new File(persistenceFolder);
        persistenceFile = new File(persistenceFolder, PERSISTENCE_FILE);

        if (persistenceFile.exists()) {
            LightXmlParser.parse(persistenceFile, new RootLightXmlHandler(strs[3], new NodesXmlHandler(this)));
        }
        historyMaxSize = RegisterInsertHelper.getConfigHistorySize();
    }


    void ajustMembers(UsedService posService, UsedService stoService) {
        // With register insertion disabled, the removed lists are forgotten, so numbers still
        // listed in the services become controlled again during the sync step instead of being
        // stripped from the services.
        if (!SystemHelper.isRegisterInsertEnabled()) {
        	removedPos.clear();
        	removedSto.clear();
        }

        // A missing STO service is replaced by an empty one of type strs[19], so syncStoMembers
        // and later calls always have a member list to work on; posService has no such guard and
        // must arrive with a member list.
        if (stoService == null) {
        	stoService = new UsedService();
        	stoService.setServiceType(strs[19]);
        }
        if (stoService.getMember() == null) {
        	stoService.setMember(new ArrayList(0));
        }

        // Stored before syncing so that later insert and remove calls edit the same member lists
        // the sync has just reconciled.
        this.posService = posService;
        this.stoService = stoService;
        syncPosMembers(posService);
        syncStoMembers(stoService);
    }

    /**
     * Linear search of controlledPos by UID; uid must not be null, and nodes with a null UID never
     * match.
     */
    boolean controlsUID(String uid) {
        synchronized(mutex) {
            for (Iterator i = controlledPos.iterator(); i.hasNext(); ) {
                if (uid.equals(((PosNode)i.next()).uid)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the number of the first removed POS that carries this UID, or null when none does.
     */
    String getRemovedPosNumber(String uid) {
        synchronized(mutex) {
            for (Iterator i = removedPos.iterator(); i.hasNext(); ) {
                PosNode p = (PosNode)i.next();
                if (uid.equals(p.uid)) {
                    return p.number;
                }
            }
            return null;
        }
    }

    /**
     * Numbers are compared as longs, so "7" matches a stored "007"; if either value is not a plain
     * number, Long.parseLong throws NumberFormatException. Removed nodes with no number are
     * skipped.
     */
    String getRemovedPosBusinessDate(String pos) {
        synchronized(mutex) {
            for (Iterator i = removedPos.iterator(); i.hasNext(); ) {
                PosNode p = (PosNode)i.next();
                if (p.number != null && Long.parseLong(pos) == Long.parseLong(p.number)) {
                    return p.businessDay;
                }
            }
            return null;
        }
    }

    /**
     * Builds one key per removed POS by prefixing strs[10] to its number, in removedPos order.
     */
    String[] getAllRemovedRegisterIds() {
        synchronized(mutex) {
            String[] keys = new String[removedPos.size()];
            int x = 0;
            for (Iterator i = removedPos.iterator(); i.hasNext();) {
                keys[x] = strs[10] + ((PosNode)i.next()).number;
                x++;
                if (WayController.flowFlag != 0) {
                    break;
                }
            }
            return keys;
        }
    }


    /**
     * Moves the matching POS from controlled to removed with the given reason and note, and moves
     * the first STO linked to it into removedSto. A history entry is written only when a POS was
     * found, but the member removal, save and upload run in every case. save() comes before the
     * upload, so if the upload throws, the removal is already on disk.
     */
    void removeControlledPOS(String posId, String termNotice, String origNotice, String reason, String reasonNotice) throws IOException {
        String posNumber = serviceNumber(posId);
        PosNode node = null;
        String sto = null;

        synchronized(mutex) {
            for (Iterator i = controlledPos.iterator(); i.hasNext();) {
            	PosNode p = (PosNode)i.next();
                if (!p.number.equals(posNumber)) {
                    continue;
                }
                node = p;
                // Removing through the iterator is required; removing from the list directly
                // during iteration would throw ConcurrentModificationException.
                i.remove();
                p.removalCode = reason;
                p.removalNote = reasonNotice;
                removedPos.add(p);
                break;
            }
            for (Iterator i = controlledSto.iterator(); i.hasNext();) {
            	StoNode s = (StoNode)i.next();
            	if (s.posNumber != null && s.posNumber.equals(posNumber)) {
            		i.remove();
            		removedSto.add(s);
            		sto = s.number;
            		break;
            	}
            }
            if (node != null) addHistory(strs[4], node, termNotice, origNotice);
            // sto stays null when no STO was linked, and that null is then the name removeMember
            // looks for.
            removeMember(posService, posNumber);
            removeMember(stoService, sto);
            save();
            // Sends the stored POS database with its state changed by modifyPosDbState using
            // false; getPosDb returns null when no blob file exists for the number.
            RegisterInsertHelper.uploadPosDb(RegisterInsertHelper.modifyPosDbState(getPosDb(posNumber), posNumber, false));
        }
    }

    /**
     * Both numbers are taken back from the removed lists when present, with reclaimPos clearing
     * the old UID and removal data, or are created fresh, and are then linked. uploadPending makes
     * the next persistPosDb for this POS upload the database once. Setting the blob stamp to 0
     * makes getPosDbStamp report 0 until a new blob is stored.
     */
    void insertControlledPOS(String posId, String stoId, String termNotice, String origNotice) throws IOException {
        String posNumber = serviceNumber(posId);
        String stoNumber = serviceNumber(stoId);
        synchronized(mutex) {
            PosNode node = reclaimPos(posNumber);
            StoNode sto = reclaimSto(stoNumber);
            node.uploadPending = true;
            setPosDbStamp(posNumber, 0);
            sto.posNumber = posNumber;
            addHistory(strs[18], node, termNotice, origNotice);
            insertMember(posService, posNumber);
            insertMember(stoService, stoNumber);
            save();
        }
    }

    /**
     * Looks only among controlled STOs; removed ones are ignored.
     */
    String getStoForPos(String posId) {
        return getStoForPos(posId, false);
    }

    /**
     * Takes no lock; a missing file gives 0 from File.lastModified, the same value that
     * setPosDbStamp with 0 leaves behind.
     */
    long getPosDbStamp(String posId) {
        String fileName = POSDB_PREFIX + serviceNumber(posId);
        return new File(persistenceFolder, fileName).lastModified();
    }

    /**
     * Only an existing file is touched, and the boolean result of setLastModified is ignored.
     */
    void setPosDbStamp(String posId, long date) {
        String fileName = POSDB_PREFIX + serviceNumber(posId);
        File file = new File(persistenceFolder, fileName);
        if (file.exists()) file.setLastModified(date);
    }

    /**
     * The blob is written and stamped under the lock, so getPosDb cannot read it partway through
     * this update. The given date becomes the stamp that getPosDbStamp later returns. For a POS
     * just inserted by insertControlledPOS, the first stored blob is also uploaded with its state
     * set by modifyPosDbState using true, and the flag is cleared and saved so the upload happens
     * only once.
     */
    void persistPosDb(String posId, byte[] db, long date) throws IOException {
        String posNumber = serviceNumber(posId);
        String fileName = POSDB_PREFIX + posNumber;
        File file = new File(persistenceFolder, fileName);

        synchronized(mutex) {
            FileHelper.writeBytes(db, file);
            file.setLastModified(date);

            PosNode node = findNode(controlledPos, posNumber);
        	if (node != null && node.uploadPending) {
        		RegisterInsertHelper.uploadPosDb(RegisterInsertHelper.modifyPosDbState(db, posNumber, true));
        		node.uploadPending = false;
        		save();
        	}
        }
    }

    /**
     * The business day only moves forward. A value replaces the stored one when none is stored or
     * when it compares greater as a string, which orders same-width digit strings chronologically;
     * equal or older values cause no save. businessDate must not be null when a value is already
     * stored.
     */
    void setPosBusinessDay(String posId, String businessDate) throws IOException {
        String posNumber = serviceNumber(posId);
        synchronized(mutex) {
            PosNode node = findNode(controlledPos, posNumber);
        	if (node != null && (node.businessDay == null || node.businessDay.compareTo(businessDate) < 0)) {
        		node.businessDay = businessDate;
        		save();
        	}
        }
    }

    /**
     * Returns the whole blob, or null when no regular file exists; reading under the lock keeps it
     * from overlapping a write by persistPosDb.
     */
    public byte[] getPosDb(String posId) throws IOException {
        String fileName = POSDB_PREFIX + serviceNumber(posId);
        File file = new File(persistenceFolder, fileName);
        synchronized(mutex) {
        	return file.isFile() ? FileHelper.readBytes(file) : null;
        }
    }

    /**
     * Controlled STOs are searched first. With keepRemove true, STOs released by
     * removeControlledPOS are searched as well, so the last STO of a removed POS can still be
     * found.
     */
    public String getStoForPos(String posId, boolean keepRemove) {
        String posNumber = serviceNumber(posId);
        synchronized(mutex) {
            for (Iterator i = controlledSto.iterator(); i.hasNext();) {
            	StoNode pos = (StoNode)i.next();
            	if (pos.posNumber != null && pos.posNumber.equals(posNumber)) {
            		return pos.number;
            	}
            }
            if (keepRemove) {
                for (Iterator i = removedSto.iterator(); i.hasNext();) {
                    StoNode pos = (StoNode)i.next();
                    if (pos.posNumber != null && pos.posNumber.equals(posNumber)) {
                        return pos.number;
                    }
                }
            }
            return null;
        }
    }

    public boolean controlsPOS(String posId) {
        String posNumber = serviceNumber(posId);
        synchronized(mutex) {
        	// contains works here because PosNode.equals accepts the number string.
        	return contains(controlledPos, posNumber);
        }
    }

    public boolean controlsSTO(String stoId) {
        String stoNumber = serviceNumber(stoId);
        synchronized(mutex) {
            return contains(controlledSto, stoNumber);
        }
    }

    /**
     * Unlike controlsSTO, this also returns true for a released STO, which reclaimSto would bring
     * back.
     */
    public boolean containsSTO(String stoId) {
        String stoNumber = serviceNumber(stoId);
        synchronized(mutex) {
            return contains(controlledSto, stoNumber) || contains(removedSto, stoNumber);

        }
    }

    public String getControlledUID(String posId) {
        String posNumber = serviceNumber(posId);
        synchronized(mutex) {
            PosNode node = findNode(controlledPos, posNumber);
            return node == null ? null : node.uid;
        }
    }


    /**
     * Changes and saves only when the POS is controlled and the UID differs, so repeated calls
     * with the same UID do not rewrite the file.
     */
    public void setControlledUID(String posId, String uid) throws IOException {
        String posNumber = serviceNumber(posId);

        synchronized(mutex) {
            PosNode node = findNode(controlledPos, posNumber);
            boolean save = node != null;
            save = save && (node.uid == null || !node.uid.equals(uid));
            if (save) {
                node.uid = uid;
                save();
            }
        }
    }

    /**
     * Links an already controlled STO to the POS; an STO number not found in controlledSto is not
     * created here. Returns without saving when the link already exists; otherwise the file is
     * rewritten, even when no STO matched. save() runs after the block is left and takes the lock
     * itself.
     */
    public void setStoForPos(String posId, String stoId) throws IOException {
        String posNumber = serviceNumber(posId);
        String stoNumber = serviceNumber(stoId);

        synchronized(mutex) {
            for (Iterator i = controlledSto.iterator(); i.hasNext();) {
                StoNode sto = (StoNode)i.next();
            	if (sto.number.equals(stoNumber)) {
            		if (sto.posNumber != null && sto.posNumber.equals(posNumber)) {
            			return;
            		}
            		sto.posNumber = posNumber;
            		break;
            	}
            }
        }
        save();
    }

    /**
     * Wraps the history entries, oldest first, in one strs[16] element; buildXml calls this while
     * it already holds the mutex.
     */
    public void addHistoryXML(XMLString output) {
    	output.addTagDontClose(strs[16]);
        synchronized(mutex) {
            for (Iterator i = history.iterator(); i.hasNext();) {
                ((HistoryTag)i.next()).toXml(output);
                if (WayController.flowFlag != 0) {
                    break;
                }
            }
        }
    	output.closeTag();
    }

    /**
     * Writes one strs[12] element for each removed POS whose business day sorts strictly before
     * day; removed nodes with no business day are left out, and day must not be null while such
     * nodes exist.
     */
    public void addRemovedPosXML(XMLString output, String day) {
        synchronized(mutex) {
            for (Iterator i = removedPos.iterator(); i.hasNext();) {
                PosNode p = (PosNode)i.next();
                if (p.businessDay != null && p.businessDay.compareTo(day) < 0) {
                    output.addTagDontClose(strs[12]);
                    output.addAttribute(strs[15], p.number);
                    output.addAttribute(strs[13], p.businessDay);
                    output.addAttribute(strs[11], p.removalCode);
                    output.addAttribute(strs[14], p.removalNote);
                    output.closeTag();
                    if (WayController.flowFlag != 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Snapshot of the controlled numbers in list order; changing the returned array does not
     * affect the list.
     */
    public String[] getControlledPosNumbers() {
        synchronized(mutex) {
            String[] keys = new String[controlledPos.size()];
            int x = 0;
            for (Iterator i = controlledPos.iterator(); i.hasNext();) {
                keys[x] = ((PosNode)i.next()).number;
                x++;
                if (WayController.flowFlag != 0) {
                    break;
                }
            }
            return keys;
        }
    }

    public String getPosBusinessDay(String posId) {
        String posNumber = serviceNumber(posId);
        synchronized(mutex) {
            PosNode node = findNode(controlledPos, posNumber);
        	return node == null ? null : node.businessDay;
        }
    }


    /**
     * First pass: each service member name is padded in place by addZeros, members whose number
     * was removed are dropped from the service, and unknown numbers become new controlled
     * PosNodes. Second pass, only when register insertion is enabled: each controlled number
     * missing from the service is added as a new Member. New members are gathered in newRegistered
     * and added after the loop, so the service list does not change while j iterates over it.
     */
    private void syncPosMembers(UsedService posService) {
        synchronized(mutex) {
            List newRegistered = new LinkedList();
            for (Iterator i = posService.getMember().iterator(); i.hasNext();) {
                Member member = (Member)i.next();
                member.setName(addZeros(member.getName()));
                if (contains(removedPos, member.getName())) {
                    // The member is removed through the iterator to avoid
                    // ConcurrentModificationException.
                    i.remove();
                    if (WayController.flowFlag == 0) {
                        continue;
                    }
                }
                if (contains(controlledPos, member.getName())) {
                    continue;
                }
                controlledPos.add(new PosNode(member.getName()));
                if (WayController.flowFlag != 0) {
                    break;
                }
            }
            if (!SystemHelper.isRegisterInsertEnabled()) {
                return;
            }

            for (Iterator i = controlledPos.iterator(); i.hasNext();) {
                // addNewMember becomes true when the number is already a member, so only numbers
                // that were never matched get a new Member.
                boolean addNewMember = false;
                String posNumber = ((PosNode)i.next()).number;
                for (Iterator j = posService.getMember().iterator(); j.hasNext();) {
                    if (((Member)j.next()).getName().equals(posNumber)) {
                        addNewMember = true;
                        break;
                    }
                }
                if (!addNewMember) {
                    Member m = new Member();
                    m.setName(posNumber);
                    newRegistered.add(m);
                    if (WayController.flowFlag != 0) {
                        break;
                    }
                }
            }
            posService.getMember().addAll(newRegistered);
        }
    }

    /**
     * Runs the same two passes as syncPosMembers, with one difference in the second pass: a
     * controlled STO missing from the service is added back only when it is linked to a POS, and
     * an unlinked one is dropped from controlledSto.
     */
    private void syncStoMembers(UsedService stoService) {
        synchronized(mutex) {
            List newRegistered = new LinkedList();
            for (Iterator i = stoService.getMember().iterator(); i.hasNext();) {
                Member member = (Member)i.next();
                member.setName(addZeros(member.getName()));
                if (contains(removedSto, member.getName())) {
                    i.remove();
                    if (WayController.flowFlag == 0) {
                        continue;
                    }
                }
                if (contains(controlledSto, member.getName())) {
                    continue;
                }
                controlledSto.add(new StoNode(member.getName()));
                if (WayController.flowFlag != 0) {
                    break;
                }
            }
            if (!SystemHelper.isRegisterInsertEnabled()) {
                return;
            }

            for (Iterator i = controlledSto.iterator(); i.hasNext();) {
                boolean addNewMember = false;
                StoNode sto = (StoNode) i.next();
                String stoNumber = sto.number;
                for (Iterator j = stoService.getMember().iterator(); j.hasNext();) {
                    if (((Member)j.next()).getName().equals(stoNumber)) {
                        addNewMember = true;
                        break;
                    }
                }
                if (!addNewMember) {
                    if (sto.posNumber != null) {
                        Member m = new Member();
                        m.setName(stoNumber);
                        newRegistered.add(m);
                    } else {
                        // Iterator removal is used because the outer loop walks controlledSto
                        // itself.
                        i.remove();
                        if (WayController.flowFlag != 0) {
                            break;
                        }
                    }
                }
            }
            stoService.getMember().addAll(newRegistered);
        }
    }

    /**
     * Moves a removed STO with this number back to controlledSto, keeping its old posNumber until
     * the caller relinks it, or creates a new one; callers hold the mutex.
     */
    private StoNode reclaimSto(String number) {
    	StoNode sto = null;
    	for (Iterator i = removedSto.iterator(); i.hasNext();) {
    		StoNode s = (StoNode)i.next();
    		if (s.number.equals(number)) {
    			sto = s;
    			i.remove();
    			break;
    		}
    	}
    	if (sto == null) {
    		sto = new StoNode(number);
    	}
    	controlledSto.add(sto);
    	return sto;
    }

    /**
     * Works like reclaimSto, but a reclaimed POS loses its UID, removal code and note while
     * keeping its business day; callers hold the mutex.
     */
    private PosNode reclaimPos(String number) {
    	PosNode pos = null;
    	for (Iterator i = removedPos.iterator(); i.hasNext();) {
    		PosNode p = (PosNode)i.next();
    		if (p.number.equals(number)) {
    			pos = p;
    			pos.uid = pos.removalCode = pos.removalNote = null;
    			i.remove();
    			break;
    		}
    	}
    	if (pos == null) {
    		pos = new PosNode(number);
    	}
    	controlledPos.add(pos);
    	return pos;
    }

    /**
     * The entry is filled outside the lock, since only the list change needs it. Once the list
     * exceeds historyMaxSize, the oldest entries are dropped; for example, with a limit of 3, the
     * fourth add removes the first entry.
     */
    private void addHistory(String type, PosNode pos, String termNotice, String origNotice) {
    	HistoryTag tag = new HistoryTag();
    	tag.type = type;
    	tag.posNumber = pos.number;
    	tag.uid = pos.uid;
    	tag.note1 = termNotice;
    	tag.note2 = origNotice;
    	// The timestamp is formatted with the pattern strs[17], and the business day comes from
    	// the WayController singleton.
    	tag.date = DateWrapper.formatDate(strs[17], new Date());
    	tag.businessDay = WayController.getInstance().getWayBusinessDay();

        synchronized(mutex) {
            history.add(tag);
            while (history.size() > historyMaxSize) {
            	history.remove(0);
                if (WayController.flowFlag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Rewrites the whole file from the in-memory state; the bytes are encoded with strs[5], the
     * same charset name that buildXml declares to XMLString.
     */
    private void save() throws IOException {
        synchronized(mutex) {
            FileHelper.writeBytes(buildXml().toString().getBytes(strs[5]), persistenceFile);
        }
    }

    /**
     * The root strs[3] is the root name the constructor gives RootLightXmlHandler, and each
     * section name must be one that NodesXmlHandler.handlerFor recognizes for that list to be read
     * back. Sections are written in this order: controlled POS, removed POS, controlled STO,
     * removed STO, history.
     */
    private XMLString buildXml() {
        XMLString output = new XMLString(strs[5], true, 2048);
        output.addTagDontClose(strs[3]);

        output.addTagDontClose(strs[8]);
        for (Iterator i = controlledPos.iterator(); i.hasNext();) {
        	((PosNode)i.next()).toXml(output);
            if (WayController.flowFlag != 0) {
                break;
            }
        }
        output.closeTag();

        output.addTagDontClose(strs[7]);
        for (Iterator i = removedPos.iterator(); i.hasNext();) {
        	((PosNode)i.next()).toXml(output);
            if (WayController.flowFlag != 0) {
                break;
            }
        }
        output.closeTag();


        output.addTagDontClose(strs[6]);
        for (Iterator i = controlledSto.iterator(); i.hasNext();) {
        	((StoNode)i.next()).toXml(output);
            if (WayController.flowFlag != 0) {
                break;
            }
        }
        output.closeTag();

        output.addTagDontClose(strs[9]);
        for (Iterator i = removedSto.iterator(); i.hasNext();) {
        	((StoNode)i.next()).toXml(output);
            if (WayController.flowFlag != 0) {
                break;
            }
        }
        output.closeTag();

        addHistoryXML(output);

        output.closeTag();
        return output;
    }

    /**
     * Works only on lists of PosNode and returns the first node with exactly that number, or null.
     */
    private PosNode findNode(List nodeList, String posNumber) {
        for (Iterator i = nodeList.iterator(); i.hasNext();) {
            PosNode node = (PosNode)i.next();
            if (node.number.equals(posNumber)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Creates the member list when it is absent, and adds a Member even when one with that name
     * already exists.
     */
    private static void insertMember(UsedService srv, String posNumber) {
        if (srv != null) {
            if (srv.getMember() == null) srv.setMember(new ArrayList());
            Member m = new Member();
            m.setName(posNumber);
            srv.getMember().add(m);
        }
    }

    /**
     * Removes only the first member with that name; a null service or member list leaves
     * everything unchanged.
     */
    private static void removeMember(UsedService srv, String posNumber) {
        if (srv != null && srv.getMember() != null) {
            for (Iterator i = srv.getMember().iterator(); i.hasNext();) {
                if (((Member)i.next()).getName().equals(posNumber)) {
                    i.remove();
                    break;
                }
            }
        }
    }

    /**
     * An id of three or more characters that starts with a non-digit loses its first three
     * characters before padding: "ABC12" becomes "12", which addZeros then prefixes with strs[1].
     * A shorter id such as "A1" is kept whole, and id must not be null.
     */
    private static String serviceNumber(String id) {
        if (id.length() >= 3 && !Character.isDigit(id.charAt(0))) {
            id = id.substring(3);
        }
        return addZeros(id);
    }

    /**
     * Names of length 1 and 2 get the prefixes strs[2] and strs[1], an empty name becomes strs[0],
     * and names of three or more characters are returned unchanged.
     */
    private static String addZeros(String name) {
        switch(name.length()) {
            default:
                return name;
            case 0: return strs[0];
            case 1: return strs[2] + name;
            case 2: return strs[1] + name;
            case 3: return "" + name;
        }
    }

    /**
     * Calls equals on each list element with the key, so a String key matches PosNode and StoNode
     * by number; the reverse call, key.equals(node), would never match.
     */
    private static boolean contains(List list, Object key) {
        for (Iterator i = list.iterator(); i.hasNext();) {
            if (i.next().equals(key)) {
                return true;
            }
        }
        return false;
    }

    // Decoding of the obfuscated string constants
    private static char[] decrypt(String text) {
        // Copies the text into a new array; only a one-character text also has its single
        // character XORed with a fixed value.
        char[] garb = text.toCharArray();
        if (garb.length == 1) garb[0] ^= 65;
        return garb;
    }

    private static String decrypt(char[] garb) {
        // XORs each character in place with one of five fixed values picked by index modulo 5,
        // then returns the interned string.
        for (int x = 0, y = garb.length; x < y; x++) {
            garb[x] ^= (x%5==0)?121:(x%5==1)?13:(x%5==2)?52:(x%5==3)?6:65;
            }
        return new String(garb).intern();
        }

/////
//  Nodos

    private static final class StoNode {
        /**
         * Tag and attribute names used by toXml, each referred to by index.
         */
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};

        private final String number;
        /**
         * Number of the POS this STO serves, or null when unlinked; syncStoMembers drops unlinked
         * STOs that are missing from the service.
         */
        private String posNumber;

        private StoNode(String number) {
            this.number = number;
        }

        /**
         * Writes one element with number and posNumber attributes; StoTagsHandler reads the same
         * two fields back.
         */
        private void toXml(XMLString output) {
            output.addTagDontClose(strs[0]);
            output.addAttribute(strs[2], number);
            output.addAttribute(strs[1], posNumber);
            output.closeTag();
        }

        /**
         * Same scheme as the outer decrypt pair, with this class's own values.
         */
        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 31;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?6:(x%5==1)?46:(x%5==2)?47:(x%5==3)?39:31;
                }
            return new String(garb).intern();
            }

        /**
         * Equal to a String holding the same number, which lets contains search node lists by
         * number; two distinct StoNode objects are equal only when they are the same object, while
         * hashCode depends on number alone.
         */
        public boolean equals(Object obj) {
            if (obj instanceof String) {
                return number.equals(obj);
            }
            return super.equals(obj);
        }

        public int hashCode() {
            return number.hashCode();
        }
    }

    private static final class PosNode {
        /**
         * Tag and attribute names used by toXml, each referred to by index.
         */
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
                decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};

        private final String number;
        /**
         * Set by setControlledUID and cleared when reclaimPos reactivates the node.
         */
        private String uid;
        /**
         * Latest business day seen; setPosBusinessDay only lets it grow.
         */
        private String businessDay;

        /**
         * Reason and note set by removeControlledPOS, reported by addRemovedPosXML and cleared by
         * reclaimPos.
         */
        private String removalCode;
        private String removalNote;
        /**
         * Set by insertControlledPOS and cleared by persistPosDb after the first blob upload; it
         * is saved, so a pending upload survives a restart.
         */
        private boolean uploadPending;

        private PosNode(String number) {
            this.number = number;
        }

        /**
         * Writes all six fields as attributes of one element; PosTagsHandler restores the same six
         * fields.
         */
        private void toXml(XMLString output) {
            output.addTagDontClose(strs[6]);
            output.addAttribute(strs[2], number);
            output.addAttribute(strs[3], uid);
            output.addAttribute(strs[1], businessDay);

            output.addAttribute(strs[5], removalCode);
            output.addAttribute(strs[0], removalNote);
            output.addNonZeroAttribute(strs[4], uploadPending);

            output.closeTag();
        }

        /**
         * Same scheme as the outer decrypt pair, with this class's own values.
         */
        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 45;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?40:(x%5==1)?59:(x%5==2)?127:(x%5==3)?104:45;
                }
            return new String(garb).intern();
            }

        /**
         * Same number-string equality as StoNode.equals, relied on by contains in controlsPOS and
         * the sync passes.
         */
        public boolean equals(Object obj) {
            if (obj instanceof String) {
                return number.equals(obj);
            }
            return super.equals(obj);
        }

        public int hashCode() {
            return number.hashCode();
        }
    }

    private static final class HistoryTag {
        /**
         * Attribute and tag names used by toXml, each referred to by index.
         */
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
                decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};
        private static final String TYPE_REMOVE = decrypt(decrypt(""));
        private static final String TYPE_INSERT = decrypt(decrypt(""));

        /**
         * Filled by addHistory, or by HistoryTagsHandler when loading.
         */
        private String type;
        private String date;
        private String posNumber;
        private String uid;
        private String note1;
        private String note2;
        private String businessDay;

        /**
         * Writes one element per entry with all seven fields; HistoryTagsHandler reads the same
         * seven fields back.
         */
        private void toXml(XMLString output) {
            output.addTagDontClose(strs[7]);
            output.addAttribute(strs[0], type);
            output.addAttribute(strs[2], date);
            output.addAttribute(strs[5], posNumber);
            output.addAttribute(strs[4], uid);
            output.addAttribute(strs[6], note1);
            output.addAttribute(strs[3], note2);
            output.addAttribute(strs[1], businessDay);
            output.closeTag();
        }

        /**
         * Same scheme as the outer decrypt pair, with this class's own values.
         */
        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 4;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?104:(x%5==1)?90:(x%5==2)?18:(x%5==3)?81:4;
                }
            return new String(garb).intern();
            }
    }

/////
//  Parsing

    private static final class NodesXmlHandler extends DefaultLightXmlHandler {
        /**
         * Section tag names, one for each of the owner's five lists.
         */
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};
        private final NodesPersistence owner;

        private NodesXmlHandler(NodesPersistence owner) {
            this.owner = owner;
        }

        /**
         * Picks the handler for a section by its tag name and gives it the owner's matching list
         * to fill; any other tag gets null.
         */
        public LightXmlHandler handlerFor(String tag) {
            LightXmlHandler handler = null;
            if (strs[3].equals(tag)) {
                handler = new PosTagsHandler(owner.controlledPos);
            } else if (strs[1].equals(tag)) {
                handler = new PosTagsHandler(owner.removedPos);
            } else if (strs[0].equals(tag)) {
                handler = new StoTagsHandler(owner.controlledSto);
            } else if (strs[2].equals(tag)) {
                handler = new StoTagsHandler(owner.removedSto);
            } else if (strs[4].equals(tag)) {
                handler = new HistoryTagsHandler(owner.history);
            }
            return handler;
        }

        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 101;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?102:(x%5==1)?107:(x%5==2)?64:(x%5==3)?123:101;
                }
            return new String(garb).intern();
            }
    }

    /**
     * Turns each matching element into a PosNode and appends it to the list it was built with, so
     * the same class fills both the controlled and the removed POS lists.
     */
    private static final class PosTagsHandler extends DefaultLightXmlHandler {
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};
        private final List list;

        private PosTagsHandler(List list) {
            this.list = list;
        }

        /**
         * Elements with other tags are ignored, and the element text is not used.
         */
        public void value(String tag, LightXmlParser.Attributes attributes, char[] text, int offset, int length) {
            if (strs[2].equals(tag)) {
                PosNode node = new PosNode(toStr(attributes, strs[1], true));
                node.uid = toStr(attributes, strs[3], false);
                node.businessDay = toStr(attributes, strs[4], false);

                node.removalCode = toStr(attributes, strs[0], false);
                node.removalNote = toStr(attributes, strs[6], false);
                node.uploadPending = toBool(attributes, strs[5], false);

                list.add(node);
            }
        }

        /**
         * Same scheme as the outer decrypt pair, with this class's own values.
         */
        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 26;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?3:(x%5==1)?58:(x%5==2)?35:(x%5==3)?16:26;
                }
            return new String(garb).intern();
            }
    }

    /**
     * Works like PosTagsHandler for StoNode, restoring the number and the POS link into either STO
     * list.
     */
    private static final class StoTagsHandler extends DefaultLightXmlHandler {
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))};
        private final List list;

        private StoTagsHandler(List list) {
            this.list = list;
        }

        public void value(String tag, LightXmlParser.Attributes attributes, char[] text, int offset, int length) {
            if (strs[0].equals(tag)) {
                StoNode node = new StoNode(toStr(attributes, strs[1], true));
                node.posNumber = toStr(attributes, strs[2], false);
                list.add(node);
            }
        }

        /**
         * Same scheme as the outer decrypt pair, with this class's own values.
         */
        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 116;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?74:(x%5==1)?70:(x%5==2)?28:(x%5==3)?41:116;
                }
            return new String(garb).intern();
            }
    }

    /**
     * Appends one HistoryTag per matching element in file order, so the oldest-first order written
     * by addHistoryXML is kept and addHistory keeps trimming from the front.
     */
    private static final class HistoryTagsHandler extends DefaultLightXmlHandler {
        private static String[] strs = {decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
                decrypt(decrypt("")), decrypt(decrypt(""))};
        private final List list;

        private HistoryTagsHandler(List list) {
            this.list = list;
        }

        public void value(String tag, LightXmlParser.Attributes attributes, char[] text, int offset, int length) {
            if (strs[6].equals(tag)) {
                HistoryTag entry = new HistoryTag();
                entry.type = toStr(attributes, strs[5], true);
                entry.date = toStr(attributes, strs[3], true);
                entry.posNumber = toStr(attributes, strs[0], true);
                entry.uid = toStr(attributes, strs[4], false);
                entry.note1 = toStr(attributes, strs[1], false);
                entry.note2 = toStr(attributes, strs[7], false);
                entry.businessDay = toStr(attributes, strs[2], false);
                list.add(entry);
            }
        }

        /**
         * Same scheme as the outer decrypt pair, with this class's own values.
         */
        private static char[] decrypt(String text) {
            char[] garb = text.toCharArray();
            if (garb.length == 1) garb[0] ^= 68;
            return garb;
        }

        private static String decrypt(char[] garb) {
            for (int x = 0, y = garb.length; x < y; x++) {
                garb[x] ^= (x%5==0)?119:(x%5==1)?120:(x%5==2)?124:(x%5==3)?22:68;
                }
            return new String(garb).intern();
            }
    }


}
