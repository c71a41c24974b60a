/*
 * Singleton that receives parsed jump-rope data from the Jump dispatcher and forwards real-time
 * packets to a single registered JumpDataListener. Parsed data enters through onAnalyzedData,
 * which sends the download command on to dispenseJumpData. Raw bytes, connection changes and
 * channel-open events are accepted here but not acted on.
 */
package com.belnolix.devicelib.jump.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.jump.api.entity.JumpData;
import com.belnolix.devicelib.jump.api.interfaces.JumpDataListener;
import com.belnolix.devicelib.jump.protocol.JumpMarco;

import java.util.UUID;

public class JumpManager extends Manager{

    private JumpDataListener jumpDataListener;
    private static volatile JumpManager jumpManager;


    private JumpManager(Dispatcher dispatcher){
        super(dispatcher);
    }

    /**
     * Double-checked locking on the volatile field creates the manager and its Jump dispatcher
     * only once; later calls return without taking the lock.
     */
    public static JumpManager getInstance(){

        if (jumpManager == null){

            synchronized (JumpManager.class){

                if (jumpManager == null){
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Jump);
                    jumpManager = new JumpManager(dispatcher);
                }
            }
        }

        return jumpManager;
    }

    @Override
    public boolean isChannelOpened() {
        // Checks the same channel key that JumpController marks open while it prepares
        // notifications.
        return isOpenChannel("ID_JUMP_FC00_FC25");
    }

    /**
     * Only one listener is kept, so each call replaces the previous one, and passing null stops
     * delivery.
     */
    public void setJumpDataListener(JumpDataListener jumpDataListener) {
        this.jumpDataListener = jumpDataListener;
    }

    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String mac) {

    }

    @Override
    public void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        switch (cmdid){
            case JumpMarco.CmdID.DOWNLOAD_CMDID://实时跳绳数据
                dispenseJumpData(key,object);

                break;

        }
    }

    @Override
    public void onConnectStateChange(String macAddress, int status) {

    }

    @Override
    public void onOpenSuccessChannel(String mac) {


    }


    /**
     * 分发跳绳数据
     */
    private void dispenseJumpData(int key, Object object){
        switch (key){

            case JumpMarco.Key.DOWNLOAD_RT_JUMP_KEY:

                // The payload is the JumpData that JumpProtocol builds; on the first packet after
                // a reset its sport part is null, so the listener can receive null sport data.
                if (jumpDataListener != null){
                    JumpData jumpData = (JumpData) object;
                    jumpDataListener.onJumpData(jumpData.getSportData(),jumpData.getPrimitivData());
                }

                break;
        }

    }
}
