/*
 * Holds the command id and key constants that JumpProtocol tags real-time data with and
 * JumpManager routes on.
 */
package com.belnolix.devicelib.jump.protocol;

public class JumpMarco {


    public class CmdID{

        public static final int UPLOAD_SET_CMDID = 3001;
        public static final int DOWNLOAD_CMDID = 3002;
    }

    public class Key {

        public static final int DOWNLOAD_RT_JUMP_KEY = 1;

    }

}
