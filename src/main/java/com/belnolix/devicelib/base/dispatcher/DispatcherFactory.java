package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.armband.control.ArmBandController;
import com.belnolix.devicelib.armband.protocol.ArmBandProtocol;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.bikecomputer.control.BikeComputerController;
import com.belnolix.devicelib.bikecomputer.protocol.BikeComputerProtocol;
import com.belnolix.devicelib.boxing.control.BoxingController;
import com.belnolix.devicelib.boxing.protocol.BoxingProtocol;
import com.belnolix.devicelib.cadence.control.CadenceController;
import com.belnolix.devicelib.cadence.protocol.CadenceProtocol;
import com.belnolix.devicelib.heartrate.control.HeartRateMonitorController;
import com.belnolix.devicelib.heartrate.protocol.HeartRateMonitorProtocol;
import com.belnolix.devicelib.hubconfig.control.HubConfigController;
import com.belnolix.devicelib.hubconfig.protocol.HubConfigProtocol;
import com.belnolix.devicelib.jump.control.JumpController;
import com.belnolix.devicelib.jump.protocol.JumpProtocol;
import com.belnolix.devicelib.kettlebell.control.KettleBellController;
import com.belnolix.devicelib.kettlebell.protocol.KettleBellProtocol;
import com.belnolix.devicelib.scale.control.ScaleController;
import com.belnolix.devicelib.scale.protocol.ScaleProtocol;
import com.belnolix.devicelib.tracker.control.TrackerController;
import com.belnolix.devicelib.tracker.protocol.TrackerProtocol;

/**
 * Builds a Dispatcher pairing the controller and protocol classes for one device type, all
 * controllers sharing the FitBleKit application context.
 */
public class DispatcherFactory {

  public static Dispatcher newInstance(DeviceType deviceType) {
    // Null type yields null rather than throwing; callers must check the result.
    if (deviceType == null) {
      return null;
    }

    Dispatcher dispatcher = null;
    // Any enum value without a case here also returns null, so adding a DeviceType requires adding
    // its controller/protocol pair below.
    switch (deviceType) {
      case Tracker:
        // FitBleKit must already hold a context before this factory is called, or every controller
        // gets built from whatever getContext returns at that moment.
        TrackerController ftc = new TrackerController(FitBleKit.getInstance().getContext());
        TrackerProtocol fts = new TrackerProtocol();
        // Each call creates a new controller and protocol; instances are never shared between
        // dispatchers.
        dispatcher = new Dispatcher(ftc, fts);
        break;
      case Scale:
        ScaleController sc = new ScaleController(FitBleKit.getInstance().getContext());
        ScaleProtocol fss = new ScaleProtocol();
        dispatcher = new Dispatcher(sc, fss);
        break;
      case HRMonitor:
        HeartRateMonitorController hrc = new HeartRateMonitorController(FitBleKit.getInstance()
            .getContext());
        HeartRateMonitorProtocol hrs = new HeartRateMonitorProtocol();
        dispatcher = new Dispatcher(hrc, hrs);
        break;
      case Cadence:
        CadenceController cc = new CadenceController(FitBleKit.getInstance().getContext());
        CadenceProtocol cs = new CadenceProtocol();
        dispatcher = new Dispatcher(cc, cs);
        break;
      case Jump:
        JumpController jc = new JumpController(FitBleKit.getInstance().getContext());
        JumpProtocol js = new JumpProtocol();
        dispatcher = new Dispatcher(jc, js);
        break;

      case ArmBand:
        ArmBandController anc = new ArmBandController(FitBleKit.getInstance().getContext());
        ArmBandProtocol ans = new ArmBandProtocol();
        dispatcher = new Dispatcher(anc, ans);
        break;

      case KettleBell:
        KettleBellController kbc = new KettleBellController(FitBleKit.getInstance().getContext());
        KettleBellProtocol kbs = new KettleBellProtocol();
        dispatcher = new Dispatcher(kbc, kbs);
        break;

      case BikeComputer:
        BikeComputerController bcc = new BikeComputerController(FitBleKit.getInstance().getContext());
        BikeComputerProtocol bms = new BikeComputerProtocol();
        dispatcher = new Dispatcher(bcc, bms);
        break;

      case HubConfig:
        HubConfigController hcc = new HubConfigController(FitBleKit.getInstance().getContext());
        HubConfigProtocol hcp = new HubConfigProtocol();
        dispatcher = new Dispatcher(hcc, hcp);
        break;

      case Boxing:
        BoxingController btc = new BoxingController(FitBleKit.getInstance().getContext());
        BoxingProtocol btp = new BoxingProtocol();
        dispatcher = new Dispatcher(btc, btp);
        break;

    }
    return dispatcher;
  }

}
