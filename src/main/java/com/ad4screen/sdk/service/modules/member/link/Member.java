/*
 * Holds one linked member and converts it to and from JSON nested under a class key. fromJSON
 * fills this instance in place, which is what the no-argument constructor is for.
 */
package com.ad4screen.sdk.service.modules.member.link;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonTransformer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One member linked to this device: its id and when it was linked.
 */
public class Member implements JsonConvertible<Member>, JsonTransformer {

    private static final String KEY = "com.ad4screen.sdk.service.modules.member.model.Member";

    public String memberId;
    public long linkDate;

    public Member() {
    }

    public Member(String memberId, long linkDate) {
        this.memberId = memberId;
        this.linkDate = linkDate;
    }

    @Override
    public Member fromJSON(String json) throws JSONException {
        JSONObject member = new JSONObject(json).getJSONObject(KEY);
        // memberId is required, or JSONException is thrown. A missing linkDate reads as 0.
        memberId = member.getString("memberId");
        linkDate = member.optLong("linkDate");
        return this;
    }

    @Override
    public Object transform(String json) throws JSONException {
        return fromJSON(json);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject member = new JSONObject();
        member.put("memberId", memberId);
        member.put("linkDate", linkDate);
        return new JSONObject().put(KEY, member);
    }

    @Override
    public String getClassKey() {
        return KEY;
    }
}
