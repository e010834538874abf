// Stand-in for Minecraft 1.21.1's ReloadableResourceManager: the mod's own assets/ from the class path, then each
// folder of resourcepacks/ in name order, a later one of higher priority; reload rescans and tells the listeners.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final Path packsDir;
    private final Set<String> builtinNamespaces;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private List<Path> packs = List.of();

    public ReloadableResourceManager(Path packsDir, Set<String> builtinNamespaces) {
        this.packsDir = packsDir;
        this.builtinNamespaces = builtinNamespaces;
        scanPacks();
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public void reload() {
        scanPacks();
        // Tells only ResourceManagerReloadListener instances, at once on this thread; Minecraft
        // runs every listener's reload through its preparation and apply stages.
        for (PreparableReloadListener listener : listeners) {
            if (listener instanceof ResourceManagerReloadListener l) l.onResourceManagerReload(this);
        }
    }

    private void scanPacks() {
        List<Path> found = new ArrayList<>();
        if (Files.isDirectory(packsDir)) {
            try (Stream<Path> s = Files.list(packsDir)) {
                s.filter(Files::isDirectory).sorted().forEach(found::add);
            } catch (IOException e) {
                System.err.println("Could not list " + packsDir + ": " + e);
            }
        }
        packs = found;
        // Loads the language text directly; in Minecraft this is the job of a reload listener.
        Language.load(this);
    }

    public List<String> packNames() {
        return packs.stream().map(p -> p.getFileName().toString()).toList();
    }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>(builtinNamespaces);
        for (Path pack : packs) {
            try (Stream<Path> s = Files.list(pack.resolve("assets"))) {
                s.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
            } catch (IOException ignored) {
                // a pack without assets/
            }
        }
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    /** Lowest priority first, as in Minecraft: the mod's own assets, then the pack folders by name. */
    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        String relative = "assets/" + location.getNamespace() + "/" + location.getPath();
        List<Resource> out = new ArrayList<>();
        URL builtin = ReloadableResourceManager.class.getClassLoader().getResource(relative);
        if (builtin != null) {
            out.add(new Resource("mod_resources", builtin::openStream));
        }
        for (Path pack : packs) {
            Path file = pack.resolve(relative);
            if (Files.isRegularFile(file)) {
                out.add(new Resource(pack.getFileName().toString(), () -> Files.newInputStream(file)));
            }
        }
        return out;
    }
}
