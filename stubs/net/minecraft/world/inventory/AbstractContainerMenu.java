// Stand-in for Minecraft's AbstractContainerMenu: an open container screen (there is no client to send changes to).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
