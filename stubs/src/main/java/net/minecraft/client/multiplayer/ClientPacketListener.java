// Stand-in for Minecraft 1.21.1's ClientPacketListener: present while the client is connected.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
