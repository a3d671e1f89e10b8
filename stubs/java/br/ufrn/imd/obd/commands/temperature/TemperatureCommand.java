package br.ufrn.imd.obd.commands.temperature;

import java.util.Locale;

import br.ufrn.imd.obd.commands.ObdPidCommand;
import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's TemperatureCommand (the library br.ufrn.imd.obd is not served):
 * a one-byte temperature PID (coolant 01 05, intake air 01 0F, ambient air 01 46),
 * degrees Celsius = A - 40. The app's AirIntake/AmbientAir/EngineCoolantTemperatureCommand extend
 * it with their AvailableCommand or copy another one.
 */
public abstract class TemperatureCommand extends ObdPidCommand {

    private float temperature = 0.0f;

    public TemperatureCommand(AvailableCommand command) {
        super(command);
    }

    /** Copies the request of another temperature command (not its reading). */
    public TemperatureCommand(TemperatureCommand other) {
        super(other);
    }

    @Override
    protected void performCalculations() {
        temperature = buffer.get(2) - 40;
    }

    @Override
    protected String formatValue() {
        return String.format(Locale.US, "%.0fC", temperature);
    }

    /** Temperature of the last successful run, in degrees Celsius. */
    public float getTemperature() {
        return temperature;
    }
}
