package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * NO DATA: the car sent no answer for the request.
 */
public class NoDataException extends ResponseException {

    public NoDataException(String command, String response) {
        super("NoDataException", command, response);
    }
}
