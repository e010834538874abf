/*
 * Asks for a playlist name. With no id it creates a new playlist; with an id it renames that
 * playlist. createMode is set once from whether the id is null. It picks the titles, hints and
 * button label, and which PlaylistManager call submit makes. Submit runs from the button or from
 * Enter. On success it returns to the parent screen. On failure the screen stays open with the
 * typed text and, if a player exists, a chat message reports the failure.
 */
package net.eldabex.musicinterface.client.gui;

import net.eldabex.musicinterface.client.playlist.Playlist;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class PlaylistNameScreen extends Screen {
    private final Minecraft mc = Minecraft.getInstance();
    private final Screen parent;
    private final PlaylistManager playlists;
    private final String playlistId;
    private final boolean createMode;

    private EditBox nameBox;

    public PlaylistNameScreen(Screen parent, PlaylistManager playlists) {
        this(parent, playlists, null);
    }

    public PlaylistNameScreen(Screen parent, PlaylistManager playlists, String playlistId) {
        super(Component.translatable(playlistId == null ? "musicinterface.playlist_name.screen.create" : "musicinterface.playlist_name.screen.rename"));
        this.parent = parent;
        this.playlists = playlists;
        this.playlistId = playlistId;
        this.createMode = playlistId == null;
    }

    @Override
    protected void init() {
        int panelW = Math.min(420, this.width - 40);
        // The panel has a fixed height of 108 and is centred. Back sits at +10, the box at +40 and
        // the submit button at +72. For example, with a height of 480, panelY is 186.
        int panelH = 108;
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.back"), b -> this.mc.setScreen(this.parent))
                .bounds(panelX + 10, panelY + 10, 60, 20)
                .build());

        this.nameBox = new EditBox(this.font, panelX + 10, panelY + 40, panelW - 20, 20, Component.translatable("musicinterface.playlist_name.field"));
        this.nameBox.setMaxLength(40);
        this.nameBox.setHint(Component.translatable(this.createMode ? "musicinterface.playlist_name.create_hint" : "musicinterface.playlist_name.rename_hint").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Rename mode fills the box with the current name. If no playlist has that id, the box
        // starts empty and renamePlaylist decides what happens on submit.
        if (!this.createMode) {
            Playlist playlist = this.playlists.byId(this.playlistId);
            if (playlist != null) {
                this.nameBox.setValue(playlist.name);
            }
        }
        this.addRenderableWidget(this.nameBox);
        // Focus starts in the box, so typing goes straight into the name.
        this.setInitialFocus(this.nameBox);

        // The button is aligned to the right edge: it is 80 wide at panelW - 90, leaving a 10 px
        // margin.
        this.addRenderableWidget(Button.builder(Component.translatable(this.createMode ? "musicinterface.common.create" : "musicinterface.common.rename"), b -> this.submit())
                .bounds(panelX + panelW - 90, panelY + 72, 80, 20)
                .build());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter both submit here, before the edit box or focused button sees the
        // key.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.submit();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void submit() {
        boolean success;
        if (this.createMode) {
            Playlist created = this.playlists.createPlaylist(this.nameBox.getValue());
            success = created != null;
        } else {
            // The rename call runs only for a non-null id, so a false result from either check
            // counts as a failure.
            success = this.playlistId != null && this.playlists.renamePlaylist(this.playlistId, this.nameBox.getValue());
        }

        if (success) {
            // On success the screen leaves for the parent, and the return skips the failure
            // message.
            this.mc.setScreen(this.parent);
            return;
        }
        // mc.player is null outside a world. There the failure shows no message, and only the
        // screen staying open signals it.
        if (this.mc.player != null) {
            this.mc.player.displayClientMessage(Component.translatable(this.createMode ? "musicinterface.playlist_name.create_failed" : "musicinterface.playlist_name.rename_failed"), false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0xAA000000);
        super.render(g, mouseX, mouseY, partialTick);
        // With an even height, panelY is height / 2 - 54, so the title sits 12 px below the panel
        // top. It is centred in the same band as Back.
        g.drawCenteredString(this.font, Component.translatable(this.createMode ? "musicinterface.playlist_name.title.create" : "musicinterface.playlist_name.title.rename"), this.width / 2, this.height / 2 - 42, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
