/*
 * Describes one tag: its identifiers, type, optional condition, URL and a TCDynamicStore of
 * variables. Every ITCDynamicStore method forwards to the dynamicStore field, so a tag works
 * wherever a dynamic store is expected.
 */
package com.zentatix.lib;

import com.zentatix.lib.enums.ETCTagType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Class representing an action sending variable data to the tag servers.
 *
 */
public class TCTag implements ITCDynamicStore, Serializable {
	/**
	 * Tag ID
	 */
	public String ID = "";

	/**
	 * Library ID.
	 */
	public String libID = "";

	/**
	 * Refer to {@link com.zentatix.lib.enums.ETCTagType}
	 */
	public ETCTagType tagType = ETCTagType.Unknown;

	/**
	 * Condition structure
	 */
	public TCCondition condition;
	/**
	 * Final, so a copy fills its own fresh store key by key instead of sharing this one.
	 */
	public final TCDynamicStore dynamicStore = new TCDynamicStore();
	public String url = "";

	public String shortToString() {
		return "TAG " + this.ID;
	}

    /**
     * The condition goes through copyTCCondition, and each entry is wrapped in a new TCShadowValue
     * in orderedKeys order; the wrappers still share their function lists with this tag's values.
     */
    public TCTag copyTCTag() {
        TCTag copy = new TCTag();
        copy.ID = this.ID;
        copy.libID = this.libID;
        copy.tagType = this.tagType;
        copy.condition = this.condition == null ? null : this.condition.copyTCCondition();
        for (String key : this.dynamicStore.orderedKeys) {
            copy.put(key, new TCShadowValue(this.getShadowValue(key)));
        }
        copy.url = this.url;

        return copy;
    }
	@Override
	public String toString() {
		// Only the ID and condition are printed; the store contents and URL are left out.
		String desc = "TAG " + this.ID + "\n";
		if (condition != null) {
			desc += this.condition.toString();
		}

		return desc;
	}

	@Override
	public void put(String variable, TCShadowValue value) {
		this.dynamicStore.put(variable, value);
	}

	@Override
	public void put(String variable, String value) {
		this.dynamicStore.put(variable, value);
	}

	@Override
	public TCShadowValue getShadowValue(String variable) {
		return this.dynamicStore.getShadowValue(variable);
	}

	@Override
	public String get(String variable) {
		return this.dynamicStore.get(variable);
	}
	@Override
	public TCShadowValue remove(String variable) {
		return this.dynamicStore.remove(variable);
	}

	@Override
	public void putMapList(String variable,
			List<HashMap<String, String>> mapList) {
		this.dynamicStore.putMapList(variable, mapList);
	}

	@Override
	public void removeMapList(String variable) {
		this.dynamicStore.removeMapList(variable);

	}

	@Override
	public void putAdditionalParameter(String key, String value) {
		this.dynamicStore.putAdditionalParameter(key, value);
	}
}
