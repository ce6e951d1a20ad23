/*
 * Holds the in-app rules and a map of messages, reads and writes them as JSON nested under a
 * single type key, and resolves '#'-separated paths to messages or nested display formats.
 * resolveState starts from a message's top format and descends one path segment at a time through
 * findChild, rebuilding the cumulative path at each step. mergeFrom takes in another
 * configuration's rules and formats but keeps existing Message objects for matching names.
 */
package com.ad4screen.sdk.service.modules.inapp.config;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonMapper;
import com.ad4screen.sdk.common.json.JsonTransformer;
import com.ad4screen.sdk.common.StringUtils2;
import com.ad4screen.sdk.displayformat.DisplayFormat;
import com.ad4screen.sdk.model.displayformat.ListFormat;
import com.ad4screen.sdk.model.displayformat.NamedFormat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root class for the In-app configuration
 */
public class InAppConfig implements JsonConvertible, JsonTransformer
{
    /**
     * This is both the JSON wrapper key and the value returned by typeName, so toJSON nests
     * everything under it and fromJSON requires it.
     */
    private final String configKey = "com.ad4screen.sdk.service.modules.inapp.model.InAppConfig";
    private final String rulesKey = "rules";
    private final String messagesKey = "messages";

    /**
     * Only fromJSON uses this mapper, to parse each rule and message; toJSON creates its own
     * mapper.
     */
    private JsonMapper serializer = new JsonMapper();

    public Rule[] rules = new Rule[0];
    /**
     * Keyed by top-level message name, which findMessage and resolveState match against the first
     * path segment.
     */
    public HashMap<String, Message> messages = new HashMap<String, Message>();

    @Override
    public Object transform(String value) throws JSONException
    {
        return this.fromJSON(value);
    }

    /**
     * Merge the given configuration.
     * <p/>
     * Merging occurs this way:
     * - Rules are replaced by the new one entirely
     * - Messages are merged based on their "id" (ex: "TestFullScreen")
     * + If there are siblings to a message (ex: "TestFullScreen#Text") the new format object is used. Extraneous data is lost.
     *
     * @param other The configuration to merge with this one
     */
    public void mergeFrom(InAppConfig other)
    {
        // Rules are taken by reference, so both configurations share the same array afterwards.
        this.rules = other.rules;

        HashMap<String, Message> mergedMessages = new HashMap<String, Message>();
        for (String name : other.messages.keySet())
        {
            // An existing Message keeps its other fields and gets only the new format; for a new
            // name, other's Message object itself is used.
            Message message = this.messages.get(name);
            if (message == null)
            {
                message = other.messages.get(name);
            }
            else
            {
                message.format = other.messages.get(name).format;
            }
            // The merged map is keyed by the format's name rather than other's key, and names
            // present only in this configuration are dropped.
            mergedMessages.put(message.format.name, message);
        }

        this.messages = mergedMessages;
    }

    /**
     * Find a top level message in this configuration
     *
     * @param path The message path (ex: "TestFullScreen")
     * @return The matching message
     */
    public Message findMessage(String path)
    {
        // A null path or an unknown name returns null.
        Message message = null;
        if (path != null)
        {
            String[] keys = path.split("#");
            // only the top level part of the path is used
            if (keys.length > 1)
            {
                message = this.messages.get(keys[0]);
            }
            else
            {
                message = this.messages.get(path);
            }
        }

        return message;
    }

    /**
     * Find a display format state in this configuration
     *
     * @param path The state path (ex: "TestFullScreen#Text")
     * @return The matching format state
     */
    public DisplayFormat resolveState(String path)
    {
        DisplayFormat displayFormat = null;
        if (path != null)
        {
            String[] keys = path.split("#");
            if (keys.length > 1)
            {
                Message message = this.messages.get(keys[0]);
                if (message != null)
                {
                    displayFormat = message.format;
                    for (int i = 1; i < keys.length && displayFormat != null; ++i)
                    {
                        // Child names hold the full path from the message, so the first i+1
                        // segments are joined again: for "A#B#C", pass 1 searches "A#B" and pass 2
                        // searches "A#B#C".
                        String[] partialKeys = new String[i + 1];
                        System.arraycopy(keys, 0, partialKeys, 0, i + 1);
                        String partialPath = StringUtils2.join("#", partialKeys);
                        // If a level has no matching child, the loop stops and null is returned.
                        displayFormat = findChild(displayFormat, partialPath);
                    }
                }
            }
            else
            {
                Message message = this.messages.get(path);
                if (message != null)
                {
                    displayFormat = message.format;
                }
            }
        }

        return displayFormat;
    }

    /**
     * Find the direct child of a format whose path matches the given name
     */
    public DisplayFormat findChild(DisplayFormat parent, String name)
    {
        if (parent == null)
        {
            return null;
        }
        if (parent instanceof NamedFormat)
        {
            NamedFormat namedFormat = (NamedFormat) parent;
            // A NamedFormat has one child, matched when the search path equals that child's own
            // name.
            if (name.equals(namedFormat.value.name))
            {
                return namedFormat.value;
            }
        }
        else if (parent instanceof ListFormat)
        {
            ListFormat listFormat = (ListFormat) parent;
            // List entries carry no names; entry i matches the list's name plus "#" and its index,
            // so "Menu#2" returns entries[2].value.
            for (int i = 0; i < listFormat.entries.length; ++i)
            {
                if (name.equals(listFormat.name + "#" + i))
                {
                    return listFormat.entries[i].value;
                }
            }
        }
        // Formats of any other type have no children here.
        return null;
    }

    @Override
    public InAppConfig fromJSON(String json) throws JSONException
    {
        // Throws JSONException if the wrapper key, the rules array or the messages array is
        // missing.
        JSONObject inAppConfig = new JSONObject(json).getJSONObject(this.configKey);

        JSONArray rules = inAppConfig.getJSONArray(this.rulesKey);
        // Rules are replaced wholesale, and each element is a JSON string parsed into a fresh
        // Rule.
        this.rules = new Rule[rules.length()];
        for (int i = 0; i < rules.length(); ++i)
        {
            Rule rule = new Rule();
            this.rules[i] = this.serializer.parse(rules.getString(i), rule);
        }

        JSONArray messages = inAppConfig.getJSONArray(this.messagesKey);
        // Messages are added to the current map, so earlier entries remain and a repeated key
        // keeps the last value read.
        for (int i = 0; i < messages.length(); ++i)
        {
            JSONObject entry = messages.getJSONObject(i);
            this.messages.put(entry.getString("key"), this.serializer.parse(entry.getString("message"), new Message()));
        }

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JsonMapper mapper = new JsonMapper();
        JSONObject config = new JSONObject();
        JSONObject inAppConfig = new JSONObject();

        JSONArray rules = new JSONArray();
        for (Rule rule : this.rules)
        {
            rules.put(mapper.serialize(rule));
        }

        JSONArray messages = new JSONArray();
        // Each message is written as a key and message pair so fromJSON can rebuild the map under
        // the same keys.
        for (String key : this.messages.keySet())
        {
            JSONObject entry = new JSONObject();
            entry.put("key", key);
            entry.put("message", mapper.serialize(this.messages.get(key)));

            messages.put(entry);
        }

        inAppConfig.put(rulesKey, rules);
        inAppConfig.put(messagesKey, messages);
        config.put(configKey, inAppConfig);

        return config;
    }

    @Override
    public String typeName()
    {
        return this.configKey;
    }
}
