package com.valtetro.android.config;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Custom JSON deserializer for converting JSON values to a boolean value
 */
public final class BooleanDeserializer extends JsonDeserializer<Object>
{
    /**
     * {@link Boolean} class type
     */
    protected final Class<?> booleanType = Boolean.class;

    @Override
    public Object deserialize(final JsonParser jsonParser, final DeserializationContext deserializationContext) throws IOException, JsonProcessingException
    {
        // Only the current token is checked; objects and arrays end in the mapping exception
        // below.
        JsonToken t = jsonParser.getCurrentToken();

        // Besides JSON booleans, null, integers and the strings "true"/"false", "y"/"n",
        // "1"/"0" and the empty string are accepted
        if (t == JsonToken.VALUE_TRUE) return true;
        if (t == JsonToken.VALUE_FALSE)  return false;
        // JSON null reads as false instead of leaving the field unset.
        if (t == JsonToken.VALUE_NULL) return false;
        // Any non-zero integer is true, e.g. 2 or -1; floating-point numbers are rejected.
        if (t == JsonToken.VALUE_NUMBER_INT) {
            // Treat any non-zero as "true"
            return (jsonParser.getIntValue() == 0) ? false : true;
        }
        if (t == JsonToken.VALUE_STRING) {
            // Surrounding spaces are trimmed; matching is case-sensitive, so "True" or "Y" throw.
            String text = jsonParser.getText().trim();
            if ("true".equals(text)) {
                return true;
            }
            if ("false".equals(text)) {
                return false;
            }
            // Empty String is treated as 'false'
            if (text.length() == 0) {
                return false;
            }
            if ("n".equals(text)) {
                return Boolean.FALSE;
            }
            if ("y".equals(text)) {
                return Boolean.TRUE;
            }
            if ("1".equals(text)) {
                return Boolean.TRUE;
            }
            if ("0".equals(text)) {
                return Boolean.FALSE;
            }
            // Any other string aborts the whole object parse, and the calling section then becomes
            // null.
            throw deserializationContext.weirdStringException(booleanType,
                            "only \"true\" or \"false\" recognized");
        }
        throw deserializationContext.mappingException(booleanType);
    }
}
