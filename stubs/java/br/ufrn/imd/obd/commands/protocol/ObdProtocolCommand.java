package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.commands.ObdCommand;
import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): an "AT" setting of the
 * ELM327 adapter. Its result is the reply itself ("OK" when the adapter took it).
 */
public abstract class ObdProtocolCommand extends ObdCommand {

    protected ObdProtocolCommand(AvailableCommand command) {
        super(command);
    }

    protected ObdProtocolCommand(String command, String name) {
        super(command, name);
    }

    @Override
    protected void handleResponse(String reply) {
        // The reply is the result; nothing to compute.
    }

    @Override
    public String getFormattedResult() {
        return getResult();
    }
}
