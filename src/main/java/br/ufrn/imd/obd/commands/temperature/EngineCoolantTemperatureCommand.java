/*
 * Defines the engine coolant temperature reading on AvailableCommand.ENGINE_COOLANT_TEMP; its copy
 * constructor accepts any TemperatureCommand.
 */
package br.ufrn.imd.obd.commands.temperature;

import br.ufrn.imd.obd.enums.AvailableCommand;

public class EngineCoolantTemperatureCommand extends TemperatureCommand {
    public EngineCoolantTemperatureCommand(){
        super(AvailableCommand.ENGINE_COOLANT_TEMP);
    }
    public EngineCoolantTemperatureCommand(final TemperatureCommand other) {
        super(other);
    }


}
