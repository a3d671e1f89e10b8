package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): the ELM327 answered
 * STOPPED: the request was interrupted.
 */
public class StoppedException extends ResponseException {

    public StoppedException(String command, String response) {
        super("StoppedException", command, response);
    }
}
