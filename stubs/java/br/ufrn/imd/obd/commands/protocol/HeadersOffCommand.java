package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's HeadersOffCommand (the library br.ufrn.imd.obd is not served):
 * leaves the bus headers out of replies (AT H0).
 */
public class HeadersOffCommand extends ObdProtocolCommand {

    public HeadersOffCommand() {
        super(AvailableCommand.HEADERS_OFF);
    }
}
