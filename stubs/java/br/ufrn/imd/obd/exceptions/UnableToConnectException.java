package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * UNABLE TO CONNECT: the adapter found no OBD bus on the car.
 */
public class UnableToConnectException extends ResponseException {

    public UnableToConnectException(String command, String response) {
        super("UnableToConnectException", command, response);
    }
}
