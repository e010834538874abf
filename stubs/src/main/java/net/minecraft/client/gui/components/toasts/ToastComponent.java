// Stand-in for Minecraft 1.21.1's ToastComponent: holds the toasts shown and renders them at the top right.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final Minecraft minecraft;
    private final List<ShownToast> toasts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Prints {@code [toast] added}; the toast's time starts now (wall clock). */
    public void addToast(Toast toast) {
        // Every toast shows at once in this stub; Minecraft queues toasts that do not fit the free
        // slots.
        this.toasts.add(new ShownToast(toast, System.currentTimeMillis()));
        this.minecraft.out.println("[toast] added");
    }

    public Minecraft getMinecraft() {
        return this.minecraft;
    }

    /**
     * Renders each toast, stacked down from the top right, with the milliseconds since it was
     * added, and drops the ones that return HIDE.
     */
    public void render(GuiGraphics guiGraphics) {
        long now = System.currentTimeMillis();
        int top = 0;
        Iterator<ShownToast> it = this.toasts.iterator();
        while (it.hasNext()) {
            ShownToast shown = it.next();
            guiGraphics.pose().pushPose();
            // Toasts sit fully in place here; Minecraft slides them in and out.
            guiGraphics.pose().translate((float) (this.minecraft.getWindow().getGuiScaledWidth() - shown.toast.width()), (float) top, 800.0F);
            Toast.Visibility visibility = shown.toast.render(guiGraphics, this, now - shown.addedAt);
            guiGraphics.pose().popPose();
            if (visibility == Toast.Visibility.HIDE) {
                it.remove();
            } else {
                top += shown.toast.height();
            }
        }
    }

    private record ShownToast(Toast toast, long addedAt) {
    }
}
