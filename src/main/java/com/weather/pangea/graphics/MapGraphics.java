package com.weather.pangea.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/** Provides access to the underlying C++-backed Pangea map rendering engine. */
@NotThreadSafe
public class MapGraphics {
  /**
   * Shaders, textures, meshes and render targets are held only weakly. A resource the caller drops
   * can be collected and then is not cleared by destroy(). Layers below are held strongly until
   * removed.
   */
  private final Collection<Shader> shaders = Collections.newSetFromMap(new WeakHashMap<Shader, Boolean>());
  private final Collection<Texture> textures = Collections.newSetFromMap(new WeakHashMap<Texture, Boolean>());
  /**
   * This is a plain ArrayList, so the same layer can be added twice. Each removeLayer() call takes
   * out only one entry.
   */
  private final Collection<Layer> layers = new ArrayList<>();
  private final Collection<Mesh> meshes = Collections.newSetFromMap(new WeakHashMap<Mesh, Boolean>());
  private final Collection<RenderTarget> renderTargets = Collections.newSetFromMap(new WeakHashMap<RenderTarget, Boolean>());

  /**
   * In this class the asset manager is read only by the copy constructor.
   */
  private AssetManager theAssetManager;

  private final OpenGLResourceSystem glResourceSystem = new OpenGLResourceSystem();
  /**
   * Field initializers run in textual order before the constructor body, so glResourceSystem must
   * stay declared above this line. Its handle is passed to both native peers created here and on
   * the next line.
   */
  private long nativeLibraryHandle = NativeLibrary_create(glResourceSystem.handle);
  /**
   * The native peer is created as part of every construction, including clones. It is final and
   * never reset, so only the methods that check nativeLibraryHandle detect a destroyed instance.
   */
  private final long handle = create(glResourceSystem.handle);

  static {
    // The static initializer runs when the class is initialized, before any instance field
    // initializer. This loads the library before the native create calls on the lines above run.
    LibraryLoader.loadLibrary();
  }

  public MapGraphics(AssetManager assetManager) {
    theAssetManager = assetManager;
  }

  public OpenGLResourceSystem getGlResourceSystem() { return glResourceSystem; }
  public long getNativeLibraryHandle() { return nativeLibraryHandle; }

  /** Creates a new instance that uses the same asset manager as the given one. */
  protected MapGraphics(MapGraphics mapGraphics) {
    // Only the asset manager is shared. The field initializers give the copy its own resource
    // system, native library and native peer, with no shaders, textures, meshes, render targets or
    // layers.
    this(mapGraphics.theAssetManager);
  }

  /**
   * This builds a new instance through the copy constructor rather than Object.clone(), so no
   * CloneNotSupportedException can occur.
   */
  @Override
  public MapGraphics clone() { return new MapGraphics(this); }

  /** Indicates that the Pangea effect engine is idle and should not render anything. */
  public void pause() {
    // The library handle is 0 after destroy(), so pausing a destroyed instance throws here instead
    // of passing 0 to native code.
    if (0L == nativeLibraryHandle) throw new IllegalStateException("nativeLibraryHandle is 0");
    NativeLibrary_pause(nativeLibraryHandle);
  }

  /** Resumes the Pangea effect engine after a pause. */
  public void resume() {
    if (0L == nativeLibraryHandle) throw new IllegalStateException("nativeLibraryHandle is 0");
    NativeLibrary_resume(nativeLibraryHandle);
  }

  /** Not supported; always returns null. */
  public ParticleSystem createParticleSystemWithAsset(String path) {
    // Callers get null here, not an invalid ParticleSystem, so they must check for null. The XML
    // variant never returns null.
    return null;
  }

  /** Creates a particle effect from XML */
  public ParticleSystem createParticleSystemWithXML(String xml) {
    if (0L == nativeLibraryHandle) throw new IllegalStateException("nativeLibraryHandle is 0");
    // The XML is handed to native code as is. A zero result is the only failure signal checked.
    long particleSystemHandle = NativeLibrary_Particles_createWithXML(nativeLibraryHandle, xml);
    // On failure the caller still gets a non-null proxy whose isNull() is true. Every method of it
    // that calls sanityCheck() then throws IllegalStateException.
    if (0L == particleSystemHandle) {
      // createWithXML failed, return an invalid instance
      return new ParticleSystem();
    }
    // The proxy copies the library handle at creation time. It does not see nativeLibraryHandle
    // being zeroed later by MapGraphics.destroy().
    return new ParticleSystem(nativeLibraryHandle, particleSystemHandle);
  }

  /** Proxy class for the particle system C++-side class */
  public class ParticleSystem {
    /**
     * Both handles start at 0, which is how isNull() recognises a proxy with no native system
     * behind it.
     */
    private long libraryHandle = 0L;
    private long instanceHandle = 0L;

    /**
     * A proxy made with this constructor is always invalid, and its native-backed methods throw.
     */
    public ParticleSystem() { }

    /**
     * This constructor rejects zero for either handle, so a proxy built by it starts valid.
     */
    ParticleSystem(long libraryHandle, long instanceHandle) {
      if (0L == libraryHandle) throw new IllegalArgumentException("libraryHandle cannot be null");
      else this.libraryHandle = libraryHandle;
      if (0L == instanceHandle) throw new IllegalArgumentException("instanceHandle cannot be null");
      else this.instanceHandle = instanceHandle;
    }

    /** Whether this proxy has no native particle system behind it. */
    public boolean isNull() { return (0L == libraryHandle || 0L == instanceHandle);}
    /** Follows an alternative convention to isNull() */
    public boolean isValid() { return !isNull(); }

    /** Exception on null */
    private void sanityCheck() { if (isNull()) throw new IllegalStateException("ParticleSystem isNull()"); }

    /**
     * After destroy the proxy reads as null. A second destroy, or any later native-backed call,
     * throws instead of reusing a freed handle.
     */
    public void destroy() {
      sanityCheck();
      // The handles are cleared only after the native call returns. If it throws, the proxy stays
      // valid.
      NativeLibrary_Particles_destroy(libraryHandle, instanceHandle);
      libraryHandle = 0L;
      instanceHandle = 0L;
    }

    /** Sets the sprite sheet, which is a collection of sprites in the same image which the UV coordinates can sample from. */
    public void setSpriteSheet(Bitmap bitmap) {
      sanityCheck();
      NativeLibrary_Particles_setSpriteSheet(libraryHandle, instanceHandle, bitmap);
    }

    /** Sets the UV map. */
    public void setUv(Bitmap bitmap) {
      sanityCheck();
      NativeLibrary_Particles_setUv(libraryHandle, instanceHandle, bitmap);
    }

    /** Sets the region of the world that the UV map covers.
     * @param centerX The x-coordinate of the center of the UV map region.
     * @param centerY The y-coordinate of the center of the UV map region.
     * @param halfW Half of the width of the UV map region.
     * @param halfH Half of the height of the UV map region.
     */
    public void setUvMapRegion(float centerX, float centerY, float halfW, float halfH) {
      sanityCheck();
      NativeLibrary_Particles_setUvMapRegion(libraryHandle, instanceHandle, centerX, centerY, halfW, halfH);
    }

    /** Sets the palette used to color the particles. */
    public void setPalette(Bitmap bitmap) {
      sanityCheck();
      NativeLibrary_Particles_setPalette(libraryHandle, instanceHandle, bitmap);
    }

    /** Sets the base particle color. */
    public void setColor(float r, float g, float b, float a) {
      sanityCheck();
      NativeLibrary_Particles_setColor(libraryHandle, instanceHandle, r, g, b, a);
    }

    /**
     * Sets the weights of the R, G, B, A channels of the palette
     */
    public void setColorWeights(float r, float g, float b, float a) {
      sanityCheck();
      NativeLibrary_Particles_setColorWeights(libraryHandle, instanceHandle, r, g, b, a);
    }

    /** Tells what data to use to figure out particle colors from the palette. */
    public static final int COLOR_SOURCE_NONE = 0;
    /**
     * These values are passed to native code unchecked. Any other int reaches setColorSource
     * unchanged.
     */
    public static final int COLOR_SOURCE_PROGRESS = 1;
    public static final int COLOR_SOURCE_TEMPERATURE = 2;
    public static final int COLOR_SOURCE_SPEED = 3;

    /** Tells what data to use to figure out a particle's color from the palette. */
    public void setColorSource(int source) {
      sanityCheck();
      NativeLibrary_Particles_setColorSource(libraryHandle, instanceHandle, source);
    }

    /** Sets the color map. */
    @Deprecated
    public void setTemperaturePalette(Bitmap bitmap) { setPalette(bitmap); }

    /**
     * Sets the temperature data from the given bitmap.
     */
    public void setTemperatureData(Bitmap bitmap) {
      sanityCheck();
      NativeLibrary_Particles_setTemperatureData(libraryHandle, instanceHandle, bitmap);
    }

    /** Sets the region of the world that the temperature map covers.
     * @param centerX The x-coordinate of the center of the temperature map region.
     * @param centerY The y-coordinate of the center of the temperature map region.
     * @param halfW Half of the width of the temperature map region.
     * @param halfH Half of the height of the temperature map region.
     */
    public void setTemperatureMapRegion(float centerX, float centerY, float halfW, float halfH) {
      sanityCheck();
      NativeLibrary_Particles_setTemperatureMapRegion(libraryHandle, instanceHandle, centerX, centerY, halfW, halfH);
    }

    /** Sets the lower and upper speed bounds of the particles. */
    public void setSpeedRange(float speedMin, float speedMax) {
      sanityCheck();
      NativeLibrary_Particles_setSpeedRange(libraryHandle, instanceHandle, speedMin, speedMax);
    }
    /**
     * @return An array with exactly 2 elements: the lower and upper speed bounds
     */
    public float[] getSpeedRange() {
      sanityCheck();
      // Index 0 is read first and is the lower bound, index 1 the upper. Each comes from a
      // separate native call.
      float[] returnValue = {
          NativeLibrary_Particles_getSpeedRangeLowerBound(libraryHandle, instanceHandle),
          NativeLibrary_Particles_getSpeedRangeUpperBound(libraryHandle, instanceHandle)
      };
      return returnValue;
    }

    /** Sets the amount by which the previous velocity is maintained.
     *
     * @param inertia The amount by which the previous velocity is maintained.
     */
    public void setInertia(float inertia) {
      sanityCheck();
      NativeLibrary_Particles_setInertia(libraryHandle, instanceHandle, inertia);
    }

    /**
     * @return The amount by which the previous velocity is maintained
     */
    public float getInertia() {
      sanityCheck();
      return NativeLibrary_Particles_getInertia(libraryHandle, instanceHandle);
    }

    /** Sets the particle tail length. */
    public void setTailLength(float tailLength) {
      sanityCheck();
      NativeLibrary_Particles_setTailLength(libraryHandle, instanceHandle, tailLength);
    }

    /**  Gets the particle tail length; the argument is ignored. */
    public float getTailLength(float tailWidth) {
      // The tailWidth argument is not forwarded. The result depends only on the native state.
      sanityCheck();
      return NativeLibrary_Particles_getTailLength(libraryHandle, instanceHandle);
    }

    /** Sets the particle tail spring constant */
    public void setTailSpringConstant(float tailSpringConstant) {
      sanityCheck();
      NativeLibrary_Particles_setTailSpringConstant(libraryHandle, instanceHandle, tailSpringConstant);
    }

    /** Gets the particle tail spring constant */
    public float getTailSpringConstant() {
      sanityCheck();
      return NativeLibrary_Particles_getTailSpringConstant(libraryHandle, instanceHandle);
    }

    /** Has no effect. */
    public void setStillParticleSpeed(float stillParticleSpeed) {
    }

    /** Always returns zero. */
    public float getStillParticleSpeed() {
      // The unsupported particle options in this class have no native counterpart. They do not
      // call sanityCheck(), so they also work on a null proxy.
      return 0;
    }

    /** Always returns true. */
    public boolean isStillParticlesRemovalEnabled() {
      return true;
    }

    /** Has no effect. */
    @Deprecated
    public void enableStillParticlesRemoval(boolean enabled) {
    }

    /** Has no effect. */
    @Deprecated
    public void disableZoomDependantVelocity() {
    }

    /** Has no effect. */
    @Deprecated
    public void enableZoomDependantVelocity(float min, float max) {
    }

    /**
     * Replaced by enableUvWrapping; always enables UV wrapping regardless of the argument.
     */
    @Deprecated
    public void enableWrapping(boolean wrap) {
      // The call target has an empty body, so this method changes nothing whatever the argument.
      this.enableUvWrapping(true);
    }

    /** Has no effect. */
    @Deprecated
    public void enableUvWrapping(boolean wrap) {
    }

    /** Has no effect. */
    public void enableTemperatureWrapping(boolean wrap) {}

    /** Debug option to enable the UV-debug shader. */
    public void enableUvDebugging(boolean enable) {
      sanityCheck();
      NativeLibrary_Particles_enableUvDebugging(libraryHandle, instanceHandle, enable);
    }

    /** Sets the duration of the particle */
    public void setMaxDuration(float maxDuration) {
      sanityCheck();
      NativeLibrary_Particles_setMaxDuration(libraryHandle, instanceHandle, maxDuration);
    }

    /** Gets the maximum duration of particles */
    public float getMaxDuration() {
      sanityCheck();
      return NativeLibrary_Particles_getMaxDuration(libraryHandle, instanceHandle);
    }

    /**
     * Enables or disables clipping of the effect.
     */
    public void enableClipping(boolean enable) {
      sanityCheck();
      NativeLibrary_Particles_enableClipping(libraryHandle, instanceHandle, enable);
    }

    /** Sets the region used for clipping the effect. */
    public void setClipRegion(float xMin, float yMin, float xMax, float yMax) {
      sanityCheck();
      NativeLibrary_Particles_setClipRegion(libraryHandle, instanceHandle, xMin, yMin, xMax, yMax);
    }

    /**
     * Sets how particles fade in.
     */
    public void setFadeIn(float start, float duration) {
      sanityCheck();
      NativeLibrary_Particles_setFadeIn(libraryHandle, instanceHandle, start, duration);
    }

    /**
     * Sets how particles fade out.
     */
    public void setFadeOut(float start, float duration) {
      sanityCheck();
      NativeLibrary_Particles_setFadeOut(libraryHandle, instanceHandle, start, duration);
    }

    /** Has no effect. */
    @Deprecated
    public void setUvScale(float scale){}

    /** Has no effect. */
    public void setUvScalingFactors(float[] uvScalingFactors) {
    }
    /**
     * @return Always nearest-neighbour interpolation
     */
    public InterpolationKind getUvScalingFactorsInterpolation() {
      // This is a fixed value, unaffected by setUvScalingFactorsInterpolation, which has an empty
      // body.
      return InterpolationKind.NEAREST;
    }
    /** Has no effect. */
    public void setUvScalingFactorsInterpolation(InterpolationKind interpolationKind){}

    public void setMaxParticleCount(long maxParticleCount) {
      sanityCheck();
      NativeLibrary_Particles_setMaxParticleCount(libraryHandle, instanceHandle, maxParticleCount);
    }

    public void setEmissionRate(float emissionRate) {
      sanityCheck();
      NativeLibrary_Particles_setEmissionRate(libraryHandle, instanceHandle, emissionRate);
    }

    /**
     * @return The maximum number of particles
     */
    public long getMaxParticleCount() {
      sanityCheck();
      return NativeLibrary_Particles_getMaxParticleCount(libraryHandle, instanceHandle);
    }

    /**
     * @return The emission rate
     */
    public float getEmissionRate() {
      sanityCheck();
      return NativeLibrary_Particles_getEmissionRate(libraryHandle, instanceHandle);
    }

    /**
     * @param duration the scale applied to particle durations
     */
    public void setDurationScale(float duration) {
      sanityCheck();
      NativeLibrary_Particles_setDurationScale(libraryHandle, instanceHandle, duration);
    }

    /**
     * @param uvt used as both the UV map and the temperature data
     */
    public void setUvt(Bitmap uvt) {
      sanityCheck();
      // The same bitmap is set first as the UV map and then as temperature data. After this call,
      // setUv or setTemperatureData replaces only one of the two.
      NativeLibrary_Particles_setUv(libraryHandle, instanceHandle, uvt);
      NativeLibrary_Particles_setTemperatureData(libraryHandle, instanceHandle, uvt);
    }

    /** Sets the particle sprite size; the extent is half of it. */
    public void setParticleSpriteSize(float width, float height) {
      sanityCheck();
      // The native side takes half sizes. A 32 x 16 sprite is sent as an extent of 16 x 8.
      NativeLibrary_Particles_setExtent(libraryHandle, instanceHandle, width * 0.5F, height * 0.5F);
    }

    /** Sets the particle extent. */
    public void setParticleMinExtent(float extentWidth, float extentHeight) {
      // The extent is doubled here and halved again in setParticleSpriteSize. An extent of 8 x 4
      // reaches native code as 8 x 4, because scaling by 2 and 0.5 is exact for floats apart from
      // overflow.
      setParticleSpriteSize(extentWidth * 2.0F, extentHeight * 2.0F);
    }

    public void enable() {
      sanityCheck();
      NativeLibrary_Particles_setEnabled(libraryHandle, instanceHandle, true);
    }

    public void disable() {
      sanityCheck();
      NativeLibrary_Particles_setEnabled(libraryHandle, instanceHandle, false);
    }
  }

  /** Determines whether or not a new frame must be rendered. */
  public boolean needsUpdate() { return needsUpdate(handle); }

  /** Determines whether any attached layer needs an update. */
  public boolean layerNeedsUpdate() {
    // This iterates a copy from getLayers(), so a layer's needsUpdate() may add or remove layers
    // without a ConcurrentModificationException. With no layers the result is false.
    for (Layer layer : getLayers()) { if (layer.needsUpdate()) { return true; } }
    return false;
  }

  /** Updates this and all attached render objects in advance of the next frame being rendered. */
  public void update() { update(handle); }

  /** Updates the native library and then draws it. */
  public void drawEx(float duration, float elapsedMillis, float pixelsPerTile, float tilesPerScreen, float rotation) {
    if (0L == nativeLibraryHandle) throw new IllegalStateException("nativeLibraryHandle is 0");
    // The update must come before the draw so the frame reflects this call's timing, scale and
    // rotation.
    NativeLibrary_update(nativeLibraryHandle, duration, elapsedMillis, pixelsPerTile, tilesPerScreen, rotation);
    NativeLibrary_draw(nativeLibraryHandle);
  }

  /** Does nothing; drawing is done by drawEx(). */
  public void draw() {
  }


  @VisibleForTesting
  static native int setWorldBounds(long handle, float top, float right, float bottom, float left);

  /**
   * Sets the world bounds.
   */
  @Deprecated
  public void setWorldBounds(MapRect worldBounds) {
    // The arguments go in top, right, bottom, left order, matching the native signature rather
    // than the usual left-first order.
    setWorldBounds(handle, worldBounds.getTop(), worldBounds.getRight(), worldBounds.getBottom(), worldBounds.getLeft());
  }

  /** Adds a shader for use in rendering to the GPU. */
  public void addShader(Shader shader) {
    // The native shader is created against the resource system, registered with this peer, and the
    // returned reference and peer handle are given back to the shader. It is tracked only after
    // registration succeeds.
    shader.setGraphicsReferences(addShader(handle, shader.createNative(glResourceSystem.handle)), handle);
    shaders.add(shader);
  }

  /** Creates a texture from the given pixel data. The texture data type is bytes, both formats are RGBA,
   * mipmaps are enabled and both filters are linear.
   * @param imageWidth The width of the pixel data.
   * @param imageHeight The height of the pixel data.
   * @param pixels The buffer containing the pixel data. This must be a direct buffer in native byte order.
   * @param callback A callback for when the texture is created.
   * @return The newly created texture placeholder. */
  public Texture createTexture(int imageWidth, int imageHeight, ByteBuffer pixels, @Nullable TextureCreatedCallback callback) {
    return createTexture(imageWidth, imageHeight, DataType.BYTE, pixels, callback);
  }

  /** Creates a texture from the given pixel data. Both formats are RGBA, mipmaps are enabled and both
   * filters are linear.
   * @param imageWidth The width of the pixel data.
   * @param imageHeight The height of the pixel data.
   * @param dataType The data type that each color component uses.
   * @param pixels The buffer containing the pixel data. This must be a direct buffer in native byte order.
   * @param callback A callback for when the texture is created.
   * @return The newly created texture placeholder. */
  public Texture createTexture(int imageWidth, int imageHeight, DataType dataType, ByteBuffer pixels,
                               @Nullable TextureCreatedCallback callback)
  {
    return createTexture(imageWidth, imageHeight, dataType, ImageFormat.RGBA, ImageFormat.RGBA, true,
        TextureFilter.LINEAR, TextureFilter.LINEAR, pixels, callback);
  }

  /** Creates a texture from the given pixel data.
   * @param imageWidth The width of the pixel data.
   * @param imageHeight The height of the pixel data.
   * @param dataType The data type that each color component uses.
   * @param format The internal format of the texture.
   * @param sampleLayout The format of the pixel data.
   * @param mipmaps Whether mipmaps should be used.
   * @param minFilter The minification filter.
   * @param magFilter The magnification filter.
   * @param pixels The buffer containing the pixel data. This must be a direct buffer in native byte order.
   * @param callback A callback for when the texture is created.
   * @return The newly created texture placeholder. */
  public Texture createTexture(int imageWidth, int imageHeight, DataType dataType, ImageFormat format, ImageFormat sampleLayout,
                               boolean mipmaps, TextureFilter minFilter, TextureFilter magFilter, ByteBuffer pixels,
                               @Nullable TextureCreatedCallback callback)
  {
    // Both dimensions are checked before the buffer, so a zero or negative size is reported as
    // such rather than as a size mismatch.
    if (imageWidth <= 0) { throw new IllegalArgumentException("image width must be greater than zero; it was " + imageWidth); }
    if (imageHeight <= 0) { throw new IllegalArgumentException("image height must be greater than zero; it was " + imageHeight); }
    // The required size is width times height times components per pixel times bytes per
    // component. For example, 256 x 256 with 4 one-byte components needs 262144 bytes.
    GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(pixels, imageWidth, imageHeight,
        sampleLayout.getDataPerPixels() * dataType.getSize());

    // The placeholder exists before the native call, so the call can receive it alongside the
    // callback. The reference is filled in only once the native call returns.
    Texture texture = Texture.createPlaceholder(handle);
    int textureRef = createTexture(handle, imageWidth, imageHeight, dataType.getCode(), format.getCode(), sampleLayout.getCode(),
        mipmaps, minFilter.getCode(), magFilter.getCode(), pixels, callback, texture);
    texture.setTextureRef(textureRef);

    // The texture is tracked only if the native call did not throw.
    textures.add(texture);
    return texture;
  }

  /** Creates a new mesh. */
  public Mesh createMesh() {
    Mesh mesh = new Mesh(createMesh(handle), handle);
    meshes.add(mesh);
    return mesh;
  }

  /** Creates a render target that will render into an offscreen texture.
   * @param imageWidth The width of the internal texture bitmap.
   * @param imageHeight The height of the internal texture bitmap.
   * @param dataType The data type that each color component uses.
   * @param enableDepthBuffering Whether a depth buffer should be associated with the rendering. */
  public RenderTarget createRenderTarget(final int imageWidth, final int imageHeight, DataType dataType, boolean enableDepthBuffering)
  {
    if (imageWidth <= 0) { throw new IllegalArgumentException("width must be greater than zero; it was " + imageWidth); }
    if (imageHeight <= 0) { throw new IllegalArgumentException("height must be greater than zero; it was " + imageHeight); }

    // Here the placeholder is tracked before the native call, so it is cleared on destroy() even
    // if render target creation fails.
    Texture texture = Texture.createPlaceholder(handle);
    textures.add(texture);
    int renderTargetRef = createRenderTargetWithoutTexture(handle, imageWidth, imageHeight, dataType.getCode(), enableDepthBuffering, texture);
    // This passes true where the other overload, which takes a caller's texture, passes false.
    RenderTarget renderTarget = new RenderTarget(handle, renderTargetRef, true, texture);
    renderTargets.add(renderTarget);
    return renderTarget;
  }

  /** Creates a new render target that draws into the given texture.
   * @param target The target to draw into.
   * @param enableDepthBuffering Whether a depth buffer should be associated with the rendering. */
  public RenderTarget createRenderTarget(Texture target, boolean enableDepthBuffering) {
    int textureRef = target.getTextureRef();
    long textureHandle = target.getHandle();
    // A texture is usable if it has a reference of 0 or more, or a nonzero handle. A texture with
    // reference -1 and handle 0 is rejected.
    if (textureRef < 0 && textureHandle == 0) { throw new IllegalArgumentException("Texture not created yet"); }

    // A nonzero handle takes precedence, and the reference is used only when the handle is 0.
    int renderTargetRef = textureHandle == 0 ? createRenderTargetWithTextureRef(handle, textureRef, enableDepthBuffering)
        : createRenderTargetWithTexture(handle, textureHandle, enableDepthBuffering);
    RenderTarget renderTarget = new RenderTarget(handle, renderTargetRef, false, target);
    renderTargets.add(renderTarget);
    return renderTarget;
  }

  /** Adds a layer to the list of elements that will be rendered.
   * @param layer The layer that should be rendered. */
  public void addLayer(Layer layer) {
    layers.add(layer);
    // The Java list is updated before the native call. If the native call throws, the layer stays
    // listed.
    addLayer(handle, layer.getHandle());
  }

  /** Removes a layer from the list of elements that will be rendered. */
  public void removeLayer(Layer layer) {
    // The native removal runs only for a listed layer, so removing an unknown layer, or one
    // already removed, does nothing.
    if (layers.remove(layer)) {
      removeLayer(handle, layer.getHandle());
    }
  }

  /** Sets the screen bounds.
   * @param rect The screen bounds. */
  @Deprecated
  public void setScreenBounds(MapRect rect) {
    setScreenBounds(handle, rect.getTop(), rect.getRight(), rect.getBottom(), rect.getLeft());
  }

  /** Queues an event to be run by the native graphics. */
  public void queueEvent(Runnable runnable) {
    // The runnable is handed to native code, which decides when it runs. Nothing here runs it
    // directly.
    queueEvent(handle, runnable);
  }

  /**
   * Specifies the LOD level to render
   * @param lod The LOD to render
   */
  public void setLodToRender(int lod) {
    // The level is passed through unchecked.
    setLod(handle, lod);
  }

  /** Returns the handle to the underlying C++ peer instance. */
  protected long getHandle() { return handle; }

  /** Returns a list of all layers that will be rendered. For internal use only. */
  List<Layer> getLayers() { return new ArrayList<>(layers); }

  /**
   * Destroys this instance and all associated objects. It will no longer be usable after this is called.
   */
  public void destroy() {
    // Clean up the resources we are tracking, so they are not leaked.
    for (Shader shader : shaders) { if (shader != null) shader.clearGraphics(); }
    // Tracked objects are cleared before the resource system and native peers are destroyed below.
    // Null entries are skipped. Layers are not cleared here.
    for (Texture texture : textures) { if (texture != null) texture.clearGraphics(); }
    for (Mesh mesh : meshes) { if (mesh != null) mesh.clearGraphics(); }
    for (RenderTarget renderTarget : renderTargets) { if (renderTarget != null)  renderTarget.clearGraphics(); }

    // The resource system goes first, then the graphics peer, then the native library.
    glResourceSystem.destroy();
    destroy(handle);
    NativeLibrary_destroy(nativeLibraryHandle);
    // Zeroing makes pause, resume, drawEx and createParticleSystemWithXML throw afterwards. The
    // graphics handle is final and keeps its value.
    nativeLibraryHandle = 0L;
  }

  /** Checks whether the device supports OpenGL ES 3.0.
   * @param context The context to use for checking the OpenGL ES version.
   * @return Whether the device supports GLES 3.0. */
  public static boolean isGles30Supported(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
    // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16 bits.
    // ES 3.1 is 0x30001 and passes, while 2.0 is 0x20000 and fails.
    final int GLES_30_VERSION = 0x30000;
    return configurationInfo.reqGlEsVersion >= GLES_30_VERSION;
  }

  // Native method declarations

  @VisibleForTesting
  static native int addShader(long handle, long shaderHandle);

  /**
   * The peer is created from the resource system handle, so that system must exist first.
   */
  @VisibleForTesting
  static native long create(long glResourceSystemHandle);

  @VisibleForTesting
  static native void destroy(long handle);

  @VisibleForTesting
  static native void draw(long handle);

  @VisibleForTesting
  static native int createTexture(long handle, int imageWidth, int imageHeight, int dataType, int format, int sampleLayout,
      boolean mipmaps, int minFilter, int magFilter, ByteBuffer pixels, @Nullable TextureCreatedCallback callback,
      Texture texture);

  @VisibleForTesting
  static native int createMesh(long handle);

  @VisibleForTesting
  static native int createRenderTargetWithoutTexture(long handle, int imageWidth, int imageHeight, int dataType,
      boolean enableDepthBuffering, Texture texture);

  @VisibleForTesting
  static native int createRenderTargetWithTextureRef(long handle, int textureRef, boolean enableDepthBuffering);

  @VisibleForTesting
  static native int createRenderTargetWithTexture(long handle, long textureHandle, boolean enableDepthBuffering);

  @VisibleForTesting
  static native void addLayer(long handle, long layerHandle);

  @VisibleForTesting
  static native void removeLayer(long handle, long layerHandle);

  @VisibleForTesting
  static native void setScreenBounds(long handle, float top, float right, float bottom, float left);

  @VisibleForTesting
  static native void queueEvent(long handle, Runnable r);

  @VisibleForTesting
  static native boolean needsUpdate(long handle);

  @VisibleForTesting
  static native void update(long handle);

  @VisibleForTesting
  static native void setLod(long handle, int lod);

  /**
   * Cleans up the native C++ library.
   */
  private static native void NativeLibrary_destroy(long nativeLibraryHandle);

  /**
   * Initializes the native C++ library.
   * @return a handle to the native C++ library instance.
   */
  private static native long NativeLibrary_create(long glResourceSystemHandle);

  /**
   * Pauses the library.
   */
  private static native void NativeLibrary_pause(long instanceHandle);

  /**
   * Resumes the library.
   */
  private static native void NativeLibrary_resume(long instanceHandle);

  /** Updates the state of the library before a new frame is drawn. */
  private static native void NativeLibrary_update(long instanceHandle, float duration, float elapsedMillis,
                                         float tileSizePixels, float tilesPerScreen, float rotation);

  /** Draws the library. */
  private static native void NativeLibrary_draw(long instanceHandle);

  /** Creates a particle effect from XML. */
  private static native long NativeLibrary_Particles_createWithXML(long instanceHandle, String xml);

  /** Sets a sprite sheet, which is a collection of sprites in the same image
   *  which the UV coordinates can sample from.
   * @param sprites the sprite sheet image to set
   */
  private static native void NativeLibrary_Particles_setSpriteSheet(long instanceHandle,
                                                            long particlesHandle,
                                                            Bitmap sprites);
  /** Sets the UV map. */
  private static native void NativeLibrary_Particles_setUv(long instanceHandle,
                                                           long particlesHandle,
                                                           Bitmap uv);
  /**
   * The region spans centerX plus or minus halfW and centerY plus or minus halfH. Center (0, 0)
   * with halves (180, 90) covers -180 to 180 by -90 to 90.
   */
  private static native void
  NativeLibrary_Particles_setUvMapRegion(long instanceHandle,
                                         long particlesHandle,
                                         float centerX,
                                         float centerY,
                                         float halfW,
                                         float halfH);
  /** Sets the palette used to color the particles. */
  private static native void
  NativeLibrary_Particles_setPalette(long instanceHandle,
                                     long particlesHandle,
                                     Bitmap palette);
  /** Sets the base particle color. */
  private static native void
  NativeLibrary_Particles_setColor(long instanceHandle,
                                   long particlesHandle,
                                   float r,
                                   float g,
                                   float b,
                                   float a);
  /** Sets the weights of the palette channels
   */
  private static native void
  NativeLibrary_Particles_setColorWeights(long instanceHandle,
                                          long particlesHandle,
                                          float r,
                                          float g,
                                          float b,
                                          float a);
  /** Specify the color source*/
  private static native void
  NativeLibrary_Particles_setColorSource(long instanceHandle,
                                         long particlesHandle,
                                         int type);
  /**
   * Sets the temperature data from a bitmap.
   */
  private static native void
  NativeLibrary_Particles_setTemperatureData(long instanceHandle,
                                             long particlesHandle,
                                             Bitmap uv);
  /**
   * This uses the same center and half-size convention as the UV map region.
   */
  private static native void
  NativeLibrary_Particles_setTemperatureMapRegion(long instanceHandle,
                                                  long particlesHandle,
                                                  float centerX,
                                                  float centerY,
                                                  float halfW,
                                                  float halfH);
  private static native void
  NativeLibrary_Particles_setEnabled(long instanceHandle,
                                     long particlesHandle,
                                     boolean enabled);
  private static native void
  NativeLibrary_Particles_enableUvDebugging(long instanceHandle,
                                            long particlesHandle,
                                            boolean enabled);
  /**
   * The extent is half the sprite size, and setParticleSpriteSize does the halving.
   */
  private static native void
  NativeLibrary_Particles_setExtent(long instanceHandle,
                                    long particlesHandle,
                                    float extentWidth,
                                    float extentHeight);

  private static native void NativeLibrary_Particles_setInertia(long instanceHandle,
                                                                long particlesHandle,
                                                                float inertia);

  /** @return Inertia
   */
  private static native float NativeLibrary_Particles_getInertia(long instanceHandle,
                                                                 long particlesHandle);

  private static native void NativeLibrary_Particles_setTailLength(long instanceHandle,
                                                                   long particlesHandle,
                                                                   float tailLength);

  /** @return tailLength
   */
  private static native float NativeLibrary_Particles_getTailLength(long instanceHandle,
                                                                    long particlesHandle);

  private static native void NativeLibrary_Particles_setTailSpringConstant(long instanceHandle,
                                                                           long particlesHandle,
                                                                           float tailSpringConstant);
  /** @return tailSpringConstant
   */
  private static native float NativeLibrary_Particles_getTailSpringConstant(long instanceHandle,
                                                                            long particlesHandle);

  /**
   *  Sets the maximum duration of the particles.
   */
  private static native void NativeLibrary_Particles_setMaxDuration(long instanceHandle,
                                                                    long particlesHandle,
                                                                    float duration);

  /** @return Max duration for the particles
   */
  private static native float NativeLibrary_Particles_getMaxDuration(long instanceHandle,
                                                                     long particlesHandle);

  /**
   *  Enables or disables clipping of the effect.
   */
  private static native void NativeLibrary_Particles_enableClipping(long instanceHandle,
                                                                    long particlesHandle,
                                                                    boolean enable);

  /**
   *  Sets the region used for clipping the effect.
   */
  private static native void NativeLibrary_Particles_setClipRegion(long instanceHandle,
                                                                   long particlesHandle,
                                                                   float xMin,
                                                                   float yMin,
                                                                   float xMax,
                                                                   float yMax);

  /**
   *  Sets how particles fade in.
   */
  private static native void NativeLibrary_Particles_setFadeIn(long instanceHandle,
                                                               long particlesHandle,
                                                               float start,
                                                               float duration);

  /**
   *  Sets how particles fade out.
   */
  private static native void NativeLibrary_Particles_setFadeOut(long instanceHandle,
                                                                long particlesHandle,
                                                                float start,
                                                                float duration);

  /**
   * The count is a long on both sides and is passed without a range check.
   */
  private static native void NativeLibrary_Particles_setMaxParticleCount(long instanceHandle,
                                                                         long particlesHandle,
                                                                         long maxParticleCount);


  private static native void NativeLibrary_Particles_setEmissionRate(long instanceHandle,
                                                                     long particlesHandle,
                                                                     float emissionRate);

  /**
   * @return The maximum number of particles
   */
  private static native long NativeLibrary_Particles_getMaxParticleCount(long instanceHandle,
                                                                        long particlesHandle);

  /**
   * @return The emission rate
   */
  private static native float NativeLibrary_Particles_getEmissionRate(long instanceHandle,
                                                                      long particlesHandle);

  /**
   * sets the range of speeds for the particles
   */
  private static native void NativeLibrary_Particles_setSpeedRange(long instanceHandle,
                                                                   long particlesHandle,
                                                                   float speedLowerBound,
                                                                   float speedUpperBound);

  /**
   * @return speed lower bound
   */
  private static native float
  NativeLibrary_Particles_getSpeedRangeLowerBound(long instanceHandle,
                                                  long particlesHandle);

  /**
   * @return speed upper bound
   */
  private static native float
  NativeLibrary_Particles_getSpeedRangeUpperBound(long instanceHandle,
                                                  long particlesHandle);

  /**
   * @param durationScale the scale applied to particle durations
   */
  private static native void
  NativeLibrary_Particles_setDurationScale(long instanceHandle,
                                           long particlesHandle,
                                           float durationScale);
  /**
   * Destroys the native particle system.
   */
  private static native void
  NativeLibrary_Particles_destroy(long instanceHandle, long particlesHandle);
}
