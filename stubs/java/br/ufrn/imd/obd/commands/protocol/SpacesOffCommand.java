package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's SpacesOffCommand (the library br.ufrn.imd.obd is not served):
 * leaves the spaces out of replies (AT S0).
 */
public class SpacesOffCommand extends ObdProtocolCommand {

    public SpacesOffCommand() {
        super(AvailableCommand.SPACES_OFF);
    }
}
