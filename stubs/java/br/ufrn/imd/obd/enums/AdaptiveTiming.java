package br.ufrn.imd.obd.enums;

/**
 * Stand-in for the OBD-II library's AdaptiveTiming (the library br.ufrn.imd.obd is not served).
 * The ELM327 adaptive timing mode set with "AT AT n"; the app only asks for mode 2 (aggressive).
 */
public enum AdaptiveTiming {
    ADAPTIVE_TIMING_AUTO_2(2);

    private final int value;

    AdaptiveTiming(int value) {
        this.value = value;
    }

    /** The mode digit sent after "AT AT ". */
    public int getValue() {
        return value;
    }
}
