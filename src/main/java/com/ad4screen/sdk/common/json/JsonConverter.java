package com.ad4screen.sdk.common.json;

/**
 * The same reader and writer as {@link JsonMapper}, under the name the display formats use.
 */
public class JsonConverter extends JsonMapper {
}
