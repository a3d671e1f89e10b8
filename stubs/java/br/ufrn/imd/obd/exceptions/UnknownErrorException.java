package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * ERROR: any other adapter error.
 */
public class UnknownErrorException extends ResponseException {

    public UnknownErrorException(String command, String response) {
        super("UnknownErrorException", command, response);
    }
}
