/*
 * Defines the ambient air temperature reading on AvailableCommand.AMBIENT_AIR_TEMP; its copy
 * constructor accepts any TemperatureCommand, not only this subclass.
 */
package br.ufrn.imd.obd.commands.temperature;

import br.ufrn.imd.obd.enums.AvailableCommand;

public class AmbientAirTemperatureCommand extends TemperatureCommand {
	public AmbientAirTemperatureCommand() {
        super(AvailableCommand.AMBIENT_AIR_TEMP);
    }
    public AmbientAirTemperatureCommand(final TemperatureCommand other) {
        super(other);
    }
    
}
