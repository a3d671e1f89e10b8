package br.ufrn.imd.obd.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import br.ufrn.imd.obd.enums.AvailableCommand;
import br.ufrn.imd.obd.exceptions.NonNumericResponseException;
import br.ufrn.imd.obd.exceptions.ResponseException;
import br.ufrn.imd.obd.exceptions.UnsupportedCommandException;

/**
 * Part of the stand-in for the OBD-II library br.ufrn.imd.obd (not served): a mode 01 request
 * ("01 PP"). The reply must be hexadecimal; it is searched for "41 PP" (so an echoed request or
 * a header in front does no harm) and that and the following data bytes go to {@link #buffer}:
 * buffer[0] = 0x41, buffer[1] = PID, buffer[2] = A, buffer[3] = B ... A negative reply
 * ("7F 01 nn") throws UnsupportedCommandException.
 */
public abstract class ObdPidCommand extends ObdCommand {

    private final int dataBytes;
    protected final List<Integer> buffer = new ArrayList<>();
    private boolean hasData;

    protected ObdPidCommand(AvailableCommand command) {
        super(command);
        this.dataBytes = command.getDataBytes();
    }

    protected ObdPidCommand(ObdPidCommand other) {
        super(other);
        this.dataBytes = other.dataBytes;
    }

    @Override
    protected void handleResponse(String reply) {
        buffer.clear();
        hasData = false;
        String data = reply.replaceAll("BUSINIT:?\\.*(OK)?", "").replace(":", "");
        if (!data.matches("[0-9A-F]+")) {
            throw new NonNumericResponseException(cmd, reply);
        }
        String[] parts = cmd.trim().split("\\s+");
        int mode = Integer.parseInt(parts[0], 16);
        String pid = parts.length > 1 ? parts[1].toUpperCase(Locale.US) : "";
        String expected = String.format(Locale.US, "%02X%s", mode + 0x40, pid);
        int at = data.indexOf(expected);
        if (at < 0) {
            if (data.contains(String.format(Locale.US, "7F%02X", mode))) {
                throw new UnsupportedCommandException(cmd, reply);
            }
            throw new ResponseException("Unexpected reply", cmd, reply);
        }
        int needed = expected.length() + 2 * dataBytes;
        if (data.length() - at < needed) {
            throw new ResponseException("Reply too short", cmd, reply);
        }
        for (int i = at; i < at + needed; i += 2) {
            buffer.add(Integer.parseInt(data.substring(i, i + 2), 16));
        }
        performCalculations();
        hasData = true;
    }

    /** Turns the bytes in {@link #buffer} into the command's value. */
    protected abstract void performCalculations();

    /** The value formatted, or "NODATA" when the last run gave none. */
    @Override
    public String getFormattedResult() {
        return hasData ? formatValue() : "NODATA";
    }

    protected abstract String formatValue();
}
