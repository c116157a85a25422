/*
 * Stand-in for libhflat.so, the native modem library that com.garmevel.hflat.HFlatApi loads and which is not in the
 * tree. A plain binary-FSK modem at 100 symbols a second: a packet is [type, length, payload..., checksum] (type 1 =
 * ID tone, payload an 8-byte id and a 4-byte iteration; 2 = data; 3 = text; checksum = sum of the other bytes), sent
 * as 8 symbols of a sync tone and then its bits, most significant first, each as one of two tones. The decoder finds
 * the sync tone in the samples it is given, reads the packet after it and calls HFlatApi back by method name, as the
 * native library does through JNI.
 */
package com.garmevel.hflat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

final class HFlatNative {

    static final int TYPE_ID = 1;
    static final int TYPE_DATA = 2;
    static final int TYPE_TEXT = 3;

    private static final int SYMBOLS_PER_SECOND = 100;
    private static final int SYNC_SYMBOLS = 8;
    private static final double SYNC_HZ = 16500;
    private static final double ZERO_HZ = 17500;
    private static final double ONE_HZ = 18500;
    private static final double AMPLITUDE = 16000;
    /** The weakest tone amplitude taken as a symbol; below it the samples count as silence. */
    private static final double MIN_AMPLITUDE = 1000;

    private final HFlatApi api;
    private int sampleRate = 44100;
    /** Samples kept from the last call: the start of a packet not yet complete. */
    private short[] pending = new short[0];

    HFlatNative(HFlatApi api) {
        this.api = api;
    }

    void init(int sampleRate) {
        this.sampleRate = sampleRate;
        pending = new short[0];
    }

    static byte[] assemblePacket(int type, byte[] payload) {
        byte[] packet = new byte[payload.length + 3];
        packet[0] = (byte) type;
        packet[1] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 2, payload.length);
        packet[packet.length - 1] = checksum(packet, packet.length - 1);
        return packet;
    }

    byte[] assembleTextPacket(char[] text) {
        byte[] payload = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            payload[i] = (byte) text[i];
        }
        return assemblePacket(TYPE_TEXT, payload);
    }

    byte[] assembleDataPacket(byte[] data) {
        return assemblePacket(TYPE_DATA, data);
    }

    int measureModulatedSamples(byte[] packet, int sampleRate) {
        return (SYNC_SYMBOLS + 8 * packet.length) * (sampleRate / SYMBOLS_PER_SECOND);
    }

    /** Writes the packet as 16-bit little-endian PCM into output; returns the phase to start the next one at. */
    double modulatePacketBytes(byte[] output, byte[] packet, int sampleRate, double phase) {
        int symbol = sampleRate / SYMBOLS_PER_SECOND;
        int at = 0;
        for (int i = 0; i < SYNC_SYMBOLS; i++, at += symbol) {
            phase = tone(output, at, symbol, SYNC_HZ, sampleRate, phase);
        }
        for (byte b : packet) {
            for (int bit = 7; bit >= 0; bit--, at += symbol) {
                phase = tone(output, at, symbol, ((b >> bit) & 1) == 1 ? ONE_HZ : ZERO_HZ, sampleRate, phase);
            }
        }
        return phase;
    }

    void processPcmData(short[] pcm, int length) {
        short[] samples = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(pcm, 0, samples, pending.length, length);
        int symbol = sampleRate / SYMBOLS_PER_SECOND;
        int step = symbol / 8;
        int pos = 0;
        while (pos + symbol <= samples.length) {
            if (strongest(samples, pos, symbol) != SYNC_HZ) {
                pos += step;
                continue;
            }
            // A window stops being mostly sync tone half a symbol before the sync ends.
            int end = pos;
            while (end + symbol <= samples.length && strongest(samples, end, symbol) == SYNC_HZ) {
                end += step;
            }
            int dataStart = end + symbol / 2;
            if (bitsEnd(dataStart, 16, symbol) > samples.length) {
                break;
            }
            byte[] header = readBytes(samples, dataStart, 2, symbol);
            int total = header == null ? 0 : 3 + (header[1] & 0xFF);
            if (header != null && bitsEnd(dataStart, total * 8, symbol) > samples.length) {
                break;
            }
            byte[] packet = header == null ? null : readBytes(samples, dataStart, total, symbol);
            if (packet != null && packet[total - 1] == checksum(packet, total - 1)) {
                deliver(Arrays.copyOfRange(packet, 2, total - 1), packet[0]);
                pos = dataStart + total * 8 * symbol;
            } else {
                pos = end;
            }
        }
        pending = Arrays.copyOfRange(samples, Math.min(pos, samples.length), samples.length);
    }

    /** Where the last of count bits from start is read up to (the end of its symbol's middle half). */
    private static int bitsEnd(int start, int count, int symbol) {
        return start + (count - 1) * symbol + symbol * 3 / 4;
    }

    private void deliver(byte[] payload, int type) {
        if (type == TYPE_ID && payload.length == 12) {
            ByteBuffer buffer = ByteBuffer.wrap(payload);
            callBack("onBeaconReceived", new Class<?>[] {long.class, int.class}, buffer.getLong(), buffer.getInt());
        } else if (type == TYPE_DATA) {
            callBack("onDataReceived", new Class<?>[] {byte[].class}, (Object) payload);
        } else if (type == TYPE_TEXT) {
            callBack("onTextReceived", new Class<?>[] {byte[].class}, (Object) payload);
        }
    }

    private void callBack(String name, Class<?>[] types, Object... args) {
        try {
            Method method = HFlatApi.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(api, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Reads count bytes of symbols from start, each bit from the middle half of its symbol; null where one is silent. */
    private byte[] readBytes(short[] samples, int start, int count, int symbol) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count * 8; i++) {
            double hz = strongest(samples, start + i * symbol + symbol / 4, symbol / 2);
            if (hz != ZERO_HZ && hz != ONE_HZ) {
                return null;
            }
            bytes[i / 8] |= (hz == ONE_HZ ? 1 : 0) << (7 - i % 8);
        }
        return bytes;
    }

    /** The tone that is strongest in the window (SYNC_HZ, ZERO_HZ or ONE_HZ), or 0 when none is loud enough. */
    private double strongest(short[] samples, int from, int count) {
        double sync = amplitude(samples, from, count, SYNC_HZ);
        double zero = amplitude(samples, from, count, ZERO_HZ);
        double one = amplitude(samples, from, count, ONE_HZ);
        double best = Math.max(sync, Math.max(zero, one));
        if (best < MIN_AMPLITUDE) {
            return 0;
        }
        return best == sync ? SYNC_HZ : best == one ? ONE_HZ : ZERO_HZ;
    }

    /** Goertzel estimate of the amplitude of one frequency in the window. */
    private double amplitude(short[] samples, int from, int count, double hz) {
        double coefficient = 2 * Math.cos(2 * Math.PI * hz / sampleRate);
        double previous = 0;
        double beforePrevious = 0;
        for (int i = from; i < from + count; i++) {
            double current = samples[i] + coefficient * previous - beforePrevious;
            beforePrevious = previous;
            previous = current;
        }
        double power = previous * previous + beforePrevious * beforePrevious - coefficient * previous * beforePrevious;
        return 2 * Math.sqrt(Math.max(power, 0)) / count;
    }

    private static double tone(byte[] output, int at, int count, double hz, int sampleRate, double phase) {
        double step = 2 * Math.PI * hz / sampleRate;
        for (int i = 0; i < count; i++) {
            short sample = (short) Math.round(AMPLITUDE * Math.sin(phase));
            output[2 * (at + i)] = (byte) sample;
            output[2 * (at + i) + 1] = (byte) (sample >> 8);
            phase += step;
        }
        return phase % (2 * Math.PI);
    }

    private static byte checksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }
}
