package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * 7F: the car refused the request (negative response).
 */
public class UnsupportedCommandException extends ResponseException {

    public UnsupportedCommandException(String command, String response) {
        super("UnsupportedCommandException", command, response);
    }
}
