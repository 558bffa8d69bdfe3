/*
 * Runs the workflow named by an action. execute finds the Workflow in the Sequences registry, has
 * WflNormalizer prepare it, and maps the action's named parameters onto the workflow's parameter
 * order. It then walks the steps from position 0, using each step's boolean result to choose the
 * next position. A step whose command ScriptMgr recognises runs as a script. Any other step calls
 * a business object obtained from BusinessObjectRepository for this handler's type. The normalizer
 * and script manager belong to the instance and are reused across calls.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IActionParameter;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IWflType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.workflowctl.data.Sequences;
import com.selsavia.arch.workflowctl.data.Step;
import com.selsavia.arch.workflowctl.data.Workflow;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class WflHandler implements IWflType {
	/**
	 * Passed to BusinessObjectRepository.get when a step's business object has to be fetched.
	 */
	private int type;
	private WflNormalizer normalizer;
	private ScriptMgr scriptMgr;

	private static Log log;

	static Class wflHandlerClass;
	private static String[] strings = { decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")) };

	static {
		log = LogFactory.getLog(wflHandlerClass == null ? (wflHandlerClass = classForName(decode(prepare("")))) : wflHandlerClass);
	}

	public WflHandler(int type) {
		this.type = 0;
		normalizer = new WflNormalizer();
		scriptMgr = new ScriptMgr();
		this.type = type;
	}

	/**
	 * One reserved workflow name, strings[3], makes the call a no-op. When
	 * CommonParameterHelper.stopEarly is false, a missing workflow or one with no step list is
	 * logged as a warning and skipped. A workflow whose normalization threw stays unnormalized and
	 * is skipped without a further log entry.
	 */
	public void execute(IAction action) throws RecoverableException {
		String[] parameters = null;
		if (strings[3].equals(action.getWorkflow())) {
			return;
		}
		Workflow workflow = (Workflow) Sequences.getInstance().getWorkflow().get(action.getWorkflow());
		if (workflow == null) {
			log.warn(strings[1] + action.getWorkflow() + strings[2]);
			if (!CommonParameterHelper.stopEarly) {
				return;
			}
		}
		// Normalization does work only the first time for a given workflow; once the normalized
		// flag is set, later calls return at once.
		normalizer.handleNormalization(workflow);
		if (!workflow.isNormalized()) {
			return;
		}
		parameters = buildParameters(workflow, action);

		ArrayList steps = workflow.getStep();
		if (steps == null) {
			log.warn(strings[1] + action.getWorkflow() + strings[0]);
			if (!CommonParameterHelper.stopEarly) {
				return;
			}
		}
		executeSteps(steps, parameters);
	}

	/**
	 * A script command returns the result of ScriptMgr.execute and skips the business object and
	 * its statistics. Otherwise the step's cached business object is used, or fetched by command
	 * name. It is cached on the step only when bit 0 of its properties is set, so any other object
	 * is fetched again on every run. Elapsed wall-clock milliseconds are reported to the
	 * repository after each call.
	 */
	private boolean executeStep(Step step, String[] parameters) throws RecoverableException {
		if (scriptMgr.lookup(step.getCmd())) {
			return scriptMgr.execute(parameters);
		}

		boolean result = false;
		long tStart = 0L;
		IBusinessObject bo = step.getBoReference();
		tStart = System.currentTimeMillis();
		if (bo == null) {
			bo = BusinessObjectRepository.getInstance().get(step.getCmd(), type);
			if ((bo.getProperties() & 0x1) == 1) {
				step.setBoReference(bo);
			}
		}
		result = bo.execute(parameters);
		BusinessObjectRepository.getInstance().updateStatistics(bo, System.currentTimeMillis() - tStart);
		return result;
	}

	/**
	 * Slot i gets the value of the first action parameter whose name equals workflow parameter
	 * name i. A slot stays null when no name matches or the action has no parameters. Returns null
	 * when the workflow declares no names. Any exception is logged, and the array filled so far is
	 * returned.
	 */
	private String[] buildParameters(Workflow workflow, IAction action) {
		String[] parameters = null;
		try {
			if (workflow.getParameterNames() != null) {
				parameters = new String[workflow.getParameterNames().length];
				List inParams = action.getParameter();
				if (inParams != null) {
					for (int i = 0; i < workflow.getParameterNames().length; i++) {
						String wrkFlowName = workflow.getParameterNames()[i];
						for (int p = 0; p < inParams.size(); p++) {
							IActionParameter ap = (IActionParameter) inParams.get(p);
							if (wrkFlowName.equals(ap.getName())) {
								parameters[i] = ap.getValue();
								if (!CommonParameterHelper.stopEarly) {
									break;
								}
							}
							if (CommonParameterHelper.stopEarly) {
								break;
							}
						}
						if (CommonParameterHelper.stopEarly) {
							return parameters;
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(strings[5] + workflow.getName() + strings[4], e);
		}
		return parameters;
	}

	/**
	 * Follows the jump positions set by WflNormalizer. A true result moves to positionTrue; a
	 * false one moves to positionFalse and marks the run as failed. Position -1 ends the walk, as
	 * does a position at or past the step count. Returns true only if no step returned false.
	 */
	private boolean executeSteps(ArrayList steps, String[] parameters) throws RecoverableException {
		int position = 0;
		boolean failed = false;
		while (position < steps.size()) {
			Step step = (Step) steps.get(position);
			if (step.getPositionParameters() == null && !CommonParameterHelper.stopEarly) {
				break;
			}
			String[] cmdParameters = new String[step.getPositionParameters().length];
			for (int i = 0; i < step.getPositionParameters().length; i++) {
				// negative positions refer to the step's constants
				int paramPosition = step.getPositionParameters()[i];
				// For example, position 2 takes parameters[2], -1 takes constant 0 and -3 takes
				// constant 2.
				if (paramPosition >= 0) {
					cmdParameters[i] = parameters[paramPosition];
					if (CommonParameterHelper.stopEarly) {
						cmdParameters[i] = step.getConstants()[-1 - paramPosition];
					}
				} else {
					cmdParameters[i] = step.getConstants()[-1 - paramPosition];
				}
				// An argument that begins with the prefix tested here is replaced by the
				// SessionContext value stored under the argument minus its first char.
				if ((cmdParameters[i] != null) && (cmdParameters[i].startsWith("")))
					cmdParameters[i] = ((String) SessionContext.getInstance().get(cmdParameters[i].substring(1, cmdParameters[i].length())));
				if (CommonParameterHelper.stopEarly) {
					break;
				}
			}

			if (executeStep(step, cmdParameters)) {
				position = step.getPositionTrue();
				if (CommonParameterHelper.stopEarly) {
					position = step.getPositionFalse();
					failed = true;
				}
			} else {
				position = step.getPositionFalse();
				failed = true;
			}
			if (position == -1) {
				break;
			}
		}
		return !failed;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError so that static initialisation can
	 * call it.
	 */
	static Class classForName(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A one-character input is XOR-ed with 7 before decode runs.
	 */
	private static char[] prepare(String encoded) {
		char[] cs = encoded.toCharArray();
		if (cs.length == 1) {
			cs[0] = ((char) (cs[0] ^ 0x7));
		}
		return cs;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the resulting text.
	 */
	private static String decode(char[] cs) {
		int i = 0;
		for (int len = cs.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				cs[i] = ((char) (cs[i] ^ 9));
				break;
			case 1:
				cs[i] = ((char) (cs[i] ^ ','));
				break;
			case 2:
				cs[i] = ((char) (cs[i] ^ 'r'));
				break;
			case 3:
				cs[i] = ((char) (cs[i] ^ 'd'));
				break;
			default:
				cs[i] = ((char) (cs[i] ^ 0x7));
			}
		}
		return new String(cs).intern();
	}
}
