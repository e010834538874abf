// Stand-in for Minecraft 1.21.1's PoseStack: a stack of GUI poses; translate and scale are tracked, nothing is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    // Each pose is {translateX, translateY, translateZ, scaleX, scaleY, scaleZ}.
    private final Deque<float[]> poseStack = new ArrayDeque<>();

    public PoseStack() {
        this.poseStack.addLast(new float[] {0f, 0f, 0f, 1f, 1f, 1f});
    }

    public void pushPose() {
        this.poseStack.addLast(this.poseStack.getLast().clone());
    }

    /** Like the real one, popping more than was pushed leaves no pose and fails on the next use. */
    public void popPose() {
        this.poseStack.removeLast();
    }

    public void translate(float x, float y, float z) {
        float[] pose = this.poseStack.getLast();
        pose[0] += x * pose[3];
        pose[1] += y * pose[4];
        pose[2] += z * pose[5];
    }

    /** Stand-in: where a GUI point lands under the current pose. */
    public int[] apply(int x, int y) {
        float[] pose = this.poseStack.getLast();
        return new int[] {Math.round(pose[0] + x * pose[3]), Math.round(pose[1] + y * pose[4])};
    }

    public void scale(float x, float y, float z) {
        float[] pose = this.poseStack.getLast();
        pose[3] *= x;
        pose[4] *= y;
        pose[5] *= z;
    }
}
