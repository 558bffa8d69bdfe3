/*
 * Runs a full-screen Swing editor for operator security records kept in a SecurityTableModel, and
 * writes them back to a comma-separated UTF-8 file. The static initializer builds the one
 * instance. Its constructor loads the java.util.logging setup, lays out the frame and opens data
 * at once: the default file if present, else a chosen file, else new data. main then reads the
 * --enableModify option and shows the frame. Add and Delete change the model through dialogs, Save
 * writes every row and exits when the write succeeds, and Cancel exits without writing. Rows that
 * were loaded and left unchanged keep their stored signature, while other rows are rebuilt by
 * Digest.generateLine.
 */
package com.selsavia.utils.security;

import com.torletix.coe.vkeyboard.vk_api;
import com.selsavia.arch.util.Digest;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Vector;
import java.util.logging.LogManager;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityConverter {

	private static Log log = LogFactory.getLog(SecurityConverter.class);

	private static final String DEFAULT_FILE_PATH = "../../posdata/";
	private static final String DEFAULT_FILE_NAME = "security.data";

	private static final String LOGGER_CONFIGURATION = "secEditor-log.properties";

	private static final String LINE_END = System
			.getProperty("line.separator");
	private static final SecurityConverter	 INSTANCE;
	private static final NewPos6Operators NEWPOS_6_OPERATORS;

	private JFrame frame = new JFrame("Security Editor");
	private JTable table = new JTable();

	private JButton addUserButton = new JButton("Add");
	private JButton deleteUserButton = new JButton("Delete");
	private JButton saveUserButton = new JButton("Save");
	private JButton cancelUserButton = new JButton("Cancel");
	/**
	 * Set to false at the start of each generateFile call, and to true only after every row is
	 * written and flushed. handleSave and handleSaveAs return it, which decides whether Save
	 * exits.
	 */
	private boolean fileSaved;
	public static final vk_api virtualKeyboard;

	static {
		// Building the instance here means the constructor, the log setup and the file-open step
		// all run when the class loads, before main has read its arguments. The inner
		// NewPos6Operators needs an enclosing instance, hence INSTANCE.new.
		INSTANCE = new SecurityConverter();
		NEWPOS_6_OPERATORS = INSTANCE.new NewPos6Operators();
		virtualKeyboard = new vk_api();
	}

	public static void main(String[] args) {
		int len = args.length;
		for(int i =0; i < len; i++){
			log.info(new StringBuffer("Security Converter arguments[")
			.append(i).append("] = ").append(args[i]).toString());
			// Matches the option case-insensitively and needs the next argument to be "true" in
			// any case. "--enableModify TRUE" sets the flag, but a trailing "--enableModify" with
			// nothing after it does not. The value argument is not skipped, so it is also logged
			// under its own index.
			if(args[i].compareToIgnoreCase("--enableModify") == 0
					&& (i+1) < len && args[i+1] != null
					&& args[i+1].compareToIgnoreCase("true") == 0){
				SecurityTableModel.ENABLE_CONF_MODE = true;
			}
		}
		log.info(new StringBuffer("Security Converter ENABLE_CONF_MODE=[")
		.append(SecurityTableModel.ENABLE_CONF_MODE).append("]").toString());
		// The frame is shown only here, so any dialog raised while the constructor opened data
		// appears before the main window does.
		INSTANCE.frame.setVisible(true);
	}

	public SecurityConverter() {
		initLog();

		log.info("Starting Security Converter");

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// setUndecorated is only allowed before the frame becomes displayable, which holds here
		// because main shows it after construction. The frame is sized to the whole screen and
		// also maximized.
		frame.setUndecorated(true);

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setSize(d);
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.setLocationRelativeTo(null);

		Container content = frame.getContentPane();

		// The buttons stay disabled until init installs a model; if loading fails, loadModel
		// enables only Cancel.
		addUserButton.setEnabled(false);
		deleteUserButton.setEnabled(false);
		saveUserButton.setEnabled(false);
		cancelUserButton.setEnabled(false);

		addUserButton.setSize(70, 60);
		deleteUserButton.setSize(70, 60);
		saveUserButton.setSize(70, 60);
		cancelUserButton.setSize(70, 60);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setBounds(0, 0, 200, 32);
		buttonPanel.add(addUserButton);
		buttonPanel.add(deleteUserButton);

		JPanel buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel2.add(saveUserButton);
		buttonPanel2.add(cancelUserButton);

		content.add(buttonPanel, BorderLayout.NORTH);
		content.add(buttonPanel2, BorderLayout.NORTH);

		JScrollPane scrolledPane = new JScrollPane(table);
		content.add(scrolledPane, BorderLayout.CENTER);

		addListeners();

		// Runs last, so the table, the buttons and their listeners all exist before a model is
		// installed.
		handleOpen();
	}

	/**
	 * Reads the java.util.logging configuration from the file that checkName resolves. On an I/O
	 * error, such as a missing file, the stack trace is shown in a dialog and construction goes
	 * on. Only the underlying stream is closed in finally, since the buffered wrapper holds no
	 * resource of its own.
	 */
	private void initLog() {

		InputStream input = null;
		try {
			String path = checkName(LOGGER_CONFIGURATION);
			input = new FileInputStream(path);
			BufferedInputStream bin = new BufferedInputStream(input);
			LogManager.getLogManager().readConfiguration(bin);

		} catch (IOException e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			String errorMessage = stringWriter.toString();
			JOptionPane.showMessageDialog(frame, "Error loading log properties file:\n"
					+ errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Save exits only when the write reports success, so a failed or cancelled save leaves the
	 * editor open. Cancel exits without writing anything.
	 */
	private void addListeners() {
		addUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleAdd(null);
			}
		});

		deleteUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleDelete(table.getSelectedRows());
			}
		});

		saveUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(handleSave()){
					System.exit(0);
				}
			}
		});

		cancelUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
	}

	/**
	 * When loadData throws, the error is logged and shown, and the table keeps its initial empty
	 * model. Only Cancel is enabled then, so no button that casts the model to SecurityTableModel
	 * can be pressed.
	 */
	private void loadModel(String path) {
		try {
			SecurityTableModel tableModel = SecurityTableModel
					.loadData(path);
			init(tableModel);
		} catch (Exception e) {
			String message = new StringBuffer(
					"Error reading from file at '").append(path)
					.append("'").toString();
			log.warn(message, e);
			JOptionPane.showMessageDialog(frame,
					new StringBuffer(message).append(": ")
							.append(e.getMessage()).toString(),
					"Atention", JOptionPane.WARNING_MESSAGE);
			cancelUserButton.setEnabled(true);
		}
	}

	private void handleNewFile() {
		SecurityTableModel tableModel = SecurityTableModel.createNewData();
		init(tableModel);
	}

	/**
	 * The default path is relative to the working directory, and when that file exists it is
	 * loaded with no prompt. Otherwise the user picks a file, and cancelling the chooser starts
	 * from new data instead.
	 */
	private void handleOpen() {
		String filePathString = new StringBuffer(DEFAULT_FILE_PATH).append(
				DEFAULT_FILE_NAME).toString();

		File f = new File(filePathString);
		if (f.exists()) {
			loadModel(filePathString);
		} else {
			JFileChooser chooser = getOpenChooser(new NewPos6Operators());
			chooser.setFileHidingEnabled(true);
			int result = chooser.showOpenDialog(frame);

			if (result == JFileChooser.APPROVE_OPTION) {
				loadModel(chooser.getSelectedFile().getAbsolutePath());
			} else {
				handleNewFile();
			}
		}
	}

	/**
	 * obj is null for a blank dialog. After a rejected id it is the rejected row: its columns 1,
	 * 2, 3 and 5 refill the dialog, and column 4 is not prefilled. Each rejection recurses once
	 * more, until the row is accepted or the dialog is cancelled.
	 */
	private void handleAdd(Object[] obj) {
		OperatorDialog dialog = new OperatorDialog(frame);
		if(obj != null){
			dialog.setIdText((String)obj[1]);
			dialog.setNameText((String)obj[2]);
			dialog.setLevelText((String)obj[3]);
			dialog.setPasswordText((String)obj[5]);
		}
		int result = dialog.showDialog();
		if(result == JOptionPane.CANCEL_OPTION){
			return;
		}

		SecurityTableModel model = (SecurityTableModel)table.getModel();
		final Object[] row = dialog.getData();
		if(!model.addNewRow(row)){
			JOptionPane.showMessageDialog(frame,
					"Used Id existed, choose another one please.",
					"Info", JOptionPane.INFORMATION_MESSAGE);
			handleAdd(row);
		}
	}

	/**
	 * A positive count from deleteRow is reported as managers that were not deleted. A count of 1
	 * gives the singular message, and 2 or more give the plural.
	 */
	private void handleDelete(int[] row) {
		SecurityTableModel model = (SecurityTableModel)table.getModel();
		int count = model.deleteRow(row);
		if(count > 0){
			String msg;
			if(count == 1){
				msg = "Manager can NOT be deleted!";
			}
			else{
				msg = "Managers can NOT be deleted!";
			}
			JOptionPane.showMessageDialog(frame, msg, "Atention", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Imported or newly created data has no target yet, so the user must choose a path. Otherwise
	 * the file the model was loaded from is overwritten.
	 */
	private boolean handleSave(){
		SecurityTableModel model = (SecurityTableModel) table.getModel();

		if (model.isImported() || model.isNewFile()) {
			return handleSaveAs();

		} else {
			File file = model.getDataFile();
			this.generateFile(file.getAbsolutePath());
			return fileSaved;
		}
	}

	/**
	 * When the chosen file is new, result stays APPROVE_OPTION (0), which differs from NO_OPTION
	 * (1), so the file is written without asking. Only an existing file raises the overwrite
	 * question, and answering No returns false without writing. Closing the chooser also returns
	 * false.
	 */
	private boolean handleSaveAs() {
		JFileChooser chooser = getSaveChooser();
		int result = chooser.showSaveDialog(frame);
		if (result == JFileChooser.APPROVE_OPTION) {
			String path = chooser.getSelectedFile().getAbsolutePath();
			log.info(new StringBuffer(
					"Choosen path for security file:").append(path)
					.toString());

			File file = new File(path);

			if (file.exists()) {
				result = JOptionPane.showConfirmDialog(frame,
						new StringBuffer("File '").append(file).append(
								"' already exists. Are you sure you "
										+ "want to use this file? All old data will be lost").toString(),
						"Atention", JOptionPane.YES_NO_OPTION);
			}

			if (result == JOptionPane.NO_OPTION) {
				log.info("User cancelled file generation");
				return false;
			}

			generateFile(path);
			return fileSaved;

		}
		return false;
	}

	/**
	 * Creates or truncates the file and writes one UTF-8 line per model row. It passes each row's
	 * index so that writeRow can ask whether that row changed. Every element of the data vector
	 * must be an Object[]. Any exception, including a failed cast, is logged and shown, and
	 * fileSaved then stays false.
	 */
	private void generateFile(String path) {
		BufferedWriter writer = null;
		fileSaved = false;
		try {
			log.info(new StringBuffer("Generating file at:").append(path)
					.toString());
			FileOutputStream stream = new FileOutputStream(path, false);
			OutputStreamWriter streamWriter = new OutputStreamWriter(stream,
					"UTF-8");
			writer = new BufferedWriter(streamWriter);

			SecurityTableModel model = (SecurityTableModel) table.getModel();
			Vector data = model.getDataVector();

			int lineNumber = 0;
			for (Object obj : data) {
				Object[] row = (Object[]) obj;
				writeRow(writer, row, lineNumber);
				lineNumber++;
			}
			writer.flush();
			fileSaved = true;

			String message = new StringBuffer("File saved at '").append(path)
					.append("'.").toString();
			log.info(message);
			JOptionPane.showMessageDialog(frame, message, "Info",
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			String message = new StringBuffer(
					"Error creating security file at '").append(path)
					.append("'").toString();
			log.error(message, e);
			JOptionPane.showMessageDialog(frame, message, "Error",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}

	}

	/**
	 * Column 0 is never written, and column 6 is used only as the stored signature. A row that was
	 * loaded and not edited is written back as its five fields and that signature joined by
	 * commas, e.g. "id,name,level,exp,pw,sig". Any other row goes through Digest.generateLine,
	 * with the five fields in the same order.
	 */
	private void writeRow(BufferedWriter writer, Object[] row, int lineNumber)
			throws IOException {
		SecurityTableModel model = (SecurityTableModel) table.getModel();
		String userId = (String) row[1];
		String userName = (String) row[2];
		String level = (String) row[3];
		String expiration = (String) row[4];
		String password = (String) row[5];

		String[] lineData = { userId, userName, level, expiration, password };

		String line = null;
		if (model.isLoaded() && !model.isDirty(lineNumber)) {
			String signature = (String) row[6];
			StringBuffer buffer = new StringBuffer();
			buffer.append(userId).append(",");
			buffer.append(userName).append(",");
			buffer.append(level).append(",");
			buffer.append(expiration).append(",");
			buffer.append(password).append(",");
			buffer.append(signature);
			line = buffer.toString();
		} else {
			line = Digest.generateLine(lineData);
		}

		writer.write(new StringBuffer(String.valueOf(line)).append(LINE_END).toString());
	}

	/**
	 * Starts browsing at the path "\\" and limits the listing to what the filter accepts.
	 */
	private JFileChooser getOpenChooser(FileFilter filter) {
		JFileChooser chooser = new JFileChooser("\\");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(filter);
		return chooser;
	}

	/**
	 * Proposes DEFAULT_FILE_NAME under "\\" as the target, and the user can still change both the
	 * name and the folder.
	 */
	private JFileChooser getSaveChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("\\" + DEFAULT_FILE_NAME));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileHidingEnabled(true);
		return chooser;
	}

	/**
	 * JTable rebuilds its columns on setModel while it auto-creates columns, which is the default,
	 * so the custom editors and renderer must be set again after each model change. Enabling the
	 * buttons only here keeps their actions away from a table that holds no SecurityTableModel.
	 */
	private void init(SecurityTableModel model) {
		table.setModel(model);

		initPasswordColumn();

		addUserButton.setEnabled(true);
		deleteUserButton.setEnabled(true);
		saveUserButton.setEnabled(true);
		cancelUserButton.setEnabled(true);
	}

	/**
	 * Columns are looked up by their header names, so if two columns share a name, getColumn
	 * returns the first of them. Columns 1 to 5 each get a PasswordCellEditor, and only column 5
	 * also gets the password renderer. Columns 0 and 6 keep the defaults.
	 */
	private void initPasswordColumn() {
		TableColumn idColumn = table.getColumn(table.getColumnName(1));
		idColumn.setCellEditor(new PasswordCellEditor());

		TableColumn nameColumn = table.getColumn(table.getColumnName(2));
		nameColumn.setCellEditor(new PasswordCellEditor());

		TableColumn levelColumn = table.getColumn(table.getColumnName(3));
		levelColumn.setCellEditor(new PasswordCellEditor());

		TableColumn expColumn = table.getColumn(table.getColumnName(4));
		expColumn.setCellEditor(new PasswordCellEditor());

		TableColumn passwordColumn = table.getColumn(table.getColumnName(5));
		passwordColumn.setCellEditor(new PasswordCellEditor());
		passwordColumn.setCellRenderer(new PasswordCellRenderer());
	}
	/**
	 * Absolute names come back as they are, plus a trailing separator when they name an existing
	 * directory. For example, "/tmp" becomes "/tmp/" on a system that uses "/".
	 */
	private String checkName(String name) {
		File f = new File(name);

		if (f.isAbsolute()) {
			return new StringBuffer(f.getAbsolutePath()).append(
					f.isDirectory() ? File.separator : "").toString();
		} else {
			// Relative names resolve against this class's package directory. When that lookup
			// gives no URL, they resolve against the working directory instead. For example,
			// "secEditor-log.properties" becomes a file inside the com/selsavia/utils/security
			// directory of the class path.
			URL cu = getClass().getResource(".");
			if(cu == null){
				return new StringBuffer(f.getAbsolutePath()).append(
						f.isDirectory() ? File.separator : "").toString();
			}else{
				f = new File(
						new StringBuffer(cu.getPath()).append(name).toString());
				return new StringBuffer(f.getAbsolutePath()).append(
						f.isDirectory() ? File.separator : "").toString();
			}
		}
	}

	/**
	 * Accepts every directory, so the user can move through folders. It also accepts any file
	 * whose lower-cased name equals DEFAULT_FILE_NAME, e.g. "Security.DATA".
	 */
	private final class NewPos6Operators extends FileFilter{
		public boolean accept(File file){
			String name = file.getName();
			name = name.toLowerCase();
			if (file.isDirectory() || name.equals(DEFAULT_FILE_NAME)) {
				return true;
			}
			return false;
		}

		public String getDescription(){
			return "NewPOS 6 Security file";
		}
	}
}
