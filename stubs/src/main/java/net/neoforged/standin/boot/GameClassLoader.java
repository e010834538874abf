// Stand-in for NeoForge's transforming class loader: defines the game's and the mod's classes itself, each through the mixin transformer.
package net.neoforged.standin.boot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends URLClassLoader {
    /**
     * Only classes under these prefixes are defined here and passed through the mixin transformer;
     * every other class comes from the parent loader untransformed, whereas NeoForge's loader
     * transforms every class of the game and mod layers.
     */
    private static final String[] GAME_PACKAGES = {
        "net.minecraft.", "com.mojang.", "net.neoforged.", "net.eldabex.", "com.cobblemon.", "net.jodah.", "architectury_inject_"
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", classPath(), parent);
        this.transformer = transformer;
    }

    static boolean isGameClass(String name) {
        if (name.startsWith("net.neoforged.standin.boot.")) {
            return false;
        }
        for (String prefix : GAME_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The whole classpath: the URLs of the loader that loaded the launcher, else java.class.path. */
    static URL[] classPath() {
        if (GameClassLoader.class.getClassLoader() instanceof URLClassLoader urls) {
            return urls.getURLs();
        }
        List<URL> result = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                try {
                    result.add(new File(entry).toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return result.toArray(new URL[0]);
    }

    static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try {
            bytes = read(url);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
