package br.ufrn.imd.obd.enums;

/**
 * Stand-in for the OBD-II library's AvailableCommand (the library br.ufrn.imd.obd is not served).
 * Each command the app sends to an ELM327 adapter: its name and the request text written to the
 * adapter (without the closing carriage return). For mode 01 PIDs, dataBytes is the number of
 * data bytes that follow "41 <pid>" in the reply.
 */
public enum AvailableCommand {
    ECHO_OFF("Echo Off", "AT E0", 0),
    LINE_FEED_OFF("Line Feed Off", "AT L0", 0),
    HEADERS_OFF("Headers disabled", "AT H0", 0),
    SPACES_OFF("Spaces Off", "AT S0", 0),
    SELECT_PROTOCOL("Select Protocol", "AT SP", 0),
    ADAPTIVE_TIMING("Adaptive timing set", "AT AT", 0),
    ENGINE_RPM("Engine RPM", "01 0C", 2),
    ENGINE_COOLANT_TEMP("Engine Coolant Temperature", "01 05", 1),
    AIR_INTAKE_TEMP("Air Intake Temperature", "01 0F", 1),
    AMBIENT_AIR_TEMP("Ambient Air Temperature", "01 46", 1);

    private final String value;
    private final String command;
    private final int dataBytes;

    AvailableCommand(String value, String command, int dataBytes) {
        this.value = value;
        this.command = command;
        this.dataBytes = dataBytes;
    }

    /** Readable name of the command. */
    public String getValue() {
        return value;
    }

    /** Request text as written to the adapter, e.g. "01 0C". */
    public String getCommand() {
        return command;
    }

    /** Data bytes in the reply of a mode 01 PID (0 for AT commands). */
    public int getDataBytes() {
        return dataBytes;
    }
}
