/*
 * Represents one condition rule, a rule type plus a list of condition operations, and evaluates it
 * against a TCDynamicResolver. match picks a check method from the rule type. Each check
 * substitutes known values into an operation's testAgainst text through the resolver and compares
 * the result with that operation's possibleValues. Most checks first validate the list's shape,
 * usually one operation and often one possible value, and log a warning and return false when it
 * is wrong. Several negated checks call their positive counterpart, so both run the same
 * substitution.
 */
package com.zentatix.lib;

import android.util.Log;

import com.zentatix.lib.enums.ETCRuleTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TCRule - Class used to represent the rule object (type and list of
 * operations)
 */
public class TCRule implements Serializable {
	/**
	 * Fixed at construction; selects both the check run by match and the symbol printed by
	 * toString.
	 */
	final ETCRuleTypes ruleType;
	/**
	 * List order decides which operation the multiple checks substitute first and where
	 * OR-multiple stops.
	 */
	public final List<TCConditionOperation> operations;

	public TCRule(ETCRuleTypes type) {
		this.ruleType = type;
		operations = new ArrayList<TCConditionOperation>();
	}
	
	/**
	 * The new list holds the same TCConditionOperation instances, not copies, so changing an
	 * operation through the copy also changes it here.
	 */
	public TCRule copyTCRule() {
		TCRule copy = new TCRule(this.ruleType);
		for (TCConditionOperation operation: operations) {
			copy.addOperation(operation);
		}
		return copy;
	}

	/**
	 * Adds an operation to the current rule. Operations are assumed to already
	 * be tested for validity
	 * 
	 * @param operation
	 *            the operation to add
	 */
	public void addOperation(TCConditionOperation operation) {
		// Nothing is checked here; adding a second operation makes every single-operation check
		// reject the rule.
		operations.add(operation);
	}

	/**
	 * Checks whether the rule matches, according to its type.
	 * 
	 * @param solver
	 *            Context information. Used for variable substitution.
	 * @return TRUE if the operation is validated FALSE otherwise
	 */
	public Boolean match(TCDynamicResolver solver) {
		Boolean res = false;
		switch (ruleType) {
		case EQUAL:
			res = this.checkEqualCondition(solver);
			break;
		case NOTEQUAL:
			res = this.checkNotEqualCondition(solver);
			break;
		case OR:
			res = this.checkOrCondition(solver);
			break;
		case NOR:
			res = this.checkNorCondition(solver);
			break;
		case NAND:
			res = this.checkNandCondition(solver);
			break;
		case ORMULTIPLE:
			res = this.checkOrMultipleCondition(solver);
			break;
		case NORMULTIPLE:
			res = this.checkNorMultipleCondition(solver);
			break;
		case ANDMULTIPLE:
			res = this.checkAndMultipleCondition(solver);
			break;
		case NANDMULTIPLE:
			res = this.checkNandMultipleCondition(solver);
			break;
		case CONTAINS:
			res = this.checkContainsCondition(solver);
			break;
		case DOESNTCONTAIN:
			res = this.checkDoesntContainCondition(solver);
			break;
		case EXISTS:
			res = this.checkExistsCondition(solver);
			break;
		case GREATERTHAN:
			res = this.checkGreaterThanCondition(solver);
			break;
		case NOTGREATERTHAN:
			res = this.checkNotGreaterThanCondition(solver);
			break;
		case LESSTHAN:
			res = this.checkLessThanCondition(solver);
			break;
		case NOTLESSTHAN:
			res = this.checkNotLessThanCondition(solver);
			break;
		case ISEMPTY:
			res = this.checkIsEmptyCondition(solver);
			break;
		// SAMPLING is not evaluated by match and yields false, as do UNKNOWN and any type reaching
		// the default branch.
		case SAMPLING:
			res = false;
			break;
		default:
			res = false;
			break;
		}

		return res;
	}

	/**
	 * Needs exactly one operation with exactly one possible value. If testAgainst resolves to
	 * "home", a possible value "home" gives true and "Home" gives false, since String.equals is
	 * case-sensitive; a null substitution compares unequal.
	 */
	Boolean checkEqualCondition(TCDynamicResolver dynSolver) {
		Boolean res;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkEqualCondition: the operation is invalid",
					Log.WARN);
			res = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			String possibleValue = operation.possibleValues.get(0);
			res = possibleValue.equals(testedValue);
		}
		return res;
	}

	/**
	 * Accepts any number of possible values and returns true at the first one equal to the
	 * substituted text; an empty value list gives false.
	 */
	Boolean checkOrCondition(TCDynamicResolver dynSolver) {
		if (this.operations.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkOrCondition: the operation is invalid",
					Log.WARN);
			return false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			for (String val : operation.possibleValues) {
				if (val.equals(testedValue))
					return true;
			}
			return false;
		}
	}

	/**
	 * The size check is repeated here because negating checkOrCondition's false for an invalid
	 * rule would turn it into true.
	 */
	Boolean checkNorCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkNorCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			result = !checkOrCondition(dynSolver);
		}
		return result;
	}

	Boolean checkNotEqualCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkNotEqualCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			String possibleValue = operation.possibleValues.get(0);
			result = !possibleValue.equals(testedValue);
		}
		return result;
	}

	/**
	 * Returns false as soon as any possible value equals the substituted text, otherwise true, so
	 * an empty value list gives true.
	 */
	Boolean checkNandCondition(TCDynamicResolver dynSolver) {
		if (this.operations.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkNandCondition: the operation is invalid",
					Log.WARN);
			return false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			for (String val : operation.possibleValues) {
				if (val.equals(testedValue))
					return false;
			}
			return true;
		}
	}

	/**
	 * No shape validation: each operation is substituted in list order until one matches, and an
	 * empty operation list gives false.
	 */
	Boolean checkOrMultipleCondition(TCDynamicResolver dynSolver) {
		String testedValue;
		for (TCConditionOperation operation : this.operations) {
			testedValue = dynSolver.replaceKnownValues(operation.testAgainst);
			for (String val : operation.possibleValues) {
				if (val.equals(testedValue)) {
					return true;
				}
			}
		}
		return false;
	}

	Boolean checkNorMultipleCondition(TCDynamicResolver dynSolver) {
		return !this.checkOrMultipleCondition(dynSolver);
	}

	/**
	 * Starts from true, so an empty list gives true; the first operation without exactly one value
	 * forces false. The &= does not stop early: values a and b against resolved a and c give true,
	 * then false.
	 */
	Boolean checkAndMultipleCondition(TCDynamicResolver dynSolver) {
		Boolean result = true;
		for (TCConditionOperation operation : this.operations) {
			if (operation.possibleValues.size() != 1) {
				TCLogger.getInstance()
						.logMessage(
								"Error in checkAndMultipleCondition: the operation is invalid",
								Log.WARN);
				result = false;
				break;
			} else {
				String testedValue = dynSolver
						.replaceKnownValues(operation.testAgainst);
				String possibleValue = operation.possibleValues.get(0);
				result &= possibleValue.equals(testedValue);
			}
		}
		return result;
	}

	/**
	 * Because the AND result is negated, an empty list gives false and a badly shaped operation
	 * gives true.
	 */
	Boolean checkNandMultipleCondition(TCDynamicResolver dynSolver) {
		return !this.checkAndMultipleCondition(dynSolver);
	}

	/**
	 * True when the possible value occurs anywhere in the substituted text: "checkout-step2" with
	 * "step" gives true, and an empty possible value matches any text.
	 */
	Boolean checkContainsCondition(TCDynamicResolver dynSolver) {
		Boolean result;

		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkContainsCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			String possibleValue = operation.possibleValues.get(0);
			result = testedValue.contains(possibleValue);
		}
		return result;
	}

	Boolean checkDoesntContainCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance()
					.logMessage(
							"Error in checkDoesntContainsCondition: the operation is invalid",
							Log.WARN);
			result = false;
		} else {
			result = !checkContainsCondition(dynSolver);
		}
		return result;
	}

	/**
	 * Asks the resolver whether testAgainst is known, without substitution; possible values are
	 * never read, so any count is accepted.
	 */
	Boolean checkExistsCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkExistsCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			result = dynSolver.isKnown(operation.testAgainst);
		}
		return result;
	}

	/**
	 * True when the substituted value is larger: possible "10" and tested "12.5" give 10 < 12.5,
	 * true, and equal values give false. Any parse failure, null text included, is logged at
	 * ASSERT level and gives false.
	 */
	Boolean checkGreaterThanCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkGreaterThanCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			String possibleValue = operation.possibleValues.get(0);
			try {
				float a = Float.valueOf(possibleValue);
				float b = Float.valueOf(testedValue);
				result = a < b;
			} catch (Exception e) {
				TCLogger.getInstance().logMessage(
						"Exception raised in checkGreaterThanCondition: " + e,
						Log.ASSERT);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Negation means unparsable numbers give true here, while a badly shaped rule still gives
	 * false.
	 */
	Boolean checkNotGreaterThanCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance()
					.logMessage(
							"Error in checkNotGreaterThanCondition: the operation is invalid",
							Log.WARN);
			result = false;
		} else {
			result = !checkGreaterThanCondition(dynSolver);
		}
		return result;
	}

	/**
	 * True when the substituted value is smaller: possible "10" and tested "3" give 10 > 3, true;
	 * parse failures give false.
	 */
	Boolean checkLessThanCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkLessThanCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			String possibleValue = operation.possibleValues.get(0);
			try {
				float a = Float.valueOf(possibleValue);
				float b = Float.valueOf(testedValue);
				result = a > b;
			} catch (Exception e) {
				TCLogger.getInstance().logMessage(
						"Exception raised in checkLessThanCondition: " + e,
						Log.ASSERT);
				result = false;
			}
		}
		return result;
	}

	/**
	 * As with checkNotGreaterThanCondition, unparsable numbers give true and a badly shaped rule
	 * gives false.
	 */
	Boolean checkNotLessThanCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1
				|| this.operations.get(0).possibleValues.size() != 1) {
			TCLogger.getInstance()
					.logMessage(
							"Error in checkNotLessThanCondition: the operation is invalid",
							Log.WARN);
			result = false;
		} else {
			result = !checkLessThanCondition(dynSolver);
		}
		return result;
	}

	/**
	 * Ignores possible values; true only when the substituted text has length zero.
	 */
	Boolean checkIsEmptyCondition(TCDynamicResolver dynSolver) {
		Boolean result;
		if (this.operations.size() != 1) {
			TCLogger.getInstance().logMessage(
					"Error in checkLessThanCondition: the operation is invalid",
					Log.WARN);
			result = false;
		} else {
			TCConditionOperation operation = this.operations.get(0);
			String testedValue = dynSolver
					.replaceKnownValues(operation.testAgainst);
			result = testedValue.isEmpty();
		}
		return result;
	}

	/**
	 * UNKNOWN and any type not listed map to an empty string.
	 */
	private String getOperator() {
		return ruleType == ETCRuleTypes.EQUAL ? "=" : ruleType == ETCRuleTypes.NOTEQUAL ? "!="
				: ruleType == ETCRuleTypes.OR ? "|" : ruleType == ETCRuleTypes.NOR ? "!|"
						: ruleType == ETCRuleTypes.NAND ? "!&"
								: ruleType == ETCRuleTypes.ORMULTIPLE ? "||"
										: ruleType == ETCRuleTypes.NORMULTIPLE ? "!||"
												: ruleType == ETCRuleTypes.ANDMULTIPLE ? "&&"
														: ruleType == ETCRuleTypes.NANDMULTIPLE ? "!&&"
																: ruleType == ETCRuleTypes.CONTAINS ? "*?"
																		: ruleType == ETCRuleTypes.DOESNTCONTAIN ? "*!?"
																				: ruleType == ETCRuleTypes.EXISTS ? "?"
																						: ruleType == ETCRuleTypes.GREATERTHAN ? ">"
																								: ruleType == ETCRuleTypes.NOTGREATERTHAN ? "!>"
																										: ruleType == ETCRuleTypes.LESSTHAN ? "<"
																												: ruleType == ETCRuleTypes.NOTLESSTHAN ? "!<"
																														: ruleType == ETCRuleTypes.ISEMPTY ? "!"
																																: ruleType == ETCRuleTypes.SAMPLING ? "sample"
																																		: ruleType == ETCRuleTypes.UNKNOWN ? ""
																																				: "";
	}

	@Override
	public String toString() {
		// For an EQUAL rule testing #X# against a, each operation prints as [#X# = [a ]] with a
		// space after every value.
		String description = "\tRULE:\t" + ruleType.toString() + "\t";
		for (TCConditionOperation op : operations) {
			String possibleValues = "[";
			for (String val : op.possibleValues)
				possibleValues += val + " ";
			possibleValues += "]";

			String operation = "[" + op.testAgainst + " " + getOperator()
					+ " " + possibleValues + "] ";
			description += operation;
		}
		return description;
	}

	public ETCRuleTypes getRuleType() {
		return ruleType;
	}
}
