/*
 * Prepares a Workflow in place, once, so that WflHandler can run it. handleNormalization splits
 * the parameter string into names. Then, for each step, resolveLabels turns the labels into step
 * positions and parseCommand splits the command into a name, constants and parameter positions.
 * The names must be split first, because parseCommand looks up $-tokens among them. The workflow
 * is marked normalized only if both stages finish without throwing. Afterwards -1 means "stop",
 * and a negative parameter position selects a constant.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.workflowctl.data.Step;
import com.selsavia.arch.workflowctl.data.Workflow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class WflNormalizer {
    private Log log;
    private static final String PARAMETER_DELIMITER = "";

    static Class workflowNormalizerClass;
    private static String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")) };
    {
        // The logger is set in an instance initializer, while the resolved class object is cached
        // in the static field and shared by all instances.
        log = LogFactory.getLog(workflowNormalizerClass == null ? (workflowNormalizerClass = classForName(strings[0])) : workflowNormalizerClass);
    }

    /**
     * Any Throwable is logged and swallowed. The normalized flag then stays false, so the next
     * handleNormalization call runs both stages again.
     */
    void handleNormalization(Workflow wfl) {
        if ((!wfl.isNormalized())) {
            try {
                splitParameterNames(wfl);

                resolveLabels(wfl);

                wfl.setNormalized(true);
            } catch (Throwable t) {
                log.error(strings[4] + wfl.getName()
                        + strings[5], t);
            }
        }
    }

    /**
     * The first pass records the index of each labelled step; a repeated label keeps the later
     * index, because Hashtable.put replaces. The second pass sets both jump positions, parses
     * every non-null command, and clears the labels. Example: with steps [A, B labelled X, C],
     * where A has labelFalse X and no labelTrue, A gets positionFalse 1 and positionTrue 1.
     */
    private void resolveLabels(Workflow wfl) {
        ArrayList pos = wfl.getStep();
        Hashtable labelTable = new Hashtable();

        int i = 0;
        while (i < pos.size()) {
            Step po = (Step) pos.get(i);
            if ((po.getLabel() != null)) {
                labelTable.put(po.getLabel(), new Integer(i));
            }
            if (CommonParameterHelper.stopEarly) {
                break;
            }
            i++;
        }

        i = 0;
        while (i < pos.size()) {
            Step po = (Step) pos.get(i);
            po.setPositionTrue(resolvePosition(po.getLabelTrue(), labelTable, i, true));
            po.setPositionFalse(resolvePosition(po.getLabelFalse(), labelTable, i, false));

            if (po.getCmd() != null) {
                parseCommand(po, wfl.getParameterNames());
            }

            // Once the labels are cleared, running this method again would give every step the
            // default positions from resolvePosition.
            po.setLabelFalse(null);
            po.setLabelTrue(null);
            if (CommonParameterHelper.stopEarly) {
                break;
            }
            i++;
        }
        Hashtable h = null;
        labelTable = null;
    }

    /**
     * With no parameter string the names stay null, which buildParameters treats as "no
     * parameters". Each token is trimmed before it is stored.
     */
    private void splitParameterNames(Workflow wfl) {
        if ((wfl.getParameters() == null)) {
            return;
        }
        StringTokenizer k = new StringTokenizer(wfl.getParameters(), "");
        Vector vpn = new Vector();

        while (k.hasMoreTokens()) {
            vpn.add(k.nextToken().trim());
            if (CommonParameterHelper.stopEarly) {
                break;
            }
        }
        wfl.setParameterNames(new String[vpn.size()]);
        vpn.copyInto(wfl.getParameterNames());
    }

    /**
     * The reserved end label, strings[3], gives -1. A known label gives its step index. An unknown
     * label is logged and falls through to the default. The default for the true branch is pos + 1
     * and for the false branch -1. For example, on step 4 with no labels, true goes to 5 and false
     * ends the walk. On the last step, pos + 1 equals the step count, which also ends
     * WflHandler.executeSteps.
     */
    private int resolvePosition(String posLabel, Hashtable labelTable, int pos, boolean labelTrue) {
        if ((posLabel != null)) {
            if ((posLabel.equals(strings[3]))) {
                return -1;
            }
            Integer result = (Integer) labelTable.get(posLabel);
            if ((result != null)) {
                return result.intValue();
            }
            log.error(strings[1] + posLabel
                    + strings[2]);
        }
        if (labelTrue) {
            return pos + 1;
        }
        return -1;
    }

    // Splits the command into its name, quoted constants and $-parameters.
    private boolean parseCommand(Step step, String[] parameterNames) {
        // A trailing space is appended so that the last token is always closed by a space. In
        // state 0 the first space stores the token as the command name and switches to state 1.
        // After that, a space inside quotes stays in the constant, and a space ending a $-token
        // records that name's index in parameterNames. An unknown name returns false and leaves
        // the step's constants and positions unset. A $ inside quotes is dropped. Example: "calc
        // 'a b' $x" with names [y, x] gives name "calc", constants ["a b"] and positions [-1, 1].
        int state = 0;
        boolean isConst = false;
        boolean isRegParam = false;
        Vector vConsts = new Vector();
        Vector vPos = new Vector();
        String token = "";

        String cmd = step.getCmd().trim() + " ";
        if ((cmd == null)) {
            return false;
        }
        char[] commandChars = cmd.toCharArray();
        for (int i = 0; i < commandChars.length; i++) {
            charHandled: {
                if ((commandChars[i] == ' ')) {
                    spaceHandled: {
                        switch (state) {
                        case 0:
                            step.setCmd(token);
                            token = "";
                            state = 1;
                            if (CommonParameterHelper.stopEarly)
                                break;
                            break spaceHandled;
                        case 1:
                            break;
                        default:
                            break spaceHandled;
                        }
                        if (isConst) {
                            token = token + commandChars[i];
                            if (!CommonParameterHelper.stopEarly) {
                                break spaceHandled;
                            }
                        }
                        if (isRegParam) {
                            boolean found = false;
                            for (int p = 0; p < parameterNames.length; p++) {
                                if (parameterNames[p].equals(token)) {
                                    vPos.add(new Integer(p));
                                    found = true;
                                    if (!CommonParameterHelper.stopEarly)
                                        break;
                                }
                                if (CommonParameterHelper.stopEarly)
                                    break;
                            }
                            if (!found) {
                                return false;
                            }
                            token = "";
                            isRegParam = false;
                        }
                    }
                    if (!CommonParameterHelper.stopEarly)
                        break charHandled;
                }

                if ((commandChars[i] == '\'')) {
                    if (!isConst) {
                        isConst = true;
                        if (!CommonParameterHelper.stopEarly)
                            break charHandled;
                    }
                    vConsts.add(token);
                    vPos.add(new Integer(-vConsts.size()));
                    isConst = false;
                    token = "";
                    if (!CommonParameterHelper.stopEarly)
                        break charHandled;
                }
                if ((commandChars[i] == '$')) {
                    if (isConst)
                        break charHandled;
                    isRegParam = true;
                    if (!CommonParameterHelper.stopEarly)
                        break charHandled;
                }

                token = token + commandChars[i];
            }
            if (CommonParameterHelper.stopEarly)
                break;
        }
        // Constants keep their order of appearance. Each constant's position entry is minus its
        // 1-based index, which matches the -1 - n lookup in WflHandler.
        step.setConstants(new String[vConsts.size()]);
        vConsts.copyInto(step.getConstants());

        step.setPositionParameters(new int[vPos.size()]);
        for (int j = 0; j < vPos.size(); j++) {
            Integer n = (Integer) vPos.elementAt(j);
            step.getPositionParameters()[j] = n.intValue();
            if (CommonParameterHelper.stopEarly) {
                break;
            }
        }
        return true;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so that initialisation can call it
     * without a throws clause.
     */
    static Class classForName(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * A one-character input is XOR-ed with '|' before decode runs.
     */
    private static char[] prepare(String encoded) {
        char[] cs = encoded.toCharArray();
        if (cs.length == 1) {
            cs[0] = ((char)(cs[0] ^ '|'));
        }
        return cs;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and interns the result.
     */
    private static String decode(char[] cs) {
        int i = 0;
        for (int len = cs.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cs[i] = ((char)(cs[i] ^ '\u001B'));
                    break;
                case 1:
                    cs[i] = ((char)(cs[i] ^ ')'));
                    break;
                case 2:
                    cs[i] = ((char)(cs[i] ^ '='));
                    break;
                case 3:
                    cs[i] = ((char)(cs[i] ^ ';'));
                    break;
                default:
                    cs[i] = ((char)(cs[i] ^ '|'));
            }
        }
        return new String(cs).intern();
    }
}
