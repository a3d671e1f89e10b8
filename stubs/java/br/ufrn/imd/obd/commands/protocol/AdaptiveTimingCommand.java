package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.enums.AdaptiveTiming;
import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's AdaptiveTimingCommand (the library br.ufrn.imd.obd is not
 * served): sets the ELM327's adaptive reply timing (AT AT n).
 */
public class AdaptiveTimingCommand extends ObdProtocolCommand {

    public AdaptiveTimingCommand(AdaptiveTiming timing) {
        super(AvailableCommand.ADAPTIVE_TIMING.getCommand() + " " + timing.getValue(),
                AvailableCommand.ADAPTIVE_TIMING.getValue() + " " + timing.name());
    }
}
