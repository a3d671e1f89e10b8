package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * a data reply that is not hexadecimal.
 */
public class NonNumericResponseException extends ResponseException {

    public NonNumericResponseException(String command, String response) {
        super("NonNumericResponseException", command, response);
    }
}
