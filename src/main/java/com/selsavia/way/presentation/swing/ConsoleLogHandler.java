/*
 * Shows log messages in a three-column Swing table of row number, timestamp and message, and keeps
 * them in rotating files on disk so saved lines reappear when the handler is built. addLog
 * timestamps a message, the inner LogFileWriter appends a one-line copy to the current file, and
 * appendRow adds the row, scrolls to it, selects it and puts the full text into the shared text
 * area. Selecting a row later shows that row's message in the same text area. Fixed texts such as
 * column headers, the date pattern and error messages come from the strings tables built by each
 * class's decrypt helper.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleLogHandler {
  private static final Log LOG = LogFactory.getLog(ConsoleLogHandler.class);

  private static final int ROW_HEIGHT = 18;

  private JTable table;

  private DefaultTableModel tableModel;
  private LogFileWriter logWriter = new LogFileWriter();
  private JScrollPane scrollPane;
  private TableCellRendererLabel headerRenderer;
  /**
   * Text area supplied by the caller; both the selection listener and appendRow write the chosen
   * row's full message into it.
   */
  private final JTextArea selectedLogMessage;

  public ConsoleLogHandler(JTextArea selectedLogMessage) {
    this.selectedLogMessage = selectedLogMessage;

    final DefaultTableColumnModel columnsModel = new DefaultTableColumnModel();

    headerRenderer = new TableCellRendererLabel();

    // Model indexes match the array order in appendRow: 0 is the one-based row number, 1 the
    // timestamp, 2 the message. Only the message column can be resized.
    final TableColumn column1 = new TableColumn();
    column1.setHeaderRenderer(headerRenderer);
    column1.setHeaderValue(strings[2]);
    column1.setPreferredWidth(45);
    column1.setModelIndex(0);
    column1.setResizable(false);

    final TableColumn column2 = new TableColumn();
    column2.setHeaderRenderer(headerRenderer);
    column2.setHeaderValue(strings[1]);
    column2.setPreferredWidth(120);
    column2.setModelIndex(1);
    column2.setResizable(false);

    final TableColumn column3 = new TableColumn();
    column3.setHeaderRenderer(headerRenderer);
    column3.setHeaderValue(strings[0]);
    column3.setPreferredWidth(1200);
    column3.setModelIndex(2);

    columnsModel.setColumnMargin(2);
    columnsModel.addColumn(column1);
    columnsModel.addColumn(column2);
    columnsModel.addColumn(column3);

    // Built with zero rows and as many columns as the column model, which is three. The saved log
    // is replayed only at the end of the constructor because appendRow needs this model and the
    // table to exist.
    tableModel = new ConsoleLogTableModel(this, 0, columnsModel.getColumnCount());

    //create the table
    table = new JTable(tableModel, columnsModel);
    table.setRowHeight(ROW_HEIGHT);

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent listSelectionEvent) {
            // Skips intermediate events while a selection is still changing, so the text area
            // updates once per final selection.
            if (listSelectionEvent.getValueIsAdjusting()) {
              return;
            }
            final ListSelectionModel listSelectionModel = (ListSelectionModel) listSelectionEvent.getSource();
            // An empty selection clears the text area and normally returns; only when
            // MainFrame.stopLoops is set does it go on to read the minimum selection index.
            if (listSelectionModel.isSelectionEmpty()) {
              //no rows are selected
              ConsoleLogHandler.this.selectedLogMessage.setText("");
              if (!MainFrame.stopLoops) {
                return;
              }
            }
            int minSelectionIndex = listSelectionModel.getMinSelectionIndex();
            ConsoleLogHandler.this.selectedLogMessage.setText(ConsoleLogHandler.this.tableModel.getValueAt(minSelectionIndex, 2).toString());
            ConsoleLogHandler.this.selectedLogMessage.setCaretPosition(0);
          }
        }
    );

    //read all saved log to the console
    logWriter.readAllToConsole();
  }

  /**
   * Reverses the NUL substitution made by cleanUpMessage, so a message stored as "a\0b" shows
   * again as the two lines "a" and "b".
   */
  private static String uncleanupMessage(String message) {
    return message.replace('\0', '\n');
  }

  public void setScroll(JScrollPane scrollPane) {
    this.scrollPane = scrollPane;
  }

  /**
   * Formats the current time with the pattern in strings[3] and passes it with the message to
   * writeLog.
   */
  public void addLog(String log) {
    writeLog(DateWrapper.formatDate(strings[3], new Date()), log);
  }

  /**
   * The file gets the cleaned, single-line copy, while the table keeps the original text with its
   * line breaks.
   */
  private void writeLog(String date, String logMessage) {
    logWriter.write(date, logWriter.cleanUpMessage(logMessage));
    appendRow(date, logMessage);
  }

  private void appendRow(String date, String logMessage) {
    // The old row count is the index of the row about to be added, so the shown number is
    // one-based: with 4 rows, the new row sits at index 4 and shows "5".
    final int row = tableModel.getRowCount();
    tableModel.addRow
        (new String[]{String.valueOf(row + 1), date, logMessage});

    // Until setScroll is called there is no viewport to move, so the row is added without
    // scrolling.
    if (scrollPane != null) {
      //update the scroll
      final Rectangle rect = table.getCellRect(row, 0, true);
      // Moves the viewport so the new row's top edge sits at the top of the visible area.
      scrollPane.getViewport().setViewPosition(new Point(0, rect.y));
    }
    // Selecting the new row fires the selection listener, which shows its message; the text is
    // then also set directly from logMessage.
    table.setRowSelectionInterval(row, row);
    //show the selected log message
    selectedLogMessage.setText(logMessage);
  }

  public JTable getTable() {
    return table;
  }

  /**
   * This class writes and reads log lines to/from a file. It switches to the
   * next log file after the max line number is reached.
   */
  private class LogFileWriter {
    /**
     * Directory prefix from WayController, joined directly to the file names without a separator.
     */
    private final String outputPath;
    private static final String LAST_FILE_NAME;
    private static final String FILE_NAME;
    private static final String FILE_EXT;
    private static final int
       MAX_LINE = 100,
       MAX_FILES = 5;

    /**
     * Lines counted for the current file; write raises it before asking for the path, so rotation
     * happens on the call that makes it exceed MAX_LINE.
     */
    private long lineCount = 0;
    /**
     * -1 means the saved index has not been loaded yet; currentFilePath replaces it on its first
     * call.
     */
    private int fileIndex = -1;

    private static String[] strings;

    static {
      FILE_NAME = decrypt(toChars(""));
      FILE_EXT = decrypt(toChars(""));
      LAST_FILE_NAME = decrypt(toChars(""));
      strings = new String[]{
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
          decrypt(toChars("")),
      };
    }

    /**
     * As the handler's field initializer, this runs before the handler's constructor body.
     */
    private LogFileWriter() {
      outputPath = WayController.getInstance().getTelogPathOutput();
    }

    /**
     * Iterates and reads the log files from disk to the console.
     */
    public void readAllToConsole() {
      // Only the current file is replayed, and currentFilePath may load the saved index or rotate
      // before returning it. A missing file leaves the table empty.
      try {
        /* Each saved log line has the layout:
         * [DATE][SEPARATOR][MESSAGE][\n]
         * See also {write}
         */
        final String holeFile = currentFilePath();

        File logFile = new File(holeFile);
        if (!logFile.isFile()) {
          return;
        }
        
        final byte[] logBuffer = FileHelper.readBytes(logFile);

        String logLine;
        int lineStart = 0;
        int lineLength = 0;
        // Scans byte by byte; lineLength counts the bytes of the current line including its '\n',
        // and only a line ending in '\n' is converted and added, so trailing bytes without one are
        // not shown.
        for (int i = 0; i < logBuffer.length; ++i) {
          //bytes read so far for the current line
          ++lineLength;
          if (logBuffer[i] == '\n') //end of line

          try {
            //convert the buffer bytes from UTF-8 to UTF-16
            logLine = UTF8Converter.utf8ToString(logBuffer, lineStart, lineLength);
            final StringTokenizer st = new StringTokenizer(logLine, "");
            final String date = (String) st.nextElement();
            final String message = (String) st.nextElement();

            // Restores the line breaks that were replaced with NUL when the line was written.
            appendRow(date, uncleanupMessage(message));
          } catch (Throwable e) {
            // A line that fails to convert or split is logged and skipped; the finally block still
            // moves lineStart past it, so the next line is read from the right offset.
            LOG.error(strings[6], e);
          } finally {
            //the next line starts right after this one
            lineStart = i + 1;
            lineLength = 0;
          }
          // Checked after every byte, so setting MainFrame.stopLoops ends the replay early.
          if (MainFrame.stopLoops) break;
        }
      } catch (Throwable e) {
        LOG.error(strings[7], e);
      }
    }

    /**
     * Writes a line to a log file. Each line has this format:
     * [DATE][SEPARATOR][MESSAGE][\n]
     */
    public void write(String date, String logMessage) {
      // Counted before the path is chosen: with lineCount at 100, this write makes it 101,
      // currentFilePath rotates, and this line becomes the first of the next file.
      ++lineCount;
      final String path = currentFilePath();
      final String logLine = new StringBuffer().append(date).append("").append(logMessage).toString();
      FileHelper.append(path, logLine);
    }

    /**
     * Applies the regular-expression replacements listed in strings, then turns any newline still
     * left into a NUL so each message takes one line of the file; uncleanupMessage undoes that
     * last step on reading.
     */
    public String cleanUpMessage(String message) {
      String cleaned = message.replaceAll(strings[4], strings[3]);
      cleaned = cleaned.replaceAll(strings[2], strings[0]).replaceAll(strings[1], strings[3]);
      cleaned = cleaned.replaceAll(strings[5], strings[0]);

      //if still has new line characters, replace them so the message fits on one line
      final int cursor = cleaned.indexOf('\n');
      if (cleaned != null && cursor < 0) {
        return cleaned;
      } else {
        //replace by a NUL character
        return cleaned.replace('\n', '\0');
      }
    }

    /**
     * On the first call, reads the saved index from the file named by LAST_FILE_NAME; if reading
     * or parsing fails it starts at file 0 with a count of 0, while a failure only in counting
     * lines keeps the parsed index.
     */
    private String currentFilePath() {
      if (fileIndex == -1) {
        //init
        try {
          String path = outputPath + LAST_FILE_NAME;
          final File sf = new File(path);
          path = FileHelper.read(sf);
          //decode the file index
          fileIndex = Integer.parseInt(path);
          //also get the total of lines in file
          try {
            lineCount = FileHelper.getTotalOfLines(sf);
          } catch (Throwable ez) {
            //avoid any error to abort the execution
          }
        } catch (Throwable e) {
          lineCount = 0;
          fileIndex = 0;
        }
      }

      //select a new file name once the current file is full
      if (lineCount > MAX_LINE) {
        lineCount = 0;
        // Indexes run from 0 to MAX_FILES inclusive, six files in all: from index 5 the increment
        // gives 6, which wraps to 0.
        if (++fileIndex > MAX_FILES) {
          fileIndex = 0;
        }
        // The reused file is deleted before the new index is saved, so the following lines start a
        // fresh file instead of adding to old content.
        final String logFileName =
            outputPath + FILE_NAME + fileIndex + FILE_EXT;

        //delete this old file
        FileHelper.deleteFile(new File(logFileName));

        //save last filename index
        saveLastFileIndex();

        return logFileName;
      } else {
        //recreate the index file if it is missing
        File newFile = new File(outputPath + LAST_FILE_NAME);

        // Recreates the index file when it is missing, so the next start can find the current
        // index.
        if (!newFile.exists()) {
          saveLastFileIndex();
        }
      }

      //return the default file name
      return outputPath + FILE_NAME + fileIndex + FILE_EXT;
    }

    /**
     * Failures are only logged so logging goes on; a later start without the index file then falls
     * back to file 0.
     */
    private void saveLastFileIndex() {
      try {
        FileHelper.write(String.valueOf(fileIndex), outputPath + LAST_FILE_NAME);
      } catch (Throwable ex) {
        LOG.error(strings[8], ex);
      }
    }

    /**
     * toChars XORs a single-character string with a fixed value and leaves longer ones unchanged;
     * decrypt then XORs each character with one of five values chosen by its position modulo 5 and
     * interns the result.
     */
    private static char[] toChars(String s) {
      char ac[] = s.toCharArray();
      if (ac.length == 1)
        ac[0] ^= 60;
      return ac;
    }

    private static String decrypt(char ac[]) {
      int i = ac.length;
      for (int j = 0; i > j; j++) {
        ac[j] ^= (char) (j % 5 == 0 ? 127 : j % 5 == 1 ? 126 : j % 5 == 2 ? 74 : j % 5 == 3 ? 66 : 60);
      }
      return (new String(ac)).intern();
    }
  }

  /**
   * Entries 0 to 2 are the column headers, assigned to the columns in reverse order, and entry 3
   * is the date pattern used by addLog.
   */
  private static String[] strings = {
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
  };

  /**
   * Same scheme as the writer's helpers, with different XOR values.
   */
  private static char[] toChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 80;
    return ac;
  }

  private static String decrypt(char ac[]) {
    int i = ac.length;
    for (int j = 0; i > j; j++) {
      ac[j] ^= (char) (j % 5 == 0 ? 7 : j % 5 == 1 ? 30 : j % 5 == 2 ? 31 : j % 5 == 3 ? 15 : 80);
    }
    return (new String(ac)).intern();
  }

  /**
   * Flashes one fixed message through UiConnector up to five times: shown for 200 ms, cleared,
   * then a 100 ms pause, about 1.5 s in all.
   */
  private static class MessageFlasher extends Thread {
    private final ConsoleLogHandler owner;
    private static String message = decrypt(toChars(""));

    private MessageFlasher(ConsoleLogHandler owner) {
      this.owner = owner;
    }

    public void run() {
      int i = 0;
      do {
        if (i >= 5) {
          break;
        }
        // Any error, including an interrupt during sleep, is swallowed and the loop moves on to
        // the next cycle.
        try {
          UiConnector.showMessage(message);
          sleep(200L);
          UiConnector.clearMessage();
          sleep(100L);
        } catch (Throwable th) {
        }
        i++;
        // Setting MainFrame.stopLoops ends the flashing after the current cycle.
        if (MainFrame.stopLoops) break;
      } while (true);
    }

    private static char[] toChars(String s) {
      char ac[] = s.toCharArray();
      if (ac.length == 1)
        ac[0] ^= 83;
      return ac;
    }

    private static String decrypt(char ac[]) {
      int i = ac.length;
      for (int j = 0; i > j; j++) {
        ac[j] ^= (char) (j % 5 == 0 ? 102 : j % 5 == 1 ? 70 : j % 5 == 2 ? 21 : j % 5 == 3 ? 32 : 83);
      }
      return (new String(ac)).intern();
    }
  }
}
