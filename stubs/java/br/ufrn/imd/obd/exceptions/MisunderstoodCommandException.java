package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * ?: the adapter did not understand the request.
 */
public class MisunderstoodCommandException extends ResponseException {

    public MisunderstoodCommandException(String command, String response) {
        super("MisunderstoodCommandException", command, response);
    }
}
