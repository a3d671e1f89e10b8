package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's EchoOffCommand (the library br.ufrn.imd.obd is not served):
 * turns the echo of requests off (AT E0).
 */
public class EchoOffCommand extends ObdProtocolCommand {

    public EchoOffCommand() {
        super(AvailableCommand.ECHO_OFF);
    }
}
