package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * BUS INIT... ERROR: the adapter could not start the bus.
 */
public class BusInitException extends ResponseException {

    public BusInitException(String command, String response) {
        super("BusInitException", command, response);
    }
}
