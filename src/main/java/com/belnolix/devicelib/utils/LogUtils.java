/*
 * Writes debug output to the Android log behind one global switch, and turns raw BLE
 * transport-layer packet bytes into readable log lines. Every logging overload first checks the
 * static DEBUG flag and does nothing when it is false. The message is built only after that check
 * passes. The two decode methods read bytes from a header or an ACK packet and report each field
 * through the keyed overloads, tagged with TAG and keyed by BLE_TRANS_LAYER_RAW_DATA.
 * Device-to-app headers are logged at error level and get a hex dump. App-to-device headers are
 * logged at debug level, and ACK packets at warn level.
 */
package com.belnolix.devicelib.utils;

import static com.belnolix.devicelib.utils.BleConstanst.BLE_PROTOCOL_DEV2APP;
import static com.belnolix.devicelib.utils.BleConstanst.BLE_TRANS_LAYER_RAW_DATA;

import android.util.Log;

/**
 * log开关，默认开
 *
 */
public class LogUtils {
    /**
     * Public and mutable, and every method reads it on each call, so a change affects all later
     * calls. When it is false, the decoders return before touching the array.
     */
    public static boolean DEBUG = true;

    /**
     * Fixed tag used by the overloads that take no tag argument and passed explicitly by both
     * decoders.
     */
    private static final String TAG = "BBCare";

    /**
     * The dashed prefix is joined by string concatenation, so a null msg prints as "null" rather
     * than throwing.
     */
    public static void e(Object msg) {
        if (DEBUG)
            Log.e(TAG, "-------------------------:" + msg);

    }

    /**
     * String.valueOf lets any object serve as the tag; a null tag becomes the text "null".
     */
    public static void e(Object tag, Object msg) {
        if (DEBUG)
            Log.e(String.valueOf(tag), "-------------------------:" + msg);
    }


    /**
     * The Throwable goes to Log itself, so its stack trace is appended to the entry.
     */
    public static void e(Object tag, Object msg, Throwable tr) {
        if (DEBUG)
            Log.e(String.valueOf(tag), "-------------------------:" + msg, tr);
    }

    public static void i(Object msg) {
        if (DEBUG)
            Log.i(TAG, "-------------------------:" + msg);
    }

    public static void i(Object tag, Object msg) {
        if (DEBUG)
            Log.i(String.valueOf(tag), "-------------------------:" + msg);
    }

    public static void i(Object tag, Object msg, Throwable tr) {
        if (DEBUG)
            Log.i(String.valueOf(tag), "-------------------------:" + msg, tr);
    }

    public static void d(Object tag, Object msg) {
        if (DEBUG)
            Log.d(String.valueOf(tag), "-------------------------:" + msg);
    }

    public static void d(Object msg) {
        if (DEBUG)
            Log.d(TAG, "-------------------------:" + msg);
    }

    public static void v(Object msg) {
        if (DEBUG)
            Log.v(TAG, "-------------------------:" + msg);
    }

    public static void v(Object tag, Object msg) {
        if (DEBUG)
            Log.v(String.valueOf(tag), "-------------------------]:" + msg);
    }

    /**
     * The Throwable is only concatenated into the message, so just its toString() is logged, with
     * no stack trace, unlike the three-argument w.
     */
    public static void w(Throwable tr) {
        if (DEBUG)
            Log.w(TAG, "-------------------------:" + tr);
    }

    public static void w(Object tag, Throwable tr) {
        if (DEBUG)
            Log.w(String.valueOf(tag), "-------------------------:" + tr);
    }

    public static void w(Object tag, Object msg, Throwable tr) {
        if (DEBUG)
            Log.w(String.valueOf(tag), "-------------------------:" + msg, tr);
    }

    /**
     * Keyed overloads print "key---:msg" without the dashed prefix; the decoders call these with
     * BLE_TRANS_LAYER_RAW_DATA as the key.
     */
    public static void i(Object tag, Object key, Object msg) {
        if (DEBUG)
            Log.i(String.valueOf(tag), String.valueOf(key) + "---:" + msg);
    }

    public static void d(Object tag, Object key, Object msg) {
        if (DEBUG)
            Log.d(String.valueOf(tag), String.valueOf(key) + "---:" + msg);
    }

    public static void w(Object tag, Object key, Object msg) {
        if (DEBUG)
            Log.w(String.valueOf(tag), String.valueOf(key) + "---:" + msg);
    }

    public static void e(Object tag, Object key, Object msg) {
        if (DEBUG)
            Log.e(String.valueOf(tag), String.valueOf(key) + "---:" + msg);
    }

    /**
     * Reads the header by fixed positions: [0] head byte, [1] flag, [2] length, [3..4] sequence,
     * [5] CmdID, [6] version. Each field is logged only if the array is long enough. isDevice2App
     * picks error level plus a hex dump, or debug level with no dump. A null array throws
     * NullPointerException at the length read, even with DEBUG off.
     */
    public static void decodeTransLayerHeader(byte[] tlHeader, boolean isDevice2App) {
        if (!DEBUG || tlHeader.length == 0) {
            return;
        }

        if (isDevice2App) {
            // Device headers of six or more bytes with CmdID 1 return silently, without the field
            // lines or the hex dump. Example: FF 00 0A 00 01 01 logs nothing.
            if (tlHeader.length >= 6 && tlHeader[5] == 1) {
                return;
            }
            // Checked before the ACK test, so a 0xFF head byte is reported for ACK and data
            // packets alike.
            if (tlHeader[0] == (byte) 0xFF) {
                e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包头0xFF");
            }

            // A flag byte equal to exactly 0x20 marks an ACK; any other packet is decoded in the
            // else branch. Given that value, the bit tests below always report single packet,
            // continuation, with ACK, and sequence 0.
            if (tlHeader.length >= 2 && tlHeader[1] == 0x20) {
                if (tlHeader[1] == 0x20) {
                    e(TAG, BLE_TRANS_LAYER_RAW_DATA, "ACK数据包(1.Flag值为0x20就是ACK包 2. 任何数据包在传输层都会应答)");

                    if (tlHeader[0] == (byte) 0xFF) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层ACK包包头0xFF");
                    }

                    // The byte is widened to a sign-extended int, but the mask keeps one bit, so
                    // the > 0 test holds even for negative bytes. For example, 0xC3 & 0x80 = 0x80.
                    if ((tlHeader[1] & 0x80) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：多包");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：单包");
                    }
                    if ((tlHeader[1] & 0x40) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：结束包");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：继续包，如果是单包，此标志无意义");
                    }
                    if ((tlHeader[1] & 0x20) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：不带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                    }

                    // The low nibble holds the transport sequence, so 0xC3 gives 3, and the value
                    // always falls in 0..15.
                    e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包序号:" + (tlHeader[1] & 0x0F));

                    if (tlHeader.length >= 3) {
                        // The length byte is concatenated as a signed Java byte, so 0x96 prints as
                        // -106.
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：包长度:" + tlHeader[2]);
                    }

                    if (tlHeader.length >= 5) {
                        // Bytes 3 and 4 are joined into one number by HexUtil.byteArrayToInt.
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：回复应用层包序号" + HexUtil.byteArrayToInt(tlHeader[3], tlHeader[4]));
                    }
                    // ACK packets from the device return here and never reach the hex dump.
                    return;
                }
            } else {
                // A one-byte non-ACK header skips all field lines and gets only the 0xFF note and
                // the hex dump.
                if (tlHeader.length >= 2) {
                    if ((tlHeader[1] & 0x80) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：多包");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：单包");
                    }
                    if ((tlHeader[1] & 0x40) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：结束包");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：继续包，如果是单包，此标志无意义");
                    }
                    if ((tlHeader[1] & 0x20) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：不带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                    }

                    e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包序号:" + (tlHeader[1] & 0x0F));

                    if (tlHeader.length >= 3) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：包长度:" + tlHeader[2]);
                    }

                    // The application-layer sequence number and CmdID are read only when the
                    // transport sequence nibble is 0, the flag byte is not the ACK value and the
                    // packet holds them.
                    if (tlHeader.length >= 6 && (tlHeader[1] & 0x0F) == 0 && tlHeader[1] != 0x20) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：包序号:" + HexUtil.byteArrayToInt(tlHeader[3], tlHeader[4]));
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：CmdID id:" + tlHeader[5]);
                    }
                }

                // Names CmdIDs 2 to 4. Any other value adds no line, but decoding still continues
                // to the version byte.
                if (tlHeader.length >= 6) {
                    if (tlHeader[5] == 1) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：上传实时数据命令");
                        return;
                    } else if (tlHeader[5] == 2) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：控制命令");
                    } else if (tlHeader[5] == 3) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：上传APP获取的数据");
                    } else if (tlHeader[5] == 4) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：上传历史数据命令");
                    }
                }

                if (tlHeader.length >= 7) {
                    // The version is the high nibble, taken by arithmetic shift, so 0x18 gives 1.
                    // Bit 0x08 of the same byte picks the custom or public line, so 0x18 is
                    // reported as custom.
                    e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：version:" + (tlHeader[6] >> 4));

                    if ((tlHeader[6] & 0x08) > 0) {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：客户定制");
                    } else {
                        e(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：公用");
                    }
                }
            }

            // Every non-ACK device header that passed the CmdID 1 filter ends here. The whole
            // array is dumped at warn level, prefixed by BLE_PROTOCOL_DEV2APP.
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, BLE_PROTOCOL_DEV2APP + HexUtil.encodeHexStr(tlHeader));

            return;

        } else {
            // The app-to-device path logs at debug level and has no hex dump. It also has no early
            // return for CmdID 1, so that command is named below.
            if (tlHeader[0] == (byte) 0xFF) {
                d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包头0xFF");
            }

            // The ACK path also logs length and reply sequence, guarded by the same length checks
            // as the device-side ACK path.
            if (tlHeader.length >= 2 && tlHeader[1] == 0x20) {
                if (tlHeader[1] == 0x20) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "ACK数据包((1.Flag值为0x20就是ACK包 2. 任何数据包在传输层都会应答)");

                    if (tlHeader[0] == (byte) 0xFF) {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层ACK包包头0xFF");
                    }

                    if ((tlHeader[1] & 0x80) > 0) {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：多包");
                    } else {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：单包");
                    }
                    if ((tlHeader[1] & 0x40) > 0) {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：结束包");
                    } else {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：继续包，如果是单包，此标志无意义");
                    }
                    if ((tlHeader[1] & 0x20) > 0) {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                    } else {
                        d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：不带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                    }

                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包序号:" + (tlHeader[1] & 0x0F));
                }

                if (tlHeader.length >= 3) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：包长度:" + tlHeader[2]);
                }

                if (tlHeader.length >= 5) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：回复应用层包序号" + HexUtil.byteArrayToInt(tlHeader[3], tlHeader[4]));
                }
                // ACK packets return here; other packets are decoded below.
                return;
            }

            // The same flag-bit decoding is used for non-ACK packets sent to the device.
            if (tlHeader.length >= 2) {
                if ((tlHeader[1] & 0x80) > 0) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：多包");
                } else {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：单包");
                }
                if ((tlHeader[1] & 0x40) > 0) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：结束包");
                } else {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：继续包，如果是单包，此标志无意义");
                }
                if ((tlHeader[1] & 0x20) > 0) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                } else {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：不带传输层应答(意思是这个包传输数据的同时，回复ACK，此功能以后扩展用，暂时没用上)");
                }

                d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包序号:" + (tlHeader[1] & 0x0F));
            }

            // Logged whenever a third byte exists, independent of the flag checks above.
            if (tlHeader.length >= 3) {
                d(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：包长度:" + tlHeader[2]);
            }

            // Short-circuit order matters: the length test runs first, so tlHeader[1] is never
            // read from an array shorter than six.
            if (tlHeader.length >= 6 && (tlHeader[1] & 0x0F) == 0 && tlHeader[1] != 0x20) {
                d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：包序号:" + HexUtil.byteArrayToInt(tlHeader[3], tlHeader[4]));
                d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：CmdID id:" + tlHeader[5]);
            }

            // Unlike the device path, CmdID 1 is named here and decoding goes on to the version
            // byte.
            if (tlHeader.length >= 6) {
                if (tlHeader[5] == 1) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：上传实时数据命令");
                } else if (tlHeader[5] == 2) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：控制命令");
                } else if (tlHeader[5] == 3) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：上传APP获取的数据");
                } else if (tlHeader[5] == 4) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：上传历史数据命令");
                }
            }

            // The same split applies here: high nibble for the version and bit 0x08 for custom
            // versus public, so 0x20 is reported as version 2, public.
            if (tlHeader.length >= 7) {
                d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：version:" + (tlHeader[6] >> 4));

                if ((tlHeader[6] & 0x08) > 0) {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：客户定制");
                } else {
                    d(TAG, BLE_TRANS_LAYER_RAW_DATA, "应用层包解析：公用");
                }
            }
        }
    }

    /**
     * decode TL ack
     */
    public static void decodeTransLayerAckPkt(byte[] ackPkt) {
        // There is no length or null check. With DEBUG on, the caller must pass at least five
        // bytes or an ArrayIndexOutOfBoundsException is thrown. The flag is decoded without
        // testing for 0x20, and every line is logged at warn level.
        if (!DEBUG) {
            return;
        }

        // Only the 0xFF head byte adds a line; any other first byte is passed over silently.
        if (ackPkt[0] == (byte) 0xFF) {
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层ACK包包头0xFF");
        }

        if ((ackPkt[1] & 0x80) > 0) {
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：多包");
        } else {
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：单包");
        }
        if ((ackPkt[1] & 0x40) > 0) {
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：结束包");
        } else {
            // These labels are shorter than the ones in decodeTransLayerHeader, but they test the
            // same bits of byte 1.
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：继续包");
        }
        if ((ackPkt[1] & 0x20) > 0) {
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：带传输层应答");
        } else {
            w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：不带传输层应答");
        }

        // The low four bits of the flag give the sequence, so 0x2A yields 10.
        w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：传输层包序号:" + (ackPkt[1] & 0x0F));
        // Read unconditionally, and printed as a signed byte.
        w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：包长度:" + ackPkt[2]);
        // The reply sequence combines bytes 3 and 4 through HexUtil.byteArrayToInt, as in the
        // header decoder's ACK path.
        w(TAG, BLE_TRANS_LAYER_RAW_DATA, "传输层包解析：回复序号" + HexUtil.byteArrayToInt(ackPkt[3], ackPkt[4]));
    }
}
