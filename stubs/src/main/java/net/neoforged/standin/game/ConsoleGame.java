// Stand-in for NeoForge's loader and the Minecraft client loop: reads META-INF/neoforge.mods.toml, constructs the
// @Mod class with the mod bus, posts the registration events, shows the title screen and runs the console game of
// DESIGN.md, one command a line. It runs inside the launcher's class loader, which applies the mixins.
package net.neoforged.standin.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Stream;

import com.cobblemon.mod.common.api.events.BattleEvent;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.WildBattleActor;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ConsoleGame {
    private static final String PLAYER_NAME = "Player";
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258), Map.entry("BACKSPACE", 259),
            Map.entry("DELETE", 261), Map.entry("RIGHT", 262), Map.entry("LEFT", 263), Map.entry("DOWN", 264),
            Map.entry("UP", 265), Map.entry("KP_ENTER", 335), Map.entry("SPACE", 32), Map.entry("F3", 292));

    private final PrintStream out;
    private final Minecraft mc;
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final UUID localId = UUID.nameUUIDFromBytes(PLAYER_NAME.getBytes(StandardCharsets.UTF_8));
    private IntegratedServer server;
    private PokemonBattle battle;
    private double mouseX;
    private double mouseY;
    private long lastTickNanos;
    private boolean quit;

    public ConsoleGame(Path gameDir, PrintStream out) throws Exception {
        this.out = out;
        Files.createDirectories(gameDir.resolve("resourcepacks"));
        List<String> modIds = readModIds();
        Set<String> namespaces = new TreeSet<>(modIds);
        namespaces.add("minecraft");
        mc = new Minecraft(gameDir.toFile(), out, namespaces);

        IEventBus modBus = BusBuilder.builder().build();
        for (String modId : modIds) {
            findModClass(modId).getConstructor(IEventBus.class).newInstance(modBus);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterClientReloadListenersEvent(mc.getResourceManager()));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        out.println("[game] loaded " + String.join(", ", modIds) + "; resource packs: " + mc.getResourceManager().packNames());
        mc.setScreen(null);
        out.println("[screen] " + mc.screen.getClass().getSimpleName());
    }

    public boolean quit() {
        return quit;
    }

    /** Runs one console line; errors are printed, never thrown. */
    public void execute(String line) {
        line = line.stripLeading().replace("\r", "");
        if (line.isBlank() || line.startsWith("#")) return;
        String word = line.split(" ", 2)[0];
        String rest = line.length() > word.length() ? line.substring(word.length() + 1) : "";
        try {
            if (line.startsWith("/")) {
                chatCommand(line.substring(1).strip());
                return;
            }
            switch (word) {
                case "join" -> join();
                case "leave" -> leave();
                case "player" -> addPlayer(rest.strip());
                case "suggest" -> suggest(rest.startsWith("/") ? rest.substring(1) : rest);
                case "key" -> key(rest.strip().toUpperCase());
                case "click" -> {
                    String[] xy = rest.strip().split("\\s+");
                    click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
                }
                case "press" -> {
                    if (mc.screen == null || !mc.screen.pressWidget(rest.strip())) out.println("[press] no widget shows '" + rest.strip() + "'");
                    else after();
                }
                case "type" -> {
                    if (mc.screen != null) for (char c : rest.toCharArray()) mc.screen.charTyped(c, 0);
                }
                case "scroll" -> {
                    if (mc.screen != null) mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(rest.strip()));
                }
                case "tick" -> {
                    int n = rest.isBlank() ? 1 : Integer.parseInt(rest.strip());
                    for (int i = 0; i < n; i++) tick();
                }
                case "end" -> mc.getSoundManager().finishMusic();
                case "screen" -> screen();
                case "render" -> render();
                case "battle" -> battle(rest.strip());
                case "reload" -> {
                    mc.getResourceManager().reload();
                    out.println("[game] reloaded resource packs: " + mc.getResourceManager().packNames());
                    tick();
                }
                case "quit" -> quit = true;
                default -> out.println("[game] unknown command: " + word);
            }
        } catch (Exception e) {
            out.println("[error] " + e);
            e.printStackTrace(out);
        }
    }

    /** Runs a command on the server's dispatcher as the local player, an operator. */
    public void serverCommand(String command) {
        if (server == null) {
            out.println("[command failure] Not in a world");
            return;
        }
        try {
            server.getCommands().execute(command, serverSource());
        } catch (CommandSyntaxException e) {
            out.println("[command failure] " + e.getMessage());
        }
        after();
    }

    private void chatCommand(String command) throws CommandSyntaxException {
        CommandSourceStack clientSource = new CommandSourceStack(mc.player, 0, List.of(), out);
        if (mc.player != null && clientCommands.parses(command, clientSource)) {
            clientCommands.execute(command, clientSource);
            after();
            return;
        }
        serverCommand(command);
    }

    private CommandSourceStack serverSource() {
        // The first listed player is the source, at permission level 4. join adds the local player
        // first and the "player" command only appends, so the local player stays the source.
        return new CommandSourceStack(server.getPlayers().get(0), 4, server.getPlayers(), out);
    }

    private void suggest(String partial) throws CommandSyntaxException {
        Set<String> all = new LinkedHashSet<>();
        if (mc.player != null) all.addAll(clientCommands.getCompletionSuggestions(partial, new CommandSourceStack(mc.player, 0, List.of(), out)).getList());
        if (server != null) all.addAll(server.getCommands().getCompletionSuggestions(partial, serverSource()).getList());
        out.println("[suggest] " + String.join(", ", all));
    }

    private void join() {
        if (server != null) leave();
        server = new IntegratedServer();
        server.getPlayers().add(new ServerPlayer(new GameProfile(localId, PLAYER_NAME), true));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        mc.setWorld(new ClientLevel(), new LocalPlayer(new GameProfile(localId, PLAYER_NAME), out), new ClientPacketListener(), server);
        mc.setScreen(null);
        out.println("[game] joined a single-player world as " + PLAYER_NAME);
        tick();
    }

    private void leave() {
        if (server == null) return;
        if (battle != null) battle("end");
        for (ServerPlayer player : server.getPlayers()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server = null;
        mc.setWorld(null, null, null, null);
        mc.setScreen(null);
        out.println("[game] left the world");
        tick();
    }

    private void addPlayer(String name) {
        if (server == null || name.isEmpty()) {
            out.println("[game] join a world first, then: player NAME");
            return;
        }
        server.getPlayers().add(new ServerPlayer(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name), false));
        out.println("[game] " + name + " joined the server (without Music Interface)");
    }

    private void key(String name) {
        Integer code = KEYS.get(name);
        // A single character falls back to its char code after the caller uppercased it, so "a"
        // gives 65, which is GLFW's key code for A.
        if (code == null && name.length() == 1) code = (int) name.charAt(0);
        if (code == null) {
            out.println("[game] unknown key: " + name);
            return;
        }
        if (mc.screen != null) {
            mc.screen.keyPressed(code, 0, 0);
            after();
        } else if (code == 256 && mc.level != null) {
            mc.setScreen(new PauseScreen(true));
            after();
        } else {
            KeyMapping.click(code);
            KeyMapping.set(code, true);
            tick();
            KeyMapping.set(code, false);
        }
    }

    private void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (mc.screen == null || !mc.screen.mouseClicked(x, y, 0)) {
            out.println("[click] nothing there");
            return;
        }
        if (mc.screen != null) mc.screen.mouseReleased(x, y, 0);
        after();
    }

    /** Prints the screen a GUI action left open, when it changed. */
    private Object lastScreen;

    private void after() {
        mc.runTasks();
        if (mc.screen != lastScreen) {
            lastScreen = mc.screen;
            out.println("[screen] " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
        }
    }

    /** One client tick, paced at 20 a second. */
    private void tick() {
        // The Minecraft client ticks continuously. Here the sleep only keeps on-demand ticks at
        // least 50 ms apart, so "tick 3" takes about 100 ms or more after the first tick.
        long wait = lastTickNanos + 50_000_000L - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTickNanos = System.nanoTime();
        if (mc.screen != null) mc.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        mc.getSoundManager().tick();
        mc.getMusicManager().tick();
        after();
    }

    private void screen() {
        if (mc.screen == null) {
            out.println("[screen] none");
            return;
        }
        out.println("[screen] " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"");
        mc.screen.describeWidgets().forEach(l -> out.println("  " + l));
    }

    private void render() {
        GuiGraphics g = new GuiGraphics(mc, out);
        out.println("[render] " + (mc.screen == null ? "no screen" : mc.screen.getClass().getSimpleName()));
        if (mc.screen != null) mc.screen.render(g, (int) mouseX, (int) mouseY, 0);
        mc.getToasts().render(g);
    }

    private void battle(String what) {
        if (what.equals("start")) {
            if (mc.player == null) {
                out.println("[game] join a world first");
                return;
            }
            battle = new PokemonBattle(List.of(new PlayerBattleActor(localId), new WildBattleActor(UUID.randomUUID())));
            out.println("[game] a battle starts");
            CobblemonEvents.BATTLE_STARTED_POST.post(new BattleEvent(battle));
        } else if (what.equals("end") && battle != null) {
            out.println("[game] the battle is won");
            CobblemonEvents.BATTLE_VICTORY.post(new BattleEvent(battle));
            battle = null;
        } else {
            out.println("[game] battle start | battle end");
        }
        after();
    }

    private List<String> readModIds() throws IOException {
        List<String> ids = new ArrayList<>();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IOException("No META-INF/neoforge.mods.toml on the class path");
            boolean inMods = false;
            // Unlike NeoForge, which parses the file as TOML, this reads line by line. Only modId
            // lines inside a [[mods]] table count, and the id is the text between the first and
            // last double quote on the line.
            for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                l = l.strip();
                if (l.startsWith("[")) inMods = l.equals("[[mods]]");
                if (inMods && l.startsWith("modId")) ids.add(l.substring(l.indexOf('"') + 1, l.lastIndexOf('"')));
            }
        }
        return ids;
    }

    /** Looks through the class-path entry that holds the mods.toml for the class annotated @Mod(modId). */
    private Class<?> findModClass(String modId) throws Exception {
        URL toml = getClass().getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        List<Path> classes;
        try (Stream<Path> s = Files.walk(root)) {
            classes = s.filter(p -> p.toString().endsWith(".class")).toList();
        }
        // A class is a candidate when its bytes hold the @Mod type descriptor anywhere. It is then
        // loaded without being initialised and checked for a matching value. Only the class-path
        // entry that holds mods.toml is searched.
        byte[] marker = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        for (Path file : classes) {
            if (!contains(Files.readAllBytes(file), marker)) continue;
            String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return c;
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) if (data[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }
}
