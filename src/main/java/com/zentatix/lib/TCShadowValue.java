/*
 * Holds a variable's string value together with a list of TCFunction objects. The copy constructor
 * takes the value but shares the original's list object, so changes to that list show through both
 * instances.
 */
package com.zentatix.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TCShadowValue implements Serializable {
	String variableValue;

	List<TCFunction> variableFunctions;

	public TCShadowValue(String value) {
		variableValue = value;
		variableFunctions = new ArrayList<TCFunction>();
	}

	public TCShadowValue(TCShadowValue original) {
		variableValue = original.getVariableValue();
		variableFunctions = original.variableFunctions;
	}

	public TCShadowValue(String value, List<TCFunction> functions) {
		variableValue = value;
		variableFunctions = functions;
	}

	public String getVariableValue() {
		return variableValue;
	}

	public List<TCFunction> getVariableFunctions() {
		return variableFunctions;
	}
}
