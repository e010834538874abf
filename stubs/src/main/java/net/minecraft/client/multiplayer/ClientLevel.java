// Stand-in for Minecraft 1.21.1's ClientLevel: present while the client is in a world.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
