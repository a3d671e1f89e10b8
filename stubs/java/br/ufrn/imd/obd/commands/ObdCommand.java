package br.ufrn.imd.obd.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import br.ufrn.imd.obd.enums.AvailableCommand;
import br.ufrn.imd.obd.exceptions.BusInitException;
import br.ufrn.imd.obd.exceptions.MisunderstoodCommandException;
import br.ufrn.imd.obd.exceptions.NoDataException;
import br.ufrn.imd.obd.exceptions.StoppedException;
import br.ufrn.imd.obd.exceptions.UnableToConnectException;
import br.ufrn.imd.obd.exceptions.UnknownErrorException;

/**
 * Stand-in for the OBD-II library's ObdCommand (the library br.ufrn.imd.obd is not served): one
 * request to an ELM327 adapter over a pair of streams. run() writes the request and "\r", reads
 * the reply up to the adapter's '>' prompt, removes "SEARCHING..." and all whitespace, turns the
 * adapter's error messages into exceptions (br.ufrn.imd.obd.exceptions) and hands the rest to the
 * subclass. The time the exchange took is kept for getElapsedTime().
 */
public abstract class ObdCommand {

    private static final char PROMPT = '>';

    protected final String cmd;
    private final String name;
    /** The last reply, upper case, whitespace removed; null before the first run. */
    protected String rawData;
    private long start;
    private long end;

    protected ObdCommand(String command, String name) {
        this.cmd = command;
        this.name = name;
    }

    protected ObdCommand(AvailableCommand command) {
        this(command.getCommand(), command.getValue());
    }

    /** Copy constructor: the same request, without the other command's reply. */
    protected ObdCommand(ObdCommand other) {
        this(other.cmd, other.name);
    }

    /**
     * Sends the request and reads the reply. Throws IOException when the streams fail or close
     * before the prompt, and a ResponseException when the adapter answers with an error.
     */
    public void run(InputStream in, OutputStream out) throws IOException {
        start = System.currentTimeMillis();
        try {
            sendCommand(out);
            readResult(in);
        } finally {
            end = System.currentTimeMillis();
        }
    }

    protected void sendCommand(OutputStream out) throws IOException {
        out.write((cmd + "\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    protected void readResult(InputStream in) throws IOException {
        rawData = null;
        String reply = readRawData(in);
        rawData = reply;
        checkForErrors(reply);
        handleResponse(reply);
    }

    private String readRawData(InputStream in) throws IOException {
        StringBuilder reply = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && (char) b != PROMPT) {
            reply.append((char) b);
        }
        if (b == -1) {
            throw new IOException("The adapter's stream ended before its prompt (read: \"" + reply + "\")");
        }
        return reply.toString()
                .replace("SEARCHING...", "")
                .replaceAll("\\s", "")
                .toUpperCase(Locale.US);
    }

    private void checkForErrors(String reply) {
        if (reply.contains("UNABLETOCONNECT")) {
            throw new UnableToConnectException(cmd, reply);
        }
        if (reply.contains("BUSINIT") && reply.contains("ERROR")) {
            throw new BusInitException(cmd, reply);
        }
        if (reply.contains("?")) {
            throw new MisunderstoodCommandException(cmd, reply);
        }
        if (reply.contains("NODATA")) {
            throw new NoDataException(cmd, reply);
        }
        if (reply.contains("STOPPED")) {
            throw new StoppedException(cmd, reply);
        }
        if (reply.contains("ERROR")) {
            throw new UnknownErrorException(cmd, reply);
        }
    }

    /** Reads the error-free reply (upper case, whitespace removed). */
    protected abstract void handleResponse(String reply);

    /** The reply of the last run (upper case, whitespace removed), null before the first. */
    public String getResult() {
        return rawData;
    }

    /** The reply as the command presents it. */
    public abstract String getFormattedResult();

    public String getName() {
        return name;
    }

    /** The request as written to the adapter (without "\r"). */
    public String getCommand() {
        return cmd;
    }

    /** Milliseconds the last run took, from writing the request to reading the prompt. */
    public long getElapsedTime() {
        return end - start;
    }
}
