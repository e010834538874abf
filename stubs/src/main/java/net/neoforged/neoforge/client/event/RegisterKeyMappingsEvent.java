// Stand-in for NeoForge's RegisterKeyMappingsEvent: registers the mod's key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The stand-in's key mappings count presses from construction; registering only names them to the options. */
    public void register(KeyMapping mapping) {
    }
}
