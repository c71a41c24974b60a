/*
 * Builds a Dispatcher for a given DeviceType by pairing that device family's controller, created
 * with the FitBleKit context, with its matching protocol. The Dispatcher constructor wires the
 * pair together and initialises the protocol, so the caller only needs to register its app-facing
 * callbacks. A null type, or a type with no matching case, yields null, so callers must check the
 * result.
 */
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

public class DispatcherFactory {

  public static Dispatcher newInstance(DeviceType deviceType) {
    // Null is rejected up front because switching on a null enum throws a NullPointerException.
    if (deviceType == null) {
      return null;
    }

    // Stays null when no case below matches, since the switch has no default branch.
    Dispatcher dispatcher = null;
    switch (deviceType) {
      case Tracker:
        // FitBleKit must already hold a context before this factory is called, or every controller
        // gets built from whatever getContext returns at that moment.
        // Each call creates a new controller and protocol; instances are never shared between
        // dispatchers.
        dispatcher = new Dispatcher(new TrackerController(FitBleKit.getInstance().getContext()), new TrackerProtocol());
        break;
      case Scale:
        // Every case follows the Tracker pattern. The controller and protocol come from the same
        // device package and are passed in controller, protocol order to match the Dispatcher
        // constructor.
        dispatcher = new Dispatcher(new ScaleController(FitBleKit.getInstance().getContext()), new ScaleProtocol());
        break;
      case HRMonitor:
        dispatcher = new Dispatcher(new HeartRateMonitorController(FitBleKit.getInstance().getContext()), new HeartRateMonitorProtocol());
        break;
      case Cadence:
        dispatcher = new Dispatcher(new CadenceController(FitBleKit.getInstance().getContext()), new CadenceProtocol());
        break;
      case Jump:
        dispatcher = new Dispatcher(new JumpController(FitBleKit.getInstance().getContext()), new JumpProtocol());
        break;

      case ArmBand:
        dispatcher = new Dispatcher(new ArmBandController(FitBleKit.getInstance().getContext()), new ArmBandProtocol());
        break;

      case KettleBell:
        dispatcher = new Dispatcher(new KettleBellController(FitBleKit.getInstance().getContext()), new KettleBellProtocol());
        break;

      case BikeComputer:
        dispatcher = new Dispatcher(new BikeComputerController(FitBleKit.getInstance().getContext()), new BikeComputerProtocol());
        break;

      case HubConfig:
        // HubConfig and Boxing are handled exactly like the sensor types; the only per-device
        // difference is which two classes are built.
        dispatcher = new Dispatcher(new HubConfigController(FitBleKit.getInstance().getContext()), new HubConfigProtocol());
        break;

      case Boxing:
        dispatcher = new Dispatcher(new BoxingController(FitBleKit.getInstance().getContext()), new BoxingProtocol());
        break;

    }
    // The returned dispatcher already has its internal callbacks wired and its protocol
    // initialised. Its app listeners are still null until the caller sets them.
    return dispatcher;
  }

}
