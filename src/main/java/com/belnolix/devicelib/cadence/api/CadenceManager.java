/*
 * Exposes cadence sensor data through one process-wide instance that owns a dispatcher built for
 * DeviceType.Cadence. The base Manager delivers callbacks into it, and only onAnalyzedData acts on
 * them. Command 4002 with key 1 is unpacked from CadenceData into the registered CadenceListener.
 * Raw data, connection changes and channel-open events are ignored here.
 */
package com.belnolix.devicelib.cadence.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.cadence.api.entity.CadenceData;
import com.belnolix.devicelib.cadence.api.interfaces.CadenceListener;

import java.util.UUID;

/**
 * @Desc CadenceManager
 */
public class CadenceManager extends Manager {

    /***
     * cadenceManager
     */
    private static volatile CadenceManager cadenceManager;

    /***
     * dataListener
     */
    private CadenceListener cadenceDataListener;

    /**
     * CadenceManager
     * @param dispatcher dispatcher
     *
     */
    private CadenceManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Double-checked lazy singleton on a volatile field, so no thread sees a partly built
     * instance.
     */
    public static CadenceManager getInstance() {
        if (cadenceManager == null) {
            synchronized (CadenceManager.class) {
                if (cadenceManager == null) {
                    // The dispatcher is created inside the lock, so only one is ever built for the
                    // singleton.
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Cadence);
                    cadenceManager = new CadenceManager(dispatcher);
                }
            }
        }
        return cadenceManager;
    }


    @Override
    public boolean isChannelOpened() {
        // Returns true only when the base class reports the channel with this fixed id as open.
        return isOpenChannel("ID_1816_2A5B");
    }

    /**
     * setCadenceDataListener
     *
     * @param cadenceDataListener 数据回调
     */
    public void setCadenceDataListener(CadenceListener cadenceDataListener) {
        this.cadenceDataListener = cadenceDataListener;
    }

    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String mac) {
    }

    @Override
    public void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        // Every command other than 4002 is dropped silently.
        switch (cmdid) {
            // 踏频数据命令
            case 4002:
                dispenseCadenceData(key, object);
                break;
            default:
                break;
        }
    }


    @Override
    public void onConnectStateChange(String macAddress, int status) {

    }

    @Override
    public void onOpenSuccessChannel(String mac) {

    }

    /***
     * dispenseCadenceData
     *
     * @param key 踏频传输类型
     * @param object 踏频数据
     */
    private void dispenseCadenceData(int key, Object object) {
        switch (key) {
            // 解析后的传输数据
            case 1:
                if (cadenceDataListener != null) {
                    // For command 4002 with key 1 the payload must be a CadenceData, or the cast
                    // throws. With no listener set, the data is discarded without a cast.
                    CadenceData cadenceData = (CadenceData) object;
                    cadenceDataListener.onCadenceData(cadenceData.getPrimitivEntity(), cadenceData.getSportEntity());
                }
                break;
            default:
                break;
        }
    }
}
