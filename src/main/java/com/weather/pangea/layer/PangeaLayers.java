package com.weather.pangea.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.R;
import com.weather.pangea.dal.BucketedTileDownloadCalculator;
import com.weather.pangea.dal.CurrentZoomTileDownloadCalculator;
import com.weather.pangea.dal.RadarMotionTileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.TileResultCombinerBuilder;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.ParticleLayerBuilder;
import com.weather.pangea.layer.tile.ParticleSpeedDirectionDataCombiner;
import com.weather.pangea.layer.tile.ParticleSpeedTempDirectionDataCombiner;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.particle.ParticleConfigBuilder;
import com.weather.pangea.layer.tile.radar.MotionDataCombiner;
import com.weather.pangea.layer.tile.radar.RadarAdvectionLayerBuilder;
import com.weather.pangea.layer.tile.radar.RadarDataCombiner;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;
import com.weather.pangea.util.IoUtils;
import com.weather.pangea.util.measurements.SpeedUnit;
import com.weather.pangea.util.measurements.TemperatureUnit;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A Java collection of predefined layers used in map display.
 */
@ThreadSafe
public final class PangeaLayers {

    /**
     * Log tag for the resource-name lookup failure in loadBitmap.
     */
    private static final String TAG = "PangeaLayers";
    /**
     * Passed together with RADAR_LODS to every BucketedTileDownloadCalculator built for radar;
     * both radar layers share these values.
     */
    private static final int RADAR_OFFSET = 1;
    /**
     * Unmodifiable because this one static instance is handed to every radar calculator this class
     * creates.
     */
    private static final List<Integer> RADAR_LODS = Collections.unmodifiableList(Arrays.asList(
            Integer.MAX_VALUE, 6, 4, 2));

    /**
     * Only static factories live here.
     */
    private PangeaLayers() {
    }

    /**
     * Builds a layer for rendering precipitation radar tiles
     *
     * @param context the Android context
     * @param config the Pangea Config
     * @return a TileLayerBuilder for creating the radar layer
     */
    public static TileLayerBuilder<TileRenderer, SimpleRadarRenderer> radarLayer(Context context,
            PangeaConfig config) throws InitializationException {
        // Loaded outside the try because loadBitmap throws InitializationException itself. A
        // missing palette fails before any shader file is read.
        Bitmap palette = loadBitmap(context, R.drawable.precip_palette);
        try {
            ShaderSource shaderSource =
                    loadShaderSource(context, R.raw.radar_vert, R.raw.radar_frag);
            // Primary product type 1 matches the primary type of createRadarCombiner; change them
            // together.
            return
                    new TileLayerBuilder<TileRenderer, SimpleRadarRenderer>(config)
                            .setTileDownloadCalculator(
                                    new BucketedTileDownloadCalculator(RADAR_OFFSET, RADAR_LODS))
                            .setRenderer(new SimpleRadarRenderer(config.getCoordProvider(),
                                    shaderSource, palette))
                            .addResultCombiner(createRadarCombiner())
                            .setPrimaryProductType(1);
        } catch (IOException ex) {
            // Either shader read failing ends up here.
            throw new InitializationException("Failed to load default shader for precip layer", ex);
        }
    }

    /**
     * Determines if radar advection is supported
     *
     * @param context the Android Context
     * @return true if OpenGL ES 3.0 is supported; otherwise false
     */
    public static boolean isAdvectionSupported(Context context) {
        // radarAdvectionLayer does not call this itself and builds its layer regardless.
        return MapGraphics.isGles30Supported(context);
    }

    /**
     * Builds a layer for rendering animated precipitation radar tiles
     *
     * @param context the Android context
     * @param config the Pangea Config
     * @return a RadarAdvectionLayerBuilder for creating the radar advection layer
     */
    public static RadarAdvectionLayerBuilder<DefaultRadarAdvectionRenderer> radarAdvectionLayer(
            Context context, PangeaConfig config) throws InitializationException {
        // Same palette resource as the plain radar layer.
        Bitmap palette = loadBitmap(context, R.drawable.precip_palette);
        try {
            ShaderSource radarShaders =
                    loadShaderSource(context, R.raw.radar_vert, R.raw.radar_frag);
            // Shares radar_vert with radarShaders; only the fragment shader differs.
            ShaderSource motionShaders =
                    loadShaderSource(context, R.raw.radar_vert, R.raw.radar_motion_frag);
            // Two combiners: radar (product 1, optional 2) and motion (3 and 4 both required). The
            // layer's primary type 1 matches the radar combiner.
            return
                    new RadarAdvectionLayerBuilder<DefaultRadarAdvectionRenderer>(config)
                            .addResultCombiner(createRadarCombiner())
                            .addResultCombiner(createMotionCombiner(config.getCoordProvider()))
                            .setRadarDownloadCalculator(
                                    new BucketedTileDownloadCalculator(RADAR_OFFSET, RADAR_LODS))
                            .setMotionDownloadCalculator(
                                    new RadarMotionTileDownloadCalculator(2))
                            .setRenderer(new DefaultRadarAdvectionRenderer(config.getCoordProvider(),
                                    radarShaders, motionShaders, palette))
                            .setPrimaryProductType(1);
        } catch (IOException ex) {
            throw new InitializationException("Failed to load default shader for precip layer", ex);
        }
    }

    /**
     * Product 1 must be present; 2 is merged when available. The replacement type equals the
     * primary type.
     */
    private static TileResultCombiner createRadarCombiner() {
        return new TileResultCombinerBuilder()
                .setDataCombiner(new RadarDataCombiner())
                .setPrimaryProductType(1)
                .setReplacementType(1)
                .addRequiredProducts(1)
                .addOptionalProducts(2)
                .build();
    }

    /**
     * Both 3 and 4 are required, so a tile missing either gets no motion result.
     */
    private static TileResultCombiner createMotionCombiner(PangeaCoordProvider
            coordProvider) {
        return new TileResultCombinerBuilder()
                .setDataCombiner(new MotionDataCombiner(coordProvider))
                .setPrimaryProductType(3)
                .setReplacementType(3)
                .addRequiredProducts(3, 4)
                .build();
    }

    /**
     * Vertex file is read first. An IOException from either read propagates to the caller, which
     * wraps it.
     */
    private static ShaderSource loadShaderSource(Context context, @RawRes
            int vertexResId, @RawRes int fragmentResId) throws IOException {
        String vertexSource = IoUtils.loadRawFile(context, vertexResId);
        String fragmentSource =
                IoUtils.loadRawFile(context, fragmentResId);
        return new ShaderSource(vertexSource, fragmentSource);
    }

    /**
     * Builds a new raster layer
     *
     * @param context the Android context
     * @param config the Pangea config
     * @return a TileLayerBuilder for creating the raster layer
     */
    public static TileLayerBuilder<TileRenderer, RasterRenderer> rasterLayer(Context context, PangeaConfig config)
            throws InitializationException {
        // Same loading as loadShaderSource, done inline.
        try {
            String vertexShader = IoUtils.loadRawFile(context, R.raw.simple_vert);
            String fragmentShader = IoUtils.loadRawFile(context, R.raw.simple_frag);
            ShaderSource shaderSource = new ShaderSource(vertexShader, fragmentShader);
            return new TileLayerBuilder<TileRenderer, RasterRenderer>(config)
                    .setTileDownloadCalculator(new CurrentZoomTileDownloadCalculator(2, 1))
                    .setRenderer(new RasterRenderer(config.getCoordProvider(), shaderSource))
                    .setPrimaryProductType(1);
        } catch (IOException e) {
            throw new InitializationException("Failed to load default shader for raster layer", e);
        }
    }

    /**
     * The default temperature (in Kelvin) that is used for particles with insufficient temperature data.
     */
    public static final float WINDSTREAM_DEFAULT_TEMP_KELVIN = 260f;

    /**
     * The maximum temperature (in Kelvin) that is used for windstream coloring. Particles that
     * exceed this temperature will use this temperature for color lookup and are considered 'clipped'.
     */
    public static final float WINDSTREAM_MAX_TEMP_KELVIN = 310f;

    /**
     * The minimum temperature (in Kelvin) that is used for windstream coloring. Particles that
     * under-exceed this temperature will use this temperature for color lookup and are considered 'clipped'.
     */
    public static final float WINDSTREAM_MIN_TEMP_KELVIN = 210f;

    /**
     * The maximum speed (in miles per hour) that is used for windstream coloring. Particles that
     * exceed this speed will use this speed for color lookup and are considered 'clipped'.
     */
    public static final float WINDSTREAM_MAX_SPEED_MPH = 100f;

    /**
     * @see #windstreamLayer(Context, PangeaConfig, ParticleConfig, TemperatureUnit, SpeedUnit)
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer>
    windstreamLayer(Context context, PangeaConfig config, ParticleConfig particleConfig) throws InitializationException {
        // A null temperature unit gives a speed-only combiner and skips product 10.
        return windstreamLayer(context, config, particleConfig, null);
    }

    /**
     * @see #windstreamLayer(Context, PangeaConfig, ParticleConfig)
     *
     * @param context          the Android context
     * @param config           the Pangea config
     * @param particleConfig   the ParticleConfig defining the particleRenderer rendering
     * @param temperatureUnit  the TemperatureUnit that defines the unit used for coloring.
     *                         If null, temperature is not used to color the particles
     *                         (and the temperature product not loaded).
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(
            Context context,
            PangeaConfig config,
            ParticleConfig particleConfig,
            @Nullable TemperatureUnit temperatureUnit) throws InitializationException {
        // Speeds default to meters per second.
        return windstreamLayer(context, config, particleConfig, temperatureUnit, SpeedUnit.METERS_PER_SECOND);
    }

    /**
     * @see #windstreamLayer(Context, PangeaConfig, ParticleConfig)
     *
     * @param context          the Android context
     * @param config           the Pangea config
     * @param particleConfig   the ParticleConfig defining the particleRenderer rendering
     * @param temperatureUnit  the TemperatureUnit that defines the unit used for coloring.
     *                         If null, temperature is not used to color the particles
     *                         (and the temperature product not loaded).
     * @param speedUnit        the SpeedUnit that defines the unit used for scaling.
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(
            Context context,
            PangeaConfig config,
            ParticleConfig particleConfig,
            @Nullable TemperatureUnit temperatureUnit,
            SpeedUnit speedUnit) throws InitializationException {
        // Anything other than SPRITE, null included, gets the lines config. The resource id on
        // ParticleConfig is not read here.
        String particleConfigString =  particleConfig == ParticleConfig.SPRITE ?
                ParticleConfigBuilder.builderForWindstreamSprites(context).build()
                : ParticleConfigBuilder.builderForWindstreamLines(context).build();

        ParticleSystemRenderer particleSystemRenderer = new ParticleSystemRenderer(particleConfigString);
        Bitmap palette = loadBitmap(context, R.drawable.windstream_palette);
        particleSystemRenderer.setPalette(palette);

        // Sprite bitmap is loaded only for SPRITE, so a missing sprite resource fails only sprite
        // layers.
        if (particleConfig == ParticleConfig.SPRITE) {
            Bitmap sprite = loadBitmap(context, R.drawable.windstream_sprite);
            particleSystemRenderer.setSprite(sprite);
        }

        // A past filter with maximumAge 0 drops every time before the reference. The future filter
        // keeps at most 2 times, starting at the latest one at or before the system time. Primary
        // type 8 matches the windstream combiner.
        return
                new ParticleLayerBuilder<ParticleSystemRenderer>(config)
                .setTileDownloadCalculator(
                        new BucketedTileDownloadCalculator(0, Collections.singletonList(2)))
                .setPastValidTimeFilterer(new PastIntervalValidTimeFilterer(0L,
                        IdentityValidTimeFilterer.getInstance()))
                .setFutureValidTimeFilterer(new SystemTimeValidTimesFilterer(2,
                        IdentityValidTimeFilterer.getInstance()))
                .setRenderer(particleSystemRenderer)
                .addResultCombiner(createWindstreamCombiner(temperatureUnit, speedUnit))
                .setPrimaryProductType(8);
    }

    /**
     * Products 8 and 9 are always required; 10 is added as optional only when temperature coloring
     * is on.
     */
    private static TileResultCombiner createWindstreamCombiner(@Nullable TemperatureUnit temperatureUnit,
                                                               SpeedUnit speedUnit) {
        TileResultCombinerBuilder combinerBuilder =
                new TileResultCombinerBuilder()
                .addRequiredProducts(8, 9)
                .setPrimaryProductType(8)
                .setReplacementType(5);

        // Limit expressed in speedUnit. For the meters-per-second default, 100 mph is about 44.7.
        final float maxSpeedLookupValue = (float) speedUnit.convert(WINDSTREAM_MAX_SPEED_MPH, SpeedUnit.MILES_PER_HOUR);

        final boolean useTemperature = temperatureUnit != null;

        if (useTemperature) {
            // Kelvin limits converted into the caller's unit. In Celsius: max 36.85, min -63.15,
            // default -13.15.
            final float maxTempLookupValue = (float) temperatureUnit
                    .convert(WINDSTREAM_MAX_TEMP_KELVIN, TemperatureUnit.KELVIN);
            final float minTempLookupValue = (float) temperatureUnit
                    .convert(WINDSTREAM_MIN_TEMP_KELVIN, TemperatureUnit.KELVIN);
            final float defaultTempLookupValue = (float) temperatureUnit
                    .convert(WINDSTREAM_DEFAULT_TEMP_KELVIN, TemperatureUnit.KELVIN);

            // The constructor takes min before max, the reverse of the order computed above.
            combinerBuilder
                    .setDataCombiner(new ParticleSpeedTempDirectionDataCombiner(
                            maxSpeedLookupValue, minTempLookupValue, maxTempLookupValue, defaultTempLookupValue))
                    .addOptionalProducts(10);
        } else {
            combinerBuilder.setDataCombiner(
                    new ParticleSpeedDirectionDataCombiner(maxSpeedLookupValue));
        }

        return combinerBuilder.build();
    }

    private static Bitmap loadBitmap(Context context, @DrawableRes int resId) throws InitializationException {
        // decodeResource returns null rather than throwing when the resource cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            String resourceName;
            try {
                // Name is only for the error message.
                resourceName = context.getResources().getResourceName(resId);
            } catch (Resources.NotFoundException fnf) {
                // A failed name lookup is logged and replaced so the InitializationException below
                // is still thrown.
                LogUtil.e(TAG, "Unable to get resource name", fnf);
                resourceName = "unknown";
            }

            throw new InitializationException("Unable to load bitmap from " + resourceName);
        }

        return bitmap;
    }
}
