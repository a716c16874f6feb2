// Stand-in for AE2's TickRateModulation: what a ticking device asks of its next tick interval.
package appeng.api.networking.ticking;

public enum TickRateModulation {
    IDLE, SLOWER, SAME, FASTER, URGENT, SLEEP
}
