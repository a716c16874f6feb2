// Stand-in for AE2's PacketWritable: a value a @GuiSync field can hold; it also has a constructor reading it back.
package appeng.menu.guisync;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface PacketWritable {
    void writeToPacket(RegistryFriendlyByteBuf data);
}
