package com.valtetro.android.config;

import android.graphics.Color;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Custom JSON deserializer for converting a HEX-Alpha color string
 * to an integer (int) color value
 */
public final class ColorDeserializer extends JsonDeserializer<Object> {

    /**
     * Flag indicating whether an alpha color component should be included
     * or not
     */
    private boolean includeAlpha;

    @Override
    public Object deserialize(final JsonParser jsonParser, final DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        String color;

        // We want to exclude the '#' character
        color = jsonParser.getText().replace("#", "");

        // Prepare correct value for Color.parseColor() method
        if (color.length() > 0) {
            // Shorter values are left-padded with zeros to eight digits, e.g. "FFF" becomes
            // "#00000FFF", which parseColor reads as ARGB with alpha 00.
            if (color.length() < 8) {
                String colorPrefix = "";
                for (int i = 0; i < (8 - color.length()); i++) {
                    colorPrefix += "0";
                }

                color = colorPrefix + color;
                color = "#" + color;
            } else {
                color = "#" + color;
            }
        } else {
            // An empty value (or just "#") falls back to opaque white.
            color = "#" + "FFFFFFFF";
        }

        // Convert the given color to the int value
        int integerColor = Color.parseColor(color);

        // Unless the alpha component should be kept, the color is rebuilt as a fully opaque one
        if (!includeAlpha) {
            int red = Color.red(integerColor);
            int green = Color.green(integerColor);
            int blue = Color.blue(integerColor);

            // Color.rgb forces alpha to 0xFF, so padding zeros in front of a short value never
            // make it transparent.
            integerColor = Color.rgb(red, green, blue);
        } else {
            integerColor = Color.parseColor(color);
        }

        return integerColor;
    }
}
