package com.weather.pangea.graphics;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A mesh of the {@link MapGraphics} that made it, that {@link RenderPrimitive}s draw. It is known by its reference in
 * that graphics, and is unusable once the graphics is destroyed.
 */
@NotThreadSafe
public class Mesh {
    private final int meshRef;
    private long graphicsHandle;

    Mesh(int meshRef, long graphicsHandle) {
        this.meshRef = meshRef;
        this.graphicsHandle = graphicsHandle;
    }

    int getMeshRef() {
        return meshRef;
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    void clearGraphics() {
        graphicsHandle = 0;
    }
}
