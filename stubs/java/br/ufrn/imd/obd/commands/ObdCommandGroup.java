package br.ufrn.imd.obd.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OBD-II library's ObdCommandGroup (the library br.ufrn.imd.obd is not served):
 * commands run one after the other on the same streams. The first command that throws stops the
 * group, and the exception goes to the caller.
 */
public class ObdCommandGroup {

    private final List<ObdCommand> commands = new ArrayList<>();

    public void add(ObdCommand command) {
        commands.add(command);
    }

    public void run(InputStream in, OutputStream out) throws IOException {
        for (ObdCommand command : commands) {
            command.run(in, out);
        }
    }

    /** Sum of the commands' elapsed times, in milliseconds. */
    public long getElapsedTime() {
        long total = 0;
        for (ObdCommand command : commands) {
            total += command.getElapsedTime();
        }
        return total;
    }

    /** The commands' formatted results joined with ",". */
    public String getFormattedResult() {
        StringBuilder result = new StringBuilder();
        for (ObdCommand command : commands) {
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(command.getFormattedResult());
        }
        return result.toString();
    }

    /** Command name -> formatted result, in run order. */
    public Map<String, String> getMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (ObdCommand command : commands) {
            map.put(command.getName(), command.getFormattedResult());
        }
        return map;
    }
}
