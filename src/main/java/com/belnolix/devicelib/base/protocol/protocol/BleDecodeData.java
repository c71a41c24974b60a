/*
 * Decodes one app-layer packet: it checks the header, copies the bytes into unsigned ints and
 * walks the key/ack/len/value records in order. Each record goes to either the real-time decoder
 * or the history decoder, both owned by this instance. Which one receives it depends on the
 * private flag first and then on the cmd id. Configuration is forwarded: the result callback goes
 * to both decoders, while the MAC and clear-history requests go only to the history decoder.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;

import java.util.List;

/**
 * 应用层数据解析: splits an app-layer packet [cmdid][version] {[key][ack][len][value]}* into its
 * records and hands each to the real-time or the history decoder by cmd id.
 */
public class BleDecodeData implements ClearHistoryDataCallback {

    private static final int PACKET_HEADER_LEN = 2;
    private static final int CMDID_Pos = 0;
    private static final int VERSION_AND_UTILIZE_Pos = 1;
    /**
     * Bit 3 of the second header byte; when it is set, every record goes to the private decoder
     * and the cmd id switch is skipped.
     */
    private static final int UTILIZE_PRIVATE_MSK = 0x08;
    private static final int KEY_VAL_LEN_Pos = 2;
    /**
     * Record header offsets relative to pos: key at pos, ack at pos+1, length at pos+2, and the
     * value from pos+3. KEY_VAL_Pos is therefore also the size of the record header.
     */
    private static final int KEY_VAL_Pos = 3;

    private final BleDecodeRtData bleDecodeRtData = new BleDecodeRtData();
    private final BleDecodeNrtData bleDecodeNrtData = new BleDecodeNrtData();

    /**
     * The same callback instance is given to both decoders, so real-time and history results
     * arrive in one place.
     */
    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        bleDecodeRtData.setParseRecieveDataCallback(parseRecieveDataCallback);
        bleDecodeNrtData.setParseRecieveDataCallback(parseRecieveDataCallback);
    }

    /**
     * Only the history decoder receives the MAC; the real-time decoder gets the MAC per call in
     * decodeDeviceData.
     */
    public void setMac(String mac) {
        bleDecodeNrtData.setMac(mac);
    }

    @Override
    public void onClearHistoryData(int cmdid, int key, Object object) {
        bleDecodeNrtData.onClearHistoryData(cmdid, key, object);
    }

    /**
     * Decodes the first length bytes of data, read as unsigned. A record whose value runs past the
     * end ends the packet.
     */
    public void decodeDeviceData(String mac, List<Byte> data, int length, boolean isNrtData) {
        // A null list, fewer than 2 bytes or a length beyond the list returns silently without any
        // callback.
        if (data == null || length < PACKET_HEADER_LEN || length > data.size()) {
            return;
        }
        int[] buf = new int[length];
        for (int i = 0; i < length; i++) {
            // Masks each byte to 0..255, e.g. 0xC8 reads as 200 rather than -56, so lengths and
            // values are never negative.
            buf[i] = data.get(i) & 0xFF;
        }
        int cmdid = buf[CMDID_Pos];
        boolean isPrivate = (buf[VERSION_AND_UTILIZE_Pos] & UTILIZE_PRIVATE_MSK) != 0;
        int pos = PACKET_HEADER_LEN;
        // At least 3 bytes must remain for a record header, e.g. length 2 yields no records at
        // all.
        while (pos + KEY_VAL_Pos <= length) {
            int len = buf[pos + KEY_VAL_LEN_Pos];
            // For example, with length 10 and a record at pos 2 declaring len 6, 2+3+6 = 11 > 10
            // stops the walk; records dispatched before it stay dispatched.
            if (pos + KEY_VAL_Pos + len > length) {
                break;
            }
            if (isPrivate) {
                // The decoders get the whole buffer plus pos and len rather than a slice, so they
                // index from pos themselves.
                bleDecodeRtData.DecodePrivateUnknowCmdid(mac, cmdid, buf, pos, len);
            } else {
                switch (cmdid) {
                    case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID:
                        bleDecodeRtData.DecodePublicRtDataCmdid(mac, cmdid, buf, pos, len);
                        break;
                    case ProtocolMarco.cmd.DOWNLOAD_CTRL_CMDID:
                        bleDecodeRtData.DecodePublicFindPhoneCmdid(mac, cmdid, buf, pos, len);
                        break;
                    case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                        bleDecodeRtData.DecodePublicGetRtDatCmdid(mac, cmdid, buf, pos, len);
                        break;
                    case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID:
                    // History reads and file transfers both go to the history decoder, which
                    // therefore handles both streams.
                    case ProtocolMarco.cmd.DOWNLOAD_FILE_DATA_CMDID:
                        bleDecodeNrtData.DecodePublicGetNrtDataCmdid(mac, cmdid, buf, pos, len);
                        break;
                    case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                        bleDecodeRtData.DecodePublicVersionCmdid(mac, cmdid, buf, pos, len);
                        break;
                    case ProtocolMarco.cmd.DOWNLOAD_SCALE_CMDID:
                        bleDecodeRtData.decodePublicScaleRTData(mac, cmdid, buf, pos, len);
                        break;
                    // Cmd id 8 is matched by its literal value and sent to the hub decoder.
                    case 8:
                        bleDecodeRtData.decodePublicHubDataCmdId(mac, cmdid, buf, pos, len);
                        break;
                    // Unmatched public cmd ids still reach a decoder rather than being dropped.
                    default:
                        bleDecodeRtData.decodePublicUnknownCmdId(mac, cmdid, buf, pos, len);
                        break;
                }
            }
            // Moves past the header and value; a zero-length value still advances by 3, so the
            // loop always ends.
            pos += KEY_VAL_Pos + len;
        }
    }
}
