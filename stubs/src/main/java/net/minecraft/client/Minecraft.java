// Stand-in for Minecraft 1.21.1's Minecraft: the client singleton that the console game drives; it draws nothing
// and plays nothing, it prints to `out`.
package net.minecraft.client;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final PrintStream out;
    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;

    private final Window window = new Window();
    private final SoundManager soundManager;
    private final MusicManager musicManager = new MusicManager(this);
    private final ToastComponent toasts = new ToastComponent(this);
    private final TextureManager textureManager = new TextureManager();
    private final ReloadableResourceManager resourceManager;
    private final List<Runnable> tasks = new ArrayList<>();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;

    public Minecraft(File gameDirectory, PrintStream out, Set<String> builtinNamespaces) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.out = out;
        this.soundManager = new SoundManager(out);
        this.resourceManager = new ReloadableResourceManager(gameDirectory.toPath().resolve("resourcepacks"), builtinNamespaces);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** No screen outside a world means the title screen. */
    public void setScreen(Screen newScreen) {
        // Only the no-world case gets a default here; Minecraft also puts up the death screen when
        // the player is dead.
        if (newScreen == null && level == null) newScreen = new TitleScreen();
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Stand-in: the console game enters or leaves a world. */
    public void setWorld(ClientLevel level, LocalPlayer player, ClientPacketListener connection, IntegratedServer server) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        this.singleplayerServer = server;
    }

    /** Runs at the end of the current tick. */
    public void execute(Runnable task) {
        // Always queued here; Minecraft's execute runs the task at once when called on the client
        // thread outside a running task.
        tasks.add(task);
    }

    /** Stand-in: runs the tasks queued by execute. */
    public void runTasks() {
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        now.forEach(Runnable::run);
    }
}
