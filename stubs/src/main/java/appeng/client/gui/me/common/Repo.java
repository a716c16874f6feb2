// Stand-in for AE2's Repo: a terminal screen's client-side copy of the network's entries, by serial, as the server's
// updates give them (no sorting, search or view is kept).
package appeng.client.gui.me.common;

import appeng.menu.me.common.GridInventoryEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Repo {
    private final Map<Long, GridInventoryEntry> entries = new LinkedHashMap<>();

    /** A full update replaces every entry; an entry that shows nothing any more is dropped. */
    public void handleUpdate(boolean fullUpdate, List<GridInventoryEntry> entries) {
        if (fullUpdate) this.entries.clear();
        for (var entry : entries) {
            if (entry.isMeaningful()) this.entries.put(entry.getSerial(), entry);
            else this.entries.remove(entry.getSerial());
        }
    }

    public Iterable<GridInventoryEntry> getAllEntries() {
        return entries.values();
    }
}
