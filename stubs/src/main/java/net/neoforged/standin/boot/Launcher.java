// Stand-in for NeoForge's launcher: brings up sponge-mixin, loads the game in a transforming class loader and feeds it console lines.
package net.neoforged.standin.boot;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String GAME_CLASS = "net.neoforged.standin.game.ConsoleGame";
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    /** args[0] = game directory (default {@code run}); then one console line per stdin line until EOF or {@code quit}. */
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Session session = start(gameDir, System.out);
        Thread.currentThread().setContextClassLoader(session.classLoader());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                session.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (line.trim().equals("quit") || session.quit()) {
                break;
            }
        }
    }

    /** Starts a game in a new class loader (fresh static state); its console output goes to {@code out}. */
    public static Session start(Path gameDir, PrintStream out) {
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader(), mixinTransformer());
        return new Session(loader, gameDir, out);
    }

    /** Brings up sponge-mixin once per JVM with the mixin configs that META-INF/neoforge.mods.toml lists. */
    private static synchronized IMixinTransformer mixinTransformer() {
        if (transformer == null) {
            // The event bus logs through log4j-api; without log4j-core, use log4j-api's own simple logger quietly.
            if (System.getProperty("log4j2.loggerContextFactory") == null) {
                System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            }
            MixinBootstrap.init();
            // Always the client side, whereas NeoForge sets mixin's side from the distribution
            // being launched.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            StandinMixinService service = (StandinMixinService) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.INIT);
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            transformer = service.createTransformer();
        }
        return transformer;
    }

    /** The {@code config = "..."} values of the {@code [[mixins]]} tables of every META-INF/neoforge.mods.toml. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            Enumeration<URL> tomls = Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                String text = new String(GameClassLoader.read(tomls.nextElement()), StandardCharsets.UTF_8);
                boolean inMixins = false;
                for (String line : text.split("\\R")) {
                    String t = line.trim();
                    int eq = t.indexOf('=');
                    if (t.startsWith("[")) {
                        inMixins = t.equals("[[mixins]]");
                    } else if (inMixins && eq > 0 && t.substring(0, eq).trim().equals("config")) {
                        String value = t.substring(eq + 1).trim();
                        // Only a double-quoted value on the config line itself is read, whereas
                        // NeoForge parses the whole file as TOML and so also accepts other valid
                        // spellings such as single-quoted strings.
                        configs.add(value.substring(1, value.indexOf('"', 1)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    /** One running game: the ConsoleGame in its own transforming class loader. */
    public static final class Session {
        private final ClassLoader loader;
        private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        private final PrintStream console;
        private final Object game;
        private final Method execute;
        private final Method serverCommand;
        private final Method quit;

        private Session(ClassLoader loader, Path gameDir, PrintStream out) {
            this.loader = loader;
            this.console = new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    captured.write(b);
                    out.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    captured.write(b, off, len);
                    out.write(b, off, len);
                }

                @Override
                public void flush() {
                    out.flush();
                }
            }, true, StandardCharsets.UTF_8);
            this.game = call(() -> {
                Class<?> gameClass = Class.forName(GAME_CLASS, true, loader);
                return gameClass.getConstructor(Path.class, PrintStream.class).newInstance(gameDir, console);
            });
            try {
                this.execute = game.getClass().getMethod("execute", String.class);
                this.serverCommand = game.getClass().getMethod("serverCommand", String.class);
                this.quit = game.getClass().getMethod("quit");
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Executes one console line; returns what it printed. */
        public synchronized String run(String line) {
            captured.reset();
            call(() -> execute.invoke(game, line));
            return captured.toString(StandardCharsets.UTF_8);
        }

        /** Runs a command (without the slash) on the server's dispatcher as the local player; returns what it printed. */
        public synchronized String serverCommand(String command) {
            captured.reset();
            call(() -> serverCommand.invoke(game, command));
            return captured.toString(StandardCharsets.UTF_8);
        }

        /** Whether the game has been told to stop. */
        public synchronized boolean quit() {
            return (Boolean) call(() -> quit.invoke(game));
        }

        /** The game's class loader, to reach the game's own classes. */
        public ClassLoader classLoader() {
            return loader;
        }

        private Object call(Callable<Object> action) {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try {
                return action.call();
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException r) {
                    throw r;
                }
                if (cause instanceof Error r) {
                    throw r;
                }
                throw new IllegalStateException(cause);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                console.flush();
                thread.setContextClassLoader(previous);
            }
        }
    }
}
