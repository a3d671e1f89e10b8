package br.ufrn.imd.obd.commands.engine;

import java.util.Locale;

import br.ufrn.imd.obd.commands.ObdPidCommand;
import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's RPMCommand (the library br.ufrn.imd.obd is not served):
 * engine speed, PID 01 0C, rpm = (A * 256 + B) / 4.
 */
public class RPMCommand extends ObdPidCommand {

    private int rpm = 0;

    public RPMCommand() {
        super(AvailableCommand.ENGINE_RPM);
    }

    @Override
    protected void performCalculations() {
        rpm = (buffer.get(2) * 256 + buffer.get(3)) / 4;
    }

    @Override
    protected String formatValue() {
        return String.format(Locale.US, "%dRPM", rpm);
    }

    /** Engine speed of the last successful run, in revolutions per minute. */
    public int getRPM() {
        return rpm;
    }
}
