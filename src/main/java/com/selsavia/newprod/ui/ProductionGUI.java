/*
 * Builds and refreshes a Swing status window for a ProductionModel, held as one shared instance.
 * intitalize must run first: it stores the model, creates the labels and, on the first call only,
 * the frame, which has a version and status panel above a tree of production areas and router
 * nodes. refreshNodes later rewrites the label texts from the model's flags. WindowCloseHandler,
 * registered by addListeners, takes over the close button. intitalize and refreshNodes return
 * early when no frame can be created.
 */
package com.selsavia.newprod.ui;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.FrameRepository;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.IRouterNode;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  GUI for the Production System
 */
public final class ProductionGUI extends AbstractDestroyableSingleton
{
	/**
	 * Package-visible so WindowCloseHandler can place its dialog over this frame and dispose it.
	 */
	JFrame frame;
	private ProductionModel model = null;
	/**
	 * Set by WindowCloseHandler once shutdown starts, so a second confirmed close does nothing.
	 */
	boolean closing = false;
	private JLabel primaryLabel = null;
	private JEditorPane editorPane;
	private JTree tree;
	private JLabel tandemLabel = null;
	private JLabel runnerLabel = null;
	private JLabel dualDisplayLabel = null;
	private JLabel dualBumpLabel = null;
	private JLabel wtlLabel = null;
	private JLabel dualPointDoubleBumpLabel = null;
	private JLabel printOnServeLabel = null;
	private JLabel dtAutoMergeLabel = null;
	private JLabel rtmLabel = null;

	private DefaultMutableTreeNode rootNode;

	/**
	 * Caches the class whose name sets the logger category; it is loaded by name through
	 * classForName when LOG is first initialized.
	 */
	static Class productionGuiClass;
	static final Log LOG =
		LogFactory.getLog(
			productionGuiClass == null
				? (productionGuiClass =
					classForName(unscramble(unscramble(""))))
				: productionGuiClass);
	/**
	 * Shared toggle read by buildTree and WindowCloseHandler and flipped by NodeInfo; when true at
	 * the start of buildTree, each category gets at most one child.
	 */
	public static boolean buildFlag;

	/**
	 * Empty, so creating instance during class initialization, before strings is assigned, reads
	 * nothing unset; callers use getInstance.
	 */
	private ProductionGUI()
	{
	}

	/**
	 * Must run before refreshNodes, which uses the labels and model set here. Labels are recreated
	 * on every call, but the frame, panel and tree are built only on the first call, and pack runs
	 * every time.
	 */
	public void intitalize(final ProductionModel model)
	{
		if (!isDisplayAvailable())
			return;

		this.model = model;

		primaryLabel = new JLabel("", JLabel.CENTER);

		// Detailed rows appear only when the system property named by strings[16], defaulting to
		// strings[4], equals strings[3]; refreshNodes repeats this test, so the outcome must not
		// change between the two calls.
		final boolean detailed = System.getProperty(strings[16], strings[4]).equals(strings[3]);

		if (detailed) {

			tandemLabel = new JLabel(strings[7], JLabel.CENTER);
			runnerLabel = new JLabel(strings[9], JLabel.CENTER);
			dualDisplayLabel = new JLabel(strings[1], JLabel.CENTER);
			dualBumpLabel = new JLabel(strings[10], JLabel.CENTER);
			wtlLabel = new JLabel(strings[8], JLabel.CENTER);
			dualPointDoubleBumpLabel = new JLabel(strings[5], JLabel.CENTER);
			printOnServeLabel = new JLabel(strings[19], JLabel.CENTER);
			dtAutoMergeLabel = new JLabel(strings[6], JLabel.CENTER);
			rtmLabel = new JLabel(strings[17], JLabel.CENTER);

		}

		//Create the frame.
		if (frame == null) {

			// Overriding show also catches setVisible(true), which AWT routes through show(); the
			// window opens minimized and is not opened at all while the simulator's static mode is
			// enabled.
			frame = new JFrame(strings[2]) {

				public void show()
				{
					if (!SimulatorHelper.getInstance().getStaticMode().isEnabled()) {
						setExtendedState(JFrame.ICONIFIED);

						super.show();
					}

				}

			};

			frame.setResizable(false);
			// Closing is left to WindowCloseHandler, which asks for confirmation first.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			Container contentPane = frame.getContentPane();
			contentPane.setBackground(Color.WHITE);
			contentPane.setLayout(new BorderLayout());

			// Eleven rows fit the two version labels, the primary label and the eight detailed
			// labels.
			final JPanel nodesPanel = new JPanel(new GridLayout(detailed ? 11 : 3, 1));

			nodesPanel.add(
				new JLabel(
					strings[14] + VersionInfo.getVersionNumber(),
					JLabel.CENTER));

			nodesPanel.add(
				new JLabel(strings[15] + VersionInfo.getStoreDbSeqNumber(), JLabel.CENTER));
			
			nodesPanel.add(primaryLabel);

			if (detailed) {

				nodesPanel.add(tandemLabel);
				nodesPanel.add(runnerLabel);
				nodesPanel.add(dualDisplayLabel);
				nodesPanel.add(dualBumpLabel);
				nodesPanel.add(wtlLabel);
				nodesPanel.add(dualPointDoubleBumpLabel);
				nodesPanel.add(printOnServeLabel);
				nodesPanel.add(dtAutoMergeLabel);

				// The RTM row is added only when the model reports RTM configured; refreshNodes
				// makes the same check before touching rtmLabel.
				if (model.isRTMConfigured())
					nodesPanel.add(rtmLabel);

			}

			rootNode = new DefaultMutableTreeNode(strings[12]);

			// The tree is filled before the JTree is made from rootNode, so no model change events
			// are needed.
			buildTree(rootNode);

			tree = new JTree(rootNode);
			tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

			// playWithLineStyle is a fixed false, so the line-style client property is set only if
			// that field is changed.
			if (playWithLineStyle) {
				System.out.println(strings[13] + lineStyle);
				tree.putClientProperty(strings[0], lineStyle);
			}

			JScrollPane treeView = new JScrollPane(tree);

			contentPane.add(nodesPanel, strings[11]);
			contentPane.add(treeView, strings[18]);

			addListeners();

			FrameRepository.addFrame(this);

		}

		// Runs on every call so the frame resizes to fit the current label texts.
		frame.pack();

	}

	/**
	 * Returns whether a frame can be created, i.e. a display is available.
	 */
	private boolean isDisplayAvailable()
	{
		// An existing frame proves there is a display; otherwise a throwaway JFrame is created and
		// disposed, and any Throwable, such as HeadlessException, means there is none.
		if (frame != null)
			return true;

		try {
			new JFrame().dispose();
		} catch (Throwable t) {
			return false;
		}

		return true;
	}

	public void refreshNodes()
	{
		if (!isDisplayAvailable())
			return;

		// The primary label switches between two texts according to model.isWorkingAsPrimary().
		primaryLabel.setText(
			model.isWorkingAsPrimary()
				? strings[28]
				: strings[20]);

		if (System.getProperty(strings[16], strings[4]).equals(strings[3])) {

			// Each detailed row is a fixed prefix plus strings[26] when the feature is on or
			// strings[29] when it is off.
			tandemLabel.setText(
				strings[21] +
					(model.isTandemEnabled()
						? strings[26]
						: strings[29]));

			runnerLabel.setText(
				strings[32] +
					(model.isRunnerEnabled()
						? strings[26]
						: strings[29]));

			dualDisplayLabel.setText(
				strings[31] +
					(model.isDualDisplayEnabled()
						? strings[26]
						: strings[29]));

			dualBumpLabel.setText(
				strings[25] +
					(model.isDualBumpEnabled()
						? strings[26]
						: strings[29]));

			wtlLabel.setText(
				strings[30] +
					(model.isWTLEnabled()
						? strings[26]
						: strings[29]));

			dualPointDoubleBumpLabel.setText(
				strings[27] +
					(model.isDualPointDoubleBumpEnabled()
						? strings[26]
						: strings[29]));

			printOnServeLabel.setText(
				strings[23] +
					(model.isPrintOnServeEnabled()
						? strings[26]
						: strings[29]));

			dtAutoMergeLabel.setText(
				strings[24] +
					(model.isDTAutoMergeEnabled()
						? strings[26]
						: strings[29]));

			if (model.isRTMConfigured())
				rtmLabel.setText(
					strings[22] +
						(model.isRTMEnabled()
							? strings[26]
							: strings[29]));

		}

	}

	private void addListeners()
	{
		frame.addWindowListener(new WindowCloseHandler(this));

		//Listen for when the selection changes.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e)
			{

				DefaultMutableTreeNode node =
					(DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

				if (node == null)
					return;

				Object nodeInfo = node.getUserObject();

				if (node.isLeaf()) {

					NodeInfo nodeInf = (NodeInfo) nodeInfo;

				}

			}
		});

	}

	public void show()
	{
		frame.show();
	}

	public void setVisible(boolean show)
	{
		frame.setVisible(show);
	}

	/**
	 * Adds two category nodes, production areas and then router nodes, each with one leaf per item
	 * from the model's iterators; a null model leaves both categories empty. buildFlag is copied
	 * once on entry, so flips made by NodeInfo during this call take effect only on the next one.
	 */
	private void buildTree(DefaultMutableTreeNode root)
	{
		boolean build = buildFlag;

		DefaultMutableTreeNode node = null;

		/*
		 * Production Areas
		 */
		node =
			new DefaultMutableTreeNode(strings[33]);
		root.add(node);

		if (model != null)
			for (Iterator itr = model.getProductionAreas(); itr.hasNext();) {

				final IProductionArea pa = (IProductionArea) itr.next();

				// The label is the service id, followed by strings[34] and the queue name only
				// when a queue name exists.
				final String displayName =
					"" + pa.getServiceId()
						+ (pa.getQueueName() != null
							? strings[34]
								+ pa.getQueueName()
								+ ""
							: "");

				DefaultMutableTreeNode qNode =
					new DefaultMutableTreeNode(
						new NodeInfo(displayName, pa.getServiceId()));
				node.add(qNode);

				if (build)
					break;

			}

		/*
		 * Router Nodes
		 */
		node = new DefaultMutableTreeNode(strings[35]);
		root.add(node);

		if (model != null)
			for (Iterator itr = model.getRouterNodes(); itr.hasNext();) {

				final IRouterNode rn = (IRouterNode) itr.next();

				// Router nodes have no queue, so the service id serves as both the display name
				// and the id.
				DefaultMutableTreeNode qNode =
					new DefaultMutableTreeNode(
						new NodeInfo(rn.getServiceId(), rn.getServiceId()));
				node.add(qNode);

				if (build)
					break;

			}

	}

	/**
	 * Shows the window without a production model.
	 */
	public static void main(final String args[])
	{

		// Runs on the event dispatch thread with no model, so the tree shows only the two category
		// nodes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				instance.intitalize(null);
				instance.frame.setVisible(true);
			}
		});

	}

	/**
	 * Leaf payload for the tree; toString supplies the text that JTree shows for the node.
	 */
	private class NodeInfo
	{
		private final String nodeName, queueId;

		public NodeInfo(final String name, final String id)
		{
			boolean build = buildFlag;

			this.nodeName = name;
			this.queueId = id;

			// While Order.Component._0_2 is nonzero, each new NodeInfo flips the shared buildFlag,
			// so building an even number of leaves leaves it unchanged.
			if (Order.Component._0_2 != 0)
				buildFlag = !build;

		}

		public String toString()
		{
			return nodeName;
		}

	}

	private class ProductionAreaNodeInfo extends NodeInfo
	{
		public ProductionAreaNodeInfo(final String name, final String id)
		{
			super(name, id);
		}

	}

	private static ProductionGUI instance = new ProductionGUI();

	/**
	 * Empty: destroying the singleton releases nothing and leaves the frame as it is.
	 */
	public void destroySingleton()
	{
	}

	/** 
	 * @return ProductionGUI the instance of the ProductionGUI
	 */
	public static ProductionGUI getInstance()
	{
		return instance;
	}

	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so it can be called from
	 * a static field initializer.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static boolean playWithLineStyle = false;

	private static String lineStyle = unscramble(unscramble(""));

	/**
	 * Display and property-name strings, each built at class load by passing its literal through
	 * both unscramble overloads; other code uses them by fixed index.
	 */
	private static String[] strings =
		{
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble(""))};

	/**
	 * Turns the text into a char array; a one-character text also has that character XOR-ed with
	 * 31 before the positional pass.
	 */
	private static char[] unscramble(String s)
	{

		char[] chars = s.toCharArray();

		if (chars.length == 1)
			chars[0] ^= 31;

		return chars;

	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, cycling through 50,
	 * 62, 11, 37, 31; index 7 gives 7 % 5 = 2 and key 11. The result is interned, so equal strings
	 * share one instance.
	 */
	private static String unscramble(char[] chars)
	{

		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 50 : i % 5 == 1 ? 62 : i % 5 == 2 ? 11 : i % 5 == 3 ? 37 : 31);

		return new String(chars).intern();

	}

}
