package com.garmevel.hflat;

import android.app.Application;

public class HFlatApi {

    private static HFlatApi instance;

    static int mode;

    private ToneDispatcher dispatcher;

    /**
     * The mode is stored statically before nativeInit so both Java and native code see the same
     * value.
     */
    private HFlatApi(int mode, Application application) {
        HFlatApi.mode = mode;
        dispatcher = new ToneDispatcher( application );
        nativeInit(HFlatApi.mode);
    }

    /**
     * Lazy singleton without synchronization; only the first call's mode and application are used,
     * and later arguments are ignored.
     */
    public static HFlatApi getInstance(int mode, Application application) {
        if ( instance == null ) {
            instance = new HFlatApi(mode, application);
        }
        return instance;
    }

    /**
     * The native modem library is not in the tree; HFlatNative stands in for it and calls back the
     * on...Received methods below as the library would.
     */
    private final HFlatNative nativeModem = new HFlatNative(this);

    public void processPcmData(short[] pcmData, int dataLength) {
        nativeModem.processPcmData(pcmData, dataLength);
    }

    public byte[] assembleTextPacket(char[] text) {
        return nativeModem.assembleTextPacket(text);
    }

    public byte[] assembleDataPacket(byte[] data) {
        return nativeModem.assembleDataPacket(data);
    }

    public double modulatePacketBytes(byte[] modulatedOutput, byte[] packetBytes,
                                      int sampleRate, double startPhase) {
        return nativeModem.modulatePacketBytes(modulatedOutput, packetBytes, sampleRate, startPhase);
    }

    public int measureModulatedSamples(byte[] packetBytes, int sampleRate) {
        return nativeModem.measureModulatedSamples(packetBytes, sampleRate);
    }

    private void nativeInit(int mode) {
        nativeModem.init(mode);
    }

    /**
     * Called within the native library when an ID tone beacon has been detected.
     * @param idToneError Id of the detected tone.
     * @param idToneValue Iteration at which the tone was heard.
     */
    private void onBeaconReceived(long idToneError, int idToneValue) {
        dispatcher.onIdToneHeard(idToneError, idToneValue);
    }

    /**
     * Called within the native library when a data payload is received.
     * @param payloadBytes byte array containing a payload.
     */
    private void onDataReceived(byte[] payloadBytes){
        dispatcher.onDataToneHeard(payloadBytes);
    }

    /**
     * Called within the native library when a text payload is received.
     * @param payloadBytes byte array containing a payload.
     */
    private void onTextReceived(byte[] payloadBytes) {
        dispatcher.onTextToneHeard(payloadBytes);
    }

    private void onFoundPreamble( int preamble ){
        String TAG = this.getClass().getSimpleName();
    }

    private void onFoundHeader( int length, int type){
        String TAG = this.getClass().getSimpleName();

    }

    private void onLog(String message) {

        String TAG = this.getClass().getSimpleName();

    }

    static {
        // A missing library is rethrown only on Dalvik or Art VMs; on other VMs the error is
        // swallowed, so the native methods then fail on first call.
        try {
            System.loadLibrary("hflat");
        } catch (UnsatisfiedLinkError e) {
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                throw e;
            } else if ("Art".equals(System.getProperty("java.vm.name"))) {
                throw e;
            }
        }
    }
}
