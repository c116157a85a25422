package com.valtetro.android.rest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads the API's JSON replies into the models through their Jackson field annotations; keys the
 * models do not know are skipped.
 */
public final class ResponseConverter implements Converter {
    private final ObjectMapper mapper = new ObjectMapper();

    public ResponseConverter() {
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            InputStream in = body.in();
            try {
                return mapper.readValue(in, mapper.getTypeFactory().constructType(type));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray("application/json; charset=UTF-8", mapper.writeValueAsBytes(object));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
