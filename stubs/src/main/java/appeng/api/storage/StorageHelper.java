// Stand-in for AE2's StorageHelper: ME inserts and extractions that pay their energy cost, one unit of energy per
// operation's worth of the key; the amount moved is cut to what the energy covers.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey request, long amount, IActionSource source) {
        return poweredExtraction(energy, inv, request, amount, source, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey request, long amount, IActionSource source, Actionable mode) {
        long available = inv.extract(request, amount, Actionable.SIMULATE, source);
        long affordable = affordable(energy, request, available);
        if (affordable <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(affordable, 0);
        }
        long extracted = inv.extract(request, affordable, Actionable.MODULATE, source);
        energy.extractAEPower(cost(request, extracted), Actionable.MODULATE, PowerMultiplier.CONFIG);
        return extracted;
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource source) {
        return poweredInsert(energy, inv, what, amount, source, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource source, Actionable mode) {
        long room = inv.insert(what, amount, Actionable.SIMULATE, source);
        long affordable = affordable(energy, what, room);
        if (affordable <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(affordable, 0);
        }
        long inserted = inv.insert(what, affordable, Actionable.MODULATE, source);
        energy.extractAEPower(cost(what, inserted), Actionable.MODULATE, PowerMultiplier.CONFIG);
        return inserted;
    }

    private static double cost(AEKey what, long amount) {
        return (double) amount / Math.max(1, what.getAmountPerOperation());
    }

    private static long affordable(IEnergySource energy, AEKey what, long amount) {
        if (amount <= 0) {
            return 0;
        }
        double power = energy.extractAEPower(cost(what, amount), Actionable.SIMULATE, PowerMultiplier.CONFIG);
        return Math.min(amount, (long) (power * Math.max(1, what.getAmountPerOperation()) + 0.9));
    }
}
