/*
 * Defines the air intake temperature reading as a TemperatureCommand bound to
 * AvailableCommand.AIR_INTAKE_TEMP, with a copy constructor.
 */
package br.ufrn.imd.obd.commands.temperature;

import br.ufrn.imd.obd.enums.AvailableCommand;

public class AirIntakeTemperatureCommand extends TemperatureCommand {
	public AirIntakeTemperatureCommand() {
        super(AvailableCommand.AIR_INTAKE_TEMP);
    }
    public AirIntakeTemperatureCommand(final AirIntakeTemperatureCommand other) {
        super(other);
    }
}
