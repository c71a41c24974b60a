package com.belnolix.devicelib.tracker.protocol.entity;

/**
 * 旧手环来电提醒命令. The code does not fix these bytes: they follow the old tracker protocol's own
 * frame pattern (OldProtocolDataAnalyze: an 0xEn command byte from the app, a control byte, then
 * the 8-bit sum of the earlier bytes). 0xE3 is the command number that pattern leaves free; the
 * control byte is the call's ctrlCode, 1 for ringing and 0 for reject.
 */
public class BleCallRemindCmd {

    public static byte[] sendCommingCall() {
        return frame(1);
    }

    public static byte[] sendCommingCallReject() {
        return frame(0);
    }

    private static byte[] frame(int ctrlCode) {
        byte[] frame = {(byte) 0xE3, (byte) ctrlCode, 0};
        // For ringing, 0xE3 + 1 = 0xE4, so the frame is E3 01 E4. For reject it is E3 00 E3.
        frame[2] = (byte) ((0xE3 + ctrlCode) & 0xFF);
        return frame;
    }
}
