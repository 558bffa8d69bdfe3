/*
 * Routes commands into named per-key channels and runs one worker thread per channel that takes
 * queued commands in turn and calls send on each. The process-wide instance is created eagerly and
 * replaced by destroySingleton. enqueue builds the channel key from the command's id, sender, the
 * first seven characters of its order key and its destination. All channel changes in enqueue
 * happen under the channel list's lock, so starting a worker, superseding a command, capping the
 * queue and adding the new command happen as one step.
 */
package com.selsavia.arch.messaging.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.channel.NamedChannelList;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandDispatcher
    extends AbstractDestroyableSingleton {

  /**
   * Replaced, not cleared, by destroySingleton; workers already running keep a reference to the
   * dispatcher that started them.
   */
  private static CommandDispatcher instance = new CommandDispatcher();

  private final NamedChannelList channels;

  static Class cachedClass;

  /**
   * cachedClass is filled on first use through classForName, and any later read reuses it instead
   * of looking the class up again.
   */
  private static final Log LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = classForName
      (decode(toChars(""))))
      : cachedClass);

  public CommandDispatcher() {
    this(300);
  }

  /**
   * The limit is passed unchanged to NamedChannelList, which applies it.
   */
  public CommandDispatcher(int maxUnrelatedOrderCount) {
    channels = new NamedChannelList(maxUnrelatedOrderCount);

  }

  public void enqueue(QueuedCommand cmd) {
    try {
      // Only seven characters of the order key go into the key, so orders sharing those characters
      // share one channel, e.g. "ABCDEFGHIJ" and "ABCDEFGXYZ"; a key shorter than seven characters
      // makes substring throw, and a null key throws before any channel work.
      String channel = new StringBuffer().append(cmd.getCommandId()).append(
          "").append(cmd.getSenderId()).append("").append(cmd.getOrderKey().
          substring(0, 7))
          .append("").append(cmd.getCommandDestination()).toString();
      synchronized (this.channels.getLock()) {
        if (! this.channels.hasChannel(channel)) {
          // The worker is started before the first command is put, so it starts by blocking in
          // getNext until that command arrives.
          new ChannelWorker(this, channel).start();
        }
        else {
          // a pending command for the same order and status is superseded
          QueuedCommand prevCmd = (QueuedCommand) this.channels.getNext(
              channel, -1L);
          // The command getNext returns is marked ignored when it has the same full order key and
          // status as the new one; otherwise putOnTop returns it to the channel.
          if (prevCmd != null) {
            if (prevCmd.getOrderKey().equals(cmd.getOrderKey()) &&
                prevCmd.getOrderStatus() ==
                cmd.getOrderStatus()) {
              prevCmd.ignored();
            }
            else {
              this.channels.putOnTop(channel, prevCmd);
            }
          }
        }
        // A negative limit turns the cap off; with a limit of 3 and three commands already queued,
        // one is removed before the new one is added, so the size stays at 3.
        if ((cmd.getMaxQtyBeforeOverwrite() > -1) &&
            (this.channels.getChannelSize(channel) >=
             cmd.getMaxQtyBeforeOverwrite())) {
          this.channels.getNext(channel, -1L);
        }
        this.channels.put(channel, cmd);
      }
    }
    catch (InterruptedException ex) {
    }
  }

  public static CommandDispatcher getInstance() {
    return instance;
  }

  public void destroySingleton() {
    instance = new CommandDispatcher();
  }

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      // The checked lookup failure is rethrown as an Error, which lets it be called from a static
      // field initializer.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  private static char[] toChars(String data) {
    char[] str = data.toCharArray();
    if (str.length == 1) {
      str[0] ^= 5;
    }
    return str;
  }

  /**
   * XORs each character with a value chosen by its position modulo 5, then interns the result so
   * equal outputs are one String instance.
   */
  private static String decode(char[] str) {
    for (int i = 0, len = str.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          str[i] ^= 89;
          break;
        case 1:
          str[i] ^= 8;
          break;
        case 2:
          str[i] ^= 89;
          break;
        case 3:
          str[i] ^= 1;
          break;
        default:
          str[i] ^= 5;
      }
    }
    return (new String(str)).intern();
  }

  /**
   * Serves one channel: the thread name is strings[0] followed by the channel key, and the loop
   * sends whatever the dispatcher queues on that key.
   */
  private static class ChannelWorker
      extends AbstractPosThread {

    private boolean running;

    private final String key;

    private final CommandDispatcher dispatcher;

    private static String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars(""))
    };

    private ChannelWorker(CommandDispatcher dispatcher, String key) {
      super(strings[0] + key, true);
      this.dispatcher = dispatcher;
      this.running = true;
      this.key = key;
    }

    public void run() {
      while (running) {
        try {
          QueuedCommand cmd = (QueuedCommand) dispatcher.channels.
              getNext(key);
          // The boolean send returns is not used; a failure only counts when send throws.
          cmd.send();
        }
        catch (InterruptedException e) {
          // interrupted while waiting next order
        }
        catch (Throwable e) {
          // Any other Throwable from getNext or send is logged, and the loop then moves on to the
          // next command.
          LOG.warn(strings[1] + e);
          if (RequestCommand.counter != 0) {
            break;
          }
        }
      }
    }

    /**
     * The flag is read only at the top of the loop, so a worker blocked in getNext stops after its
     * next command arrives or after an interrupt.
     */
    public void stopThread() {
      running = false;
    }

    private static char[] toChars(String data) {
      char[] str = data.toCharArray();
      if (str.length == 1) {
        str[0] ^= 42;
      }
      return str;
    }

    private static String decode(char[] str) {
      for (int i = 0, len = str.length; i < len; i++) {
        switch (i % 5) {
          case 0:
            str[i] ^= 73;
            break;
          case 1:
            str[i] ^= 16;
            break;
          case 2:
            str[i] ^= 34;
            break;
          case 3:
            str[i] ^= 7;
            break;
          default:
            str[i] ^= 42;
        }
      }
      return (new String(str)).intern();
    }
  }

  /**
   * The getters feed the channel key and the rule for superseding commands; ignored is called on a
   * command that is dropped in favour of a newer one.
   */
  public interface QueuedCommand {
    public boolean send() throws RecoverableException;

    public String getOrderKey();

    public int getOrderStatus();

    public int getCommandId();

    public String getSenderId();

    public String getCommandDestination();

    public int getMaxQtyBeforeOverwrite();

    public void ignored();
  }
}
