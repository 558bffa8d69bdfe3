/*
 * Shows a small undecorated Swing window for picking a store package and an effective date, then
 * copies that package's database files into the loader's database directory and restarts the POS.
 * The service builds a UIPackageChooser when it is constructed; onInitialize hands it the
 * parameters, and init starts a KvsSetupLoader thread, scans the package directories, fills the
 * combos and builds the UI. The KvsSetupLoader waits until every service is loaded and then runs
 * TurnOnOffKvsThread, which starts or stops KVS services as listed in a selection file. The two
 * buttons open the KVS selection dialog (ActionKvsSetup) or apply the chosen package
 * (ActionApplyRfmPck). The scan fills storesByLegacyId, parentToChild and processedNames, which
 * cleanUnused, resolveDbPath and the apply action read later.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.command.KvsSoftBumpCommand;
import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.Services;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.arch.loader.FrameRepository;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.Restarter;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.messaging.command.RequestCommand;
import com.selsavia.arch.presentation.swing.AppSwingFrame;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.command.KvsQueryInfoCommand;
import com.selsavia.pos.core.command.TurnOnOffMFYSide;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RfmPackageChooser extends AbstractDriverService implements IDriverEventAdapter {
    /**
     * Shared by every nested class below, including the static nested threads, which use it
     * directly.
     */
    private final static Log LOG = LogFactory.getLog(RfmPackageChooser.class);

    /**
     * Built at field initialisation, so the chooser's constructor runs when this service is
     * instantiated, before onInitialize; that constructor already asks Loader for the database
     * path.
     */
    private UIPackageChooser uiChooser = new UIPackageChooser(this);

    /**
     * Decoded once when the class loads, by this class's own decode; the nested classes keep
     * separate tables that must be decoded by their own decode methods.
     */
    private static String[] strings = {
            decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf(""))
    };

    /**
     * Reads one parameter (key strings[3], default strings[0]) and passes it to init, where it
     * becomes the window and title-label text; init reads the work directory under its own key.
     */
    @Override
    public void onInitialize(final Map parameters) throws RecoverableException {
        String workDir = getParameterValueAsString(parameters, strings[3], strings[0]);
        LOG.debug(strings[1] + workDir + strings[2]);
        uiChooser.init(workDir, parameters);
    }

    /**
     * Claiming needs no action for this service, so the timeout is ignored.
     */
    @Override
    public void claim(final int timeout) {
    }

    /**
     * Ends in release, which disposes the chooser's frame.
     */
    @Override
    public void onFinalize() throws RecoverableException {
        close();
    }

    /**
     * Synchronized like release, so a close and a release arriving on different threads do not
     * dispose the frame concurrently.
     */
    @Override
    public synchronized void close() {
        release();
    }

    /**
     * Delegates to UIPackageChooser.close, which disposes the frame; the background KVS threads
     * are not touched here.
     */
    @Override
    public synchronized void release() {
        uiChooser.close();
    }

    /**
     * Holds the window, the scan results and the file operations behind the two buttons; every
     * nested class reaches its state through a chooser reference or the enclosing instance.
     */
    static class UIPackageChooser {
        private static final String KVS_SETUP_DB_NAME = decode(charsOf(""));
        private static final String POS_DB_SIMULATOR = decode(charsOf(""));
        private static final int KVS_INFO_QUE_ID = 0;
        private static final int KVS_INFO_ALIAS_NAME = 1;
        private AppSwingFrame frame;
        private JLabel titleLabel;
        private static final String LAST_APPLIED_PCK = decode(charsOf(""));
        private static final String PMS_PATH_NAME = decode(charsOf(""));
        /**
         * Default root for package files; init replaces it when the system property strings[15] is
         * set.
         */
        private File rootDir;
        /**
         * Maps a package file name to the name of the child ZIP entry unpacked from it; filled by
         * processPackage and read by resolveDbPath to find that child's unpacked directory.
         */
        private final Map parentToChild;
        /**
         * Keys are legacy ids padded by ReportFormatter.setZerosOnLeft to six places, the same
         * strings added to cbLegacyId, so a combo item can be looked up directly.
         */
        private Map storesByLegacyId;
        /**
         * Upper-cased names of the ZIP files processed by the last scan; cleanUnused consumes
         * entries as it matches work-dir files against them.
         */
        private List processedNames;
        /**
         * Frame geometry; the constructor sets defaults and init overrides them from parameters
         * before setupTitle and setupFrame use them.
         */
        private int posX;
        private int posY;
        private int height;
        private int width;
        /**
         * Decides in init whether the drag handler is attached to the title label.
         */
        private boolean enableDragDrop;
        private String workDir;
        private final JComboBox cbLegacyId;
        private final JLabel lblStoreName;
        private final JComboBox cbEffectiveDates;
        private final Font fontPlain;
        private final Font fontBold;
        private final JButton btnKvsSetup;
        private final JButton btnApplyRfmPck;
        /**
         * Last KVS on/off thread started, assigned by KvsSetupLoader and by
         * ActionKvsSetup.saveSelection.
         */
        private TurnOnOffKvsThread kvsThread;
        /**
         * Template files under the database path; their text is read in init and passed to
         * SimulatorDbCreator when a simulator DB is generated.
         */
        private final File tplFile1;
        private final File tplFile2;
        /**
         * Stays null until init reads the templates; processZip hands these texts to the DB
         * transforms.
         */
        private String tplText1;
        private String tplText2;
        private final RfmPackageChooser owner;
        /**
         * The title label fills the top 22 pixels and buildPanel puts the content panel right
         * below it.
         */
        private static final int TITLE_HEIGHT = 22;
        /**
         * Indexes into this table are used across the whole class, so an entry can only move if
         * every use moves with it.
         */
        private static String[] strings = new String[117];

        static {
            strings[0] = decode(charsOf(""));
            strings[1] = decode(charsOf(""));
            strings[2] = decode(charsOf(""));
            strings[3] = decode(charsOf(""));
            strings[4] = decode(charsOf(""));
            strings[5] = decode(charsOf(""));
            strings[6] = decode(charsOf(""));
            strings[7] = decode(charsOf(""));
            strings[8] = decode(charsOf(""));
            strings[9] = decode(charsOf(""));
            strings[10] = decode(charsOf(""));
            strings[11] = decode(charsOf(""));
            strings[12] = decode(charsOf(""));
            strings[13] = decode(charsOf(""));
            strings[14] = decode(charsOf(""));
            strings[15] = decode(charsOf(""));
            strings[16] = decode(charsOf(""));
            strings[17] = decode(charsOf(""));
            strings[18] = decode(charsOf(""));
            strings[19] = decode(charsOf(""));
            strings[20] = decode(charsOf(""));
            strings[21] = decode(charsOf(""));
            strings[22] = decode(charsOf(""));
            strings[23] = decode(charsOf(""));
            strings[24] = decode(charsOf(""));
            strings[25] = decode(charsOf(""));
            strings[26] = decode(charsOf(""));
            strings[27] = decode(charsOf(""));
            strings[28] = decode(charsOf(""));
            strings[29] = decode(charsOf(""));
            strings[30] = decode(charsOf(""));
            strings[31] = decode(charsOf(""));
            strings[32] = decode(charsOf(""));
            strings[33] = decode(charsOf(""));
            strings[34] = decode(charsOf(""));
            strings[35] = decode(charsOf(""));
            strings[36] = decode(charsOf(""));
            strings[37] = decode(charsOf(""));
            strings[38] = decode(charsOf(""));
            strings[39] = decode(charsOf(""));
            strings[40] = decode(charsOf(""));
            strings[41] = decode(charsOf(""));
            strings[42] = decode(charsOf(""));
            strings[43] = decode(charsOf(""));
            strings[44] = decode(charsOf(""));
            strings[45] = decode(charsOf(""));
            strings[46] = decode(charsOf(""));
            strings[47] = decode(charsOf(""));
            strings[48] = decode(charsOf(""));
            strings[49] = decode(charsOf(""));
            strings[50] = decode(charsOf(""));
            strings[51] = decode(charsOf(""));
            strings[52] = decode(charsOf(""));
            strings[53] = decode(charsOf(""));
            strings[54] = decode(charsOf(""));
            strings[55] = decode(charsOf(""));
            strings[56] = decode(charsOf(""));
            strings[57] = decode(charsOf(""));
            strings[58] = decode(charsOf(""));
            strings[59] = decode(charsOf(""));
            strings[60] = decode(charsOf(""));
            strings[61] = decode(charsOf(""));
            strings[62] = decode(charsOf(""));
            strings[63] = decode(charsOf(""));
            strings[64] = decode(charsOf(""));
            strings[65] = decode(charsOf(""));
            strings[66] = decode(charsOf(""));
            strings[67] = decode(charsOf(""));
            strings[68] = decode(charsOf(""));
            strings[69] = decode(charsOf(""));
            strings[70] = decode(charsOf(""));
            strings[71] = decode(charsOf(""));
            strings[72] = decode(charsOf(""));
            strings[73] = decode(charsOf(""));
            strings[74] = decode(charsOf(""));
            strings[75] = decode(charsOf(""));
            strings[76] = decode(charsOf(""));
            strings[77] = decode(charsOf(""));
            strings[78] = decode(charsOf(""));
            strings[79] = decode(charsOf(""));
            strings[80] = decode(charsOf(""));
            strings[81] = decode(charsOf(""));
            strings[82] = decode(charsOf(""));
            strings[83] = decode(charsOf(""));
            strings[84] = decode(charsOf(""));
            strings[85] = decode(charsOf(""));
            strings[86] = decode(charsOf(""));
            strings[87] = decode(charsOf(""));
            strings[88] = decode(charsOf(""));
            strings[89] = decode(charsOf(""));
            strings[90] = decode(charsOf(""));
            strings[91] = decode(charsOf(""));
            strings[92] = decode(charsOf(""));
            strings[93] = decode(charsOf(""));
            strings[94] = decode(charsOf(""));
            strings[95] = decode(charsOf(""));
            strings[96] = decode(charsOf(""));
            strings[97] = decode(charsOf(""));
            strings[98] = decode(charsOf(""));
            strings[99] = decode(charsOf(""));
            strings[100] = decode(charsOf(""));
            strings[101] = decode(charsOf(""));
            strings[102] = decode(charsOf(""));
            strings[103] = decode(charsOf(""));
            strings[104] = decode(charsOf(""));
            strings[105] = decode(charsOf(""));
            strings[106] = decode(charsOf(""));
            strings[107] = decode(charsOf(""));
            strings[108] = decode(charsOf(""));
            strings[109] = decode(charsOf(""));
            strings[110] = decode(charsOf(""));
            strings[111] = decode(charsOf(""));
            strings[112] = decode(charsOf(""));
            strings[113] = decode(charsOf(""));
            strings[114] = decode(charsOf(""));
            strings[115] = decode(charsOf(""));
            strings[116] = decode(charsOf(""));
        }

        /**
         * Only sets defaults and creates components; nothing is shown until init runs.
         */
        private UIPackageChooser(final RfmPackageChooser parent) {
            owner = parent;
            frame = new AppSwingFrame(strings[83]);
            titleLabel = new JLabel();
            rootDir = new File(strings[90]);
            parentToChild = new HashMap();
            storesByLegacyId = new HashMap();
            processedNames = new ArrayList();
            posX = 0;
            posY = 0;
            // Init replaces this default; its own fallback for height is 180, not 150.
            height = 150;
            width = 255;
            enableDragDrop = true;
            workDir = strings[85];
            cbLegacyId = new JComboBox();
            lblStoreName = new JLabel("");
            cbEffectiveDates = new JComboBox();
            fontPlain = Font.decode(strings[84]);
            fontBold = Font.decode(strings[87]);
            btnKvsSetup = new JButton(msg(strings[86]));
            btnApplyRfmPck = new JButton(msg(strings[89]));
            kvsThread = null;
            // Both paths are built from the loader's database path at construction, so Loader must
            // be set up before this service is instantiated.
            tplFile1 = new File(Loader.getInstance().getDatabasePath() + strings[82]);
            tplFile2 = new File(Loader.getInstance().getDatabasePath() + strings[88]);
            tplText1 = null;
            tplText2 = null;
        }

        /**
         * The order matters: parameters first, then the background KVS loader, the root directory,
         * templates and scan, and only then the visible layout.
         */
        public void init(final String title, final Map parameters) {
            // Initialize parameters
            posX = AbstractDriverService.getParameterValueAsInt(parameters, AbstractDriverService.PARAM_HORIZONTAL_POS,
                    0);
            posY = AbstractDriverService.getParameterValueAsInt(parameters, AbstractDriverService.PARAM_VERTICAL_POS, 0);
            height = AbstractDriverService.getParameterValueAsInt(parameters, AbstractDriverService.PARAM_HEIGHT, 180);
            width = AbstractDriverService.getParameterValueAsInt(parameters, AbstractDriverService.PARAM_WIDTH, 255);

            // When this parameter is true then user is allowed to move window inside desktop
            enableDragDrop = AbstractDriverService.getParameterValueAsString(parameters,
                    AbstractDriverService.PARAM_ENABLE_DRAG_DROP, strings[17]).equalsIgnoreCase(strings[17]);

            // Path to files.
            workDir = AbstractDriverService.getParameterValueAsString(parameters, strings[18], workDir);
            // Sets the simulator's output root from a parameter, or null when it is absent; the
            // apply action resets it to null before restarting.
            SimulatorHelper.getInstance()
                    .getStaticMode()
                    .setRootPathForOutputFiles(
                            AbstractDriverService.getParameterValueAsString(parameters, strings[20], null));

            // start the thread that waits for all services to load and then applies the KVS on/off setup
            new KvsSetupLoader(this).start();

            // Setup root directory for packages
            final String rootPathForPackages = System.getProperty(strings[15]);
            if (rootPathForPackages == null) {
                LOG.warn(strings[14]);
            }
            else {
                rootDir = new File(rootPathForPackages);
            }

            // read the build templates
            try {
                tplText1 = FileHelper.read(tplFile1);
                tplText2 = FileHelper.read(tplFile2);
                // scan the packages
                reloadTemplates();
            }
            catch (final Throwable e) {
                LOG.error(strings[16] + tplFile1 + strings[19], e);
                showError(e.getMessage());
            }

            // Configure and position frame. Its title is bolded on top
            setupTitle(title);
            setupFrame(title);

            // Adds title panel and user buttons panel to frame
            frame.getContentPane().add(titleLabel);
            frame.getContentPane().add(buildPanel());

            // Set up UI interactions
            cbLegacyId.setOpaque(true);
            cbLegacyId.setBackground(Color.WHITE);
            cbLegacyId.setFont(fontPlain);
            lblStoreName.setOpaque(true);
            lblStoreName.setBackground(Color.WHITE);
            lblStoreName.setFont(fontPlain);
            cbEffectiveDates.setOpaque(true);
            cbEffectiveDates.setBackground(Color.WHITE);
            cbEffectiveDates.setFont(fontPlain);

            // Allow moving the window around the desktop by dragging its title
            if (enableDragDrop) {
                final MouseDragHandler mouseDragHandler = new MouseDragHandler(this);
                titleLabel.addMouseMotionListener(mouseDragHandler);
                titleLabel.addMouseListener(mouseDragHandler);
            }
            FrameRepository.addFrame(frame);
        }

        /**
         * Reads the selection file strings[7], where each line is split on '='; a value equal to
         * strings[4] starts the named service and any other value stops it. Lines that do not
         * split into exactly two parts are skipped. Both chooser buttons are disabled while the
         * file is processed and re-enabled in the finally block, even after an error. When the
         * file is missing, only a warning is logged and the buttons stay as they are.
         */
        static class TurnOnOffKvsThread extends Thread {
            private static String[] strings = new String[17];

            static {
                strings[0] = decode(charsOf(""));
                strings[1] = decode(charsOf(""));
                strings[2] = decode(charsOf(""));
                strings[3] = decode(charsOf(""));
                strings[4] = decode(charsOf(""));
                strings[5] = decode(charsOf(""));
                strings[6] = decode(charsOf(""));
                strings[7] = decode(charsOf(""));
                strings[8] = decode(charsOf(""));
                strings[9] = decode(charsOf(""));
                strings[10] = decode(charsOf(""));
                strings[11] = decode(charsOf(""));
                strings[12] = decode(charsOf(""));
                strings[13] = decode(charsOf(""));
                strings[14] = decode(charsOf(""));
                strings[15] = decode(charsOf(""));
                strings[16] = decode(charsOf(""));
            }

            private final UIPackageChooser chooser;

            TurnOnOffKvsThread(final UIPackageChooser owner) {
                chooser = owner;
            }

            @Override
            public void run() {
                if (FileHelper.exists(strings[7])) {
                    try {
                        chooser.btnKvsSetup.setEnabled(false);
                        chooser.btnApplyRfmPck.setEnabled(false);
                        final List list = FileHelper.readAsList(new File(strings[7]));
                        // Lines run in file order, and the results of startService and stopService
                        // are not checked, so one failing service does not stop the rest.
                        for (int i = 0; i < list.size(); i++) {
                            final String[] parts = StringHelper.split((String)list.get(i), '=');
                            if (parts.length == 2) {
                                if (parts[1].equals(strings[4])) {
                                    startService(parts[0]);
                                }
                                else {
                                    stopService(parts[0]);
                                }
                            }
                        }
                    }
                    catch (final Throwable e) {
                        LOG.error(strings[6], e);
                    }
                    finally {
                        chooser.btnKvsSetup.setEnabled(true);
                        chooser.btnApplyRfmPck.setEnabled(true);
                    }
                }
                else {
                    LOG.warn(strings[5]);
                }
            }

            /**
             * Returns true at once when the service is already online. Otherwise, once
             * Loader.start succeeds, it sends a KvsSoftBumpCommand up to 20 times, sleeping 1000
             * ms after each failed try, so a service that never answers costs about 20 seconds
             * plus command time. Returns false when start fails, all 20 tries fail, or anything
             * throws.
             */
            private boolean startService(final String alias) {
                LOG.debug(strings[10] + alias + strings[2]);
                if (BusinessObjectHelper.isServiceOnLine(alias)) {
                    LOG.debug(strings[8] + alias + strings[14]);
                    return true;
                }
                try {
                    if (Loader.getInstance().start(alias)) {
                        for (int i = 0; i < 20; i++) {
                            LOG.debug(strings[9] + i + strings[16] + alias + strings[13]);
                            if (new KvsSoftBumpCommand(BusinessObjectHelper.getRegister().getPosId(), alias,
                                    strings[15]).process()) {
                                return true;
                            }
                            ThreadHandler.sleep(RfmPackageChooser.class, 1000L);
                        }
                        return false;
                    }
                    return false;
                }
                catch (final Throwable e) {
                    LOG.error(strings[12] + alias + strings[0], e);
                    return false;
                }
            }

            /**
             * A service that is already offline counts as success. After a stop, true is returned
             * only when the service went offline and the TurnOnOffMFYSide command for its resource
             * succeeds. When findResourceForService returns null, indexing resInfo throws inside
             * the try, so the catch logs it and false is returned.
             */
            private boolean stopService(final String alias) {
                LOG.debug(strings[3] + alias + strings[2]);
                if (BusinessObjectHelper.isServiceOnLine(alias)) {
                    Loader.getInstance().stop(alias);
                    if (!BusinessObjectHelper.isServiceOnLine(alias)) {
                        try {
                            final String[] resInfo = chooser.findResourceForService(alias);
                            final TurnOnOffMFYSide cmd = new TurnOnOffMFYSide(resInfo[0], alias);
                            if (cmd.process()) {
                                return true;
                            }
                        }
                        catch (final Throwable e) {
                            LOG.error(strings[1] + alias + strings[0], e);
                        }
                    }
                    return false;
                }
                return true;
            }

            /**
             * Returns the characters of s; a one-character input is also XORed with the mask
             * decode uses for index 4, before decode applies its index-0 mask.
             */
            private static char[] charsOf(final String s) {
                final char[] charArr = s.toCharArray();
                if (charArr.length == 1) {
                    charArr[0] = (char)(charArr[0] ^ 0x1C);
                }
                return charArr;
            }

            /**
             * XORs each character in place with one of five masks chosen by its index modulo 5,
             * then interns the result so equal texts share one instance.
             */
            private static String decode(final char[] charArr) {
                for (int i = 0, a = charArr.length; i < a; i++) {
                    switch (i % 5) {
                        case 0:
                            charArr[i] = (char)(charArr[i] ^ 0x74);
                            break;
                        case 1:
                            charArr[i] = (char)(charArr[i] ^ 0x43);
                            break;
                        case 2:
                            charArr[i] = (char)(charArr[i] ^ 0x3D);
                            break;
                        case 3:
                            charArr[i] = (char)(charArr[i] ^ 0x28);
                            break;
                        default:
                            charArr[i] = (char)(charArr[i] ^ 0x1C);
                            break;
                    }
                }
                return (new String(charArr)).intern(); //$NON-NLS-1$
            }
        }

        // --------------------------PUBLIC METHODS-----------------------------------------------------------------------

        /**
         * Releases this instance of Application form on which a dialog is shown to configure date for POS database
         */
        public void close() {
            frame.dispose();
        }

        /**
         * Walks the resources of group strings[104], sending a RequestCommand for each. For a
         * resource that answers and has parameter strings[107], the '|'-separated entries of
         * strings[106] are mapped through ServiceKey to service names; the first name equal to
         * alias yields {resource id, first '|' token of parameter strings[105]}. An exception on
         * one resource is swallowed and the next one is tried. Returns null when no resource
         * matches.
         */
        private String[] findResourceForService(final String alias) {
            final List resources = ResourceLocator.getInstance().getResourcesByGroup(strings[104]);
            final String posId = SystemHelper.getRegister().getPosId();
            RequestCommand cmd;
            for (int i = 0; i < resources.size(); i++) {
                try {
                    final String resId = (String)resources.get(i);
                    cmd = new RequestCommand(posId, resId);
                    if (cmd.process()) {
                        if (cmd.getParameter(strings[107], null) != null) {
                            final String slot2Cfg = cmd.getParameter(strings[106], null);
                            if (slot2Cfg != null) {
                                final String[] inst = StringHelper.split(slot2Cfg, '|');
                                for (int j = 0; j < inst.length; j++) {
                                    final String svcName = ServiceKey.getRef(strings[108]).getService(inst[j]);
                                    final String product = cmd.getParameter(strings[105], strings[0]);
                                    final String[] tokens = StringHelper.splitOnChar(product, '|');
                                    if (svcName.equals(alias)) {
                                        return new String[] {
                                                resId, tokens[0]
                                        };
                                    }
                                }
                            }
                        }
                    }
                }
                catch (final Throwable e) {
                }
            }
            return null;
        }

        /**
         * Polls Loader.hasLoadedAllServices once per second with no upper limit, then starts one
         * TurnOnOffKvsThread, so the saved on/off setup is applied only after the whole loader is
         * up.
         */
        static class KvsSetupLoader extends Thread {
            private static String[] strings = new String[2];

            static {
                strings[0] = decode(charsOf(""));
                strings[1] = decode(charsOf(""));
            }

            private final UIPackageChooser chooser;

            KvsSetupLoader(final UIPackageChooser owner) {
                chooser = owner;
            }

            @Override
            public void run() {
                while (!Loader.hasLoadedAllServices()) {
                    LOG.debug(strings[1]);
                    ThreadHandler.sleep(RfmPackageChooser.class, 1000L);
                }
                chooser.kvsThread = new TurnOnOffKvsThread(chooser);
                chooser.kvsThread.start();
            }

            /**
             * Same scheme as the other charsOf methods, with this class's own mask.
             */
            private static char[] charsOf(final String s) {
                final char[] charArr = s.toCharArray();
                if (charArr.length == 1) {
                    charArr[0] = (char)(charArr[0] ^ 0x38);
                }
                return charArr;
            }

            /**
             * Same five-mask XOR as the other decode methods, with this class's own masks, so this
             * class's table can only be decoded here.
             */
            private static String decode(final char[] charArr) {
                for (int i = 0, a = charArr.length; i < a; i++) {
                    switch (i % 5) {
                        case 0:
                            charArr[i] = (char)(charArr[i] ^ 0x3F);
                            break;
                        case 1:
                            charArr[i] = (char)(charArr[i] ^ 0x18);
                            break;
                        case 2:
                            charArr[i] = (char)(charArr[i] ^ 0x4E);
                            break;
                        case 3:
                            charArr[i] = (char)(charArr[i] ^ 0x3C);
                            break;
                        default:
                            charArr[i] = (char)(charArr[i] ^ 0x38);
                            break;
                    }
                }
                return (new String(charArr)).intern(); //$NON-NLS-1$
            }
        }

        // ---------------------- INIT AND VISUAL SETUP------------------------------------------------------------------

        /*
         * Helper that compose a panel with one component on left and another on right side.
         */
        private JPanel labeledRow(final String labelText, final Component comp) {
            final GridLayout rows = new GridLayout(1, 2, 5, 10);
            final JPanel result = new JPanel(rows);
            result.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            final JLabel label = new JLabel(labelText);
            label.setFont(fontPlain);
            comp.setFont(fontPlain);
            result.add(label, strings[75]);
            result.add(comp, strings[74]);
            return result;
        }

        /**
         * Looks the key up in the application's message resources, so button and border texts
         * follow the configured locale.
         */
        private String msg(final String key) {
            return I18nMessage.getInstance().getResourceMessage(key);
        }

        /**
         * Stacks the three labelled store rows over the two action buttons. Init calls this after
         * the scan, so the listener on cbLegacyId is not yet registered while the scan adds items;
         * that is why rescan and restoreLastApplied call refreshStore themselves.
         */
        private JPanel buildPanel() {
            final JPanel panelAll = new JPanel(new BorderLayout(5, 5));

            final JPanel pDetails = new JPanel(new GridLayout(3, 1, 1, 10));
            final String pDetailsTitle = msg(strings[109]);
            pDetails.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(Color.BLACK, 1), pDetailsTitle, TitledBorder.LEFT,
                    TitledBorder.DEFAULT_POSITION, fontBold));
            pDetails.add(labeledRow(msg(strings[112]), cbLegacyId));
            pDetails.add(labeledRow(msg(strings[111]), lblStoreName));
            pDetails.add(labeledRow(msg(strings[114]), cbEffectiveDates));
            // From now on every selection change in the store combo reloads the store name and its
            // effective dates.
            cbLegacyId.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    refreshStore();
                }
            });
            panelAll.add(pDetails, strings[113]);

            final JPanel pButtons = new JPanel(new GridLayout(1, 2, 10, 10));
            btnKvsSetup.setFont(fontBold);
            btnApplyRfmPck.setFont(fontBold);
            pButtons.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
            pButtons.add(btnKvsSetup);
            pButtons.add(btnApplyRfmPck);
            btnKvsSetup.addActionListener(new ActionKvsSetup());
            btnApplyRfmPck.addActionListener(new ActionApplyRfmPck());
            panelAll.add(pButtons, strings[110]);

            // With null layout the panel needs explicit bounds: for height 180 it starts at y 22
            // and is 158 pixels high, the full frame width.
            panelAll.setBounds(0, TITLE_HEIGHT, width, height - TITLE_HEIGHT);
            return panelAll;
        }

        /**
         * Bounds span the full width and TITLE_HEIGHT, matching the gap buildPanel leaves.
         */
        private void setupTitle(final String title) {
            titleLabel.setFont(fontBold);
            titleLabel.setOpaque(true);
            titleLabel.setBackground(Color.BLACK);
            titleLabel.setForeground(Color.ORANGE);
            titleLabel.setText(title);
            titleLabel.setBounds(0, 0, width, TITLE_HEIGHT);
        }

        /**
         * Undecorated and with a null layout, so position and size come only from the parameters
         * read in init.
         */
        private void setupFrame(final String title) {
            frame.setTitle(title);
            frame.setBackground(Color.GRAY);
            frame.setUndecorated(true);
            frame.getContentPane().setLayout(null);
            frame.setBounds(new Rectangle(posX, posY, width, height));
        }

        //------------------MOUSE DRAG FORM HANDLING STUFF--------------

        private static final class MouseDragHandler extends MouseAdapter implements MouseMotionListener {
            private int lastX;
            private int lastY;
            private final UIPackageChooser chooser;

            private MouseDragHandler(final UIPackageChooser owner) {
                chooser = owner;
                lastX = 0;
                lastY = 0;
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                lastX = e.getX();
                lastY = e.getY();
            }

            @Override
            public void mouseDragged(final MouseEvent me) {
                // Event coordinates are relative to the label, which moves with the frame, so each
                // delta is measured against the original grab point: press at (40,10), drag
                // reported at (45,12), frame moves 5 right and 2 down.
                final int x = chooser.frame.getX() + (me.getX() - lastX);
                final int y = chooser.frame.getY() + (me.getY() - lastY);
                chooser.frame.setLocation(x, y);
            }

            /**
             * Only drags move the window; plain pointer motion is ignored.
             */
            @Override
            public void mouseMoved(final MouseEvent me) {
            }
        }

        // ---------------------------WINDOW INTERACTION METHODS-----------------------------------------------------------

        /**
         * Asks the user a yes/no question in application context
         * @param msg question to show
         */
        public boolean showYesNo(final String msg) {
            final int answer = JOptionPane.showConfirmDialog(SimulatorHelper.getInstance().getStaticMode().getParentFrame(),
                    msg, msg(strings[57]), JOptionPane.YES_NO_OPTION);
            return answer == JOptionPane.YES_OPTION;
        }

        /**
         * Modal like showYesNo and uses the same title key strings[57].
         */
        public void showWarn(final String msg) {
            JOptionPane.showMessageDialog(SimulatorHelper.getInstance().getStaticMode().getParentFrame(), msg,
                    msg(strings[57]), JOptionPane.WARNING_MESSAGE);
        }

        /**
         * Used for scan failures, saveLastApplied failures and failed package applies.
         */
        public void showError(final String msg) {
            JOptionPane.showMessageDialog(SimulatorHelper.getInstance().getStaticMode().getParentFrame(), msg,
                    msg(strings[57]), JOptionPane.ERROR_MESSAGE);
        }

        /**
         * Lists only directories and starts in the absolute form of path; returns the chosen path,
         * or null when the dialog is cancelled or closed.
         */
        public String showPathChooser(final String title, final String path) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(title);
            chooser.setCurrentDirectory(new File(path).getAbsoluteFile());
            chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                public boolean accept(final File f) {
                    return f.isDirectory();
                }

                public String getDescription() {
                    return ""; //$NON-NLS-1$
                }
            });
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            final int returnVal = chooser.showOpenDialog(SimulatorHelper.getInstance().getStaticMode().getParentFrame());
            return returnVal == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
        }

        // --------------------------PRIVATE METHODS-----------------------------------------------------------------------

        private boolean containsString(final List list, final String item) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(item)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A name passes when it ends with strings[26] or strings[23], starts with strings[25] or
         * strings[21] (followed by the selected store's storeId or rfmId respectively when
         * compareStores is set and a store is selected), has at least four tokens, a numeric third
         * token of 8 characters, a fourth token of at least 15 characters, and a third token
         * formatDate accepts. Each failure is logged and returns false.
         */
        private boolean isValidPackageName(final String value, final boolean compareStores) {
            final Store store = selectedStore();
            final String storeId = store != null && compareStores ? store.storeId : null;
            final String rfmId = store != null && compareStores ? store.rfmId : null;
            if (!(value.endsWith(strings[26]) || value.endsWith(strings[23]))
                    || !(value.startsWith(strings[25] + (storeId == null ? "" : storeId))
                    || value.startsWith(strings[21] + (rfmId == null ? "" : rfmId)))) { //$NON-NLS-1$ //$NON-NLS-2$
                LOG.error(strings[22]);
                return false;
            }

            final StringTokenizer tokens = new StringTokenizer(value, ""); //$NON-NLS-1$
            if (tokens.countTokens() < 4 || parseTimestamp(value) == -1) {
                LOG.error(strings[28] + value + strings[29]);
                return false;
            }
            // The first two tokens are skipped; the third is the date part parseTimestamp also
            // reads, and the fourth is the part whose first 14 characters parseTimestampPrefix
            // reads.
            tokens.nextElement();
            tokens.nextElement();
            final String datePart = (String)tokens.nextElement();
            final String timePart = (String)tokens.nextElement();
            if (!(datePart.length() == 8 && timePart.length() >= 15)) {
                LOG.error(strings[27] + value + strings[29]);
                return false;
            }

            // Only the exception matters here; formatDate's result is discarded.
            try {
                formatDate(Long.parseLong(datePart));
            }
            catch (final Throwable e) {
                LOG.error(strings[30] + value + strings[24]); //$NON-NLS-1$
                return false;
            }
            return true;
        }

        /**
         * Creates the work directory before rescan, because processZip and cleanUnused both work
         * inside it.
         */
        private void reloadTemplates() {
            LOG.debug(strings[73] + workDir + strings[72]);
            FileHelper.makeDirs(workDir);
            rescan();
        }

        /**
         * Clears the three collections, then scans the root directory before its PMS subdirectory,
         * so when a legacy id appears in both, the Store read from the root is the one registered.
         */
        private void rescan() {
            storesByLegacyId.clear();
            parentToChild.clear();
            processedNames.clear();

            scanDir(rootDir);
            scanDir(new File(rootDir.getAbsolutePath() + PMS_PATH_NAME));

            // Try to restore last applied package; otherwise refresh the currently selected store.
            if (!restoreLastApplied()) {
                refreshStore();
            }

            // Remove everything from the work dir that was not produced by this scan.
            cleanUnused();
        }

        /**
         * Stores the selected legacy id and effective date in lastAppliedPath; readLastApplied
         * later splits that file on '|' into those two values.
         */
        private void saveLastApplied() {
            try {
                final String dt = (String)cbEffectiveDates.getSelectedItem();
                final String loc = (String)cbLegacyId.getSelectedItem();
                FileHelper.write(loc + "" + dt, lastAppliedPath());
            }
            catch (final Throwable e) {
                showError(e.getMessage());
            }
        }

        /**
         * One fixed file under the database path, written by saveLastApplied and read by
         * readLastApplied.
         */
        private String lastAppliedPath() {
            return Loader.getInstance().getDatabasePath() + LAST_APPLIED_PCK;
        }

        /**
         * Returns null when the file is missing or cannot be read, which makes restoreLastApplied
         * fall back to the current selection.
         */
        private String[] readLastApplied() {
            final String lastAppliedStoreDatePath = lastAppliedPath();
            if (FileHelper.exists(lastAppliedStoreDatePath)) {
                try {
                    final String toks = FileHelper.read(lastAppliedStoreDatePath);
                    return StringHelper.split(toks, '|');
                }
                catch (final Throwable e) {
                    LOG.error(strings[100] + lastAppliedStoreDatePath
                            + strings[101], e);
                }

            }
            return null;
        }

        /**
         * Selects the first item equal to text; on cbLegacyId, once buildPanel has registered its
         * listener, this selection also triggers refreshStore.
         */
        private boolean selectItem(final JComboBox combo, final String text) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                final String item = (String)combo.getItemAt(i);
                if (item.equals(text)) {
                    combo.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true only when a saved legacy id is found in the store combo. A file whose split
         * gives fewer than two parts throws on keys[1]; the catch then selects the first item of
         * each combo and returns false, so rescan still calls refreshStore.
         */
        private boolean restoreLastApplied() {
            try {
                final String[] keys = readLastApplied();
                if (keys == null) { return false; }

                final String lastAppliedLegacy = keys[0];
                final String lastAppliedDate = keys[1];

                // Fist check if the last applied legacy is found and select it into store combo
                // If not found just return false so that the first package in combo will be selected.
                final boolean selected = selectItem(cbLegacyId, lastAppliedLegacy);
                if (!selected) { return false; }

                // After store selected then refresh store info
                refreshStore();

                // Finally select the date that was applied last time
                selectItem(cbEffectiveDates, lastAppliedDate);

                return true;
            }
            catch (final Throwable t) {
                if (cbLegacyId.getItemCount() > 0) {
                    cbLegacyId.setSelectedIndex(0);
                }
                if (cbEffectiveDates.getItemCount() > 0) {
                    cbEffectiveDates.setSelectedIndex(0);
                }
                return false;
            }
        }

        /**
         * Each processedNames entry can protect at most one work-dir entry, because it is removed
         * at its first match; names are compared upper-cased. Everything else in the work dir goes
         * to FileHelper.deletePath, and a failed delete is logged without stopping the loop.
         */
        private void cleanUnused() {
            LOG.debug(strings[92]);
            final File workDirFile = new File(workDir);
            final File[] files = workDirFile.listFiles();
            // Process all files into work dir looking for these that was not found as stores or other kind of packages.
            for (int i = 0; i < files.length; i++) {
                boolean found = false;
                // take only the first match among processed names and remove it from there
                for (int j = 0; j < processedNames.size(); j++) {
                    final String shortName = files[i].getName().toUpperCase();
                    if (shortName.equals(processedNames.get(j))) {
                        found = true;
                        processedNames.remove(j);
                        break;
                    }
                }
                if (!found) { // Delete it
                    final String rmvPath = files[i].getAbsolutePath();
                    try {
                        LOG.info(strings[91] + rmvPath + strings[33]);
                        FileHelper.deletePath(rmvPath);
                    }
                    catch (final Throwable e) {
                        LOG.error(strings[93] + rmvPath + strings[37], e);
                    }
                }
            }
        }

        /**
         * Scans a package directory and registers in the store combo the stores of all entries with a valid package
         * name.
         */
        private void scanDir(final File dir) {
            final File[] zFiles = dir.listFiles();
            int i = 0;
            while (zFiles != null && i < zFiles.length) {
                final String entryName = zFiles[i].getName().toUpperCase();
                LOG.debug(strings[97] + i + strings[95] + entryName + strings[33]);
                if (isValidPackageName(entryName, false)) {
                    if (entryName.endsWith(strings[26])) {
                        Store store = null;
                        if (entryName.startsWith(strings[21])) {
                            store = processZip(zFiles[i]);
                        }
                        else if (entryName.startsWith(strings[25])) {
                            store = processPackage(zFiles[i]);
                        }

                        // The index must also be advanced on this path; without it the while loop
                        // would retry the same entry forever.
                        if (store == null) {
                            LOG.error(strings[94] + entryName);
                            i++;
                            continue;
                        }
                        final String legacy = ReportFormatter.setZerosOnLeft(store.legacyId, 6);
                        // Register each legacy id only once.
                        if (!storesByLegacyId.containsKey(legacy)) {
                            LOG.debug(strings[96] + store);
                            storesByLegacyId.put(legacy, store);
                            cbLegacyId.addItem(legacy);
                        }

                    }
                }
                i++;
            }
        }

        /**
         * Unpacks the ZIP's template and strings[7] entries into its own work-dir folder, skipping
         * those already present, so a changed ZIP with the same name keeps the earlier extracted
         * copies. The simulator DB is rebuilt when something was extracted or the DB file is
         * missing, and the store is then read from the folder. Returns null for a missing file or
         * a failed DB build.
         */
        private Store processZip(final File file) {
            if (file != null && file.exists()) {
                LOG.debug(strings[2] + file.getAbsoluteFile().toString());
                final String destPath = workDir + file.getName() + "";
                final Compression zip = new Compression(file);
                final String[] names = zip.getFiles();
                boolean initDb = false;
                LOG.debug(strings[11] + destPath);
                FileHelper.makeDirs(destPath);
                // A failed entry is logged and the rest are still extracted.
                for (int i = 0; i < names.length; i++) {
                    try {
                        if ((isTemplateName(names[i]) || names[i].endsWith(strings[7]))
                                && !FileHelper.exists(destPath + names[i])) {
                            LOG.debug(strings[1] + names[i] + strings[4] + destPath
                                    + strings[9]);
                            zip.unzip(names[i], destPath);
                            initDb = true;
                        }
                    }
                    catch (final Throwable e) {
                        LOG.error(strings[13] + names[i] + strings[6] + file.getName()
                                + strings[12], e);
                    }
                }
                zip.close();
                // Recorded here, after the ZIP is closed, so cleanUnused keeps this ZIP's folder;
                // a null Store returned later does not undo this.
                processedNames.add(file.getName().toUpperCase());

                if (initDb || !FileHelper.exists(destPath + POS_DB_SIMULATOR)) {
                    LOG.debug(strings[3]);
                    try {
                        String content = null;
                        // With a strings[56] file present, the DB is built from tplText1 by
                        // transformByPosdbs; otherwise tplText2 is used with transform.
                        if (hasTransformSource(destPath)) {
                            content = SimulatorDbCreator.getInstace().transformByPosdbs(tplText1, destPath);
                        }
                        else {
                            LOG.info(strings[5] + file.getName() + strings[10]);
                            content = SimulatorDbCreator.getInstace().transform(tplText2, destPath);
                        }
                        // A null transform result leaves any existing DB file as it is, and the
                        // store is still read.
                        if (content != null) {
                            final String dbpath = destPath + "" + POS_DB_SIMULATOR;
                            FileHelper.write(content, dbpath);
                        }
                    }
                    catch (final Throwable e) {
                        // something went wrong while creating the DB
                        LOG.error(strings[8], e);
                        return null;
                    }
                }
                return readStore(destPath);
            }
            return null;
        }

        /*
         * Tells whether the unpacked ZIP directory holds a file that the posdbs based transform works on.
         */
        private boolean hasTransformSource(final String zipRoot) {
            final File[] children = new File(zipRoot).listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].getName().endsWith(strings[56])) { return true; }
            }
            return false;
        }

        /**
         * Helper class that stores detailed information about POS package. Current collected fields are: - legacy id -
         * Store ID - RFM ID - Store Name
         */
        private class Store {
            private final String legacyId;
            private final String storeId;
            private final String rfmId;
            private final String name;
            private static String[] strings = new String[5];

            static {
                strings[0] = decode(charsOf(""));
                strings[1] = decode(charsOf(""));
                strings[2] = decode(charsOf(""));
                strings[3] = decode(charsOf(""));
                strings[4] = decode(charsOf(""));
            }

            public Store(final String legId, final String storeId, final String rfmId, final String desc) {
                legacyId = legId;
                this.storeId = storeId;
                this.rfmId = rfmId;
                name = desc;
            }

            @Override
            public int hashCode() {
                return legacyId.hashCode();
            }

            @Override
            public boolean equals(final Object obj) {
                if (obj instanceof Store) {
                    return ((Store)obj).legacyId.equals(legacyId);
                }
                return false;
            }

            @Override
            public String toString() {
                // Used only in log messages; the texts around the fields come from this class's
                // own table.
                return strings[1] + legacyId + strings[0] + storeId + strings[2] + rfmId + strings[3] + name
                        + strings[4];
            }

            /**
             * Same scheme as the other charsOf methods, with this class's own mask.
             */
            private static char[] charsOf(final String s) {
                final char[] charArr = s.toCharArray();
                if (charArr.length == 1) {
                    charArr[0] = (char)(charArr[0] ^ 0x68);
                }
                return charArr;
            }

            /**
             * Same five-mask XOR with this class's own masks, so Store's table decodes only here.
             */
            private static String decode(final char[] charArr) {
                for (int i = 0, a = charArr.length; i < a; i++) {
                    switch (i % 5) {
                        case 0:
                            charArr[i] = (char)(charArr[i] ^ 0x21);
                            break;
                        case 1:
                            charArr[i] = (char)(charArr[i] ^ 0x0C);
                            break;
                        case 2:
                            charArr[i] = (char)(charArr[i] ^ 0x29);
                            break;
                        case 3:
                            charArr[i] = (char)(charArr[i] ^ 0x56);
                            break;
                        default:
                            charArr[i] = (char)(charArr[i] ^ 0x68);
                            break;
                    }
                }
                return (new String(charArr)).intern(); //$NON-NLS-1$
            }
        }

        /**
         * Provide access to a RFM package directory to get main data about that package.
         */
        private Store readStore(final String fromPath) {
            if (fromPath != null) {
                final String dscPath = fromPath + "" + strings[40];
                if (FileHelper.exists(dscPath)) {
                    try {
                        final String text = FileHelper.read(dscPath);
                        final String legId = extractTag(strings[36], text);
                        final String storeId = extractTag(strings[38], text);
                        final String name = extractTag(strings[39], text);
                        final String rfmId = extractTag(strings[41], text);
                        return new Store(legId, storeId, rfmId, name);
                    }
                    catch (final Throwable e) {
                        LOG.error(strings[42] + dscPath + strings[37], e);
                    }
                }
            }
            return null;
        }

        /**
         * Processes a package file: unpacks its child ZIP entries into the work dir and reads the store info from
         * them.
         */
        private Store processPackage(final File file) {
            final String rfmPckName = file.getAbsoluteFile().toString();
            final Compression zip = new Compression(rfmPckName);
            final String[] list = zip.getFiles();
            boolean processed = false;
            Store store = null;
            String unzipedPath = null;
            LOG.debug(strings[69] + rfmPckName
                    + strings[67] + list.length + strings[53]);
            for (int i = 0; i < list.length; i++) {
                final String fileName = list[i];
                if (fileName.toUpperCase().endsWith(strings[70])) {
                    processed = true;
                    if (store != null) {
                        break;
                    }
                }
                else if (fileName.toUpperCase().startsWith(strings[21])) {
                    final String zipName = fileName;
                    unzipedPath = workDir + zipName + "";
                    LOG.debug(strings[68] + file.getName()
                            + strings[71] + zipName + "");
                    // Keyed by the package's own file name, exactly as resolveDbPath looks it up
                    // with foundFile.getName().
                    parentToChild.put(file.getName(), zipName);
                    FileHelper.makeDirs(unzipedPath);
                    zip.unzip(zipName, unzipedPath);
                    final File childZip = new File(unzipedPath + zipName);
                    store = processZip(childZip);
                    childZip.delete();
                    if (processed) {
                        break;
                    }
                }
            }

            // The package file is copied only when both the marker and a store were found.
            if (processed && store != null) {
                copyPosdb(file, unzipedPath);
            }
            return store;
        }

        /*
         * Copies the package file into the given directory under the name of the configured custom DB file.
         */
        private void copyPosdb(final File zipFile, final String destPath) {
            try {
                final File srcFile = customDbFile();
                if (srcFile != null) {
                    final String destCustomDbPath = destPath + srcFile.getName();
                    FileHelper.copy(zipFile.getAbsoluteFile().toString(), destCustomDbPath);
                }
            }
            catch (final Throwable t) {
                LOG.error(strings[116], t); // Just report
            }
        }

        /**
         * Utility method to collect dates from templated names from a RFM package
         */
        private long collectDates(final long minLimit, final List destCollect, final File fromDir) {
            long result = 9999999999L; // in case no date will be found then above this limit
            final File[] zFiles = fromDir.listFiles();
            // Dereferenced in the log line, so callers must have a selected store; refreshStore
            // calls this chain only after its null check.
            final Store store = selectedStore();
            LOG.debug(strings[32] + (store.storeId) + strings[34]
                    + (store.rfmId) + strings[35] + fromDir);
            int i = 0;
            while (zFiles != null && i < zFiles.length) {
                final String entryName = zFiles[i].getName().toUpperCase();
                if (!isValidPackageName(entryName, true)) {
                    i++;
                    continue;
                }

                System.out.println(strings[31] + entryName + strings[33]);
                final long curTime = parseTimestamp(entryName);
                final String date = formatDate(curTime);
                if (minLimit == 0 || curTime >= minLimit) {
                    if (!containsString(destCollect, date)) {
                        if (curTime < result) {
                            result = curTime;
                        }
                        destCollect.add(date);
                    }
                }
                i++;
            }
            return result;
        }

        /*
         * Formats a package timestamp as a display date.
         */
        private String formatDate(final long value) {
            final String timestamp = Long.toString(value);
            return DateWrapper.formatDate(strings[55], DateWrapper.createDate(timestamp));
        }

        /**
         * Reads the third token as a number; too few tokens or non-digits give -1 after a log
         * line.
         */
        private long parseTimestamp(final String name) {
            try {
                final StringTokenizer tokens = new StringTokenizer(name, ""); //$NON-NLS-1$
                tokens.nextElement();
                tokens.nextElement();
                return Long.parseLong((String)tokens.nextElement());
            }
            catch (final Throwable e) {
                LOG.error(strings[99] + name + strings[98]);
                return -1;
            }
        }

        /**
         * Parses the first 14 characters of the fourth token. There is no catch; callers pass only
         * names accepted by isValidPackageName, which ensures the token has at least 15
         * characters, but non-digit characters still make parseLong throw.
         */
        private long parseTimestampPrefix(final String name) {
            final StringTokenizer tokens = new StringTokenizer(name, ""); //$NON-NLS-1$
            tokens.nextElement();
            tokens.nextElement();
            tokens.nextElement();
            final String dtPart = (String)tokens.nextElement();
            return Long.parseLong(dtPart.substring(0, 14));
        }

        /**
         * PosDB's parameter wins and StoreDB's configuration is the fallback; null when neither
         * has it, which copyPosdb reads as nothing to copy.
         */
        private File customDbFile() {
            String customDbPath = PosDB.getInstance().getParameter(strings[66], strings[65], null);
            if (customDbPath == null) {
                customDbPath = StoreDB.getInstance().getConfiguration().getParameter(strings[66], strings[65], null);
            }
            if (customDbPath == null) { return null; }
            final String srcDBPath = Loader.getInstance().getDatabasePath() + "" + customDbPath;
            return new File(srcDBPath);
        }

        /**
         * Exact, case-sensitive match on five names; the descriptor strings[40] is among them, so
         * processZip extracts the file readStore needs.
         */
        private boolean isTemplateName(final String name) {
            return strings[40].equals(name) || strings[80].equals(name) || strings[81].equals(name) || strings[78].equals(name) || strings[79].equals(name);
        }

        /**
         * Among the valid names for the selected store with a timestamp at or below limit, keeps
         * replacing the current pick when the candidate has a larger 14-character prefix or an
         * equal or larger timestamp. With a pick of timestamp 100 and prefix 5, a candidate with
         * timestamp 90 and prefix 7 replaces it, and so does one with timestamp 100 and prefix 3.
         * File.listFiles gives no fixed order, so on ties the entry listed last wins.
         */
        private File findFileAtOrBefore(final long limit, final File fromDir) {
            LOG.debug(strings[54] + fromDir + strings[51] + limit + strings[53]);
            final File[] zFiles = fromDir.listFiles();
            File result = null;
            int i = 0;
            while (zFiles != null && i < zFiles.length) {
                final String entryName = zFiles[i].getName().toUpperCase();
                if (!isValidPackageName(entryName, true)) {
                    i++;
                    continue;
                }
                final long curLong = parseTimestamp(entryName);
                final long curPrefixLong = parseTimestampPrefix(entryName);
                if (curLong <= limit) {
                    boolean choose = false;
                    if (result == null) {
                        choose = true;
                    }
                    else if (curPrefixLong > parseTimestampPrefix(result.getName())
                            || curLong >= parseTimestamp(result.getName())) {
                        choose = true;
                    }
                    if (choose) {
                        result = zFiles[i];
                        LOG.debug(strings[52] + entryName
                                + strings[50] + limit);
                    }
                }
                i++;
            }
            return result;
        }

        /**
         * Combo items come from formatDate, so this must turn that display form back into a number
         * comparable with parseTimestamp values; a NumberFormatException reaches the caller.
         */
        private long parseEffective(final String effective) {
            String timeStamp = effective.replaceAll("", ""); //$NON-NLS-1$ //$NON-NLS-2$
            return Long.parseLong(timeStamp);
        }

        /**
         * 0 means no date is selected, and resolveDbPath then returns null.
         */
        private long selectedEffectiveDate() {
            final String dateSel = (String)cbEffectiveDates.getSelectedItem();
            if (dateSel != null) { return parseEffective(dateSel); }
            return 0;
        }

        /**
         * Searches only the root directory, not the PMS subdirectory. A pick with package prefix
         * strings[25] resolves to the folder of the child ZIP unpacked from it; any other pick
         * resolves to its own folder in the work dir.
         */
        private String resolveDbPath() {
            final long timestamp = selectedEffectiveDate();
            if (timestamp > 0) {
                final File foundFile = findFileAtOrBefore(timestamp, rootDir);
                if (foundFile != null) {
                    LOG.debug(strings[103] + foundFile.getName());
                    if (foundFile.getName().toUpperCase().startsWith(strings[25])) { // use the path of the child ZIP unpacked from this package
                        final String zipChild = (String)parentToChild.get(foundFile.getName());
                        LOG.debug(strings[102] + zipChild);
                        return new File(workDir + zipChild).getAbsolutePath();
                    }
                    // for other files that are directly in root
                    return new File(workDir + foundFile.getName()).getAbsolutePath();
                }
            }
            return null;
        }

        /**
         * The work-dir pass has no lower limit, and its smallest timestamp becomes the lower limit
         * for the PMS pass. When the work dir adds nothing, that limit is 9999999999, so only PMS
         * timestamps at or above it are added. The dates are then sorted as strings and replace
         * the combo's items.
         */
        private void loadEffectiveDates(final String store, final String rfm) {
            final List list = new ArrayList();
            long maxFound = collectDates(0, list, new File(workDir));
            maxFound = collectDates(maxFound, list, new File(rootDir.getAbsolutePath() + PMS_PATH_NAME));
            Collections.sort(list);
            cbEffectiveDates.removeAllItems();
            int i = 0;
            while (i < list.size()) {
                cbEffectiveDates.addItem(list.get(i));
                i++;
            }
        }

        /**
         * Null when nothing is selected or the selected item has no entry in storesByLegacyId.
         */
        private Store selectedStore() {
            final int index = cbLegacyId.getSelectedIndex();
            if (index >= 0) {
                final String key = (String)cbLegacyId.getItemAt(index);
                if (storesByLegacyId.containsKey(key)) { return (Store)storesByLegacyId.get(key); }
            }
            return null;
        }

        /**
         * Does nothing without a selected store, so the name label and date combo keep their
         * previous contents.
         */
        final void refreshStore() {
            final Store store = selectedStore();
            if (store != null) {
                lblStoreName.setText(store.name);
                loadEffectiveDates(store.storeId, store.rfmId);
            }
        }

        /**
         * Returns the text after the first occurrence of tag up to the next '<' or the end: tag
         * "<A>" in "<A>xyz</A>" gives "xyz". A missing tag gives strings[0].
         */
        private String extractTag(final String tag, final String content) {
            final int index = content.indexOf(tag);
            if (index > -1) {
                final StringBuffer result = new StringBuffer();
                try {
                    for (int i = index + tag.length(); i < content.length(); i++) {
                        final char c = content.charAt(i);
                        if (c == '<') { return result.toString(); }
                        result.append(c);
                    }
                }
                catch (final Throwable t) {
                    LOG.error(t);
                    return result.toString();
                }
            }
            return strings[0];
        }

        /**
         * The same directory rescan and loadEffectiveDates build inline; the apply action looks
         * for the new custom DB here.
         */
        private File pmsDir() {
            return new File(rootDir.getAbsolutePath() + PMS_PATH_NAME);
        }

        /**
         * Opens a modal dialog with a checkbox for each auto-started service of type strings[5],
         * ticked when that service is online. OK writes the ticks to a file and starts a new
         * TurnOnOffKvsThread; Cancel only closes. For a saved choice to take effect, strings[0]
         * here must name the same file TurnOnOffKvsThread reads as its strings[7].
         */
        class ActionKvsSetup implements ActionListener {
            /**
             * Replaced on every button press by showDialog and disposed by OK or Cancel.
             */
            JDialog dialog = null;
            private JPanel servicePanel = null;
            private static String[] strings = new String[15];

            static {
                strings[0] = decode(charsOf(""));
                strings[1] = decode(charsOf(""));
                strings[2] = decode(charsOf(""));
                strings[3] = decode(charsOf(""));
                strings[4] = decode(charsOf(""));
                strings[5] = decode(charsOf(""));
                strings[6] = decode(charsOf(""));
                strings[7] = decode(charsOf(""));
                strings[8] = decode(charsOf(""));
                strings[9] = decode(charsOf(""));
                strings[10] = decode(charsOf(""));
                strings[11] = decode(charsOf(""));
                strings[12] = decode(charsOf(""));
                strings[13] = decode(charsOf(""));
                strings[14] = decode(charsOf(""));
            }

            ActionKvsSetup() {
            }

            @Override
            public void actionPerformed(final ActionEvent ev) {
                // Without matching services, only an info line is logged and no dialog opens.
                final List list = servicesOfType(strings[5]);
                if (list != null && list.size() > 0) {
                    showDialog(list);
                }
                else {
                    LOG.info(strings[4]);
                }
            }

            /**
             * Returns the second field of the KVS info answer, or null when the command fails or
             * throws.
             */
            private String queryKvsName(final String svc) {
                try {
                    final String pid = SystemHelper.getRegister().getPosId();
                    final KvsQueryInfoCommand cmd = new KvsQueryInfoCommand(pid, svc);
                    if (cmd.process()) {
                        final String[] info = cmd.getInfo();
                        return info[1];
                    }
                    LOG.error(strings[14] + svc + strings[13]);
                }
                catch (final Throwable e) {
                    return null;
                }
                return null;
            }

            /**
             * Keeps the keys of configured services with the given type and the start-on-load flag
             * set, sorted, so the dialog lists them in key order.
             */
            private List servicesOfType(final String type) {
                final List list = new ArrayList();
                final Services services = StoreDB.getInstance().getServices();
                final Enumeration keys = services.getService().keys();
                while (keys.hasMoreElements()) {
                    final String key = (String)keys.nextElement();
                    final Service curSvc = (Service)services.getService().get(key);
                    if (curSvc.getType().equals(type) && curSvc.getStartonload()) {
                        list.add(curSvc.getKey());
                    }
                }
                Collections.sort(list);
                return list;
            }

            /**
             * Casts every component to JCheckBox, which holds because showDialog adds only
             * checkboxes to servicePanel. The checkbox text is the service key followed by an
             * optional tag, and the first seven characters are taken as the key, so keys are
             * assumed to be exactly seven characters long. The file is written, the dialog closed
             * and a new thread started even when the write fails.
             */
            final void saveSelection() {
                final Component[] comps = servicePanel.getComponents();
                final StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < comps.length; i++) {
                    final JCheckBox check = (JCheckBox)comps[i];
                    final String service = check.getText().substring(0, 7);
                    buffer.append(service + "" + (check.isSelected() ? strings[3] : strings[2]));
                }
                try {
                    FileHelper.write(buffer.toString(), strings[0]);
                }
                catch (final Throwable e) {
                    LOG.error(strings[1], e);
                }
                dialog.dispose();
                // Applies the new choices right away instead of waiting for the next start.
                kvsThread = new TurnOnOffKvsThread(UIPackageChooser.this);
                kvsThread.start();
            }

            /**
             * The tag beside each key comes from the matching resource's product value, or from a
             * KVS query when no resource matches. The dialog is modal, so setVisible(true) blocks
             * until OK or Cancel disposes it.
             */
            private void showDialog(final List services) {
                dialog = new JDialog(SimulatorHelper.getInstance().getStaticMode().getParentFrame(), msg(strings[12]), true);

                servicePanel = new JPanel();
                final JPanel panel = new JPanel(new BorderLayout());

                servicePanel.setLayout(new GridLayout(services.size(), 1));
                for (int i = 0; i < services.size(); i++) {
                    final String key = (String)services.get(i);
                    final String[] resInfo = findResourceForService(key);
                    final String tag = resInfo == null ? queryKvsName(key) : resInfo[1];
                    final JCheckBox cb = new JCheckBox(key + (tag == null ? "" : (strings[11] + tag)));
                    cb.setSelected(BusinessObjectHelper.isServiceOnLine(key));
                    servicePanel.add(cb);
                }
                servicePanel.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), msg(strings[6])));
                panel.add(servicePanel, strings[10]);

                final JPanel actionPanel = new JPanel();
                final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
                final JButton btOk = new JButton(msg(strings[9]));
                final JButton btCancel = new JButton(msg(strings[8]));
                btOk.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        saveSelection();
                    }
                });
                btCancel.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        dialog.dispose();
                    }
                });
                buttonPanel.add(btOk);
                buttonPanel.add(btCancel);
                actionPanel.add(buttonPanel);
                panel.add(actionPanel, strings[7]);
                dialog.setSize(250, 200);
                dialog.setLocationRelativeTo(SimulatorHelper.getInstance().getStaticMode().getParentFrame());
                dialog.getContentPane().add(panel);
                dialog.setResizable(false);
                dialog.setVisible(true);
            }

            private static char[] charsOf(final String s) {
                final char[] charArr = s.toCharArray();
                if (charArr.length == 1) {
                    charArr[0] = (char)(charArr[0] ^ 0x70);
                }
                return charArr;
            }

            private static String decode(final char[] charArr) {
                for (int i = 0, a = charArr.length; i < a; i++) {
                    switch (i % 5) {
                        case 0:
                            charArr[i] = (char)(charArr[i] ^ 0x60);
                            break;
                        case 1:
                            charArr[i] = (char)(charArr[i] ^ 0x46);
                            break;
                        case 2:
                            charArr[i] = (char)(charArr[i] ^ 0x07);
                            break;
                        case 3:
                            charArr[i] = (char)(charArr[i] ^ 0x6B);
                            break;
                        default:
                            charArr[i] = (char)(charArr[i] ^ 0x70);
                            break;
                    }
                }
                return (new String(charArr)).intern(); //$NON-NLS-1$
            }
        }

        /**
         * Warns and stops when no store is selected or no package is found for the chosen date.
         * After a Yes, six database files are backed up with a shared tag and replaced from the
         * package folder, then the custom DB is copied, the backups deleted, the choice stored and
         * the POS restarted. Any failure restores the tagged backups.
         */
        class ActionApplyRfmPck implements ActionListener {
            private static String[] strings = new String[14];

            static {
                strings[0] = decode(charsOf(""));
                strings[1] = decode(charsOf(""));
                strings[2] = decode(charsOf(""));
                strings[3] = decode(charsOf(""));
                strings[4] = decode(charsOf(""));
                strings[5] = decode(charsOf(""));
                strings[6] = decode(charsOf(""));
                strings[7] = decode(charsOf(""));
                strings[8] = decode(charsOf(""));
                strings[9] = decode(charsOf(""));
                strings[10] = decode(charsOf(""));
                strings[11] = decode(charsOf(""));
                strings[12] = decode(charsOf(""));
                strings[13] = decode(charsOf(""));
            }

            public void actionPerformed(final ActionEvent ev) {
                if (selectedStore() == null) {
                    showWarn(I18nMessage.getInstance().getTextMessage(strings[8], new String[] {
                        rootDir.toString()
                    }));
                    return;
                }

                final String dbPath = resolveDbPath();
                if (dbPath == null) {
                    showWarn(I18nMessage.getInstance().getTextMessage(strings[8], new String[] {
                        rootDir.toString()
                    }));
                    return;
                }

                // Keep the database timestamp in mind before updating it
                final long selectedLong = selectedEffectiveDate();
                // The new custom DB is searched in the PMS directory, while the package itself
                // came from the root directory.
                final File newDatabase = findFileAtOrBefore(selectedLong, pmsDir());
                // Runs the same root search a second time; nothing changes in between, so it gives
                // the path checked just above.
                final File oldDatabase = new File(resolveDbPath());
                final String newDbName = newDatabase == null ? "" : newDatabase.getName();
                final String oldDbName = oldDatabase == null ? "" : oldDatabase.getName();
                final String msg = I18nMessage.getInstance().getTextMessage(strings[9], new String[] {
                        (String)cbEffectiveDates.getSelectedItem(), oldDbName, newDbName
                });
                if (showYesNo(msg)) {
                    final String rootPath = Loader.getInstance().getDatabasePath();
                    final String customDBPath = rootPath + strings[5];
                    // Current time in milliseconds, used as the backup suffix so every file
                    // renamed in this apply shares one tag for deleteMatching and rollback.
                    final String tag = Long.toString(new Date().getTime());
                    final File destFile = new File(rootPath);
                    try {
                        LOG.debug(strings[2] + dbPath + strings[13] + rootPath
                                + strings[11]);
                        // A file missing from the package folder is skipped and the existing copy
                        // in the database directory stays in place.
                        backupAndCopy(dbPath, rootPath, strings[12], tag);
                        backupAndCopy(dbPath, rootPath, strings[7], tag);
                        backupAndCopy(dbPath, rootPath, strings[3], tag);
                        backupAndCopy(dbPath, rootPath, strings[4], tag);
                        backupAndCopy(dbPath, rootPath, strings[10], tag);
                        backupAndCopy(dbPath, rootPath, strings[0], tag);

                        copyCustomDb(newDatabase, customDBPath);
                        // Backups are removed only after every copy has succeeded; a failure
                        // before this line leaves them for rollback, while a failure after it
                        // leaves nothing to restore.
                        deleteMatching(destFile, tag); // Delete all old renamed files
                        writeLastApplied(selectedLong); // Store the applied timestamp
                        SimulatorHelper.getInstance().getStaticMode().setRootPathForOutputFiles(null);
                        saveLastApplied();
                        // Runs last, after both the last-applied timestamp and the combo selection
                        // are saved, so the restarted POS finds them.
                        Restarter.restartNewPOS();
                    }
                    catch (final Throwable e) {
                        LOG.error(strings[1], e);
                        showError(I18nMessage.getInstance().getTextMessage(strings[6], new String[] {
                            e.getMessage()
                        }));
                        // Puts back every file in the database directory that carries this apply's
                        // tag.
                        rollback(destFile, tag);
                    }
                }
            }

            /**
             * Same scheme as the other charsOf methods, with this class's own mask.
             */
            private static char[] charsOf(final String s) {
                final char[] charArr = s.toCharArray();
                if (charArr.length == 1) {
                    charArr[0] = (char)(charArr[0] ^ 0x6A);
                }
                return charArr;
            }

            /**
             * Same five-mask XOR with this class's own masks, so this action's table decodes only
             * here.
             */
            private static String decode(final char[] charArr) {
                for (int i = 0, a = charArr.length; i < a; i++) {
                    switch (i % 5) {
                        case 0:
                            charArr[i] = (char)(charArr[i] ^ 0x72);
                            break;
                        case 1:
                            charArr[i] = (char)(charArr[i] ^ 0x2D);
                            break;
                        case 2:
                            charArr[i] = (char)(charArr[i] ^ 0x33);
                            break;
                        case 3:
                            charArr[i] = (char)(charArr[i] ^ 0x54);
                            break;
                        default:
                            charArr[i] = (char)(charArr[i] ^ 0x6A);
                            break;
                    }
                }
                return (new String(charArr)).intern(); //$NON-NLS-1$
            }
        }

        /*
         * Writes the applied effective timestamp into a file in the database directory.
         */
        private void writeLastApplied(final long selectedTimestamp) {
            final String rootPath = Loader.getInstance().getDatabasePath();
            final String dbPath = rootPath + strings[47];
            try {
                final String value = Long.toString(selectedTimestamp);
                FileHelper.write(value, dbPath);
            }
            catch (final Throwable t) {
                LOG.error(strings[49] + selectedTimestamp + strings[48] + dbPath + strings[12], t);
            }
        }

        /**
         * Returns the last token of srcName, or null when there are none.
         */
        private String lastToken(final String srcName) {
            String result = null;
            final StringTokenizer toks = new StringTokenizer(srcName, "");
            for (int i = 0, a = toks.countTokens(); i < a; i++) {
                result = (String)toks.nextElement();
            }
            return result;
        }

        /*
         * Copies the given custom DB file into the destination directory; without a source file the existing custom
         * DB file there is deleted.
         */
        private void copyCustomDb(final File srcFile, final String rootDestPath) throws IOException {
            FileHelper.makeDirs(rootDestPath);
            if (srcFile == null) {
                FileHelper.deleteFile(rootDestPath + strings[80]);
                return;
            }
            final File destFile = new File(rootDestPath + lastToken(srcFile.getName()));
            LOG.info(strings[115] + srcFile
                    + strings[58] + destFile + strings[53]);
            FileHelper.copy(srcFile, destFile);
        }

        /**
         * When the source is missing nothing happens. Otherwise the current target is renamed with
         * the suffix and the source copied in its place; whether the copy exists afterwards is
         * only logged.
         */
        private void backupAndCopy(final String srcDir, final String destDir, final String fileName, final String suffix)
                throws IOException {
            final String file1Path = srcDir + "" + fileName;
            final String file2Path = destDir + "" + fileName;
            if (!FileHelper.exists(file1Path)) {
                LOG.debug(strings[62] + fileName + strings[59]);
                return;
            }
            LOG.debug(strings[61] + fileName + strings[64] + suffix + "");
            FileHelper.rename(file2Path, file2Path + "" + suffix);
            FileHelper.copy(file1Path, file2Path);
            if (FileHelper.exists(file2Path)) {
                LOG.debug(strings[60] + file1Path + strings[58] + file2Path);
            }
            else {
                LOG.debug(strings[63] + file1Path + strings[58] + file2Path);
            }
        }

        /**
         * For each file ending with suffix, strips the suffix and the one character before it to
         * get the original name, deletes whatever is there now and renames the backup back.
         */
        private void rollback(final File sourceDir, final String suffix) {
            LOG.debug(strings[44] + suffix + strings[45]);
            final File[] files = sourceDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(suffix)) { // Restore this file back without suffix
                    final String file1Path = files[i].getAbsoluteFile().toString();
                    final String file2Path = file1Path.substring(0, file1Path.length() - (suffix.length() + 1));
                    LOG.debug(strings[46] + file1Path);
                    LOG.debug(strings[43] + file2Path);
                    FileHelper.deleteFile(file2Path);
                    FileHelper.rename(file1Path, file2Path);
                }
            }
        }

        /*
         * Deletes the backup files that carry the given suffix.
         */
        private void deleteMatching(final File sourceDir, final String suffix) {
            LOG.debug(strings[77]);
            final File[] files = sourceDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(suffix)) { // Delete this file
                    LOG.debug(strings[76] + files[i].getName() + "");
                    FileHelper.delete(files[i].getAbsoluteFile());
                }
            }
        }

        /**
         * Same scheme as the other charsOf methods, with this class's own mask.
         */
        private static char[] charsOf(final String s) {
            final char[] charArr = s.toCharArray();
            if (charArr.length == 1) {
                charArr[0] = (char)(charArr[0] ^ 0x24);
            }
            return charArr;
        }

        /**
         * Decodes this class's 117-entry table and its single constants with its own five masks.
         */
        private static String decode(final char[] charArr) {
            for (int i = 0, a = charArr.length; i < a; i++) {
                switch (i % 5) {
                    case 0:
                        charArr[i] = (char)(charArr[i] ^ 0x59);
                        break;
                    case 1:
                        charArr[i] = (char)(charArr[i] ^ 0x2C);
                        break;
                    case 2:
                        charArr[i] = (char)(charArr[i] ^ 0x30);
                        break;
                    case 3:
                        charArr[i] = (char)(charArr[i] ^ 0x12);
                        break;
                    default:
                        charArr[i] = (char)(charArr[i] ^ 0x24);
                        break;
                }
            }
            return (new String(charArr)).intern(); //$NON-NLS-1$
        }
    }

    /**
     * One-character inputs are XORed with the same mask decode uses for index 4.
     */
    private static char[] charsOf(
                                  final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'D');
        }
        return chars;
    }

    /**
     * The masks are written as character literals, one for each index modulo 5; the result is
     * interned like the nested classes' results.
     */
    private static String decode(
                                 final char[] chars) {
        for (int i = 0, a = chars.length; i < a; i++) {
            switch (i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 'E');
                break;

            case 1:
                chars[i] = (char)(chars[i] ^ 'e');
                break;

            case 2:
                chars[i] = (char)(chars[i] ^ ',');
                break;

            case 3:
                chars[i] = (char)(chars[i] ^ '4');
                break;

            default:
                chars[i] = (char)(chars[i] ^ 'D');
                break;
            }
        }
        final String decoded = (new String(chars)).intern();
        return decoded;
    }
}
