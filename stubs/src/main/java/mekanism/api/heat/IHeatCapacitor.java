// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.api.heat;

public interface IHeatCapacitor {
    double getTemperature();

    /** Plain capacitor holding a temperature in kelvin. */
    class Basic implements IHeatCapacitor {
        public double temperature;

        public Basic(double temperature) { this.temperature = temperature; }

        @Override public double getTemperature() { return temperature; }
    }
}
