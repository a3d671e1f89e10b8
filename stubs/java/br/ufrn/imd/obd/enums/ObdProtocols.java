package br.ufrn.imd.obd.enums;

/**
 * Stand-in for the OBD-II library's ObdProtocols (the library br.ufrn.imd.obd is not served).
 * The protocol an ELM327 adapter is told to use with "AT SP n"; the app only asks for automatic
 * detection.
 */
public enum ObdProtocols {
    /** Let the adapter find the car's protocol ("AT SP 0"). */
    AUTO('0');

    private final char value;

    ObdProtocols(char value) {
        this.value = value;
    }

    /** The protocol digit sent after "AT SP ". */
    public char getValue() {
        return value;
    }
}
