// Stand-in for Minecraft 1.21.1's Resource: one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class Resource {
    private final String packId;
    private final Callable<InputStream> opener;

    public Resource(String packId, Callable<InputStream> opener) {
        this.packId = packId;
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        try {
            return opener.call();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public String sourcePackId() {
        return packId;
    }
}
