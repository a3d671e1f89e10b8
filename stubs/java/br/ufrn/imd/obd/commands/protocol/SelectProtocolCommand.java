package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.enums.AvailableCommand;
import br.ufrn.imd.obd.enums.ObdProtocols;

/**
 * Stand-in for the OBD-II library's SelectProtocolCommand (the library br.ufrn.imd.obd is not
 * served): tells the ELM327 which OBD protocol to use (AT SP n; 0 = find it automatically).
 */
public class SelectProtocolCommand extends ObdProtocolCommand {

    private final ObdProtocols protocol;

    public SelectProtocolCommand(ObdProtocols protocol) {
        super(AvailableCommand.SELECT_PROTOCOL.getCommand() + " " + protocol.getValue(),
                AvailableCommand.SELECT_PROTOCOL.getValue() + " " + protocol.name());
        this.protocol = protocol;
    }

    public ObdProtocols getProtocol() {
        return protocol;
    }
}
