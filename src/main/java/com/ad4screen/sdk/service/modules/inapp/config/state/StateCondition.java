/*
 * Base type for JSON-convertible conditions tested against a map of current states keyed by state
 * name.
 */
package com.ad4screen.sdk.service.modules.inapp.config.state;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonTransformer;

import java.util.Map;

public abstract class StateCondition implements JsonConvertible<StateCondition>, JsonTransformer
{
    public abstract boolean matches2(Map<String, State> states);
}
