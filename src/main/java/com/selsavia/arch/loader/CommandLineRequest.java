package com.selsavia.arch.loader;

import com.selsavia.arch.datatypes.ICommandLineRequest;

/**
 * The options a program was started with. Each option is glued to its value, for example
 * <code>-storedbpath/opt/store/</code>.
 */
public class CommandLineRequest implements ICommandLineRequest {

    private static final String[] COMMANDS = { CMD_HELP, CMD_LOCAL_FILE_DB, CMD_STORE_DB_PATH,
            CMD_ACCOUNTING_AUDITOR, CMD_DISABLE_SERIALIZATION };

    private final String[] args;

    public CommandLineRequest(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    /**
     * Valid when every argument is an option and help was not asked for.
     */
    public boolean isValid() {
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-") || args[i].equals(CMD_HELP)) {
                return false;
            }
        }
        return true;
    }

    public void showHelp() {
        System.out.println("Options, each glued to its value:");
        for (int i = 0; i < COMMANDS.length; i++) {
            System.out.println("  " + COMMANDS[i] + (COMMANDS[i] == CMD_HELP ? "" : "<value>"));
        }
    }

    /**
     * The value glued to the first argument that starts with the option, "" for an option given
     * alone, null when it is not given.
     */
    public String getCommand(String i_key) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith(i_key)) {
                return args[i].substring(i_key.length());
            }
        }
        return null;
    }
}
