package br.ufrn.imd.obd.exceptions;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): thrown when an ELM327
 * reply is an error message or can't be read for the command that was sent. Subclasses name the
 * adapter's message.
 */
public class ResponseException extends RuntimeException {

    private final String response;
    private final String command;

    public ResponseException(String message, String command, String response) {
        super(message + " (command: " + command + ", response: " + response + ")");
        this.command = command;
        this.response = response;
    }

    /** The reply as read from the adapter (whitespace removed). */
    public String getResponse() {
        return response;
    }

    /** The request that was sent. */
    public String getCommand() {
        return command;
    }
}
