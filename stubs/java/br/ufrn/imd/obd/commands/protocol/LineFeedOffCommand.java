package br.ufrn.imd.obd.commands.protocol;

import br.ufrn.imd.obd.enums.AvailableCommand;

/**
 * Stand-in for the OBD-II library's LineFeedOffCommand (the library br.ufrn.imd.obd is not served):
 * ends reply lines with CR only (AT L0).
 */
public class LineFeedOffCommand extends ObdProtocolCommand {

    public LineFeedOffCommand() {
        super(AvailableCommand.LINE_FEED_OFF);
    }
}
