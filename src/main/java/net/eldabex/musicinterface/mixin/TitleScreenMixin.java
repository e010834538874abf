/*
 * Adds a 20x20 icon button to the top-left corner of the title screen that opens the music player
 * GUI through the client singleton.
 */
package net.eldabex.musicinterface.mixin;

import net.eldabex.musicinterface.client.MusicInterfaceClient;
import net.eldabex.musicinterface.client.gui.TexturedIconButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
    private static final ResourceLocation OPEN_GUI_ICON =
            ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/open_gui.png");
    private static final ResourceLocation OPEN_GUI_ICON_HOVER =
            ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/open_gui_hover.png");

    /**
     * Required only to satisfy Screen's constructor; the mixin's members are merged into
     * TitleScreen and the class is never constructed itself.
     */
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs at the end of every init call, after the vanilla widgets exist, so the button is added
     * on each initialization of the title screen.
     */
    @Inject(method = "init()V", at = @At("TAIL"))
    private void musicinterface$addMainMenuButton(CallbackInfo ci) {
        TexturedIconButton openGuiButton = new TexturedIconButton(
                5,
                5,
                20,
                20,
                OPEN_GUI_ICON,
                OPEN_GUI_ICON_HOVER,
                0,
                0,
                () -> {
                    // The accessor may return null, and the click then does nothing.
                    MusicInterfaceClient client = MusicInterfaceClient.get();
                    if (client != null) {
                        client.openGui();
                    }
                }
        );
        openGuiButton.setTooltip(Tooltip.create(Component.translatable("musicinterface.tooltip.open_music_player")));
        // Registering the button as a renderable widget makes the screen both draw it and route
        // input to it.
        this.addRenderableWidget(openGuiButton);
    }
}
